/*
 * Maps one channel's channel_id and channel_name child elements to public string fields.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class Channel extends XmlSerializer {

	@XStreamAlias("channel_id")
	public String channelId;

	@XStreamAlias("channel_name")
	public String channelName;
}
