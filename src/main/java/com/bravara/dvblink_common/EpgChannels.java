/*
 * Wraps EpgChannel items serialized as repeated epg_channel elements directly under epg_channels.
 * The list is created in the constructor and again on demand by add and getXStream. Get, count,
 * remove and clear treat a null list as empty or do nothing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

//	<!ELEMENT epg_channels (epg_channel*) >

@XStreamAlias("epg_channels")
public class EpgChannels extends XmlSerializer
{
	@XStreamImplicit(itemFieldName="epg_channel")
	private ArrayList<EpgChannel> epgChannels = new ArrayList<EpgChannel>();
	private Object ensureList(){ if( epgChannels == null ) epgChannels = new ArrayList<EpgChannel>(); return this; }

	public EpgChannels(){ ensureList(); }

	/**
	 * The index is not range-checked here, so ArrayList.get throws for a bad index.
	 */
	public EpgChannel getEpgChannel(int index){   return epgChannels == null ? null : epgChannels.get(index); }
	public ArrayList<EpgChannel> getXStream(){ ensureList(); return epgChannels; }

	public void addEpgChannel( EpgChannel item ){ ensureList(); epgChannels.add(item); }
	public int getEpgChannelCount(){ return epgChannels == null ? 0 : epgChannels.size(); }
	public void removeEpgChannel( int index ){ if( epgChannels != null ) epgChannels.remove(index); }
	public void clearEpgChannels(){ if( epgChannels != null ) epgChannels.clear(); }
}
