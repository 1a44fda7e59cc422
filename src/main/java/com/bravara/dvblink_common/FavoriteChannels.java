/*
 * Holds a favorite's channel ids as plain strings, written as repeated channel elements with the
 * id as their text. Every constructor starts from an empty list. Two of them then seed it, either
 * with one id or with the elements of a given list.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

//	<!ELEMENT channels (channel * )>

@XStreamAlias("channels")
public class FavoriteChannels  extends XmlSerializer
{
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<String> channelIds = new ArrayList<String>();	
	private Object ensureList(){ if( channelIds == null ) channelIds = new ArrayList<String>(); return this; }

	public FavoriteChannels(){ ensureList(); };
	
	public FavoriteChannels(String channelId)
	{
		this();
		addChannelId(channelId);
	}
	
	/**
	 * Copies the elements, so later changes to ids do not affect this list.
	 */
	public FavoriteChannels(ArrayList<String> ids)
	{
		this();
		channelIds.addAll(ids);
	}
	
	public String getChannelId(int index){  return channelIds == null ? null :  channelIds.get(index); }
    /**
     * Returns the field itself, not a copy, so edits through it change this object.
     */
    public ArrayList<String> getXStream(){ ensureList(); return channelIds; }
	
 	public void addChannelId( String item ){ ensureList(); channelIds.add(item); }
	public int getChannelIdCount(){ return channelIds == null ? 0 : channelIds.size(); }
	public void removeChannelId( int index ){ if( channelIds != null ) channelIds.remove(index); }
	public void clearChannelIds(){ if( channelIds != null ) channelIds.clear(); }	
}
