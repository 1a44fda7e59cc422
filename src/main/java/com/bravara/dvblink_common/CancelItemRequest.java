/*
 * Carries one item id in a send_to_cancel_item message; the no-argument form starts with an empty
 * id rather than null.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("send_to_cancel_item")
public class CancelItemRequest extends XmlSerializer {
    @XStreamAlias("item_id")
    public String itemId;
    
    public CancelItemRequest() {
        itemId = "";
    }
    
    public CancelItemRequest(String item_id) {
        itemId = item_id;
    }
}
