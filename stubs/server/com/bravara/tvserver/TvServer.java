package com.bravara.tvserver;

import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.EnableEpgUpdates;
import com.bravara.dvblink_common.EpgSearch;
import com.bravara.dvblink_common.Response;
import com.bravara.dvblink_common.ServerInfo;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlCommand;
import com.bravara.dvblink_common.XmlResponse;
import com.bravara.dvblink_common.XmlSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the TV server the app talks to: its HTTP command interface (POST /mobile/ with the
 * form fields command and xml_param, HTTP Basic auth), answering each command with
 * <response><status_code/><xml_result/></response> and execute_command's sub-commands with an
 * <xml_response> inside it. It runs on 127.0.0.1 on a free port, keeps its state in memory and
 * reads its channels and daily programmes from guide.txt beside this file.
 */
public class TvServer {
	/** Answers one command: takes its XML parameter, returns the XML result. */
	public interface Handler {
		String handle(String xml) throws Exception;
	}

	/** Thrown by a handler to answer with a non-zero status code. */
	public static class Failure extends Exception {
		final int code;

		public Failure(StatusCode status) {
			super(status.name());
			code = StatusCode.getCode(status);
		}
	}

	public record Slot(String channelId, int minute, int minutes, String name, String desc) {}

	/** A slot of the daily list on one day: its start time in seconds. */
	public record Aired(Slot slot, long start) {}

	/** Decides whether a programme goes into a search_epg reply (null: left out) and what it adds to it. */
	public interface ProgramHook {
		String decorate(EpgSearch q, String channelId, long start, Slot s);
	}

	public static final Path DATA = Paths.get("stubs/server/com/bravara/tvserver/guide.txt");

	/** Top-level commands by name, and execute_command's sub-commands by their cmd. */
	public final Map<String, Handler> commands = new HashMap<>();
	public final Map<String, Handler> xmlCommands = new HashMap<>();
	public final ServerInfo info = new ServerInfo();
	public final ChannelList channels = new ChannelList();
	public final List<Slot> day = new ArrayList<>();
	public final Streaming streaming;
	public final List<Runnable> onStop = new ArrayList<>();
	public final Management management;
	/** What the device asked with enable_epg_updates (null: not asked). */
	public volatile Boolean epgUpdates;
	public ProgramHook programHook = (q, c, t, s) -> "";
	private final String auth;
	private final HttpServer http;

	public static TvServer start(String user, String password) throws IOException {
		return start(user, password, 0);
	}

	/** On the given port (0: a free one), as the live flavour's core serves on 9270. */
	public static TvServer start(String user, String password, int port) throws IOException {
		return new TvServer(user, password, port);
	}

