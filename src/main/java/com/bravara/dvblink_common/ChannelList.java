/*
 * Ordered list of channels under a channels element. The class-level converter annotation hands
 * its XML form to ChannelListConverter, which reads entries through getEntryCount and getEntry and
 * rebuilds them with addEntry. Every accessor treats a null list as empty.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("channels")
@XStreamConverter(value = ChannelListConverter.class)
public class ChannelList extends XmlSerializer {
    private Object ensureEntries() {
        if (entries == null)
            entries = new ArrayList<ChannelInfo3>();
        return this;
    }

    /**
     * The index must lie in 0 to getEntryCount minus one, or the ArrayList throws.
     */
    public ChannelInfo3 getEntry(int index) {
        return entries == null ? null : entries.get(index);
    }

    /**
     * Returns the backing list itself, so edits through it change what is marshalled.
     */
    public ArrayList<ChannelInfo3> getXStream() {
        if (entries == null)
            entries = new ArrayList<ChannelInfo3>();

        return entries;
    }

    public void addEntry(ChannelInfo3 channel) {
        if (entries == null)
            entries = new ArrayList<ChannelInfo3>();

        entries.add(channel);
    }

    public int getEntryCount() {
        return entries == null ? 0 : entries.size();
    }

    public void removeEntry(int index) {
        if (entries != null)
            entries.remove(index);
    }

    public void clearEntries() {
        if (entries != null)
            entries.clear();
    }

    @XStreamImplicit(itemFieldName = "channel")
    private ArrayList<ChannelInfo3> entries = new ArrayList<ChannelInfo3>();
}
