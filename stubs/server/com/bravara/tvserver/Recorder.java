package com.bravara.tvserver;

import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.EpgSearch;
import com.bravara.dvblink_common.ManualSchedule;
import com.bravara.dvblink_common.Program2;
import com.bravara.dvblink_common.Recording;
import com.bravara.dvblink_common.Recordings;
import com.bravara.dvblink_common.RemoveRecordingRequest;
import com.bravara.dvblink_common.RemoveScheduleRequest;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.Schedules;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.UpdateScheduleRequest;
import com.bravara.dvblink_common.VideoInfo;
import com.bravara.dvblink_common.XmlSerializer;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the TV server's recorder: the favourite channel lists (favorite lines of
 * guide.txt), the schedules (by EPG, by pattern, manual) added, updated and removed, the timers
 * they make over the daily guide (get_recordings, remove_recording), and the recordings begun
 * from them (read by ObjectTree). It also decides which programmes search_epg lists (keywords,
 * genre mask from the genre lines of guide.txt, programme id) and marks the recorded ones.
 */
public class Recorder {
	static final long DAY = 86400, WEEK = 7 * DAY;
	/** Genre names in the bit order of a genre mask; a programme carries them as cat_ elements. */
	static final String[] GENRES = { "news", "kids", "movie", "sports", "documentary", "action", "comedy", "drama",
			"educational", "horror", "music", "reality", "romance", "scifi", "serial", "soap", "special", "thriller", "adult" };

	/** One recording a schedule makes; its id stays the same from timer to recording. */
	public record Airing(Schedule schedule, String channelId, long start, long duration, String name, String desc, long genres) {
		public String id() {
			return schedule.scheduleId + "-" + channelId + "-" + start;
		}
	}

	private final TvServer server;
	private final Map<String, Long> genres = new HashMap<>();
	private final StringBuilder favorites = new StringBuilder("<favorites>");
	private final Map<String, Schedule> schedules = new LinkedHashMap<>();
	private final Map<String, Long> added = new HashMap<>();
	private int nextId = 1;
	/** Recordings begun (by id), the ids deleted from them, and when a timer was cancelled or stopped. */
	final Map<String, Airing> made = new LinkedHashMap<>();
	final Set<String> gone = new HashSet<>();
	final Map<String, Long> cut = new HashMap<>();

	public Recorder(TvServer server) throws IOException {
		this.server = server;
		for (String line : Files.readAllLines(TvServer.DATA, UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("favorite")) {
				favorites.append("<favorite><id>").append(f[1]).append("</id><name>").append(f[2]).append("</name><channels>");
				for (String id : f[3].split(","))
					favorites.append("<channel>").append(id).append("</channel>");
				favorites.append("</channels></favorite>");
			} else if (f[0].equals("genre")) {
				long mask = 0;
				for (String g : f[2].split(","))
					mask |= 1L << Arrays.asList(GENRES).indexOf(g);
				genres.put(f[1], mask);
			}
		}
		favorites.append("</favorites>");
		server.commands.put(DataProvider.GET_FAVORITES, x -> favorites.toString());
		server.commands.put(DataProvider.ADD_SCHEDULE, x -> add(TvServer.read(x, Schedule.class)));
		server.commands.put(DataProvider.UPDATE_SCHEDULE, x -> update(TvServer.read(x, UpdateScheduleRequest.class)));
		server.commands.put(DataProvider.REMOVE_SCHEDULE, x -> remove(TvServer.read(x, RemoveScheduleRequest.class).scheduleId));
		server.commands.put(DataProvider.GET_SCHEDULES, x -> {
			Schedules list = new Schedules();
			schedules.values().forEach(list::addSchedule);
			return XmlSerializer.toXml(list);
		});
		server.commands.put(DataProvider.GET_RECORDINGS, x -> timers());
		server.commands.put(DataProvider.REMOVE_RECORDING, x -> {
			String id = TvServer.read(x, RemoveRecordingRequest.class).recordingId;
			if (timers(now()).stream().noneMatch(a -> a.id().equals(id)))
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
			harvest();
			stop(id);
			return "";
		});
		server.programHook = this::decorate;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private String add(Schedule s) throws TvServer.Failure {
		if (s.usesByEpg()) {
			TvServer.Slot p = server.day.stream().filter(d -> d.channelId().equals(s.byEpg.channelId)
					&& s.byEpg.programId.matches("-?\\d+") && d.minute() == Math.floorMod(Long.parseLong(s.byEpg.programId), DAY) / 60)
					.findFirst().orElseThrow(() -> new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM));
			s.byEpg.j = fill(new Program2(), new Airing(s, p.channelId(), Long.parseLong(s.byEpg.programId), p.minutes() * 60L,
					p.name(), p.desc(), genres(p)));
			s.byEpg.j.programId = s.byEpg.programId;
		} else if (s.usesManual() ? s.manual.duration <= 0 : !s.usesPattern())
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		s.scheduleId = "" + nextId++;
		added.put(s.scheduleId, now());
		schedules.put(s.scheduleId, s);
		return "";
	}

