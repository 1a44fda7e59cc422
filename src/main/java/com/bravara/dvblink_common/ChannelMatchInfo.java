package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//<!ATTLIST match_info epg_source_id CDATA #REQUIRED >
//<!ELEMENT match_info (channels) >

@XStreamAlias("match_info")
public class ChannelMatchInfo extends XmlSerializer
{
	/**
	 * Written as a child element here, even though the DTD above lists it as an attribute.
	 */
	@XStreamAlias("epg_source_id")
	public String epgSourceId;
	
	/**
	 * Starts empty so channels can be added at once without a null check.
	 */
	@XStreamAlias("channels")
	public Channels channels = new Channels();

}
