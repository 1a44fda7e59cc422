/*
 * Describes one channel under a channel element: its two ids, name, number and subnumber, type,
 * child lock flag, logo and encryption value.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("channel")
public class ChannelInfo3 extends XmlSerializer {

	@XStreamAlias("channel_id")
    public String channelId;

	@XStreamAlias("channel_dvblink_id")
    public String channelDvblinkId;

	@XStreamAlias("channel_name")
    public String channelName;

	@XStreamAlias("channel_number")
    public int channelNumber;

	@XStreamAlias("channel_subnumber")
    public int channelSubnumber;

	@XStreamAlias("channel_type")
    public int channelType;

	@XStreamAlias("channel_child_lock")
    public boolean channelChildLock;

	@XStreamAlias("channel_logo")
    public String channelLogo;

	/**
	 * Starts at 0, the same value ChannelListConverter stores when channel_encrypted is absent or
	 * not a number.
	 */
	@XStreamAlias("channel_encrypted")
    public int channelEncrypted = 0;
}
