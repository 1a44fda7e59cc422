/*
 * Request body that turns EPG updates on or off, written as enable_epg_updates with an enabled
 * child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//	<!ELEMENT enable_epg_updates (enabled)>
@XStreamAlias("enable_epg_updates")
public class EnableEpgUpdates extends XmlSerializer
{
	@XStreamAlias("enabled")
	public Boolean enabled;
	
	public EnableEpgUpdates(Boolean enabled){
		this.enabled = enabled;
	}
}
