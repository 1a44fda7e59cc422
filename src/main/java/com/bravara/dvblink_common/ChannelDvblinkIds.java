/*
 * Holds a flat list of channel id strings, each written as a channel_dvblink_id element directly
 * under channels_dvblink_ids with no wrapper element. Every accessor copes with a null list:
 * writes create it, and reads report zero or null.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("channels_dvblink_ids")
public class ChannelDvblinkIds extends XmlSerializer {

    @XStreamImplicit(itemFieldName="channel_dvblink_id")
    private ArrayList<String> channelDvblinkIds = new ArrayList<String>();

    @SuppressWarnings("unused")
	private Object initList() {
        if (channelDvblinkIds == null) channelDvblinkIds = new ArrayList<String>();
        return this;
    }

    /**
     * The index must lie in 0..count-1 when the list exists; otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public String getChannelId(int aIndex) {
        return (channelDvblinkIds == null ? null : channelDvblinkIds.get(aIndex));
    }

    /**
     * Returns the live list, not a copy, so changes made through it appear in the serialized
     * output.
     */
    public ArrayList<String> getXStream() {
        if (channelDvblinkIds == null) channelDvblinkIds = new ArrayList<String>();
        return channelDvblinkIds;
    }

    public void addChannelId(String aElement) {
        if (channelDvblinkIds == null) channelDvblinkIds = new ArrayList<String>();
        channelDvblinkIds.add(aElement);
    }

    public int getChannelIdCount() {
        return (channelDvblinkIds == null ? 0 : channelDvblinkIds.size());
    }

    public void removeChannelId(int aIndex) {
        if (channelDvblinkIds != null) channelDvblinkIds.remove(aIndex);
    }


    public void clearChannelIds() {
        if (channelDvblinkIds != null) channelDvblinkIds.clear();
    }
}
