/*
 * Requests a URL for a channel in an integer format, written as a "get_oob_channel_url" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_oob_channel_url")
public class GetOobChannelUrl extends XmlSerializer {
    /**
     * Static fields are class-wide and are not written by XStream. defaultFormat starts at 1 and
     * sharedIndex starts at 0.
     */
    public static int sharedIndex;
    public static int defaultFormat = 1;

    @XStreamAlias("channel_id")
    public String channelId;
    @XStreamAlias("format")
    public int format;

    public GetOobChannelUrl(String channelId, int format) {
        this.channelId = channelId;
        this.format = format;
    }
}
