// Stands in for the TV server's profile service (the recommendation adviser that execute_command
// reaches at ProfileService.SERVICE_ID): its provider, viewer profiles, their programme ratings
// and the recommendations computed from them.
package com.bravara.tvserver;

import com.bravara.dvblink_common.Channel;
import com.bravara.dvblink_common.ChangeProfileNameRequest;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.CreateProfileRequest;
import com.bravara.dvblink_common.CreateProfileResponse;
import com.bravara.dvblink_common.DeleteProfileRequest;
import com.bravara.dvblink_common.Event;
import com.bravara.dvblink_common.GetMappedChannelsResponse;
import com.bravara.dvblink_common.GetProfilesResponse;
import com.bravara.dvblink_common.MappedChannel;
import com.bravara.dvblink_common.MappedProvider;
import com.bravara.dvblink_common.Profile;
import com.bravara.dvblink_common.ProfileService;
import com.bravara.dvblink_common.Provider;
import com.bravara.dvblink_common.ProviderChannelsRequest;
import com.bravara.dvblink_common.ProviderChannelsResponse;
import com.bravara.dvblink_common.ProviderWithProfiles;
import com.bravara.dvblink_common.ProvidersResponse;
import com.bravara.dvblink_common.RateProgramRequest;
import com.bravara.dvblink_common.RecommendByProfilesRequest;
import com.bravara.dvblink_common.RecommendLikeThisRequest;
import com.bravara.dvblink_common.RecommendationsResponse;
import com.bravara.dvblink_common.RecommendedChannel;
import com.bravara.dvblink_common.RecommendedProgram;
import com.bravara.dvblink_common.SetMappedChannels;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.bravara.tvserver.TvServer.read;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The profile service: one provider (the provider line of guide.txt) offering the server's
 * channels, all mapped to it at start; profiles kept under it, each with the programme names it
 * rated. A programme scores, for each rated programme, its rating times the words (four letters or
 * more) the two share, two more for the same name; a profile without ratings scores by the words
 * of its own name. Programmes of the mapped channels scoring above zero are recommended, score at
 * most 5, with the profile's rating of their name.
 */
public class Profiles {
	private record Rated(String name, Set<String> words, float rating) {}

	private final TvServer server;
	private final Provider provider = new Provider();
	private final GetMappedChannelsResponse mapped = new GetMappedChannelsResponse();
	private final Map<String, Profile> profiles = new LinkedHashMap<>();
	private final Map<String, Map<String, Rated>> ratings = new HashMap<>();
	private int created;

	public Profiles(TvServer server) throws IOException {
		this.server = server;
		for (String line : Files.readAllLines(TvServer.DATA, UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("provider")) {
				provider.providerId = f[1];
				provider.providerName = f[2];
				provider.providerDesc = f[3];
			}
		}
		MappedProvider all = new MappedProvider();
		all.providerId = provider.providerId;
		for (ChannelInfo3 c : server.channels.getXStream()) {
			MappedChannel m = new MappedChannel();
			m.dvblinkChannelId = c.channelDvblinkId;
			m.channelId = c.channelId;
			all.addChannel(m);
		}
		mapped.addProvider(all);
		Map<String, TvServer.Handler> h = server.xmlCommands;
		h.put(ProfileService.GET_PROVIDERS, x -> {
			ProvidersResponse r = new ProvidersResponse();
			r.addProvider(provider);
			return XmlSerializer.toXml(r);
		});
		h.put(ProfileService.GET_PROVIDER_CHANNELS, x -> {
			checkProvider(read(x, ProviderChannelsRequest.class).providerId);
			ProviderChannelsResponse r = new ProviderChannelsResponse();
			for (ChannelInfo3 c : server.channels.getXStream()) {
				Channel ch = new Channel();
				ch.channelId = c.channelId;
				ch.channelName = c.channelName;
				r.addChannel(ch);
			}
			return XmlSerializer.toXml(r);
		});
		h.put(ProfileService.GET_MAPPED_CHANNELS, x -> XmlSerializer.toXml(mapped));
		h.put(ProfileService.SET_MAPPED_CHANNELS, x -> {
			SetMappedChannels q = read(x, SetMappedChannels.class);
			List<MappedProvider> given = q.providers == null ? List.of() : q.providers;
			for (MappedProvider p : given)
				checkProvider(p.providerId);
			mapped.clearProviders();
			given.forEach(mapped::addProvider);
			return "";
		});
		h.put(ProfileService.GET_PROFILES, x -> {
			ProviderWithProfiles p = new ProviderWithProfiles();
			p.providerId = provider.providerId;
			profiles.values().forEach(p::addProfile);
			GetProfilesResponse r = new GetProfilesResponse();
			r.addProvider(p);
			return XmlSerializer.toXml(r);
		});
		h.put(ProfileService.CREATE_PROFILE, x -> {
			CreateProfileRequest q = read(x, CreateProfileRequest.class);
			if (q.profileName == null || q.profileName.isBlank())
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
			Profile p = new Profile("profile-" + ++created, q.profileName);
			profiles.put(p.profileId, p);
			ratings.put(p.profileId, new HashMap<>());
			if (q.channelId != null)
				rate(p.profileId, q.channelId, q.startTime, q.endTime, 1);
			CreateProfileResponse r = new CreateProfileResponse();
			r.profileId = p.profileId;
			return XmlSerializer.toXml(r);
		});
		h.put(ProfileService.DELETE_PROFILE, x -> {
			String id = read(x, DeleteProfileRequest.class).profileId;
			profile(id);
			profiles.remove(id);
			ratings.remove(id);
			return "";
		});
		h.put(ProfileService.RENAME_PROFILE, x -> {
			ChangeProfileNameRequest q = read(x, ChangeProfileNameRequest.class);
			if (q.profileName == null || q.profileName.isBlank())
				throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
			profile(q.profileId).profileName = q.profileName;
			return "";
		});
		h.put(ProfileService.RATE_PROGRAM, x -> {
			RateProgramRequest q = read(x, RateProgramRequest.class);
			profile(q.profileId);
			rate(q.profileId, q.channelId, q.startTime, q.endTime, q.rating);
			return "";
		});
		h.put(ProfileService.RECOMMEND_BY_PROFILES, x -> {
			RecommendByProfilesRequest q = read(x, RecommendByProfilesRequest.class);
			List<Rated> rated = new ArrayList<>();
			if (q.profiles != null)
				for (String id : q.profiles.getXStream()) {
					Profile p = profile(id);
					Map<String, Rated> r = ratings.get(id);
					rated.addAll(r.isEmpty() ? List.of(new Rated(null, words(p.profileName), 1))
							: r.values());
				}
			return recommend(rated, q.startTime, q.endTime, null);
		});
		h.put(ProfileService.RECOMMEND_LIKE_THIS, x -> {
			RecommendLikeThisRequest q = read(x, RecommendLikeThisRequest.class);
			TvServer.Aired a = programme(q.channelId, q.startTime, q.endTime);
			return recommend(List.of(rated(a.slot(), 1)), q.recommendationsFrom, q.recommendationsTo, a);
		});
	}

