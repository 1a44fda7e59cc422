/*
 * Holds per-channel EPG results, each written directly as a channel_epg child of epg_searcher with
 * no wrapper element for the list. The accessors treat a null list as empty, and getXStream and
 * addChannelEpg create it again before handing it out or adding to it.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("epg_searcher")
public class ChannelEpgList extends XmlSerializer {
    /**
     * Once the list exists, an index outside 0 to count minus one makes the ArrayList throw
     * IndexOutOfBoundsException.
     */
    public ChannelEpg getChannelEpg(int index) {
        return channelEpgs == null ? null : channelEpgs.get(index);
    }

    /**
     * Returns the live list, not a copy, so additions through it change this object.
     */
    public ArrayList<ChannelEpg> getXStream() {
        if (channelEpgs == null)
            channelEpgs = new ArrayList<ChannelEpg>();

        return channelEpgs;
    }

    public void addChannelEpg(ChannelEpg epg) {
        if (channelEpgs == null)
            channelEpgs = new ArrayList<ChannelEpg>();

        channelEpgs.add(epg);
    }

    public int getChannelEpgCount() {
        return channelEpgs == null ? 0 : channelEpgs.size();
    }

    public void removeChannelEpg(int index) {
        if (channelEpgs != null)
            channelEpgs.remove(index);
    }

    public void clearChannelEpgs() {
        if (channelEpgs != null)
            channelEpgs.clear();
    }

    @XStreamImplicit(itemFieldName = "channel_epg")
    private ArrayList<ChannelEpg> channelEpgs = new ArrayList<ChannelEpg>();
}
