/*
 * One item element in a send_to_get_items reply, mapping its id, integer status, object id,
 * description, target and the created and completed long values.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("item")
public class Item2 extends XmlSerializer {
    @XStreamAlias("item_id")
    public String itemId;
    @XStreamAlias("status")
    public int status;
    @XStreamAlias("object_id")
    public String objectId;
    @XStreamAlias("description")
    public String description;
    @XStreamAlias("target")
    public String target;
    @XStreamAlias("created")
    public long created;
    @XStreamAlias("completed")
    public long completed;
}
