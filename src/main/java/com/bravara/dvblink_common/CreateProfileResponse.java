/*
 * Holds the profile id read back from a "create_profile" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("create_profile")
public class CreateProfileResponse extends XmlSerializer {
    @XStreamAlias("profile_id")
    public String profileId;
}
