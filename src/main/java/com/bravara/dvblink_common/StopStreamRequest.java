/*
 * Builds a stop_stream request that names the stream either by channel handle or by client id.
 * Each one-argument constructor sets one of them and leaves the other at 0 or null.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("stop_stream")
public class StopStreamRequest extends XmlSerializer {
    @XStreamAlias("channel_handle")
	public long channelHandle;
    @XStreamAlias("client_id")
	public String clientId;
    
    public StopStreamRequest() {
    }
    
    public StopStreamRequest(long channelHandle) {
        this.channelHandle = channelHandle;
    }

    public StopStreamRequest(String clientId) {
        this.clientId = clientId;
    }
}
