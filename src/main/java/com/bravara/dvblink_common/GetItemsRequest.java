/*
 * Asks for items in a send_to_get_items message, filtered by the integer type field, which stays 0
 * with the no-argument constructor.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("send_to_get_items")
public class GetItemsRequest extends XmlSerializer {
    @XStreamAlias("type")
    public int type;

    public GetItemsRequest() {
    }

    public GetItemsRequest(int type) {
        super();
        this.type = type;
    }
}
