/*
 * Holds ChannelConfig items written as repeated channel elements directly under
 * epg_channels_config. The constructor creates the list, and add and getXStream recreate it if it
 * is null. Get, count, remove and clear treat a null list as empty.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

//<!ELEMENT epg_channels_config (channel*) >
@XStreamAlias("epg_channels_config")
public class EpgChannelsConfig extends XmlSerializer
{
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<ChannelConfig> channels = new ArrayList<ChannelConfig>();	
	private Object ensureList(){ if( channels == null ) channels = new ArrayList<ChannelConfig>(); return this; }

	public EpgChannelsConfig(){ ensureList(); }

	public ChannelConfig getChannel(int index){ return channels == null ? null : channels.get(index); }
 	public ArrayList<ChannelConfig> getXStream(){ ensureList(); return channels; }

 	public void addChannel( ChannelConfig item ){ ensureList(); channels.add(item); }
	public int getChannelCount(){ return channels == null ? 0 : channels.size(); }
	/**
	 * Removing by index shifts later channels down by one, so indexes a caller held become stale.
	 */
	public void removeChannel( int index ){ if( channels != null ) channels.remove(index); }
	public void clearChannels(){ if( channels != null ) channels.clear(); }
	
}
