/*
 * Holds an EPG reply as repeated channel elements directly under get_epg. Each element is one
 * ChannelPrograms, with its channel id and programs. The list is created in the constructor, and
 * add recreates it if it is null. Get, count, remove and clear treat a null list as empty.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

//<!ELEMENT get_epg (channel* )>

@XStreamAlias("get_epg")
public class GetEpgResponse extends XmlSerializer
{
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<ChannelPrograms> channelPrograms = new ArrayList<ChannelPrograms>();	
	private Object ensureList(){ if( channelPrograms == null ) channelPrograms = new ArrayList<ChannelPrograms>(); return this; }

	public GetEpgResponse(){ ensureList(); }
	
	public ChannelPrograms getChannelPrograms(int index){ return channelPrograms == null ? null : channelPrograms.get(index); }
 	/**
 	 * Does not call ensureList, so it returns the field exactly as it stands.
 	 */
 	public ArrayList<ChannelPrograms> getXStream(){ return channelPrograms; }

 	public void addChannelPrograms( ChannelPrograms item ){ ensureList(); channelPrograms.add(item); }
	public int getChannelProgramsCount(){ return channelPrograms == null ? 0 : channelPrograms.size(); }
	public void removeChannelPrograms( int index ){ if( channelPrograms != null ) channelPrograms.remove(index); }
	public void clearChannelPrograms(){ if( channelPrograms != null ) channelPrograms.clear(); }
}
