package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Time-based schedule kind: records a channel from startTime for duration seconds, repeated on
 * the days set in dayMask.
 */
@XStreamAlias("manual")
public class ManualSchedule extends XmlSerializer {
	@XStreamAlias("channel_id")
	public String channelId;

	@XStreamAlias("title")
	public String title;

	@XStreamAlias("start_time")
	public long startTime;

	@XStreamAlias("duration")
	public int duration;

	@XStreamAlias("day_mask")
	public int dayMask;

	/**
	 * The constructor does not set this, so it serializes as 0 unless a caller assigns it before
	 * sending.
	 */
	@XStreamAlias("recordings_to_keep")
	public int recordingsToKeep;

	public ManualSchedule(String channelId, String title, long startTime, int duration, int dayMask) {
		this.channelId = channelId;
		this.title = title;
		this.startTime = startTime;
		this.duration = duration;
		this.dayMask = dayMask;
	}
}