	private Schedule find(String id) throws TvServer.Failure {
		Schedule s = schedules.get(id);
		if (s == null)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		return s;
	}

	private String update(UpdateScheduleRequest u) throws TvServer.Failure {
		Schedule s = find(u.scheduleId);
		if (!u.active)
			stopAll(s.scheduleId);
		s.targets = u.targets;
		s.active = u.active;
		s.priority = u.priority;
		s.marginBefore = u.marginBefore;
		s.marginAfter = u.marginAfter;
		s.setStartBefore(u.startBefore);
		s.setStartAfter(u.startAfter);
		s.setRecordingsToKeep(u.recordingsToKeep);
		if (!s.usesManual())
			s.setDayMask(u.dayMask);
		if (s.usesByEpg()) {
			s.byEpg.newOnly = u.newOnly;
			s.byEpg.recordSeriesAnytime = u.recordSeriesAnytime;
		}
		return "";
	}

	/** Removing a schedule stops its recordings in progress and drops its timers. */
	private String remove(String id) throws TvServer.Failure {
		stopAll(find(id).scheduleId);
		schedules.remove(id);
		return "";
	}

	/** Ends the recordings of a schedule that are in progress, as when it is disabled or removed. */
	private void stopAll(String id) {
		harvest();
		for (Airing a : made.values())
			if (a.schedule().scheduleId.equals(id))
				stop(a.id());
	}

	/** Cancels a timer, or ends its recording now when it has begun (after a harvest). */
	void stop(String id) {
		cut.putIfAbsent(id, now());
	}

	/** Takes the airings that have begun into the recordings. */
	void harvest() {
		long now = now();
		for (Airing a : airings(now - WEEK, now + 1))
			if (a.start() <= now && !made.containsKey(a.id()) && !gone.contains(a.id()) && cut.getOrDefault(a.id(), now + 1) > a.start())
				made.put(a.id(), a);
	}

	/** The coming recordings: airings of the coming week that are not over and not cancelled. */
	List<Airing> timers(long now) {
		List<Airing> list = airings(now, now + WEEK);
		list.removeIf(a -> cut.containsKey(a.id()));
		return list;
	}

	private String timers() {
		long now = now();
		Recordings list = new Recordings();
		for (Airing a : timers(now)) {
			Recording r = new Recording();
			r.recordingId = a.id();
			r.scheduleId = a.schedule().scheduleId;
			r.channelId = a.channelId();
			r.isActive = a.start() <= now;
			r.program = fill(new Program2(), a);
			r.program.programId = "" + a.start();
			r.program.record = true;
			r.program.series = r.program.repeatRecord = a.schedule().isSeries();
			list.addRecording(r);
		}
		return XmlSerializer.toXml(list);
	}

