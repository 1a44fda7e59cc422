/*
 * Serializes as <apply_scan> with a single <device> child that names the device the scan applies
 * to.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("apply_scan")
public class ApplyScan extends XmlSerializer {
	public ApplyScan(String deviceId) {
		device = deviceId;
	}
	
	@XStreamAlias("device")
	public String device;
}
