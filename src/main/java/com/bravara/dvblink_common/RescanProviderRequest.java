/*
 * Payload of DeviceService.rescanProvider, naming the device, the provider id and the settings map
 * to rescan with; a successful reply yields true.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("rescan_provider")
public class RescanProviderRequest extends XmlSerializer {
	public RescanProviderRequest(String device, String providerID, ConciseParamMap settings) {
		this.device = device;
		this.providerId = providerID;
		this.settings = settings;
	}
	
	@XStreamAlias("device")
	public String device;
	@XStreamAlias("provider_id")
	public String providerId;
	@XStreamAlias("settings")
	public ConciseParamMap settings;
}
