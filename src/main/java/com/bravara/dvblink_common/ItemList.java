/*
 * Holds browse items in document order. ItemListConverter builds it from an "items" element, and
 * the accessors treat a null list as empty.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;

@XStreamAlias("items")
@XStreamConverter(value = ItemListConverter.class)
public class ItemList extends XmlSerializer {
    /**
     * This field has no XStream alias; the converter fills it only through addItem.
     */
    private ArrayList<Item> items = new ArrayList<Item>();

    private Object ensureList() {
        if (items == null)
            items = new ArrayList<Item>();
        return this;
    }

    /**
     * A null list gives null, but on a present list an out-of-range index still throws.
     */
    public Item getItem(int index) {
        if (items != null) {
            return items.get(index);
        }
        return null;
    }

    /**
     * ensureList runs first, so callers always receive a non-null live list that they can add to
     * directly.
     */
    public ArrayList<Item> getXStream() {
        ensureList();
        return items;
    }

    public void addItem(Item item) {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        items.add(item);
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void removeItem(int index) {
        if (items != null)
            items.remove(index);
    }

    public void clearItems() {
        if (items != null)
            items.clear();
    }
}
