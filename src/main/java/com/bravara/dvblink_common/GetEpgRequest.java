package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

// <!ELEMENT get_epg (start_time, end_time, channels) >
// <!ATTLIST start_time time CDATA #REQUIRED >
// <!ATTLIST end_time time CDATA #REQUIRED >

@XStreamAlias("get_epg")
public class GetEpgRequest extends XmlSerializer
{
	/**
	 * Each time is sent as a child element holding the number.
	 */
	@XStreamAlias("start_time")
    public long startTime;
	@XStreamAlias("end_time")
    public long endTime;			
	
	/**
	 * Starts empty so channel ids can be added without a null check.
	 */
	@XStreamAlias("channels")
    public ChannelIdList channels = new ChannelIdList();
	
	public GetEpgRequest(){}
}
