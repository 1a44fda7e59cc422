/*
 * Holds the providers decoded from a get_scanned_channels reply; ProviderListConverter fills it
 * entry by entry through addProvider. Each accessor treats a null list as empty, and the methods
 * that add to the list create it when it is missing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("providers")
@XStreamConverter(ProviderListConverter.class)
public class ProviderList extends XmlSerializer
{
	public SourceInfo getProvider(int index)
	{
		// Returns null only when the list is missing; an index outside 0 to count minus 1 throws
		// from ArrayList.
		return providers == null ? null : providers.get(index);
	}
	
	public ArrayList<SourceInfo> getXStream() {
		// Creates the list when it is missing, so the caller always gets a list it can fill.
		if (providers == null)
			providers = new ArrayList<SourceInfo>();

		return providers;

	}
	public void addProvider( SourceInfo provider )
	{
		if (providers == null)
			providers = new ArrayList<SourceInfo>();
		
		providers.add(provider);
	}
	
	public int getProviderCount()
	{
		return providers == null ? 0 : providers.size();
	}

	public void removeProvider(int index)
	{
		if (providers != null)
			providers.remove(index);
	}
	
	public void clear()
	{
		if (providers != null)
			providers.clear();
	}
	
	private Object ensureList() {
		if (providers == null)
			providers = new ArrayList<SourceInfo>();
		return this;
	}

	/**
	 * Declared as implicit provider elements, but reading goes through the converter named on the
	 * class.
	 */
	@XStreamImplicit(itemFieldName = "provider")
	private ArrayList<SourceInfo> providers = new ArrayList<SourceInfo>();



}