	/** Every airing of the active schedules that overlaps [from, to), by start time. */
	List<Airing> airings(long from, long to) {
		List<Airing> list = new ArrayList<>();
		for (Schedule s : schedules.values())
			for (long d = Math.floorDiv(from, DAY) * DAY - DAY; s.active && d < to; d += DAY)
				if (s.usesManual()) {
					ManualSchedule m = s.manual;
					long t = d + Math.floorMod(m.startTime, DAY);
					if (m.dayMask == 0 ? t == m.startTime : t >= m.startTime && onDay(m.dayMask, t))
						list.add(new Airing(s, m.channelId, t, m.duration, m.title == null ? "" : m.title, "", 0));
				} else
					for (TvServer.Slot p : server.day)
						if (covers(s, p, d + p.minute() * 60L))
							list.add(new Airing(s, p.channelId(), d + p.minute() * 60L, p.minutes() * 60L, p.name(), p.desc(), genres(p)));
		list.removeIf(a -> a.start() >= to || a.start() + a.duration() <= from);
		list.sort(Comparator.comparingLong(Airing::start));
		return list;
	}

	/** Day bits run from Sunday (1) to Saturday (64); 1 January 1970 was a Thursday. */
	private static boolean onDay(int mask, long t) {
		return (mask & 1 << (int) ((Math.floorDiv(t, DAY) + 4) % 7)) != 0;
	}

	/** Whether a by-EPG or pattern schedule records this airing; series take airings not over when added. */
	private boolean covers(Schedule s, TvServer.Slot p, long t) {
		boolean later = t + p.minutes() * 60L > added.get(s.scheduleId) && (s.getDayMask() == 0 || onDay(s.getDayMask(), t));
		if (s.usesByEpg())
			return p.channelId().equals(s.byEpg.channelId)
					&& (s.byEpg.repeat ? later && p.name().equals(s.byEpg.j.name) : s.byEpg.programId.equals("" + t));
		String channel = s.byPattern.channelId;
		return later && (channel == null || channel.isEmpty() || channel.equals(p.channelId()))
				&& matches(s.byPattern.keyPhrase, s.byPattern.genreMask, p);
	}

	long genres(TvServer.Slot p) {
		return genres.getOrDefault(p.name(), 0L);
	}

	/**
	 * Keywords as the search screen sends them: a leading # searches names only, "quoted" text is
	 * one phrase, otherwise every word must appear; a genre mask keeps programmes of those genres.
	 */
	private boolean matches(String keywords, long mask, TvServer.Slot p) {
		String k = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
		boolean nameOnly = k.startsWith("#");
		k = nameOnly ? k.substring(1) : k;
		String text = (nameOnly ? p.name() : p.name() + " " + p.desc()).toLowerCase(Locale.ROOT);
		boolean found = k.length() > 1 && k.startsWith("\"") && k.endsWith("\"") ? text.contains(k.substring(1, k.length() - 1))
				: Arrays.stream(k.split("\\s+")).allMatch(text::contains);
		return found && (mask == 0 || (genres(p) & mask) != 0);
	}

	/** search_epg: the programme asked for, its genres, and whether (and as a series) it is recorded. */
	private String decorate(EpgSearch q, String channelId, long start, TvServer.Slot p) {
		if (q.programId != null && !q.programId.isEmpty() && !q.programId.equals("" + start) || !matches(q.keywords, q.genreMask, p))
			return null;
		StringBuilder x = new StringBuilder();
		for (int i = 0; i < GENRES.length; i++)
			if ((genres(p) >> i & 1) != 0)
				x.append("<cat_").append(GENRES[i]).append(">true</cat_").append(GENRES[i]).append(">");
		for (Schedule s : schedules.values())
			if (s.active && !s.usesManual() && covers(s, p, start) && !cut.containsKey(s.scheduleId + "-" + channelId + "-" + start))
				return x.append("<is_record>true</is_record><is_series>").append(s.isSeries()).append("</is_series><is_repeat_record>")
						.append(s.isSeries()).append("</is_repeat_record>").toString();
		return x.toString();
	}

	/** Fills a programme's description from an airing. */
	static <T extends VideoInfo> T fill(T v, Airing a) {
		v.name = a.name();
		v.shortDesc = a.desc();
		v.startTime = a.start();
		v.duration = (int) a.duration();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < GENRES.length; i++)
			if ((a.genres() >> i & 1) != 0)
				try {
					VideoInfo.class.getField("cat" + Character.toUpperCase(GENRES[i].charAt(0)) + GENRES[i].substring(1)).setBoolean(v, true);
					names.add(GENRES[i]);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
		v.categories = String.join("/", names);
		return v;
	}
}
