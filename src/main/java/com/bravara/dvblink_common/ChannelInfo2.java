/*
 * Maps one channel element to its DVBLink channel id and url child values.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("channel")
public class ChannelInfo2 extends XmlSerializer {
	@XStreamAlias("channel_dvblink_id")
	public String 	channelDvblinkId;
    @XStreamAlias("url")
    public String   url;
}
