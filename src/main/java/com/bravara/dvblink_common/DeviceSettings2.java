/*
 * Request body naming one device, serialized as a device_settings element holding a device child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("device_settings")
public class DeviceSettings2 extends XmlSerializer {
	public DeviceSettings2(String device) {
		this.device = device;		
	}
	
	@XStreamAlias("device")
	public String device;
}
