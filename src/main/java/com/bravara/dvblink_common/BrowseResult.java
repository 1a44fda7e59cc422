/*
 * Carries one page of browse output read from an "object" element: its containers, its item list,
 * and the two counts "actual_count" and "total_count".
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("object")
public class BrowseResult extends XmlSerializer {
    @XStreamAlias("containers")
    public Containers containers;
    @XStreamAlias("items")
    public ItemList items;
    @XStreamAlias("actual_count")
    public int actualCount;
    @XStreamAlias("total_count")
    public int totalCount;
}
