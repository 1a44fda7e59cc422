/*
 * Maps a stream element carrying a numeric channel_handle and the stream's url.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("stream")
public class StreamInfo extends XmlSerializer {
	@XStreamAlias("channel_handle")
	public long channelHandle;
	@XStreamAlias("url")
	public String url;
}
