/*
 * Ordered list of VideoItem objects written as repeated video elements directly under items. Reads
 * treat a null list as empty, and getXStream and addEntry create it when needed.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("items")
public class VideoItemList extends XmlSerializer {

    private Object ensureEntries() {
        if (entries == null)
            entries = new ArrayList<VideoItem>();
        return this;
    }

    /**
     * Once the list exists, an index outside 0 to count minus one makes the ArrayList throw.
     */
    public VideoItem getEntry(int index) {
        return entries == null ? null : entries.get(index);
    }

    /**
     * Returns the live list, so edits through it change what gets serialized.
     */
    public ArrayList<VideoItem> getXStream() {
        if (entries == null)
            entries = new ArrayList<VideoItem>();

        return entries;
    }

    public void addEntry(VideoItem entry) {
        if (entries == null)
            entries = new ArrayList<VideoItem>();

        entries.add(entry);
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

    @XStreamImplicit(itemFieldName = "video")
    private ArrayList<VideoItem> entries = new ArrayList<VideoItem>();
}
