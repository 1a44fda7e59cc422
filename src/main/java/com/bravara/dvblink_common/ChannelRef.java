/*
 * Serializes a single channel reference as a channel element whose id is written as an attribute,
 * not a child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

//<!ATTLIST channel id CDATA #REQUIRED >

@XStreamAlias("channel")
public class ChannelRef extends XmlSerializer
{
	@XStreamAsAttribute
	@XStreamAlias("id")
	public String id;
	
	public ChannelRef( String id )
	{
		this.id = id;
	}
}
