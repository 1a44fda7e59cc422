/*
 * Describes one EPG source as a source element whose id, name, settings and is_default values are
 * all attributes. isDefault is derived from the id when the object is constructed.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("source")
public class EpgSource extends XmlSerializer
{
	public static String DEFAULT_SOURCE_ID = "e96f83f5-79ad-4ea4-af2b-6682f233ad1a";
	
	@XStreamAsAttribute
	@XStreamAlias("id")
	public String id;
    	
	@XStreamAsAttribute
	@XStreamAlias("name")
	public String name;
    
	@XStreamAsAttribute
	@XStreamAlias("settings")
    public boolean settings;
	
	@XStreamAsAttribute
	@XStreamAlias("is_default")
    public boolean isDefault; 
    
	public EpgSource()
	{
		// Builds the source with DEFAULT_SOURCE_ID, so isDefault comes out true.
		this(DEFAULT_SOURCE_ID, "_Default_", false);
	}
	
	public EpgSource(String id, String name, boolean settings)
	{
		this.id = id;
		this.name = name;
		this.settings = settings;
		// Compared ignoring case, so an id that differs from DEFAULT_SOURCE_ID only in letter case
		// still counts as the default.
		this.isDefault = id.equalsIgnoreCase(DEFAULT_SOURCE_ID);
	}
	
 	public boolean getXStream(){ return isDefault; }
	
	public boolean hasId(String id)
	{
		return this.id.equalsIgnoreCase(id);  
	}
}
