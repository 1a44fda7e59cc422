package com.bravara.tvserver;

import com.bravara.dvblink_common.Addressee;
import com.bravara.dvblink_common.Addressees;
import com.bravara.dvblink_common.ChannelInfo2;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelInfoList;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.DefaultStreamingCaps;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.StopStreamRequest;
import com.bravara.dvblink_common.StreamInfo;
import com.bravara.dvblink_common.StreamInfo2;
import com.bravara.dvblink_common.StreamRequest;
import com.bravara.dvblink_common.StreamingCaps;
import com.bravara.dvblink_common.TimeshiftSeekRequest;
import com.bravara.dvblink_common.TimeshiftStatus;
import com.bravara.dvblink_common.TimeshiftStatusRequest;
import com.bravara.dvblink_common.XmlSerializer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the TV server's streaming service: what it can stream (get_streaming_capabilities),
 * live channel URLs (get_stream_info), streams it plays for clients (play_channel, stop_channel)
 * and their timeshift buffers (timeshift_get_stats, timeshift_seek). A buffer fills from the
 * moment play started, up to its maximum, after which its start moves on; the position runs with
 * the clock from where it was last set. Configuration comes from guide.txt's streaming, timeshift
 * and nostream lines.
 */
public class Streaming {
	/** A stream played for a client; positions are milliseconds of stream time since play started. */
	public static class Stream {
		public final long handle;
		public final String channelId, clientId;
		public final boolean timeshift;
		final long started;
		long setAt, setPos;

		Stream(long handle, String channelId, String clientId, boolean timeshift, long now) {
			this.handle = handle;
			this.channelId = channelId;
			this.clientId = clientId;
			this.timeshift = timeshift;
			started = setAt = now;
		}
	}

