/*
 * Keeps an ordered list of profile id strings, written as repeated "profile_id" children of a
 * "profiles" element. It can be built empty, from one id or from a list of ids, and the accessors
 * treat a null list as empty.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("profiles")
public class ProfileList extends XmlSerializer {
    /**
     * XStreamImplicit drops the wrapping element, so each id is its own "profile_id" child
     * directly under "profiles".
     */
    @XStreamImplicit(itemFieldName = "profile_id")
    private ArrayList<String> profileIds = new ArrayList<String>();

    private Object ensureList() {
        if (profileIds == null)
            profileIds = new ArrayList<String>();
        return this;
    }

    public ProfileList() {}

    /**
     * Starts from the empty list made by the field initializer, then adds the one id; a null id is
     * stored as a null entry.
     */
    public ProfileList(String profileId) {
        this();
        addProfileId(profileId);
    }

    /**
     * Copies the given ids, so later changes to the passed list do not affect this one; a null
     * argument throws NullPointerException from addAll.
     */
    public ProfileList(ArrayList<String> profileIds) {
        this();
        this.profileIds.addAll(profileIds);
    }

    /**
     * A null list gives null, but on a present list an out-of-range index still throws.
     */
    public String getProfileId(int index) {
        if (profileIds != null) {
            return profileIds.get(index);
        }
        return null;
    }

    /**
     * ensureList runs first, so callers always receive a non-null live list, not a copy.
     */
    public ArrayList<String> getXStream() {
        ensureList();
        return profileIds;
    }

    public void addProfileId(String profileId) {
        if (profileIds == null) {
            profileIds = new ArrayList<String>();
        }
        profileIds.add(profileId);
    }

    /**
     * A null list counts as 0 ids.
     */
    public int getProfileIdCount() {
        return profileIds != null ? profileIds.size() : 0;
    }

    public void removeProfileId(int index) {
        if (profileIds != null)
            profileIds.remove(index);
    }

    public void clearProfileIds() {
        if (profileIds != null)
            profileIds.clear();
    }
}
