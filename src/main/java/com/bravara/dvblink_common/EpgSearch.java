/*
 * Describes an EPG search written as an epg_searcher element: channel ids, a program id, keywords,
 * a time window, episode and season numbers, a genre mask and a result cap. Every constructor
 * first runs the no-argument one to set defaults, then overwrites only the fields it takes. Unset
 * fields therefore keep -1, 0, false or empty-string values.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

// <!ELEMENT  epg_searcher (channel_id*, program_id, epg_short, start_time, end_time, keywords, episode_num, season_num, gener_mask, requested_count?)>

@XStreamAlias("epg_searcher")
public class EpgSearch extends XmlSerializer
{
	/**
	 * Written under the alias channels_ids. A constructor given null replaces the default empty
	 * list with null.
	 */
	@XStreamAlias("channels_ids") 
	public ChannelIdList channelIds;
	
	@XStreamAlias("epg_short")
	public boolean epgShort; 
	
	@XStreamAlias("start_time")
	public long startTime;
	
	@XStreamAlias("end_time")
	public long endTime;
	
	@XStreamAlias("program_id")
	public String programId; 
	
	@XStreamAlias("keywords")
	public String keywords; 
	
	@XStreamAlias("episode_num")
	public int episodeNum; 
	
	@XStreamAlias("season_num")
	public int seasonNum;
	
	@XStreamAlias("genre_mask")
	public long genreMask; 

	@XStreamAlias("requested_count")
	public int requestedCount;

	/**
	 * This is the only place the final fields searchId and searchType are assigned. Each other
	 * constructor reaches it through this(), which satisfies Java's rule that a final field is set
	 * exactly once on every path.
	 */
	public EpgSearch()
	{
		searchId = -1;
		searchType = -1;
		channelIds = new ChannelIdList();
		epgShort = false;
		startTime = -1;
		endTime = -1;
		programId = "";
		keywords = "";
		episodeNum = 0;
		seasonNum = 0;
		genreMask = 0;
		requestedCount = -1;
	}
	
	/**
	 * genreMask and requestedCount are set again here and in the constructors below, to the same 0
	 * and -1 that this() already gave them.
	 */
	public EpgSearch(ChannelIdList channels)
	{
		this();
		this.channelIds = channels;
		genreMask = 0;
		requestedCount = -1;		
	}

	public EpgSearch(ChannelIdList channels, String keywords)
	{
		this();
		this.channelIds = channels;
		this.keywords = keywords;
		genreMask = 0;	
		requestedCount = -1;
	}

	public EpgSearch(ChannelIdList channels, String keywords, long genreMask)
	{
		this();
		this.channelIds = channels;
		this.keywords = keywords;
		this.genreMask = genreMask;
		requestedCount = -1;
	}

	public EpgSearch(ChannelIdList channels, String keywords, boolean epgShort, long startTime, long endTime)
	{
		this();
		this.channelIds = channels;
		this.keywords = keywords;
		this.epgShort = epgShort;
		this.startTime = startTime;
		this.endTime = endTime;
		genreMask = 0;
		requestedCount = -1;
	}

	public EpgSearch(ChannelIdList channels, boolean epgShort, long startTime, long endTime)
	{
		this();
		this.channelIds = channels;
		this.epgShort = epgShort;
		this.startTime = startTime;
		this.endTime = endTime;
		genreMask = 0;
		requestedCount = -1;
	}
	
	public EpgSearch(String keywords)
	{
		this();
		this.keywords = keywords;
		genreMask = 0;
		requestedCount = -1;
	}

	/**
	 * Targets one program on one channel by wrapping the single id in a ChannelIdList.
	 */
	public EpgSearch(String channelId, String programId)
	{
		this();
		this.channelIds = new ChannelIdList(channelId);
		this.programId = programId;
		genreMask = 0;
		requestedCount = -1;
	}
	
	public EpgSearch(String keywords, boolean epgShort, long startTime, long endTime)
	{
		this();
		this.keywords = keywords;
		this.epgShort = epgShort;
		this.startTime = startTime;
		this.endTime = endTime;
		genreMask = 0;
		requestedCount = -1;
	}
	
	public EpgSearch(boolean epgShort, long startTime, long endTime)
	{
		this();
		this.epgShort = epgShort;
		this.startTime = startTime;
		this.endTime = endTime;
		genreMask = 0;
		requestedCount = -1;
	}

 	/**
 	 * Marked transient, so XStream leaves these out of the XML. Both always hold -1, set by the
 	 * no-argument constructor.
 	 */
 	transient public final long searchId;
 	transient public final int searchType; 	
}