	private final TvServer server;
	/** The streaming line's masks and timeshift version (0: no timeshift). */
	public int protocols, transcoders, pbProtocols, pbTranscoders, timeshiftVersion;
	/** The timeshift line: bytes a second of stream takes, and the buffer's size in bytes. */
	public long byteRate, maxBuffer;
	/** Channels the server has no tuner for (nostream lines). */
	public final Set<String> unavailable = new HashSet<>();
	/** The streams being played, by channel handle. */
	public final Map<Long, Stream> streams = new LinkedHashMap<>();
	/** Milliseconds now; a test may set its own clock. */
	public LongSupplier clock = System::currentTimeMillis;
	private long nextHandle = 1;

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
			} else if (f[0].equals("timeshift")) {
				byteRate = Long.parseLong(f[1]);
				maxBuffer = Long.parseLong(f[2]);
			} else if (f[0].equals("nostream")) {
				unavailable.add(f[1]);
			}
		}
		server.commands.put(DataProvider.GET_STREAMING_CAPABILITIES, x -> caps(TvServer.read(x, DefaultStreamingCaps.class)));
		server.commands.put(DataProvider.GET_STREAM_INFO, x -> streamInfo(TvServer.read(x, StreamInfo2.class)));
		server.commands.put(DataProvider.PLAY_CHANNEL, x -> play(TvServer.read(x, StreamRequest.class)));
		server.commands.put(DataProvider.STOP_CHANNEL, x -> stop(TvServer.read(x, StopStreamRequest.class)));
		server.commands.put(DataProvider.TIMESHIFT_GET_STATS, x -> stats(TvServer.read(x, TimeshiftStatusRequest.class)));
		server.commands.put(DataProvider.TIMESHIFT_SEEK, x -> seek(TvServer.read(x, TimeshiftSeekRequest.class)));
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

	/** The live URL of each requested channel for this client. */
	private String streamInfo(StreamInfo2 q) throws TvServer.Failure {
		ChannelInfoList list = new ChannelInfoList();
		if (q.channelIds != null)
			for (String id : q.channelIds.getXStream()) {
				ChannelInfo2 c = new ChannelInfo2();
				c.channelDvblinkId = streamable(id);
				c.url = url(q.serverAddress, "channel=" + id + "&client=" + encode(q.clientId));
				list.addChannel(c);
			}
		return XmlSerializer.toXml(list);
	}

	/** Starts a stream of the channel, with a timeshift buffer when the stream type asks for one. */
	private String play(StreamRequest q) throws TvServer.Failure {
		boolean timeshift = q.streamType.endsWith("_timeshift");
		if (timeshift && timeshiftVersion == 0)
			throw new TvServer.Failure(StatusCode.STATUS_NOT_IMPLEMENTED);
		Stream s = new Stream(nextHandle++, streamable(q.channelDvblinkId), q.clientId, timeshift, clock.getAsLong());
		streams.put(s.handle, s);
		StreamInfo info = new StreamInfo();
		info.channelHandle = s.handle;
		info.url = url(q.serverAddress, "handle=" + s.handle + "&channel=" + s.channelId + "&type=" + encode(q.streamType));
		return XmlSerializer.toXml(info);
	}

	/** Stops the stream with the handle, or else every stream of the client. */
	private String stop(StopStreamRequest q) throws TvServer.Failure {
		if (q.channelHandle > 0) {
			if (streams.remove(q.channelHandle) == null)
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		} else if (q.clientId != null && !q.clientId.isEmpty()) {
			streams.values().removeIf(s -> q.clientId.equals(s.clientId));
		} else {
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		}
		return "";
	}

	private String stats(TimeshiftStatusRequest q) throws TvServer.Failure {
		Stream s = timeshift(q.channelHandle);
		long now = clock.getAsLong(), start = bufferStart(s, now), end = now - s.started;
		TimeshiftStatus t = new TimeshiftStatus();
		t.maxBufferLength = maxBuffer;
		t.bufferDuration = (end - start) / 1000;
		t.bufferLength = (end - start) * byteRate / 1000;
		t.curPosSec = (position(s, now) - start) / 1000;
		t.curPosBytes = (position(s, now) - start) * byteRate / 1000;
		return XmlSerializer.toXml(t);
	}

	/**
	 * Moves the position by offset, in bytes (type 0) or seconds (type 1), from the buffer's start
	 * (whence 0), the position (1) or the buffer's end (2); it stays inside the buffer.
	 */
	private String seek(TimeshiftSeekRequest q) throws TvServer.Failure {
		Stream s = timeshift(q.channelHandle);
		long now = clock.getAsLong(), start = bufferStart(s, now), end = now - s.started;
		if (q.type < 0 || q.type > 1 || q.whence < 0 || q.whence > 2)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		long from = q.whence == 0 ? start : q.whence == 1 ? position(s, now) : end;
		long by = q.type == 1 ? q.offset * 1000 : q.offset * 1000 / byteRate;
		s.setPos = Math.max(start, Math.min(end, from + by));
		s.setAt = now;
		return "";
	}

	private long bufferStart(Stream s, long now) {
		return Math.max(0, now - s.started - maxBuffer * 1000 / byteRate);
	}

	private long position(Stream s, long now) {
		return Math.max(bufferStart(s, now), Math.min(now - s.started, s.setPos + now - s.setAt));
	}

	private Stream timeshift(long handle) throws TvServer.Failure {
		Stream s = streams.get(handle);
		if (s == null || !s.timeshift)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		return s;
	}

	/** The channel's id when it is one of the server's channels and a tuner can take it. */
	private String streamable(String id) throws TvServer.Failure {
		for (ChannelInfo3 c : server.channels.getXStream())
			if (c.channelDvblinkId.equals(id)) {
				if (unavailable.contains(id))
					throw new TvServer.Failure(StatusCode.STATUS_NO_FREE_TUNER);
				return id;
			}
		throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
	}

	private String url(String host, String query) {
		return "http://" + (host == null || host.isEmpty() ? "127.0.0.1" : host) + ":" + server.port() + "/stream/?" + query;
	}

	private static String encode(String text) {
		return URLEncoder.encode(text == null ? "" : text, UTF_8);
	}
}