	private void checkProvider(String id) throws TvServer.Failure {
		if (!provider.providerId.equals(id))
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
	}

	private Profile profile(String id) throws TvServer.Failure {
		Profile p = profiles.get(id);
		if (p == null)
			throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
		return p;
	}

	/** The programme that channel airs at start (within [start, end)). */
	private TvServer.Aired programme(String channelId, long start, long end) throws TvServer.Failure {
		for (TvServer.Aired a : server.aired(channelId, start, Math.max(end, start + 1)))
			if (a.start() == start)
				return a;
		throw new TvServer.Failure(StatusCode.STATUS_INVALID_PARAM);
	}

	/** Rates the programme's name for the profile; a rating of 0 takes the rating back. */
	private void rate(String profileId, String channelId, long start, long end, float rating)
			throws TvServer.Failure {
		TvServer.Slot s = programme(channelId, start, end).slot();
		if (rating == 0)
			ratings.get(profileId).remove(s.name());
		else
			ratings.get(profileId).put(s.name(), rated(s, rating));
	}

	private static Rated rated(TvServer.Slot s, float rating) {
		return new Rated(s.name(), words(s.name() + " " + s.desc()), rating);
	}

	private static Set<String> words(String text) {
		return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{Nd}]+"))
				.filter(w -> w.length() >= 4).collect(Collectors.toSet());
	}

	/** Each mapped channel's programmes in [from, to) that score above zero, except the one skipped. */
	private String recommend(List<Rated> rated, long from, long to, TvServer.Aired skip) {
		RecommendationsResponse r = new RecommendationsResponse();
		for (MappedProvider p : mapped.getXStream())
			for (MappedChannel m : p.getXStream()) {
				RecommendedChannel c = new RecommendedChannel();
				c.channelId = m.dvblinkChannelId;
				c.programs = new ArrayList<>();
				for (TvServer.Aired a : server.aired(m.dvblinkChannelId, from, to)) {
					Set<String> w = words(a.slot().name() + " " + a.slot().desc());
					float score = 0, rating = 0;
					for (Rated x : rated) {
						boolean same = a.slot().name().equals(x.name);
						score += x.rating * (x.words.stream().filter(w::contains).count() + (same ? 2 : 0));
						if (same)
							rating = x.rating;
					}
					if (score <= 0 || a.equals(skip))
						continue;
					RecommendedProgram g = new RecommendedProgram();
					g.startTime = a.start();
					g.endTime = a.start() + a.slot().minutes() * 60L;
					g.score = Math.min(score, 5);
					g.rating = rating;
					g.event = new Event();
					g.event.id = "" + a.start();
					g.event.name = a.slot().name();
					g.event.shortDescription = a.slot().desc();
					g.event.startTime = a.start();
					g.event.duration = g.endTime - g.startTime;
					c.programs.add(g);
				}
				r.addChannel(c);
			}
		return XmlSerializer.toXml(r);
	}
}
