/*
 * Holds the reply to send_to_get_items: each item child is read into an Item2 and kept in document
 * order. Accessors tolerate a null list by returning null or zero, while an index outside the list
 * throws from ArrayList.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("send_to_get_items")
public class GetItemsResponse extends XmlSerializer {
    @XStreamImplicit(itemFieldName="item")
    private ArrayList<Item2> items = new ArrayList<Item2>();

    /**
     * Replaces a null list with an empty one after deserialization, so a reply with no items still
     * reports a count of 0.
     */
    private Object readResolve() {
        if(items == null) {
            items = new ArrayList<Item2>();
        }
        return this;
    }

    public Item2 getItem(int i) {
        if(items == null) {
            return null;
        }
        return items.get(i);
    }

    public ArrayList<Item2> getXStream() {
        return items;
    }

    public void addItem(Item2 item) {
        if(items == null) {
            items = new ArrayList<Item2>();
        }
        items.add(item);
    }

    public int getItemCount() {
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    public void removeItem(int i) {
        if(items != null) {
            items.remove(i);
        }
    }

    public void clearItems() {
        if(items != null) {
            items.clear();
        }
    }
}
