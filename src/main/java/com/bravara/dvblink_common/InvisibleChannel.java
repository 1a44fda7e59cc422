/*
 * One channel entry serialized as a channel element whose id is written as an attribute rather
 * than a child element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("channel")
public class InvisibleChannel extends XmlSerializer {

	@XStreamAlias("id")
	@XStreamAsAttribute
	public String id;

}
