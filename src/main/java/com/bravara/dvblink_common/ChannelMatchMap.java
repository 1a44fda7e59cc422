package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;
import java.util.HashMap;

//<!ATTLIST epg_channel epg_source_id CDATA #REQUIRED >
//<!ATTLIST epg_channel epg_channel_id CDATA #REQUIRED >
//
//<!ATTLIST channel id CDATA #REQUIRED >
//<!ELEMENT channel (exact, partial) >
//<!ELEMENT exact (epg_channel)* >
//<!ELEMENT partial (epg_channel)* >

@XStreamAlias("match_info")
@XStreamConverter(ChannelMatchMapConverter.class)
public class ChannelMatchMap extends HashMap<String, ChannelMatchMap.ChannelMatchSet>
{
	/**
	 * One candidate EPG channel, named by its source id and channel id within that source.
	 */
	public static class ChannelMatch
	{
		public String epgSourceId;
        public String epgChannelId;		
	}
	
    /**
     * Candidates for one channel, split into exact and partial matches; both lists start empty.
     */
    public static class ChannelMatchSet  
    {
        public ChannelMatchList exact = new ChannelMatchList(); 
        public ChannelMatchList partial = new ChannelMatchList();		
    }
    
	/**
	 * Named subclass so the element type stays concrete for the map values.
	 */
	public static class ChannelMatchList extends ArrayList<ChannelMatch>
	{

	}

}
