package com.bravara.tvserver;

import com.bravara.dvblink_common.Addressee;
import com.bravara.dvblink_common.Addressees;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.DefaultStreamingCaps;
import com.bravara.dvblink_common.StreamingCaps;
import com.bravara.dvblink_common.XmlSerializer;

import java.io.IOException;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the TV server's streaming service: what it can stream (get_streaming_capabilities).
 * Its configuration comes from the streaming line of guide.txt.
 */
public class Streaming {
	private final TvServer server;
	/** The streaming line's masks and timeshift version (0: no timeshift). */
	public int protocols, transcoders, pbProtocols, pbTranscoders, timeshiftVersion;

	public Streaming(TvServer server) throws IOException {
		this.server = server;
		for (String line : Files.readAllLines(TvServer.DATA, UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("streaming")) {
				protocols = Integer.parseInt(f[1]);
				transcoders = Integer.parseInt(f[2]);
				pbProtocols = Integer.parseInt(f[3]);
				pbTranscoders = Integer.parseInt(f[4]);
				timeshiftVersion = Integer.parseInt(f[5]);
			}
		}
		server.commands.put(DataProvider.GET_STREAMING_CAPABILITIES, x -> caps(TvServer.read(x, DefaultStreamingCaps.class)));
	}

	/**
	 * The configured masks; recording and device management as far as the server has the commands
	 * for them; of the requested addressees, those execute_command serves.
	 */
	private String caps(DefaultStreamingCaps q) {
		StreamingCaps c = new StreamingCaps();
		c.protocols = protocols;
		c.transcoders = transcoders;
		c.pbProtocols = pbProtocols;
		c.pbTranscoders = pbTranscoders;
		c.timeshiftVersion = timeshiftVersion;
		c.supportsTimeshift = timeshiftVersion > 0;
		c.canRecord = server.commands.containsKey(DataProvider.ADD_SCHEDULE);
		c.deviceManagement = server.commands.containsKey("get_devices");
		c.addressees = new Addressees();
		if (q.addressees != null && server.commands.containsKey(DataProvider.EXECUTE_COMMAND))
			for (Addressee a : q.addressees.getXStream())
				c.addressees.addAddressee(a);
		return XmlSerializer.toXml(c);
	}
}
