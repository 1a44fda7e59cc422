/*
 * Reads a match_info document into a ChannelMatchMap keyed by channel id. Each entry holds exact
 * and partial lists of EPG source id and channel id pairs. Only unmarshalling does work; marshal
 * writes nothing. Each moveDown is paired with a moveUp, so the reader returns to the parent level
 * after every child, whether it was read or skipped.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ChannelMatchMapConverter implements Converter {

	@Override
	public boolean canConvert(Class type) {
		return type.equals(ChannelMatchMap.class);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,	MarshallingContext context) {
		
		
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) 
	{
		ChannelMatchMap map = new ChannelMatchMap();
		while (reader.hasMoreChildren()) 
		{
		   reader.moveDown();

		   String currentNode = reader.getNodeName();
		   // Children not named channel are stepped out of at once and ignored.
		   if (!currentNode.equalsIgnoreCase("channel")) {
			   reader.moveUp();
			   continue;
		   }

		   String id = reader.getAttribute("id");
		   ChannelMatchMap.ChannelMatchSet set = new ChannelMatchMap.ChannelMatchSet();
		   while (reader.hasMoreChildren()) 
		   {
			   reader.moveDown();
			   String matchType = reader.getNodeName();
			   // Inside a channel, only exact and partial children are read, and names are
			   // compared ignoring case.
			   if( matchType.equalsIgnoreCase("exact") || matchType.equalsIgnoreCase("partial") )
			   {
				   while (reader.hasMoreChildren()) 
				   {
					   reader.moveDown();
					   currentNode = reader.getNodeName();
					   if( currentNode.equalsIgnoreCase("epg_channel"))
					   {
						   String sourceId = reader.getAttribute("epg_source_id");
						   String channelId = reader.getAttribute("epg_channel_id");
						   ChannelMatchMap.ChannelMatch mapItem = new ChannelMatchMap.ChannelMatch();
						   mapItem.epgSourceId = sourceId;
						   mapItem.epgChannelId = channelId;
						   
						   if( matchType.equalsIgnoreCase("exact") )
							   set.exact.add(mapItem);
						   else
							   set.partial.add(mapItem);
					   }
					   reader.moveUp();
				   }
			   }			   
			   reader.moveUp();				
		   }
		   // A channel with no matches still gets an entry with two empty lists. A repeated id
		   // replaces the earlier entry, because HashMap.put overwrites.
		   map.put(id, set);			   
		   reader.moveUp();
		}					
		return map;
	}
}
