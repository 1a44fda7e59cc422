/*
 * Carries channel ids as repeated channel_id elements directly under channels_ids. The
 * constructors build an empty list, a one-id list or a copy of a given list. Reads treat a null
 * list as empty, and getXStream and addChannelId create it on demand.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("channels_ids")
public class ChannelIdList extends XmlSerializer {

	public ChannelIdList() { }
	public ChannelIdList(String channelId)   { this(); addChannelId(channelId); }
	/**
	 * Copies the given ids into this object's own list, so later changes to the argument list are
	 * not seen here.
	 */
	public ChannelIdList(ArrayList<String> ids) { this(); channelIds.addAll(ids); }

    private Object ensureChannelIds() {
    	if( channelIds == null )
    		channelIds = new ArrayList<String>();
    	return this;
    }
    
    public String getChannelId(int index) {
    	return channelIds == null ? null : channelIds.get(index);
    }

    /**
     * Hands back the live backing list, so callers that modify it modify the request.
     */
    public ArrayList<String> getXStream() {
    	if( channelIds == null )
    		channelIds = new ArrayList<String>();

    	return channelIds;
    }

    public void addChannelId(String id) {
    	if( channelIds == null )
    		channelIds = new ArrayList<String>();

    	channelIds.add(id);    	
    }
    
    public int getChannelIdCount() {
    	return channelIds == null ? 0 : channelIds.size();
    }
    
    /**
     * Later ids shift down one place, e.g. removing index 0 of [a, b, c] leaves b at index 0.
     */
    public void removeChannelId(int index) {
    	if( channelIds != null )
    		channelIds.remove(index);
    }
    
    public void clearChannelIds() {
    	if( channelIds != null )
    		channelIds.clear();
    }

    @XStreamImplicit(itemFieldName="channel_id")
    private ArrayList<String> channelIds = new ArrayList<String>();
}
