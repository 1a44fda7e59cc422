/*
 * Links one channel to an EPG source, holding the channel id, the source id and the channel's id
 * there; XStream writes it as a channel element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("channel")
public class ChannelConfig extends XmlSerializer {
	@XStreamAlias("channel_id")
	public String channelId;

	@XStreamAlias("epg_source_id")
	public String epgSourceId;

	@XStreamAlias("epg_channel_id")
	public String epgChannelId;

	public ChannelConfig(String channelId, String epgSourceId, String epgChannelId) {
		this.channelId = channelId;
		this.epgSourceId = epgSourceId;
		this.epgChannelId = epgChannelId;
	}
}
