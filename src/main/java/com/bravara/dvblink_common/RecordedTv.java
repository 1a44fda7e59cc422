/*
 * Adds to what Item holds the channel, schedule, video info and recording state of one recorded_tv
 * element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("recorded_tv")
public class RecordedTv extends Item {
	/**
	 * The default for state, applied by that field's initializer; other values arrive from the
	 * state element.
	 */
	public static final int STATE_OK = 3;

	@XStreamAlias("channel_id")
	public String channelId;

	@XStreamAlias("channel_name")
	public String channelName;

	/**
	 * The channel number is split into two ints, channel_number and channel_subnumber, rather than
	 * held in one string.
	 */
	@XStreamAlias("channel_number")
	public int channelNumber;

	@XStreamAlias("channel_subnumber")
	public int channelSubnumber;

	@XStreamAlias("schedule_id")
	public String scheduleId;

	@XStreamAlias("schedule_name")
	public String scheduleName;

	@XStreamAlias("schedule_series")
	public boolean scheduleSeries;

	/**
	 * A nested object with no initializer, so it stays null unless it is set or read from a
	 * video_info element.
	 */
	@XStreamAlias("video_info")
	public VideoInfo videoInfo;

	/**
	 * Recording state, STATE_OK by default
	 */
	@XStreamAlias("state")
	public int state = STATE_OK;
}
