/*
 * Pairs a provider id with a list of Profile objects, which are written as repeated profile child
 * elements. It shares the provider element name with Provider, but here the id is an attribute
 * rather than a child element. The accessors treat a null list as empty and create it before
 * adding.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("provider")
public class ProviderWithProfiles extends XmlSerializer {

	/**
	 * XStreamAsAttribute makes this an attribute of the provider element itself, so a provider_id
	 * child element would not be read into it.
	 */
	@XStreamAlias("provider_id")
	@XStreamAsAttribute
	public String providerId;
	
	@XStreamImplicit(itemFieldName="profile")
	private ArrayList<Profile> profiles = new ArrayList<Profile>();

    private Object ensureProfiles() {
        if (profiles == null) {
            profiles = new ArrayList<Profile>();
        }
        return this;
    }

    /**
     * Returns null only when the list is null; otherwise a bad index throws
     * IndexOutOfBoundsException.
     */
    public Profile getProfile(int index) {
        return profiles == null ? null : profiles.get(index);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Profile> getXStream() {
        if (profiles == null) {
            profiles = new ArrayList<Profile>();
        }
        return profiles;
    }

    public void addProfile(Profile p) {
        if (profiles == null) {
            profiles = new ArrayList<Profile>();
        }
        profiles.add(p);
    }

    public int profileCount() {
        return profiles == null ? 0 : profiles.size();
    }

    /**
     * A bad index throws when the list exists and is ignored when the list is null.
     */
    public void removeProfile(int index) {
        if (profiles != null) {
            profiles.remove(index);
        }
    }

    public void clearProfiles() {
        if (profiles != null) {
            profiles.clear();
        }
    }
}
