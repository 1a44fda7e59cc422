/*
 * A video Item with its VideoInfo metadata, written as a video element with a video_info child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("video")
public class VideoItem extends Item {
    @XStreamAlias("video_info")
    public VideoInfo videoInfo;
}
