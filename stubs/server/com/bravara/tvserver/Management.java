package com.bravara.tvserver;

import com.bravara.dvblink_common.BinaryData;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.InvisibleChannel;
import com.bravara.dvblink_common.InvisibleChannels2;
import com.bravara.dvblink_common.ProfileService;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the TV server's management services used by the settings screens: channel
 * visibility (hidden channels leave get_channels), database repair, the installation backup and
 * restore, the updater, the installed products, and the answer to the app's UDP discovery probe on
 * 127.0.0.1 port 65332. Activation and trial go to the licence server, whose stand-in this is too:
 * it always refuses them. State is held in memory; the server name, products and updater components
 * come from manage.txt beside this file.
 */
public class Management {
	public static final Path DATA = Paths.get("stubs/server/com/bravara/tvserver/manage.txt");
	public static final int DISCOVERY_PORT = 65332;
	/** Status polls an update takes to finish once started. */
	private static final int UPDATE_POLLS = 2;
	private static final String CHANNELS_ENTRY = "channels.xml", HIDDEN_ENTRY = "invisible_channels.xml";

	private static class Product {
		String id, name, version, build, state;
		boolean trial, registration;
	}

	private final TvServer server;
	private final Set<String> hidden = new LinkedHashSet<>();
	private final Map<String, Product> products = new LinkedHashMap<>();
	/** name, local version, offered version */
	private final List<String[]> components = new ArrayList<>();
	private String name = "";
	private boolean checked;
	/** Status polls seen since the update started; -1 while no update runs. */
	private int updating = -1;
	private DatagramSocket discovery;

	public Management(TvServer server) throws IOException {
		this.server = server;
		for (String[] f : data()) {
			if (f[0].equals("name")) {
				name = f[1];
			} else if (f[0].equals("product")) {
				Product p = new Product();
				p.id = f[1];
				p.name = f[2];
				p.version = f[3];
				p.build = f[4];
				p.state = f[5];
				p.trial = f[6].equals("1");
				p.registration = f[7].equals("1");
				products.put(p.id, p);
			} else if (f[0].equals("component")) {
				components.add(new String[] { f[1], f[2], f[3] });
			}
		}
		TvServer.Handler all = server.commands.get(DataProvider.GET_CHANNELS);
		server.commands.put(DataProvider.GET_CHANNELS, x -> {
			ChannelList list = TvServer.read(all.handle(x), ChannelList.class);
			list.getXStream().removeIf(c -> hidden.contains(c.channelId));
			return XmlSerializer.toXml(list);
		});
		server.commands.put("get_channels_visibility", x -> XmlSerializer.toXml(invisible()));
		server.commands.put("set_channels_visibility", x -> setHidden(TvServer.read(x, InvisibleChannels2.class)));
		server.commands.put("repair_database", x -> {
			hidden.retainAll(channelIds());
			return "";
		});
		server.xmlCommands.put(ProfileService.DO_INSTALLATION_BACKUP, x -> backup());
		server.xmlCommands.put(ProfileService.DO_INSTALLATION_RESTORE, x -> restore(TvServer.read(x, BinaryData.class)));
		server.commands.put("updater_check_update", x -> {
			checked = true;
			return "";
		});
		server.commands.put("updater_get_status", x -> updaterStatus());
		server.commands.put("updater_start_update", x -> {
			if (!"needs_update".equals(updateState()))
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
			updating = 0;
			return "";
		});
		server.commands.put("get_installed_products", x -> installedProducts());
		server.commands.put("activate_product_trial", x -> activation("no_activations_available"));
		server.commands.put("activate_product", x -> activation("invalid_login"));
	}

