/*
 * One item element sent with AddItemsRequest: the object id, its description and the target it
 * goes to.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("item")
public class ItemToAdd extends XmlSerializer {
    @XStreamAlias("object_id")
    public String objectId;
    @XStreamAlias("description")
    public String description;
    @XStreamAlias("target")
    public String target;
}
