package com.bravara.tvserver;

import com.bravara.dvblink_common.ApplyScan;
import com.bravara.dvblink_common.CancelScanRequest;
import com.bravara.dvblink_common.ChannelConfig;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelMatchInfo;
import com.bravara.dvblink_common.ChannelRef;
import com.bravara.dvblink_common.ConciseParamMap;
import com.bravara.dvblink_common.ContainerSettings;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.Device;
import com.bravara.dvblink_common.DeviceSettings;
import com.bravara.dvblink_common.DeviceSettings2;
import com.bravara.dvblink_common.DeviceSettings3;
import com.bravara.dvblink_common.DeviceStatus;
import com.bravara.dvblink_common.DropProvider;
import com.bravara.dvblink_common.EpgChannel;
import com.bravara.dvblink_common.EpgChannels;
import com.bravara.dvblink_common.EpgChannels2;
import com.bravara.dvblink_common.EpgChannelsConfig;
import com.bravara.dvblink_common.EpgChannelsConfig2;
import com.bravara.dvblink_common.EpgSource;
import com.bravara.dvblink_common.EpgSourceSettings;
import com.bravara.dvblink_common.EpgSourceSettings2;
import com.bravara.dvblink_common.EpgSources;
import com.bravara.dvblink_common.GetDeviceStatus;
import com.bravara.dvblink_common.GetNetworks;
import com.bravara.dvblink_common.GetScannersRequest;
import com.bravara.dvblink_common.ManualDevice;
import com.bravara.dvblink_common.ManualDeviceName;
import com.bravara.dvblink_common.Parameters;
import com.bravara.dvblink_common.ProfileService;
import com.bravara.dvblink_common.Provider;
import com.bravara.dvblink_common.ProviderSettings;
import com.bravara.dvblink_common.RescanProviderRequest;
import com.bravara.dvblink_common.RescanProviderSettings;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.StatusInfo;
import com.bravara.dvblink_common.XmlCommand;
import com.bravara.dvblink_common.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import static com.bravara.tvserver.Management.element;
import static com.bravara.tvserver.Management.escape;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the TV server's tuner, scan and EPG services used by the server management screens:
 * tuners (built-in ones and network tuners made from templates) with their settings, the scanners
 * each tuner's standards allow, a scan that advances with each status poll and finds the channels
 * (or first the networks) that manage.txt lists for a provider, network or frequency, applying a
 * scan into the server's channels, providers per tuner, and the EPG sources with their settings,
 * channels and the channel-to-EPG mapping, matched by channel name.
 */
public class Devices {
	/** Status polls a scan takes to finish. */
	private static final int SCAN_POLLS = 2;
	private static final String MANUAL = "-manual", NETWORK = "network";

	private static class Tuner {
		String id, name;
		int standards;
		boolean manual;
		final List<String> providers = new ArrayList<>();
		ContainerSettings settings;
		Scan scan;
	}

	private static class Scan {
		/** the provider's line, when networks are found first */
		String[] networksOf;
		final List<String[]> found = new ArrayList<>();
		int polls;
	}

	private static class Source {
		String[] line;
		ContainerSettings settings;
	}

	private final TvServer server;
	/** lines of manage.txt by kind, then id */
	private final Map<String, String[]> scanners = new LinkedHashMap<>(), providers = new LinkedHashMap<>(),
			networks = new LinkedHashMap<>(), templates = new LinkedHashMap<>();
	private final List<String[]> scanChannels = new ArrayList<>(), settingLines = new ArrayList<>(), epgChannels = new ArrayList<>();
	private final Map<String, Tuner> tuners = new LinkedHashMap<>();
	/** channel id -> id of the provider that carries it */
	private final Map<String, String> carrier = new HashMap<>();
	private final Map<String, Source> sources = new LinkedHashMap<>();
	private final Map<String, ChannelConfig> epgConfig = new HashMap<>();
	private String addressee;
	private int made;

