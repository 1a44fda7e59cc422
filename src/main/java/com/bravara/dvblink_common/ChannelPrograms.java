/*
 * Models one channel element of an EPG reply: a channel_id attribute and the program elements
 * listed directly beneath it, with no wrapping list element. The accessors treat a null list as
 * empty, and add recreates the list first.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

//<!ATTLIST channel channel_id CDATA #REQUIRED >
//<!ELEMENT channel (program* )>

@XStreamAlias("channel")
public class ChannelPrograms extends XmlSerializer
{
	@XStreamAlias("channel_id")
	@XStreamAsAttribute
	public String channelId;

	@XStreamImplicit(itemFieldName="program")
    private ArrayList<Program> programs = new ArrayList<Program>();
	/**
	 * Creates an empty list when the field is null, so add and getXStream never work on null.
	 */
	private Object ensureList(){ if( programs == null ) programs = new ArrayList<Program>(); return this; }

	/**
	 * Returns null only when the list itself is null. An out-of-range index still throws from
	 * ArrayList.get.
	 */
	public Program getProgram(int index){ return programs == null ? null :  programs.get(index); }
 	public ArrayList<Program> getXStream(){ ensureList(); return programs; }
	
 	public void addProgram( Program item ){ ensureList(); programs.add(item); }
	public int getProgramCount(){ return programs == null ? 0 : programs.size(); }
	public void removeProgram( int index ){ if( programs != null ) programs.remove(index); }
	public void clearPrograms(){ if( programs != null ) programs.clear(); }
}
