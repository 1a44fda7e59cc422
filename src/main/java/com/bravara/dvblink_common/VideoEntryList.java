/*
 * Ordered list of VideoEntry objects written as repeated video elements directly under items, with
 * no wrapper for the list. Reads treat a null list as empty, and getXStream and addEntry create it
 * when needed.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("items")
public class VideoEntryList extends XmlSerializer {

    private Object ensureEntries() {
        if (entries == null)
            entries = new ArrayList<VideoEntry>();
        return this;
    }

    public VideoEntry getEntry(int index) {
        return entries == null ? null : entries.get(index);
    }

    /**
     * Returns the live list, so changes through it change what gets serialized.
     */
    public ArrayList<VideoEntry> getXStream() {
        if (entries == null)
            entries = new ArrayList<VideoEntry>();

        return entries;
    }

    public void addEntry(VideoEntry entry) {
        if (entries == null)
            entries = new ArrayList<VideoEntry>();

        entries.add(entry);
    }

    public int getEntryCount() {
        return entries == null ? 0 : entries.size();
    }

    /**
     * Later entries shift down by one, so removing index 1 of three leaves the old third entry at
     * index 1.
     */
    public void removeEntry(int index) {
        if (entries != null)
            entries.remove(index);
    }

    public void clearEntries() {
        if (entries != null)
            entries.clear();
    }

    @XStreamImplicit(itemFieldName = "video")
    private ArrayList<VideoEntry> entries = new ArrayList<VideoEntry>();
}
