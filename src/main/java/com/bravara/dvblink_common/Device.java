/*
 * One device entry as reported by the server, holding its id, name, state, status, standards,
 * flags and providers. State and status are matched case-insensitively against the constants here
 * and in DeviceStatus.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;

@XStreamAlias("device")
public class Device extends XmlSerializer {
	public final static String STATE_MISSING = "missing";
	public final static String STATE_ACTIVE = "active";
	public final static String STATE_NEW = "new";

	/* device status: "idle", "streaming", "scanning", "scan_finished", "networks_scanned" */
	
	@XStreamAlias("id")
	public String id;

	@XStreamAlias("name")
	public String name;

	@XStreamAlias("state")
	public String state;

	@XStreamAlias("status")
	public String status;

	@XStreamAlias("standards")
	public Integer standards;

	@XStreamAlias("has_settings")
	public Boolean hasSettings;
	
	@XStreamAlias("can_be_deleted")
	public Boolean canBeDeleted;
	
	@XStreamAlias("providers")
	public ArrayList<Provider> providers;
	
	/**
	 * A device built through this constructor reports both flags as false rather than null.
	 */
	public Device() {
		hasSettings = false;
		canBeDeleted = false;
	}

	/**
	 * True when state is active or new in any letter case; a null state throws
	 * NullPointerException.
	 */
	public boolean getXStream() {
		return state.equalsIgnoreCase(STATE_ACTIVE)
				|| state.equalsIgnoreCase(STATE_NEW);
	}

	public boolean isMissing() {
		return state.equalsIgnoreCase(STATE_MISSING);
	}
	
	/**
	 * True for scanning, scan_finished and networks_scanned; idle and streaming give false, and a
	 * null status throws NullPointerException.
	 */
	public boolean isScanning() {
		return status.equalsIgnoreCase(DeviceStatus.STATE_SCANNING)
				|| status.equalsIgnoreCase(DeviceStatus.STATE_SCAN_FINISHED)
				|| status.equalsIgnoreCase(DeviceStatus.STATE_NETWORKS_SCANNED);
	}
}