	public Devices(TvServer server) throws IOException {
		this.server = server;
		List<String[]> devices = new ArrayList<>();
		for (String[] f : Management.data()) {
			switch (f[0]) {
			case "scanner": scanners.put(f[2], f); break;
			case "provider": providers.put(f[2], f); break;
			case "network": networks.put(f[2], f); break;
			case "template": templates.put(f[1], f); break;
			case "scan_channel": scanChannels.add(f); break;
			case "setting": settingLines.add(f); break;
			case "epg_channel": epgChannels.add(f); break;
			case "device": devices.add(f); break;
			case "epg_source":
				Source s = new Source();
				s.line = f;
				s.settings = container(f[1], f[2], f[1]);
				sources.put(f[1], s);
				break;
			case "program":
				String[] hm = f[2].split(":");
				server.day.add(new TvServer.Slot(f[1], Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]),
						Integer.parseInt(f[3]), f[4], f[5]));
				break;
			}
		}
		server.day.sort(Comparator.comparingInt(TvServer.Slot::minute));
		for (String[] f : devices) {
			Tuner t = new Tuner();
			t.id = f[1];
			t.name = f[2];
			t.standards = Integer.parseInt(f[3]);
			t.settings = container(t.id, t.name, t.id);
			for (String p : f[4].split(","))
				if (!p.isEmpty()) {
					t.providers.add(p);
					for (String[] c : scanChannels)
						if (providerOf(c).equals(p))
							carrier.put(c[3], p);
				}
			tuners.put(t.id, t);
		}
		server.commands.put("get_devices", x -> devices());
		server.commands.put("get_device_templates", x -> templates());
		server.commands.put("create_manual_device", x -> create(TvServer.read(x, ManualDevice.class).deviceParams));
		server.commands.put("delete_manual_device", x -> delete(tuner(TvServer.read(x, ManualDeviceName.class).deviceName)));
		server.commands.put("get_device_settings", x -> {
			Tuner t = tuner(TvServer.read(x, DeviceSettings2.class).device);
			DeviceSettings s = new DeviceSettings();
			s.container = settingsOf(t);
			return XmlSerializer.toXml(s);
		});
		server.commands.put("set_device_settings", x -> {
			DeviceSettings3 s = TvServer.read(x, DeviceSettings3.class);
			return apply(settingsOf(tuner(s.device)), s.settings);
		});
		server.commands.put("get_scanners", x -> scanners(tuner(TvServer.read(x, GetScannersRequest.class).device)));
		server.commands.put("start_scan", x -> startScan(fields(x)));
		server.commands.put("get_device_status", x -> status(tuner(TvServer.read(x, GetDeviceStatus.class).deviceId)));
		server.commands.put("get_networks", x -> networks(tuner(TvServer.read(x, GetNetworks.class).device)));
		server.commands.put("apply_scan", x -> applyScan(tuner(TvServer.read(x, ApplyScan.class).device)));
		server.commands.put("cancel_scan", x -> {
			tuner(TvServer.read(x, CancelScanRequest.class).device).scan = null;
			return "";
		});
		server.commands.put("get_rescan_settings", x -> {
			RescanProviderSettings r = TvServer.read(x, RescanProviderSettings.class);
			return rescanSettings(providerOn(tuner(r.device), r.providerId));
		});
		server.commands.put("rescan_provider", x -> {
			RescanProviderRequest r = TvServer.read(x, RescanProviderRequest.class);
			return rescan(tuner(r.device), providerOn(tuner(r.device), r.providerId), r.settings);
		});
		server.commands.put("drop_provider_on_device", x -> {
			DropProvider d = TvServer.read(x, DropProvider.class);
			drop(tuner(d.deviceId), providerOn(tuner(d.deviceId), d.providerId)[2]);
			return "";
		});
		server.commands.put("get_scanned_channels", x -> scannedChannels());
		server.commands.put("get_all_channels", x -> XmlSerializer.toXml(server.channels));
		server.commands.put("get_epg_sources", x -> {
			EpgSources list = new EpgSources();
			for (Source s : sources.values())
				list.addSource(new EpgSource(s.line[1], s.line[2], hasItems(s.settings)));
			return XmlSerializer.toXml(list);
		});
		TvServer.Handler execute = server.commands.get(DataProvider.EXECUTE_COMMAND);
		server.commands.put(DataProvider.EXECUTE_COMMAND, x -> {
			addressee = TvServer.read(x, XmlCommand.class).addressee;
			return execute.handle(x);
		});
		server.xmlCommands.put(ProfileService.EPG_SOURCE_GET_SETTINGS, x -> {
			EpgSourceSettings s = new EpgSourceSettings();
			s.container = source(true).settings;
			return XmlSerializer.toXml(s);
		});
		server.xmlCommands.put(ProfileService.EPG_SOURCE_SET_SETTINGS,
				x -> apply(source(true).settings, TvServer.read(x, EpgSourceSettings2.class).settings));
		server.xmlCommands.put(ProfileService.EPG_SOURCE_REFRESH, x -> {
			source(false);
			return "";
		});
		server.commands.put("get_epg_channels", x -> {
			EpgChannels list = new EpgChannels();
			for (EpgChannel c : epgChannels(TvServer.read(x, EpgChannels2.class).epgSourceId))
				list.addEpgChannel(c);
			return XmlSerializer.toXml(list);
		});
		server.commands.put("get_epg_channel_config", x -> {
			EpgChannelsConfig config = new EpgChannelsConfig();
			List<EpgChannel> asked = TvServer.read(x, EpgChannelsConfig2.class).getXStream();
			if (asked != null)
				for (EpgChannel c : asked)
					config.addChannel(epgConfig.getOrDefault(c.id, new ChannelConfig(c.id, EpgSource.DEFAULT_SOURCE_ID, c.id)));
			return XmlSerializer.toXml(config);
		});
		server.commands.put("set_epg_channel_config", x -> setEpgConfig(TvServer.read(x, EpgChannelsConfig.class)));
		server.commands.put("match_epg_channels", x -> match(TvServer.read(x, ChannelMatchInfo.class)));
	}

	private Tuner tuner(String id) throws TvServer.Failure {
		Tuner t = id == null ? null : tuners.get(id);
		if (t == null)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		return t;
	}

	private String[] providerOn(Tuner t, String provider) throws TvServer.Failure {
		if (!t.providers.contains(provider))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		return providers.get(provider);
	}

	/** The provider of a scan_channel line, whose source is a provider or one of its networks. */
	private String providerOf(String[] channel) {
		return networks.containsKey(channel[1]) ? networks.get(channel[1])[1] : channel[1];
	}

	/** The container of the setting lines of one owner. */
	private ContainerSettings container(String id, String name, String owner) {
		ContainerSettings c = new ContainerSettings();
		c.id = id;
		c.name = name;
		c.description = "";
		for (String[] f : settingLines)
			if (f[1].equals(owner))
				add(c, f[2], f[3], f[4], f[5], f[6]);
		return c;
	}

	/** A selection (format select; options key=name;...) or an edit (format string or number). */
	private static void add(ContainerSettings c, String id, String name, String format, String value, String options) {
		if (format.equals("select")) {
			Parameters p = new Parameters();
			p.name = id;
			p.title = name;
			for (String o : options.split(";")) {
				String[] kv = o.split("=", 2);
				if (kv[0].equals(value))
					p.selectedIndex = p.entries.size();
				p.addEntry(kv[0], kv[1]);
			}
			c.selections.add(p);
		} else {
			StatusInfo e = new StatusInfo();
			e.title = id;
			e.message = name;
			e.state = format.equals("number") ? StatusInfo.STATE_ACTIVE : StatusInfo.STATE_INACTIVE;
			e.url = value;
			c.edits.add(e);
		}
	}

	private static boolean hasItems(ContainerSettings c) {
		return !c.selections.isEmpty() || !c.edits.isEmpty();
	}

	/** Sets the values given by key; a key of a selection must name one of its values, a number edit takes digits. */
	private static String apply(ContainerSettings c, ConciseParamMap values) throws TvServer.Failure {
		Map<String, String> v = values == null ? new HashMap<>() : values.params;
		int[] chosen = new int[c.selections.size()];
		for (int i = 0; i < chosen.length; i++) {
			Parameters p = c.selections.get(i);
			chosen[i] = p.selectedIndex;
			if (v.containsKey(p.name)) {
				chosen[i] = -1;
				for (int j = 0; j < p.entries.size(); j++)
					if (p.entries.get(j).key.equals(v.get(p.name)))
						chosen[i] = j;
			}
			if (chosen[i] < 0)
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		}
		for (StatusInfo e : c.edits)
			if (e.state == StatusInfo.STATE_ACTIVE && v.containsKey(e.title) && !String.valueOf(v.get(e.title)).matches("\\d+"))
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		for (int i = 0; i < chosen.length; i++)
			c.selections.get(i).selectedIndex = chosen[i];
		for (StatusInfo e : c.edits)
			if (v.containsKey(e.title))
				e.url = v.get(e.title);
		return "";
	}

	private ContainerSettings settingsOf(Tuner t) throws TvServer.Failure {
		if (!hasItems(t.settings))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		return t.settings;
	}

	/** The child elements of a flat request, by name. */
	private static Map<String, String> fields(String xml) throws Exception {
		Map<String, String> fields = new HashMap<>();
		for (Node n = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)))
				.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				fields.put(n.getNodeName(), n.getTextContent());
		return fields;
	}

	/** idle, or the scan's phase: scanning until its last poll, then scan_finished or networks_scanned. */
	private static String phase(Tuner t) {
		if (t.scan == null)
			return DeviceStatus.STATE_IDLE;
		if (t.scan.polls < SCAN_POLLS)
			return DeviceStatus.STATE_SCANNING;
		return t.scan.networksOf != null ? DeviceStatus.STATE_NETWORKS_SCANNED : DeviceStatus.STATE_SCAN_FINISHED;
	}

	private String devices() {
		com.bravara.dvblink_common.Devices list = new com.bravara.dvblink_common.Devices();
		for (Tuner t : tuners.values()) {
			Device d = new Device();
			d.id = t.id;
			d.name = t.name;
			d.state = Device.STATE_ACTIVE;
			d.status = phase(t);
			d.standards = t.standards;
			d.hasSettings = hasItems(t.settings);
			d.canBeDeleted = t.manual;
			d.providers = new ArrayList<>();
			for (String id : t.providers) {
				Provider p = new Provider();
				p.providerId = id;
				p.providerName = providers.get(id)[3];
				p.providerDesc = scanners.get(providers.get(id)[1])[3];
				d.providers.add(p);
			}
			list.addDevice(d);
		}
		return XmlSerializer.toXml(list);
	}

	/** The form for a network tuner: its model and its address. */
	private String templates() {
		ContainerSettings c = new ContainerSettings();
		c.id = "manual_device";
		c.name = "Network tuner";
		c.description = "";
		StringBuilder options = new StringBuilder();
		for (String[] f : templates.values())
			options.append(options.length() > 0 ? ";" : "").append(f[1]).append('=').append(f[2]);
		add(c, "template", "Model", "select", "", options.toString());
		add(c, "address", "Address", "string", "", "");
		return "<device_templates>" + body(XmlSerializer.toXml(c)) + "</device_templates>";
	}

	private static String body(String xml) {
		return xml.substring(xml.indexOf("?>") + 2);
	}

	private String create(ConciseParamMap params) throws TvServer.Failure {
		Map<String, String> v = params == null ? new HashMap<>() : params.params;
		String[] template = templates.get(v.get("template"));
		String address = v.getOrDefault("address", "");
		if (template == null || address == null || address.trim().isEmpty())
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		Tuner t = new Tuner();
		t.id = "manual-" + ++made;
		t.name = template[2] + " " + address.trim();
		t.standards = Integer.parseInt(template[3]);
		t.manual = true;
		t.settings = container(t.id, t.name, template[1]);
		add(t.settings, "address", "Address", "string", address.trim(), "");
		tuners.put(t.id, t);
		return "";
	}

	/** Only a network tuner made by create_manual_device can be deleted; its providers go with it. */
	private String delete(Tuner t) throws TvServer.Failure {
		if (!t.manual)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		for (String p : new ArrayList<>(t.providers))
			drop(t, p);
		tuners.remove(t.id);
		return "";
	}

	/** Takes a provider off a tuner; its channels leave the server when no other tuner has it. */
	private void drop(Tuner t, String provider) {
		t.providers.remove(provider);
		for (Tuner other : tuners.values())
			if (other.providers.contains(provider))
				return;
		server.channels.getXStream().removeIf(c -> provider.equals(carrier.get(c.channelId)));
	}

	/** For each scanner the tuner's standards allow: its providers by country, and a manual scan of one frequency. */
	private String scanners(Tuner t) {
		StringBuilder x = new StringBuilder("<scanners>");
		for (String[] s : scanners.values()) {
			if ((Integer.parseInt(s[1]) & t.standards) == 0)
				continue;
			x.append("<scanner id=\"").append(escape(s[2])).append("\" name=\"").append(escape(s[3])).append("\"><settings>")
					.append("<section id=\"").append(escape(s[2])).append("-providers\" name=\"Providers\">");
			for (String[] p : providers.values())
				if (p[1].equals(s[2]))
					x.append("<value id=\"").append(escape(p[2])).append("\" name=\"").append(escape(p[3]))
							.append("\" desc=\"").append(p[5].equals(NETWORK) ? "Finds the networks first" : "Scans all its frequencies")
							.append(p[4].isEmpty() ? "" : "\" country=\"" + escape(p[4])).append("\"/>");
			x.append("<container id=\"").append(escape(s[2] + MANUAL)).append("\" name=\"Manual scan\" desc=\"Scans one frequency\">")
					.append("<edit id=\"frequency\" name=\"Frequency (kHz)\" format=\"number\"></edit></container>")
					.append("</section></settings></scanner>");
		}
		return x.append("</scanners>").toString();
	}

	/**
	 * Starts a scan of a provider, of one network, or (manual) of one frequency of a scanner.
	 * Result 1: started; 2: a scan already runs on this tuner; 0: nothing to scan there.
	 */
	private String startScan(Map<String, String> request) throws TvServer.Failure {
		Tuner t = tuner(request.get("device"));
		int result = 1;
		if (phase(t).equals(DeviceStatus.STATE_SCANNING))
			result = 2;
		else if (request.containsKey(NETWORK) && networks.containsKey(request.get(NETWORK)))
			scan(t, providers.get(networks.get(request.get(NETWORK))[1]), request.get(NETWORK));
		else if (providers.containsKey(request.get("provider")) && allows(t, providers.get(request.get("provider"))[1]))
			scan(t, providers.get(request.get("provider")), null);
		else if (request.getOrDefault("provider", "").endsWith(MANUAL) && allows(t, request.get("provider").replace(MANUAL, ""))) {
			String scanner = request.get("provider").replace(MANUAL, "");
			t.scan = new Scan();
			for (String[] c : scanChannels)
				if (providers.get(providerOf(c))[1].equals(scanner) && c[2].equals(request.get("frequency")))
					t.scan.found.add(c);
		} else
			result = 0;
		return "<start_scan>" + element("scan_start_result", result) + "</start_scan>";
	}

	private boolean allows(Tuner t, String scanner) {
		return scanners.containsKey(scanner) && (Integer.parseInt(scanners.get(scanner)[1]) & t.standards) != 0;
	}

	/** A provider's channels; a network provider's networks first when no network is given. */
	private void scan(Tuner t, String[] provider, String network) {
		t.scan = new Scan();
		if (provider[5].equals(NETWORK) && network == null)
			t.scan.networksOf = provider;
		for (String[] c : scanChannels)
			if (network != null ? c[1].equals(network) : t.scan.networksOf == null && c[1].equals(provider[2]))
				t.scan.found.add(c);
	}

	/** Each poll advances the scan; channels found so far, and per provider or network how many. */
	private String status(Tuner t) {
		Scan s = t.scan;
		if (s != null && s.polls < SCAN_POLLS)
			s.polls++;
		int channels = s == null ? 0 : s.found.size() * s.polls / SCAN_POLLS;
		StringBuilder x = new StringBuilder("<device_status>").append(element("state", phase(t)))
				.append(element("progress", s == null ? 0 : s.polls * 100 / SCAN_POLLS))
				.append(element("channels", channels)).append("<scan_log>");
		Map<String, Integer> log = new LinkedHashMap<>();
		if (s != null)
			for (String[] c : s.found.subList(0, channels)) {
				String name = networks.containsKey(c[1]) ? networks.get(c[1])[3] : providers.get(c[1])[3];
				log.merge(name, 1, Integer::sum);
			}
		for (Map.Entry<String, Integer> e : log.entrySet())
			x.append("<entry>").append(element("name", e.getKey())).append(element("channels", e.getValue())).append("</entry>");
		return x.append("</scan_log></device_status>").toString();
	}

	private String networks(Tuner t) {
		StringBuilder x = new StringBuilder("<networks><settings><setting id=\"network\" name=\"Network\">");
		if (phase(t).equals(DeviceStatus.STATE_NETWORKS_SCANNED))
			for (String[] n : networks.values())
				if (n[1].equals(t.scan.networksOf[2]))
					x.append("<value id=\"").append(escape(n[2])).append("\" name=\"").append(escape(n[3])).append("\"/>");
		return x.append("</setting></settings></networks>").toString();
	}

	/** Adds the finished scan's channels to the server's channels and their providers to the tuner. */
	private String applyScan(Tuner t) throws TvServer.Failure {
		if (!phase(t).equals(DeviceStatus.STATE_SCAN_FINISHED))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		for (String[] c : t.scan.found) {
			String provider = providerOf(c);
			carrier.put(c[3], provider);
			if (!t.providers.contains(provider))
				t.providers.add(provider);
			if (server.channels.getXStream().stream().noneMatch(e -> e.channelId.equals(c[3]))) {
				ChannelInfo3 added = new ChannelInfo3();
				added.channelId = added.channelDvblinkId = c[3];
				added.channelNumber = Integer.parseInt(c[4]);
				added.channelName = c[5];
				added.channelType = Integer.parseInt(c[6]);
				added.channelEncrypted = Integer.parseInt(c[7]);
				server.channels.addEntry(added);
			}
		}
		t.scan = null;
		return "";
	}

	/** A network provider offers its networks to choose from; others have nothing to set. */
	private String rescanSettings(String[] provider) {
		ContainerSettings c = new ContainerSettings();
		c.id = provider[2];
		c.name = provider[3];
		c.description = "";
		StringBuilder options = new StringBuilder();
		for (String[] n : networks.values())
			if (n[1].equals(provider[2]))
				options.append(options.length() > 0 ? ";" : "").append(n[2]).append('=').append(n[3]);
		if (provider[5].equals(NETWORK))
			add(c, NETWORK, "Network", "select", "", options.toString());
		ProviderSettings s = new ProviderSettings();
		s.container = c;
		return XmlSerializer.toXml(s);
	}

	private String rescan(Tuner t, String[] provider, ConciseParamMap settings) throws TvServer.Failure {
		String network = settings == null ? null : settings.params.get(NETWORK);
		if (network != null && (!networks.containsKey(network) || !networks.get(network)[1].equals(provider[2])))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		scan(t, provider, network);
		return "";
	}

	/** The server's channels by provider, in a TV and a radio group (when it has any). */
	private String scannedChannels() {
		Map<String, List<ChannelInfo3>> byProvider = new LinkedHashMap<>();
		for (ChannelInfo3 c : server.channels.getXStream())
			byProvider.computeIfAbsent(carrier.getOrDefault(c.channelId, ""), k -> new ArrayList<>()).add(c);
		StringBuilder x = new StringBuilder("<providers>");
		for (Map.Entry<String, List<ChannelInfo3>> p : byProvider.entrySet()) {
			String[] line = providers.get(p.getKey());
			String name = line == null ? "Other channels" : line[3];
			x.append("<provider id=\"").append(escape(p.getKey())).append("\" name=\"").append(escape(name))
					.append("\" desc=\"").append(line == null ? "" : escape(scanners.get(line[1])[3])).append("\">");
			for (int type = 0; type < 2; type++) {
				StringBuilder group = new StringBuilder();
				for (ChannelInfo3 c : p.getValue())
					if ((c.channelType == 1) == (type == 1))
						group.append("<channel>").append(element("channel_id", c.channelId)).append(element("channel_name", c.channelName))
								.append(element("channel_origin", name)).append(element("channel_number", c.channelNumber))
								.append(element("channel_type", c.channelType)).append(element("channel_encrypted", c.channelEncrypted != 0))
								.append("</channel>");
				if (group.length() > 0)
					x.append("<group id=\"").append(type == 0 ? "tv" : "radio").append("\" name=\"").append(type == 0 ? "TV" : "Radio")
							.append("\">").append(group).append("</group>");
			}
			x.append("</provider>");
		}
		return x.append("</providers>").toString();
	}

	/** The EPG source named by the command's addressee. */
	private Source source(boolean withSettings) throws TvServer.Failure {
		Source s = addressee == null ? null : sources.get(addressee);
		if (s == null || withSettings && !hasItems(s.settings))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		return s;
	}

	/** The default source's channels are the server's own channels; the others' come from manage.txt. */
	private List<EpgChannel> epgChannels(String source) throws TvServer.Failure {
		if (source == null || !sources.containsKey(source))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		List<EpgChannel> list = new ArrayList<>();
		if (source.equalsIgnoreCase(EpgSource.DEFAULT_SOURCE_ID))
			for (ChannelInfo3 c : server.channels.getXStream())
				list.add(new EpgChannel(c.channelId, c.channelName));
		for (String[] f : epgChannels)
			if (f[1].equals(source))
				list.add(new EpgChannel(f[2], f[3]));
		return list;
	}

	private String setEpgConfig(EpgChannelsConfig config) throws TvServer.Failure {
		for (ChannelConfig c : config.getXStream())
			if (c.channelId == null || c.epgSourceId == null || !sources.containsKey(c.epgSourceId))
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		// The request is the whole mapping: channels it leaves out go back to the default source.
		epgConfig.clear();
		for (ChannelConfig c : config.getXStream())
			if (c.epgSourceId.equalsIgnoreCase(EpgSource.DEFAULT_SOURCE_ID))
				epgConfig.remove(c.channelId);
			else
				epgConfig.put(c.channelId, c);
		return "";
	}

	/** By channel name: the same name (case aside) is an exact match, one name holding the other a partial one. */
	private String match(ChannelMatchInfo request) throws TvServer.Failure {
		List<EpgChannel> candidates = epgChannels(request.epgSourceId);
		StringBuilder x = new StringBuilder("<match_info>");
		List<ChannelRef> asked = request.channels == null ? null : request.channels.getXStream();
		for (ChannelRef ref : asked == null ? new ArrayList<ChannelRef>() : asked) {
			String name = null;
			for (ChannelInfo3 c : server.channels.getXStream())
				if (c.channelId.equals(ref.id))
					name = c.channelName.toLowerCase(Locale.ROOT);
			StringBuilder exact = new StringBuilder(), partial = new StringBuilder();
			for (EpgChannel e : candidates) {
				String other = e.name.toLowerCase(Locale.ROOT);
				if (name == null || !(other.contains(name) || name.contains(other)))
					continue;
				(other.equals(name) ? exact : partial).append("<epg_channel epg_source_id=\"").append(escape(request.epgSourceId))
						.append("\" epg_channel_id=\"").append(escape(e.id)).append("\"/>");
			}
			x.append("<channel id=\"").append(escape(ref.id)).append("\"><exact>").append(exact).append("</exact><partial>")
					.append(partial).append("</partial></channel>");
		}
		return x.append("</match_info>").toString();
	}
}
