/*
 * Holds EpgSource items written as repeated source elements directly under epg_sources. The list
 * is created in the constructor, and add and getXStream recreate it if it is null. Get, count,
 * remove and clear treat a null list as empty.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

// <!ELEMENT epg_sources (source * )>
@XStreamAlias("epg_sources")
public class EpgSources extends XmlSerializer
{
	@XStreamImplicit(itemFieldName="source")
    private ArrayList<EpgSource> sources = new ArrayList<EpgSource>();
	private Object ensureList(){ if( sources == null ) sources = new ArrayList<EpgSource>(); return this; }

	public EpgSources(){ ensureList(); }

 	public EpgSource getSource(int index){ return sources == null ? null :  sources.get(index); }
 	public ArrayList<EpgSource> getXStream(){ ensureList(); return sources; }
	
 	/**
 	 * Appends in call order, and duplicates are kept.
 	 */
 	public void addSource( EpgSource item ){ ensureList(); sources.add(item); }
	public int getSourceCount(){ return sources == null ? 0 : sources.size(); }
	public void removeSource( int index ){ if( sources != null ) sources.remove(index); }
	public void clearSources(){ if( sources != null ) sources.clear(); }
}
