/*
 * Builds a send_to_add_item message whose body is a flat run of item_id elements, one per stored
 * string, in the order they were added. The list is rebuilt empty after deserialization if no ids
 * were read.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("send_to_add_item")
public class AddItemIdsRequest extends XmlSerializer {
    @XStreamImplicit(itemFieldName="item_id")
    private ArrayList<String> itemIds = new ArrayList<String>();

    /**
     * XStream calls this after reading, and it may skip field initializers, so an input with no
     * item_id elements would otherwise leave the list null.
     */
    private Object readResolve() {
        if(itemIds == null) {
            itemIds = new ArrayList<String>();
        }
        return this;
    }

    public AddItemIdsRequest() {}

    public String getItemId(int i) {
        if(itemIds == null) {
            return null;
        }
        return itemIds.get(i);
    }

    public ArrayList<String> getXStream() {
        return itemIds;
    }

    public void addItemId(String item_id) {
        if(itemIds == null) {
            itemIds = new ArrayList<String>();
        }
        itemIds.add(item_id);
    }

    public int getItemIdCount() {
        if(itemIds == null) {
            return 0;
        }
        return itemIds.size();
    }

    public void removeItemId(int i) {
        if(itemIds != null) {
            itemIds.remove(i);
        }
    }

    public void clearItemIds() {
        if(itemIds != null) {
            itemIds.clear();
        }
    }
}
