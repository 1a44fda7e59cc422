/*
 * Holds the channel entries of a stream_info element as a list that XStream fills from repeated
 * channel children with no wrapping element. getXStream and addChannel create the list when it is
 * null. getChannel, getChannelCount, removeChannel and clearChannels treat a null list as empty
 * instead.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("stream_info")
public class ChannelInfoList extends XmlSerializer {
    @XStreamImplicit(itemFieldName="channel")
    private ArrayList<ChannelInfo2> channels;

    {
        channels = new ArrayList<ChannelInfo2>();
    }
    
    /**
     * Returns null only when the list is missing. An index outside 0 to count-1 still throws from
     * ArrayList.get.
     */
    public ChannelInfo2 getChannel(int index) {
        if( channels == null) return null;
        return channels.get(index);
    }
    
    private Object ensureChannels() {
        if( channels == null) {
                channels = new ArrayList<ChannelInfo2>();
        }
        return this;
    }
    
    /**
     * Returns the live list rather than a copy, so a caller that sorts or edits it changes this
     * object.
     */
    public ArrayList<ChannelInfo2> getXStream() {
        if( channels == null) {
            channels = new ArrayList<ChannelInfo2>();
        }
        return channels;
    }

    public void addChannel(ChannelInfo2 item) {
        if( channels == null) {
            channels = new ArrayList<ChannelInfo2>();
        }
        channels.add(item);
    }

    public int getChannelCount(){
        return channels == null ? 0 : channels.size();
    }
    
    public void removeChannel(int position) {
        if(channels != null) {
            channels.remove(position);
        }
    }
    
    public void clearChannels() {
        if(channels != null) {
            channels.clear();
        }
    }
}
