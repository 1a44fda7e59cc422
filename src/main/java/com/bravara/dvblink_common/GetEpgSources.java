/*
 * Parameterless request that serializes to an empty get_epg_sources element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_epg_sources")
public class GetEpgSources extends XmlSerializer {
		
	public GetEpgSources() {
	}
}
