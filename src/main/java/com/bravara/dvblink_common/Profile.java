/*
 * Pairs a profile id with its name in a "profile" element; both can be set through the
 * two-argument constructor.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("profile")
public class Profile extends XmlSerializer {
    @XStreamAlias("profile_id")
    public String profileId;
    @XStreamAlias("profile_name")
    public String profileName;

    public Profile() {}

    public Profile(String profileId, String profileName) {
        this.profileId = profileId;
        this.profileName = profileName;
    }
}
