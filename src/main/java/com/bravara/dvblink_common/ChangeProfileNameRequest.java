/*
 * Pairs a profile id with a new profile name, serialized by XStream as a "change_profile_name"
 * element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("change_profile_name")
public class ChangeProfileNameRequest extends XmlSerializer {
    @XStreamAlias("profile_id")
    public String profileId;
    @XStreamAlias("profile_name")
    public String profileName;
}
