/*
 * Describes a text search under an object on a server, written as an "object_searcher" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("object_searcher")
public class ObjectSearcher extends XmlSerializer {
    @XStreamAlias("object_id")
    public String objectId;
    @XStreamAlias("server_address")
    public String serverAddress;
    @XStreamAlias("object_type")
    public int objectType;
    @XStreamAlias("item_type")
    public int itemType;
    @XStreamAlias("search_string")
    public String searchString;

    public ObjectSearcher() {}

    /**
     * Leaves objectType and itemType at Codes.UNSPECIFIED (-1). The no-argument constructor leaves
     * both at 0 and the strings null.
     */
    public ObjectSearcher(String objectId, String serverAddress, String searchString) {
        this.objectId = objectId;
        this.serverAddress = serverAddress;
        objectType = Codes.UNSPECIFIED;
        itemType = Codes.UNSPECIFIED;
        this.searchString = searchString;
    }
}