	/** The lines of manage.txt, split at |, without comments; '-' fields are empty. */
	static List<String[]> data() throws IOException {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(DATA, UTF_8))
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++)
					if (f[i].equals("-"))
						f[i] = "";
				lines.add(f);
			}
		return lines;
	}

	static String element(String name, Object text) {
		return "<" + name + ">" + escape(String.valueOf(text)) + "</" + name + ">";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private Set<String> channelIds() {
		Set<String> ids = new LinkedHashSet<>();
		for (ChannelInfo3 c : server.channels.getXStream())
			ids.add(c.channelId);
		return ids;
	}

	private InvisibleChannels2 invisible() {
		InvisibleChannels2 list = new InvisibleChannels2();
		for (String id : hidden) {
			InvisibleChannel c = new InvisibleChannel();
			c.id = id;
			list.addChannel(c);
		}
		return list;
	}

	/** Hides exactly the listed channels; an id that names no channel is refused. */
	private String setHidden(InvisibleChannels2 list) throws TvServer.Failure {
		Set<String> ids = new LinkedHashSet<>();
		for (InvisibleChannel c : list.getXStream())
			ids.add(c.id);
		if (!channelIds().containsAll(ids))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		hidden.clear();
		hidden.addAll(ids);
		return "";
	}

	/** A zip of the channel list and the hidden channels, as base64 binary data. */
	private String backup() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(CHANNELS_ENTRY));
			zip.write(XmlSerializer.toXml(server.channels).getBytes(UTF_8));
			zip.putNextEntry(new ZipEntry(HIDDEN_ENTRY));
			zip.write(XmlSerializer.toXml(invisible()).getBytes(UTF_8));
		}
		BinaryData data = new BinaryData();
		data.setContent(bytes.toByteArray(), "application/zip");
		return XmlSerializer.toXml(data);
	}

	/** Puts back what backup() wrote; data that is not such a zip is refused and changes nothing. */
	private String restore(BinaryData data) throws Exception {
		Map<String, String> entries = new HashMap<>();
		byte[] zipped = data == null || data.data == null ? null : data.getXStream();
		if (zipped != null)
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
				for (ZipEntry e; (e = zip.getNextEntry()) != null; )
					entries.put(e.getName(), new String(zip.readAllBytes(), UTF_8));
			} catch (IOException e) {
				entries.clear();
			}
		ChannelList channels = XmlSerializer.fromXml(entries.get(CHANNELS_ENTRY), ChannelList.class);
		InvisibleChannels2 invisible = XmlSerializer.fromXml(entries.get(HIDDEN_ENTRY), InvisibleChannels2.class);
		if (channels == null || invisible == null)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_DATA);
		server.channels.clearEntries();
		server.channels.getXStream().addAll(channels.getXStream());
		setHidden(invisible);
		return "";
	}

	/** Offered versions are known only after a check. */
	private String updateState() {
		if (updating >= 0)
			return "update_in_progress";
		for (String[] c : components)
			if (checked && !c[1].equals(c[2]))
				return "needs_update";
		return "up_to_date";
	}

	private String updaterStatus() {
		if (updating >= 0 && ++updating >= UPDATE_POLLS) {
			for (String[] c : components)
				c[1] = c[2];
			updating = -1;
		}
		StringBuilder x = new StringBuilder("<updater_status>").append(element("status", updateState())).append("<components>");
		for (String[] c : components)
			x.append("<component>").append(element("name", c[0]))
					.append(element("changes", checked && !c[1].equals(c[2]) ? "1" : "0"))
					.append(element("local", c[1])).append(element("remote", checked ? c[2] : "0")).append("</component>");
		return x.append("</components></updater_status>").toString();
	}

	private String installedProducts() {
		StringBuilder x = new StringBuilder("<installed_products>");
		for (Product p : products.values()) {
			x.append("<product id=\"").append(escape(p.id)).append("\">").append(element("name", p.name))
					.append(element("version", p.version)).append(element("build", p.build))
					.append(element("fingerprint", server.info.installId)).append(element("license_state", p.state));
			if (p.trial)
				x.append("<trial_available/>");
			if (p.registration)
				x.append("<requires_registration/>");
			x.append("</product>");
		}
		return x.append("</installed_products>").toString();
	}

	/** The licence server's refusal, whatever was asked. */
	private static String activation(String result) {
		return "<activate_product>" + element("result", result) + "</activate_product>";
	}

	/**
	 * Answers each one-byte probe 0xDC on 127.0.0.1:65332 with this server's server_info. When
	 * another server already holds the port, this one stays silent; so only a test that needs the
	 * answer starts it, and the port stays free for other test runs on this machine.
	 */
	public void answerDiscovery() {
		try {
			discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
		} catch (SocketException e) {
			System.out.println("discovery port " + DISCOVERY_PORT + " is taken: " + e.getMessage());
			return;
		}
		server.onStop.add(discovery::close);
		Thread answering = new Thread(() -> {
			byte[] in = new byte[16];
			while (!discovery.isClosed()) {
				DatagramPacket probe = new DatagramPacket(in, in.length);
				try {
					discovery.receive(probe);
					if (probe.getLength() != 1 || in[0] != (byte) 0xDC)
						continue;
					byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><server_info>" + element("server_name", name)
							+ element("server_id", server.info.serverId)
							+ element("server_address", InetAddress.getLoopbackAddress().getHostAddress())
							+ element("base_streaming_port", server.port()) + "</server_info>").getBytes(UTF_8);
					discovery.send(new DatagramPacket(out, out.length, probe.getSocketAddress()));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "tvserver-discovery");
		answering.setDaemon(true);
		answering.start();
	}
}
