/*
 * Payload of DeviceService.getRescanSettings, naming a device and provider id; the reply is read
 * as ProviderSettings.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("rescan_provider_settings")
public class RescanProviderSettings extends XmlSerializer {
	public RescanProviderSettings(String device, String providerID) {
		this.device = device;
		this.providerId = providerID;
	}
	@XStreamAlias("device")
	public String device;
	@XStreamAlias("provider_id")
	public String providerId;
}