	private TvServer(String user, String password, int port) throws IOException {
		auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(UTF_8));
		load();
		commands.put(DataProvider.GET_SERVER_INFO, x -> XmlSerializer.toXml(info));
		commands.put(DataProvider.GET_CHANNELS, x -> XmlSerializer.toXml(channels));
		commands.put(DataProvider.SEARCH_EPG, x -> searchEpg(read(x, EpgSearch.class)));
		commands.put(DataProvider.EXECUTE_COMMAND, this::execute);
		commands.put(DataProvider.ENABLE_EPG_UPDATES, x -> {
			epgUpdates = read(x, EnableEpgUpdates.class).enabled;
			return "";
		});
		streaming = new Streaming(this);
		new Profiles(this);
		new ObjectTree(this, new Recorder(this));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/mobile/", this::serve);
		http.start();
		management = new Management(this);
		new Devices(this);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		onStop.forEach(Runnable::run);
	}

	/** Reads a request into the project's class for it (XmlSerializer binds the root element to it). */
	public static <T> T read(String xml, Class<T> type) {
		T request = XmlSerializer.fromXml(xml, type);
		if (request == null)
			throw new IllegalArgumentException("cannot read " + type.getSimpleName());
		return request;
	}

	private void load() throws IOException {
		for (String line : Files.readAllLines(DATA, UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("server")) {
				info.version = f[1];
				info.build = Integer.parseInt(f[2]);
				info.serverId = f[3];
				info.installId = f[4];
			} else if (f[0].equals("channel")) {
				ChannelInfo3 c = new ChannelInfo3();
				c.channelId = c.channelDvblinkId = f[1];
				c.channelNumber = Integer.parseInt(f[2]);
				c.channelName = f[3];
				channels.addEntry(c);
			} else if (f[0].equals("program")) {
				String[] hm = f[2].split(":");
				day.add(new Slot(f[1], Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]),
						Integer.parseInt(f[3]), f[4], f[5]));
			}
		}
		day.sort(Comparator.comparingInt(Slot::minute));
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"tvserver\"");
			code = 401;
			body = "unauthorised";
		} else {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
			body = answer(form.get("command"), form.get("xml_param"));
		}
		byte[] out = body.getBytes(UTF_8);
		exchange.sendResponseHeaders(code, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private String answer(String command, String xml) {
		Response r = new Response();
		try {
			r.xmlResult = dispatch(commands, command, xml);
		} catch (Failure f) {
			r.statusCode = f.code;
		} catch (Exception e) {
			e.printStackTrace();
			r.statusCode = StatusCode.getCode(StatusCode.STATUS_ERROR);
		}
		return XmlSerializer.toXml(r);
	}

	private static String dispatch(Map<String, Handler> handlers, String name, String xml) throws Exception {
		Handler h = name == null ? null : handlers.get(name);
		if (h == null)
			throw new Failure(StatusCode.STATUS_NOT_IMPLEMENTED);
		return h.handle(xml);
	}

	private String execute(String xml) throws Exception {
		XmlCommand c = read(xml, XmlCommand.class);
		return XmlSerializer.toXml(new XmlResponse(XmlResponse.SUCCESS, dispatch(xmlCommands, c.cmd, c.param)));
	}

	/**
	 * The daily list laid over [start, end) for each requested channel (all when none), keeping
	 * programmes that programHook lets through, at most requested_count per channel.
	 * Without a start the window opens now; without an end it lasts a week.
	 */
	private String searchEpg(EpgSearch q) {
		long from = q.startTime < 0 ? System.currentTimeMillis() / 1000 : q.startTime;
		long to = q.endTime < 0 ? from + 7 * 86400 : q.endTime;
		List<String> ids = new ArrayList<>();
		if (q.channelIds != null)
			ids.addAll(q.channelIds.getXStream());
		if (ids.isEmpty())
			for (ChannelInfo3 c : channels.getXStream())
				ids.add(c.channelId);
		StringBuilder x = new StringBuilder("<epg_searcher>");
		for (String id : ids) {
			x.append("<channel_epg>").append(element("channel_id", id)).append("<dvblink_epg>");
			int count = 0;
			for (Aired a : aired(id, from, to)) {
				Slot s = a.slot;
				long start = a.start, duration = s.minutes * 60L;
				String more = programHook.decorate(q, id, start, s);
				if (more != null && (q.requestedCount <= 0 || count++ < q.requestedCount))
					x.append("<program>").append(element("program_id", "" + start))
							.append(element("name", s.name)).append(element("short_desc", s.desc))
							.append(element("start_time", "" + start))
							.append(element("duration", "" + duration)).append(more).append("</program>");
			}
			x.append("</dvblink_epg></channel_epg>");
		}
		return x.append("</epg_searcher>").toString();
	}

	/** The daily list of one channel laid over [from, to): the programmes that overlap it. */
	public List<Aired> aired(String channelId, long from, long to) {
		List<Aired> list = new ArrayList<>();
		for (long d = Math.floorDiv(from, 86400) * 86400 - 86400; d < to; d += 86400)
			for (Slot s : day) {
				long start = d + s.minute * 60L;
				if (s.channelId.equals(channelId) && start < to && start + s.minutes * 60L > from)
					list.add(new Aired(s, start));
			}
		return list;
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}
}
