/*
 * Request for a stream, serialized as a stream element. It names the server, the channel, the
 * client and a streamType, which takes one of the TYPE constants, plus an optional transcoder. A
 * channel is given either by channelDvblinkId or by the physicalChannelId and sourceId pair,
 * depending on which constructor is used. Every constructor starts from the no-argument one, so
 * fields a constructor does not set keep their defaults: empty strings, zero port and duration,
 * and a new Transcoder unless one is passed.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("stream")
public class StreamRequest extends XmlSerializer {
	public static final long VERSION = 1;
	public static final String TYPE_RTP = "rtp";
	public static final String TYPE_HLS = "hls";
	public static final String TYPE_ASF = "asf";
	public static final String TYPE_RAW_HTTP = "raw_http";
	public static final String TYPE_RAW_UDP = "raw_udp";

	@XStreamAlias("server_address")
	public String serverAddress = "";
	@XStreamAlias("channel_dvblink_id")
	public String channelDvblinkId = "";
	@XStreamAlias("client_id")
	public String clientId = "";
	@XStreamAlias("stream_type")
	public String streamType = "";
	@XStreamAlias("transcoder")
	public Transcoder transcoder = new Transcoder();
	@XStreamAlias("physical_channel_id")
	public String physicalChannelId = "";
	@XStreamAlias("source_id")
	public String sourceId = "";
	@XStreamAlias("client_address")
	public String clientAddress = "";
	@XStreamAlias("streaming_port")
	public long streamingPort = 0;
	@XStreamAlias("duration")
	public int duration = 0;

	/**
	 * Identifies the channel by channelDvblinkId, leaving physicalChannelId and sourceId empty;
	 * the given transcoder, even null, replaces the default one.
	 */
	public StreamRequest(String serverAddress, String channelDvblinkID, String clientId, String streamType, Transcoder transcoder) {
		this();
		this.serverAddress = serverAddress;
		this.channelDvblinkId = channelDvblinkID;
		this.clientId = clientId;
		this.streamType = streamType;
		this.transcoder = transcoder;

	}

	public StreamRequest(String serverAddress, String sourceID, String channelID, String clientId, String streamType) {
		// Passes a null transcoder, which replaces the default Transcoder instance.
		this(serverAddress, sourceID, channelID, clientId, streamType, null);
	}
	
	/**
	 * The second argument is stored in physicalChannelId and the third in sourceId, while
	 * channelDvblinkId stays empty.
	 */
	public StreamRequest(String serverAddress, String sourceID, String channelID, String clientId, String streamType, Transcoder transcoder) {
		this();
		this.serverAddress = serverAddress;
		this.physicalChannelId = sourceID;
		this.sourceId = channelID;
		this.clientId = clientId;
		this.streamType = streamType;
		this.transcoder = transcoder;
	}

	/**
	 * Leaves every field at its declared default.
	 */
	public StreamRequest() {

	}
}
