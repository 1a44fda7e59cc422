package com.bravara.dvblink_common;

import java.util.ArrayList;

/**
 * Plain key/value holder, not bound to XStream; selectedIndex is never updated by addEntry.
 */
public class Parameters {
    public void addEntry(String key, String value) {
        Entry entry = new Entry();
        entry.key = key;
        entry.value = value;
        entries.add(entry);
    }
 
    public String title;
    public String name;
    public ArrayList<Entry> entries = new ArrayList<Entry>();
    /**
     * Inner class, not static, so each Entry holds a reference to its Parameters.
     */
    public class Entry {
        public String key;
        public String value;
    }  
    public int selectedIndex = 0;
}
