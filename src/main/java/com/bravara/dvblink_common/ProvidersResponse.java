/*
 * Holds the Provider list for a get_providers reply, written as repeated provider elements with no
 * wrapper element; the request class uses the same root name. The accessors treat a null list as
 * empty and create it before adding.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("get_providers")
public class ProvidersResponse extends XmlSerializer {
	
	@XStreamImplicit(itemFieldName="provider")
	private ArrayList<Provider> providers = new ArrayList<Provider>();

    private Object ensureProviders() {
        if (providers == null) {
            providers = new ArrayList<Provider>();
        }
        return this;
    }

    /**
     * Returns null only when the list is null; otherwise a bad index throws
     * IndexOutOfBoundsException.
     */
    public Provider getProvider(int index) {
        return providers == null ? null : providers.get(index);
    }

    /**
     * Returns the live list, so changes made through it are kept.
     */
    public ArrayList<Provider> getXStream() {
        if (providers == null) {
            providers = new ArrayList<Provider>();
        }
        return providers;
    }

    public void addProvider(Provider p) {
        if (providers == null) {
            providers = new ArrayList<Provider>();
        }
        providers.add(p);
    }

    public int providerCount() {
        return providers == null ? 0 : providers.size();
    }

    /**
     * A bad index throws when the list exists and is ignored when the list is null.
     */
    public void removeProvider(int index) {
        if (providers != null) {
            providers.remove(index);
        }
    }

    public void clearProviders() {
        if (providers != null) {
            providers.clear();
        }
    }
}
