/*
 * One browsable item from the server, mapped to a container element with ids, text fields, two
 * type codes and a total count.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("container")
public class Container extends XmlSerializer {
    /**
     * Sentinel for containerType and contentType when no type code is set.
     */
    public static final int NONE = -1;

    @XStreamAlias("object_id")
    public String objectId;

    @XStreamAlias("parent_id")
    public String parentId;

    @XStreamAlias("source_id")
    public String sourceId;

    @XStreamAlias("name")
    public String name;

    @XStreamAlias("description")
    public String description;

    @XStreamAlias("logo")
    public String logo;

    @XStreamAlias("container_type")
    public int containerType;

    @XStreamAlias("content_type")
    public int contentType;

    @XStreamAlias("total_count")
    public int totalCount;

    /**
     * String fields start as empty strings rather than null, and totalCount starts at zero.
     */
    public Container() {
        containerType = contentType = NONE;
        totalCount = 0;
        objectId = parentId = sourceId = name = description = logo = "";
    }
}
