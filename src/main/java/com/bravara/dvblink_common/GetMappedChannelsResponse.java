/*
 * Reply to the mapped-channels request: a list of MappedProvider entries written as repeated
 * provider elements directly under get_mapped_channels. Callers read, add, count, remove and clear
 * providers by index. Most accessors treat a null list as empty, which covers an instance built by
 * deserialization, where the field initializer need not have run.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("get_mapped_channels")
public class GetMappedChannelsResponse extends XmlSerializer {

	/**
	 * Implicit collection, so no wrapper element surrounds the provider elements.
	 */
	@XStreamImplicit(itemFieldName="provider")
	private ArrayList<MappedProvider> providers = new ArrayList<MappedProvider>();

	@SuppressWarnings("unused")
	private Object initProviders() {
		if (providers == null)
			providers = new ArrayList<MappedProvider>();
		return this;
	}

	/**
	 * A null list yields null, while an out-of-range index throws from ArrayList.get.
	 */
	public MappedProvider getProvider(int n) {
		if (providers == null)
			return null;
		return providers.get(n);
	}

	/**
	 * Returns the live list itself, so edits through it change this response.
	 */
	public ArrayList<MappedProvider> getXStream() {
		return providers;
	}

	public void addProvider(MappedProvider provider) {
		if (providers == null)
			providers = new ArrayList<MappedProvider>();
		providers.add(provider);
	}

	public int getProviderCount() {
		if (providers == null)
			return 0;
		return providers.size();
	}
	
	public void removeProvider(int n) {
		if (providers != null)
			providers.remove(n);
	}

	public void clearProviders() {
		if (providers != null)
			providers.clear();
	}
}
