/*
 * Request body naming a device whose networks are wanted, serialized as get_networks with a device
 * child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_networks")
public class GetNetworks extends XmlSerializer {
		
	@XStreamAlias("device")
	public String device;
	
	public GetNetworks(String device) {
		this.device = device;		
	}
}
