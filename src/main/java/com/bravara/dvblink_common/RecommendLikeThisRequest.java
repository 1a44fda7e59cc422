/*
 * Asks for recommendations like the program on one channel between startTime and endTime. A second
 * pair of times is sent as recommendations_from and recommendations_to, along with an extended_epg
 * flag.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("recommend_like_this")
public class RecommendLikeThisRequest extends XmlSerializer {
	
	@XStreamAlias("dvblink_channel_id")
	public String channelId;
	
	@XStreamAlias("start_time")
	public long startTime;

	@XStreamAlias("end_time")
	public long endTime;

	@XStreamAlias("recommendations_from")
	public long recommendationsFrom;

	@XStreamAlias("recommendations_to")
	public long recommendationsTo;
	
	@XStreamAlias("extended_epg")
	public boolean extendedEpg;
}
