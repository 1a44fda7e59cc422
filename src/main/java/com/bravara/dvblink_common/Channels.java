/*
 * Holds channel references written as repeated channel elements directly under channels. Get,
 * count, remove and clear treat a null list as empty or do nothing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

//<!ELEMENT channels ( channel* ) >

@XStreamAlias("channels")
public class Channels extends XmlSerializer
{
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<ChannelRef> channels = new ArrayList<ChannelRef>();	
	private Object ensureList(){ if( channels == null ) channels = new ArrayList<ChannelRef>(); return this; }

	public Channels(){ ensureList(); }
	
	public ChannelRef getChannel(int index){ return channels == null ? null : channels.get(index); }
 	/**
 	 * Unlike the other accessors, this one does not call ensureList, so it returns the field
 	 * exactly as it stands.
 	 */
 	public ArrayList<ChannelRef> getXStream(){ return channels; }

 	public void addChannel( ChannelRef item ){ ensureList(); channels.add(item); }
	public int getChannelCount(){ return channels == null ? 0 : channels.size(); }
	public void removeChannel( int index ){ if( channels != null ) channels.remove(index); }
	public void clearChannels(){ if( channels != null ) channels.clear(); }
}
