/*
 * Holds the height, width, bitrate, scale and audio track values of a transcoder element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("transcoder")
public class Transcoder extends XmlSerializer {
    public static final long DEFAULT_VALUE = 0;
    public static final long DEFAULT_SCALE = 1;
    public static final String DEFAULT_AUDIO_TRACK = "";

    @XStreamAlias("height")
	public long 	height;
    @XStreamAlias("width")
	public long		width;
    @XStreamAlias("bitrate")
	public long		bitrate;
    @XStreamAlias("scale")
	public long		scale;
    @XStreamAlias("audio_track")
	public String	audioTrack;
	
	/**
	 * Sets all four numeric fields to DEFAULT_VALUE and the audio track to DEFAULT_AUDIO_TRACK.
	 */
	public Transcoder() {
		height = DEFAULT_VALUE;
		width = DEFAULT_VALUE;
		bitrate = DEFAULT_VALUE;
		scale = DEFAULT_VALUE;
		audioTrack = DEFAULT_AUDIO_TRACK;
	}
	
	/**
	 * Parameters come in the order height, width, bitrate, audioTrack, scale, which differs from
	 * the field order, so check argument positions at call sites.
	 */
	public Transcoder(long height, long width, long bitrate, String audioTrack, long scale) {
		this.height = height;
		this.width = width;
		this.bitrate = bitrate;
		this.scale = scale;
		this.audioTrack = audioTrack;
	}
}
