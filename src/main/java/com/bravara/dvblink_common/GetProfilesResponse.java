/*
 * Reads a "get_profiles" element whose repeated "provider" children become a list of
 * ProviderWithProfiles. The accessors treat a null list as empty.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("get_profiles")
public class GetProfilesResponse extends XmlSerializer {
    /**
     * XStreamImplicit means each provider sits directly under the root, with no wrapping list
     * element.
     */
    @XStreamImplicit(itemFieldName = "provider")
    private ArrayList<ProviderWithProfiles> providers = new ArrayList<ProviderWithProfiles>();

    private Object ensureList() {
        if (providers == null)
            providers = new ArrayList<ProviderWithProfiles>();
        return this;
    }

    /**
     * A null list gives null, but on a present list an out-of-range index throws from
     * ArrayList.get.
     */
    public ProviderWithProfiles getProvider(int index) {
        if (providers != null) {
            return providers.get(index);
        }
        return null;
    }

    /**
     * Returns the list itself, not a copy, so changes to it change this object. Unlike the other
     * accessors, it does not guard against a null list.
     */
    public ArrayList<ProviderWithProfiles> getXStream() {
        return providers;
    }

    public void addProvider(ProviderWithProfiles provider) {
        if (providers == null) {
            providers = new ArrayList<ProviderWithProfiles>();
        }
       providers.add(provider);
    }

    /**
     * A null list counts as 0 providers.
     */
    public int getProviderCount() {
        return providers != null ? providers.size() : 0;
    }

    public void removeProvider(int index) {
        if (providers != null)
            providers.remove(index);
    }

    public void clearProviders() {
        if (providers != null)
            providers.clear();	
    }
}
