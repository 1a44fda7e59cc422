/*
 * Pairs a device name with its settings map and serializes them as <device_settings>, with
 * <device> and <settings> children.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("device_settings")
public class DeviceSettings3 extends XmlSerializer{
	public DeviceSettings3(String deviceName, ConciseParamMap settingsMap){
		settings = settingsMap;
		device = deviceName;
	}
	@XStreamAlias("device")
	public String device;
	
	@XStreamAlias("settings")
	public ConciseParamMap settings;
}
