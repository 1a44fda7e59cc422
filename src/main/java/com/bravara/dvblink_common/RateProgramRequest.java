/*
 * Sends one float rating on behalf of a profile for the program on a channel between a start and
 * an end time.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("rate_program")
public class RateProgramRequest extends XmlSerializer {

	@XStreamAlias("profile_id")
	public String profileId;

	/**
	 * The channel id is sent under dvblink_channel_id, not channel_id as in Channel.
	 */
	@XStreamAlias("dvblink_channel_id")
	public String channelId;
	
	@XStreamAlias("start_time")
	public long startTime;

	@XStreamAlias("end_time")
	public long endTime;
	
	@XStreamAlias("rating")
	public float rating;
}
