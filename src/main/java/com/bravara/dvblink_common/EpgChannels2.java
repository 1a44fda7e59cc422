/*
 * Request body carrying one EPG source id, serialized as epg_channels with an epg_source_id child
 * element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("epg_channels")
public class EpgChannels2 extends XmlSerializer {
	public EpgChannels2(String epgSourceId) {
		this.epgSourceId = epgSourceId;		
	}
	
	@XStreamAlias("epg_source_id")
	public String epgSourceId;
}
