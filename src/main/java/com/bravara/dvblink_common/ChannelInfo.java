/*
 * Holds one channel's fields; number and subnumber stay -1, and type stays 0, when not supplied.
 */
package com.bravara.dvblink_common;

public class ChannelInfo
{
	public String	channelName;
	public String	channelId;
	public String	channelOrigin;
	public boolean	encrypted	= false;
	public int		channelNumber	= -1;
	public int		channelSubnumber	= -1;
	public int		channelType	= 0;
}
