/*
 * Describes a request for an object on a server by id, written as an "object_requester" element.
 * It carries type filters, a children flag, a requested count and a start position.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("object_requester")
public class ObjectRequester extends XmlSerializer {
    public static final String EMPTY = "";
    public static final int UNSET=-1;

    /**
     * Fixed ids meant to be used as objectId.
     */
    public static final String RECORDED_TV_SOURCE_ID = "8F94B459-EFC0-4D91-9B29-EC3D72E92677";
    public static final String RECORDINGS_BY_NAME_ID = "E44367A7-6293-4492-8C07-0E551195B99F";
    public static final String RECORDINGS_BY_DATE_ID = "F6F08949-2A07-4074-9E9D-423D877270BB";
    public static final String RECORDINGS_BY_CHANNEL_ID = "CE482DD8-BC5E-47c3-9072-2554B968F27C";
    public static final String RECORDINGS_BY_SERIES_ID = "0E03FEB8-BD8F-46e7-B3EF-34F6890FB458";


    @XStreamAlias("object_id")
    public String objectId;
    @XStreamAlias("server_address")
    public String serverAddress;
    @XStreamAlias("object_type")
    public int objectType;
    @XStreamAlias("item_type")
    public int itemType;
    @XStreamAlias("requested_count")
    public int requestedCount;
    @XStreamAlias("children_request")
    public boolean childrenRequest;
    @XStreamAlias("start_position")
    public int startPosition;

    /**
     * The no-argument constructor leaves every number at 0 and childrenRequest false, unlike the
     * constructor below.
     */
    public ObjectRequester() {}

    /**
     * Marks objectType, itemType and requestedCount as UNSET (-1), asks for children, and starts
     * at position 0.
     */
    public ObjectRequester(String objectId, String serverAddress) {
        this.objectId = objectId;
        this.serverAddress = serverAddress;
        objectType = UNSET;
        itemType = UNSET;
        requestedCount = UNSET;
        childrenRequest = true;
        startPosition = 0;
    }
}
