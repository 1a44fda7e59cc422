/*
 * Request payload for one device's status; the id goes out as the device child of
 * get_device_status.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_device_status")
public class GetDeviceStatus extends XmlSerializer {

	@XStreamAlias("device")
	public String deviceId;
	
	public GetDeviceStatus(String aDeviceId) {
		deviceId = aDeviceId;
	}	
}
