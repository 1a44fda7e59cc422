/*
 * Holds the server address, client id and channel id set of a stream_info element, the same
 * element name ChannelInfoList uses. The no-argument constructor leaves all three null for later
 * filling.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("stream_info")
public class StreamInfo2 extends XmlSerializer{
    @XStreamAlias("server_address")
    public String serverAddress;

    @XStreamAlias("client_id")
    public String clientId;

    @XStreamAlias("channels_dvblink_ids")
    public ChannelDvblinkIds channelIds;

    public StreamInfo2(String serverAddress, String clientId, ChannelDvblinkIds ids) {
        this.serverAddress = serverAddress;
        this.clientId = clientId;
        this.channelIds = ids;
    }

    public StreamInfo2() {

    }
}
