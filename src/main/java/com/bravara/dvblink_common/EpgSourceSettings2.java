/*
 * Wraps a settings map in an <epg_source_settings> element that has a single <settings> child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("epg_source_settings")
public class EpgSourceSettings2 extends XmlSerializer {

	public EpgSourceSettings2(ConciseParamMap settingsMap) {
		settings = settingsMap;
	}
	
	@XStreamAlias("settings")
	public ConciseParamMap settings;
}
