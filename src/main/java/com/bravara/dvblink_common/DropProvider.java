/*
 * Request payload naming a device and one of its providers by id, written as a drop_provider
 * element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("drop_provider")
public class DropProvider extends XmlSerializer {

	@XStreamAlias("device_id")
	public String deviceId;

	@XStreamAlias("provider_id")
	public String providerId;

	public DropProvider(String aDeviceId, String aProviderId) {
		deviceId = aDeviceId;
		providerId = aProviderId;
	}
}
