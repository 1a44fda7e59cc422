/*
 * Names by id the profile to delete, written as a "delete_profile" element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("delete_profile")
public class DeleteProfileRequest extends XmlSerializer {
    @XStreamAlias("profile_id")
    public String profileId;
}
