package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/*
 * Browse result: containers, video items and their counts
 */
@XStreamAlias("object")
public class BrowseResult2 extends XmlSerializer {
    //<containers>
    @XStreamAlias("containers")
    public Containers containers;
    //<items>
    @XStreamAlias("items")
    public VideoEntryList items;
    //<actual_count>1</actual_count>
    @XStreamAlias("actual_count")
    public int actualCount;
    //<total_count>1</total_count>
    @XStreamAlias("total_count")
    public int totalCount;
}
