package com.bravara.tvserver;

import com.bravara.dvblink_common.AddItemIdsRequest;
import com.bravara.dvblink_common.AddItemsRequest;
import com.bravara.dvblink_common.CancelItemRequest;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.Container;
import com.bravara.dvblink_common.Containers;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.GetItemsResponse;
import com.bravara.dvblink_common.GetResumeInfo;
import com.bravara.dvblink_common.GetTargetsResponse;
import com.bravara.dvblink_common.GetTemplatesOutParam;
import com.bravara.dvblink_common.Item;
import com.bravara.dvblink_common.Item2;
import com.bravara.dvblink_common.ItemToAdd;
import com.bravara.dvblink_common.ObjectRemover;
import com.bravara.dvblink_common.ObjectRequester;
import com.bravara.dvblink_common.ObjectSearcher;
import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.RecordingSettings;
import com.bravara.dvblink_common.ResumeInfo;
import com.bravara.dvblink_common.ResumeInfo2;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.StopRecordingRequest;
import com.bravara.dvblink_common.Target;
import com.bravara.dvblink_common.Template;
import com.bravara.dvblink_common.TemplateList;
import com.bravara.dvblink_common.VideoEntry;
import com.bravara.dvblink_common.VideoInfo;
import com.bravara.dvblink_common.XmlSerializer;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the TV server's object tree and what hangs on it: get_object and search_objects
 * over the recorded TV source (the recordings Recorder's schedules have begun, sorted by date or
 * name, or grouped by channel or series) and the media library sources of library.txt (paged);
 * remove_object and stop_recording of recordings; the recordings disk (get_recording_settings,
 * its free space less the recordings' size); resume positions per object; and the send-to
 * service carried by execute_command (targets, a queue of items, templates).
 */
public class ObjectTree {
	static final String REC = ObjectRequester.RECORDED_TV_SOURCE_ID, BY_DATE = REC + ":" + ObjectRequester.RECORDINGS_BY_DATE_ID,
			BY_NAME = REC + ":" + ObjectRequester.RECORDINGS_BY_NAME_ID, BY_CHANNEL = REC + ":" + ObjectRequester.RECORDINGS_BY_CHANNEL_ID,
			BY_SERIES = REC + ":" + ObjectRequester.RECORDINGS_BY_SERIES_ID;
	/** Bytes a recording takes per second (4 Mbit/s). */
	static final long RATE = 500000;

	private final TvServer server;
	private final Recorder recorder;
	private final Map<String, Container> media = new LinkedHashMap<>();
	private final Map<String, List<Item>> videos = new HashMap<>();
	private final Map<String, Integer> resume = new HashMap<>();
	private final GetTargetsResponse targets = new GetTargetsResponse();
	private final TemplateList templates = new TemplateList();
	private final Map<String, Item2> queue = new LinkedHashMap<>();
	private int nextItem = 1;
	private String diskPath;
	private long totalKb, freeKb;

	public ObjectTree(TvServer server, Recorder recorder) throws IOException {
		this.server = server;
		this.recorder = recorder;
		for (String line : Files.readAllLines(TvServer.DATA.resolveSibling("library.txt"), UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("disk")) {
				diskPath = f[1];
				totalKb = Long.parseLong(f[2]);
				freeKb = Long.parseLong(f[3]);
			} else if (f[0].equals("target")) {
				Target t = new Target();
				t.id = f[1];
				t.name = f[2];
				targets.addTarget(t);
			} else if (f[0].equals("template")) {
				Template t = new Template();
				t.id = f[1];
				t.name = f[2];
				t.text = f[3];
				t.builtIn = true;
				templates.addTemplate(t);
			} else if (f[0].equals("media")) {
				int slash = f[1].lastIndexOf('/');
				Container c = box(f[1], slash < 0 ? "" : f[1].substring(0, slash), f[1].split("/")[0], f[2], slash < 0 ? 0 : 1);
				media.put(c.objectId, c);
				if (slash >= 0)
					media.get(c.parentId).totalCount++;
			} else if (f[0].equals("video")) {
				int count = f.length > 6 ? Integer.parseInt(f[6]) : 0;
				for (int i = count == 0 ? 0 : 1; i <= count; i++) {
					VideoEntry v = new VideoEntry();
					v.objectId = f[1] + "/" + f[2] + (count == 0 ? "" : i);
					v.parentId = f[1];
					v.thumbnail = "";
					v.videoInfo = new VideoInfo();
					v.videoInfo.name = f[3] + (count == 0 ? "" : " " + i);
					v.videoInfo.shortDesc = f[4];
					v.videoInfo.duration = Integer.parseInt(f[5]);
					v.size = v.videoInfo.duration * RATE;
					videos.computeIfAbsent(f[1], k -> new ArrayList<>()).add(v);
					media.get(f[1]).totalCount++;
				}
			}
		}
		server.commands.put(DataProvider.GET_OBJECT, x -> getObject(TvServer.read(x, ObjectRequester.class)));
		server.commands.put(DataProvider.SEARCH_OBJECTS, x -> search(TvServer.read(x, ObjectSearcher.class)));
		server.commands.put(DataProvider.REMOVE_OBJECT, x -> {
			String id = TvServer.read(x, ObjectRemover.class).objectId;
			recorder.harvest();
			if (recorder.made.remove(id) == null)
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
			recorder.gone.add(id);
			recorder.stop(id);
			return "";
		});
		server.commands.put(DataProvider.STOP_RECORDING, x -> {
			String id = TvServer.read(x, StopRecordingRequest.class).objectId;
			recorder.harvest();
			if (!recorder.made.containsKey(id) || recorded(recorder.made.get(id), "").state != 0)
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
			recorder.stop(id);
			return "";
		});
		server.commands.put(DataProvider.GET_RECORDING_SETTINGS, x -> {
			recorder.harvest();
			RecordingSettings s = new RecordingSettings();
			s.recordingPath = diskPath;
			s.totalSpace = totalKb;
			s.availSpace = freeKb;
			for (Recorder.Airing a : recorder.made.values())
				s.availSpace -= recorded(a, "").size / 1024;
			return XmlSerializer.toXml(s);
		});
		server.commands.put(DataProvider.GET_OBJECT_RESUME_INFO, x -> {
			ResumeInfo r = new ResumeInfo();
			r.position = resume.getOrDefault(TvServer.read(x, GetResumeInfo.class).objectId, 0);
			return XmlSerializer.toXml(r);
		});
		server.commands.put(DataProvider.SET_OBJECT_RESUME_INFO, x -> {
			ResumeInfo2 r = TvServer.read(x, ResumeInfo2.class);
			resume.put(r.objectId, r.position);
			return "";
		});
		server.xmlCommands.put(DataProvider.GET_TARGETS, x -> XmlSerializer.toXml(targets));
		server.xmlCommands.put(DataProvider.SEND_TO_ADD_ITEM, x -> {
			AddItemIdsRequest ids = new AddItemIdsRequest();
			for (ItemToAdd i : TvServer.read(x, AddItemsRequest.class).getXStream()) {
				if (targets.findTarget(i.target) == null || children(i.objectId, new ArrayList<>()) == null)
					throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
				Item2 q = new Item2();
				q.itemId = "" + nextItem++;
				q.objectId = i.objectId;
				q.description = i.description;
				q.target = i.target;
				q.created = Recorder.now();
				queue.put(q.itemId, q);
				ids.addItemId(q.itemId);
			}
			return XmlSerializer.toXml(ids);
		});
		server.xmlCommands.put(DataProvider.SEND_TO_GET_ITEMS, x -> {
			GetItemsResponse r = new GetItemsResponse();
			queue.values().forEach(r::addItem);
			return XmlSerializer.toXml(r);
		});
		server.xmlCommands.put(DataProvider.SEND_TO_CANCEL_ITEM, x -> {
			if (queue.remove(TvServer.read(x, CancelItemRequest.class).itemId) == null)
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
			return "";
		});
		server.xmlCommands.put(DataProvider.GET_TEMPLATES, x -> {
			GetTemplatesOutParam r = new GetTemplatesOutParam();
			r.templates = templates;
			return XmlSerializer.toXml(r);
		});
	}

	private static Container box(String id, String parent, String source, String name, int type) {
		Container c = new Container();
		c.objectId = id;
		c.parentId = parent;
		c.sourceId = source;
		c.name = name;
		c.containerType = type;
		return c;
	}

	/** An object's children: its containers into boxes, its items returned; null when there is no such object. */
	private List<Item> children(String id, List<Container> boxes) {
		recorder.harvest();
		List<Item> items = new ArrayList<>();
		List<RecordedTv> recs = new ArrayList<>();
		for (Recorder.Airing a : recorder.made.values())
			recs.add(recorded(a, id));
		if (id.isEmpty()) {
			boxes.add(box(REC, "", REC, "Recorded TV", 0));
			media.values().stream().filter(c -> c.parentId.isEmpty()).forEach(boxes::add);
		} else if (id.equals(REC)) {
			boxes.add(box(BY_DATE, REC, REC, "By date", 3));
			boxes.add(box(BY_NAME, REC, REC, "By name", 3));
			boxes.add(box(BY_CHANNEL, REC, REC, "By channel", 4));
			boxes.add(box(BY_SERIES, REC, REC, "By series", 4));
		} else if (id.equals(BY_DATE) || id.equals(BY_NAME)) {
			recs.sort(id.equals(BY_DATE) ? Comparator.comparingLong((RecordedTv t) -> -t.videoInfo.startTime)
					: Comparator.comparing((RecordedTv t) -> t.videoInfo.name));
			items.addAll(recs);
		} else if (id.equals(BY_CHANNEL) || id.equals(BY_SERIES)) {
			for (RecordedTv t : recs) {
				String key = id + ":" + (id.equals(BY_CHANNEL) ? t.channelId : t.videoInfo.name);
				if (boxes.stream().noneMatch(b -> b.objectId.equals(key)))
					boxes.add(box(key, id, REC, id.equals(BY_CHANNEL) ? t.channelName : t.videoInfo.name, 1));
				boxes.stream().filter(b -> b.objectId.equals(key)).forEach(b -> b.totalCount++);
			}
		} else if (id.startsWith(BY_CHANNEL + ":") || id.startsWith(BY_SERIES + ":")) {
			recs.stream().filter(t -> id.equals(BY_CHANNEL + ":" + t.channelId) || id.equals(BY_SERIES + ":" + t.videoInfo.name))
					.forEach(items::add);
		} else if (media.containsKey(id)) {
			media.values().stream().filter(c -> c.parentId.equals(id)).forEach(boxes::add);
			items.addAll(videos.getOrDefault(id, List.of()));
		} else {
			recs.stream().filter(t -> t.objectId.equals(id)).forEach(items::add);
			videos.values().forEach(l -> l.stream().filter(v -> v.objectId.equals(id)).forEach(items::add));
			if (items.isEmpty())
				return null;
		}
		for (Item i : items)
			if (i instanceof VideoEntry)
				i.url = "http://127.0.0.1:" + server.port() + "/library/" + i.objectId + ".mp4";
		return items;
	}

	/** A page of an object's children: requested_count from start_position (all when unset). */
	private String getObject(ObjectRequester r) throws TvServer.Failure {
		List<Container> boxes = new ArrayList<>();
		List<Item> items = children(r.objectId == null ? "" : r.objectId, boxes);
		if (items == null)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		int from = Math.min(Math.max(r.startPosition, 0), items.size());
		int to = r.requestedCount < 0 ? items.size() : Math.min(items.size(), from + r.requestedCount);
		return browse(boxes, items.subList(from, to), items.isEmpty() ? boxes.size() : items.size());
	}

	/** The items of a container whose name or description holds the search text. */
	private String search(ObjectSearcher q) throws TvServer.Failure {
		List<Item> items = children(q.objectId == null ? "" : q.objectId, new ArrayList<>());
		if (items == null)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		String text = q.searchString == null ? "" : q.searchString.toLowerCase(Locale.ROOT);
		items.removeIf(i -> {
			VideoInfo v = i instanceof RecordedTv t ? t.videoInfo : ((VideoEntry) i).videoInfo;
			return !(v.name + " " + v.shortDesc).toLowerCase(Locale.ROOT).contains(text);
		});
		return browse(List.of(), items, items.size());
	}

	/** By hand: the items element has a reading converter only. */
	private static String browse(List<Container> boxes, List<Item> items, int total) {
		Containers c = new Containers();
		boxes.forEach(c::addContainer);
		StringBuilder x = new StringBuilder("<object>").append(bare(c)).append("<items>");
		items.forEach(i -> x.append(bare(i)));
		return x.append("</items><actual_count>").append(items.isEmpty() ? boxes.size() : items.size())
				.append("</actual_count><total_count>").append(total).append("</total_count></object>").toString();
	}

	private static String bare(Object o) {
		return XmlSerializer.toXml(o).replaceFirst("^<\\?xml[^>]*>\\s*", "");
	}

	/** A recording as it stands now: in progress (0), stopped early (2) or complete (3). */
	private RecordedTv recorded(Recorder.Airing a, String parent) {
		long now = Recorder.now(), full = a.start() + a.duration(), end = Math.min(full, recorder.cut.getOrDefault(a.id(), full));
		ChannelInfo3 c = server.channels.getXStream().stream().filter(ch -> ch.channelId.equals(a.channelId())).findFirst()
				.orElseGet(ChannelInfo3::new);
		RecordedTv t = new RecordedTv();
		t.objectId = a.id();
		t.parentId = parent;
		t.url = "http://127.0.0.1:" + server.port() + "/recordings/stream?object_id=" + a.id();
		t.thumbnail = "";
		t.canBeDeleted = true;
		t.creationTime = a.start();
		t.size = (Math.min(end, now) - a.start()) * RATE;
		t.channelId = a.channelId();
		t.channelName = c.channelName;
		t.channelNumber = c.channelNumber;
		t.scheduleId = a.schedule().scheduleId;
		t.scheduleName = a.name();
		t.scheduleSeries = a.schedule().isSeries();
		t.videoInfo = Recorder.fill(new VideoInfo(), a);
		t.state = end > now ? 0 : end < full ? 2 : RecordedTv.STATE_OK;
		return t;
	}
}
