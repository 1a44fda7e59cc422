/*
 * Asks for a new profile by name, with a channel id and a start and end time, written as a
 * "create_profile" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("create_profile")
public class CreateProfileRequest extends XmlSerializer {
    @XStreamAlias("profile_name")
    public String profileName;
    @XStreamAlias("channel_id")
    public String channelId;
    @XStreamAlias("start_time")
    public long startTime;
    @XStreamAlias("end_time")
    public long endTime;
}
