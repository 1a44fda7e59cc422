/*
 * Request with no fields that serializes to an empty force_epg_update element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//	<!ELEMENT force_epg_update EMPTY>
@XStreamAlias("force_epg_update")
public class ForceEpgUpdateRequest extends XmlSerializer
{
	public ForceEpgUpdateRequest(){}
}
