/*
 * Pairs a dvblink_channel_id with a channel_id, serialized as a channel element with those two
 * children.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("channel")
public class MappedChannel extends XmlSerializer {

	@XStreamAlias("dvblink_channel_id")
	public String dvblinkChannelId;

	@XStreamAlias("channel_id")
	public String channelId;

}
