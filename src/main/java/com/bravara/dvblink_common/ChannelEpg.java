/*
 * Pairs one channel id with that channel's EPG response, read and written as a channel_epg
 * element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("channel_epg")
public class ChannelEpg extends XmlSerializer {
	// <channel_epg>
	@XStreamAlias("channel_id")
	public String channelId;
	@XStreamAlias("dvblink_epg")
	public EpgResponse dvblinkEpg;
}
