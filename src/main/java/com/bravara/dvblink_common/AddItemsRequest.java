/*
 * Builds a send_to_add_item message carrying full ItemToAdd entries, each written as an item
 * element with object id, description and target. It shares its root name with AddItemIdsRequest,
 * so only the child element names tell the two apart.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("send_to_add_item")
public class AddItemsRequest extends XmlSerializer {
    @XStreamImplicit(itemFieldName="item")
    private ArrayList<ItemToAdd> items = new ArrayList<ItemToAdd>();

    /**
     * Restores an empty list when XStream read no item elements and left the field null.
     */
    private Object readResolve() {
        if(items == null) {
            items = new ArrayList<ItemToAdd>();
        }
        return this;
    }

    public AddItemsRequest() {}

    public ItemToAdd getItem(int i) {
        if(items == null) {
            return null;
        }
        return items.get(i);
    }

    public ArrayList<ItemToAdd> getXStream() {
        return items;
    }

    public void addItem(ItemToAdd item) {
        if(items == null) {
            items = new ArrayList<ItemToAdd>();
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
