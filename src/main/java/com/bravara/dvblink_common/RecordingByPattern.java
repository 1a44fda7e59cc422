/*
 * A pattern-based recording rule under a by_pattern element: channel, key phrase, genre mask and a
 * limit on kept recordings, plus a start window and a day mask. Both constructors set only the
 * four main fields, so startBefore, startAfter and dayMask start at -1, -1 and 0.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("by_pattern")
public class RecordingByPattern extends XmlSerializer {

	// <start_before>10</start_before>
	@XStreamAlias("start_before")
	public int startBefore = -1;
	// <start_after>10</start_after>
	@XStreamAlias("start_after")
	public int startAfter = -1;
	// <day_mask>128</day_mask>
	@XStreamAlias("day_mask")
	public int dayMask = 0;
	// <channel_id>345</channel_id>
	@XStreamAlias("channel_id")
	public String channelId;
	// <key_phrase>somekeywords</key_phrase>
	@XStreamAlias("key_phrase")
	public String keyPhrase;
	@XStreamAlias("genre_mask")
	public long genreMask;
	// example <recordings_to_keep>5</recordings_to_keep>
	@XStreamAlias("recordings_to_keep")
	public int recordingsToKeep;

	/**
	 * Stores the values as given, with no range checks.
	 */
	public RecordingByPattern( String channel, String key, long genre, int max )
	{
		channelId = channel;
		keyPhrase = key;
		genreMask = genre;
		recordingsToKeep = max;
	}

	/**
	 * Static, so XStream does not write these constants as elements.
	 */
	public final static int DEFAULT_VALUE = 0;
	public final static String EMPTY_STRING = "";	
    /**
     * Text fields get empty strings rather than null, and the mask and count get 0.
     */
    public RecordingByPattern()
    {
        channelId = EMPTY_STRING;
        keyPhrase = EMPTY_STRING;
        genreMask = DEFAULT_VALUE;
        recordingsToKeep = DEFAULT_VALUE;
    }
}
