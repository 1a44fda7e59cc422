/*
 * Status report for a device, holding state text, progress, a channel count and label-value items.
 * XML reading and writing go through DeviceStatusConverter rather than field aliases.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;

@XStreamAlias("device_status")
@XStreamConverter(DeviceStatusConverter.class)
public class DeviceStatus  {
	/**
	 * Values taken by status; Device.isScanning treats the last three as scanning.
	 */
	public static final String STATE_IDLE = "idle";
	public static final String STATE_STREAMING = "streaming";
	public static final String STATE_SCANNING = "scanning";
	public static final String STATE_SCAN_FINISHED = "scan_finished";
	public static final String STATE_NETWORKS_SCANNED = "networks_scanned";

	public String status;

	public Integer progress;

	public Integer channelsFound;
	
	public ArrayList<StatusItem> getItems() {
		return items;
	}

	public static class StatusItem {
		public String label;
		public String value;
		public StatusItem(String aLabel, String aValue) {
			value = aValue;
			label = aLabel;
		}
		@Override
		public String toString() {
			// Returns only the value, so string conversion of an item shows its value without the
			// label.
			return value;
		}
	}

	ArrayList<StatusItem> items = new ArrayList<StatusItem>();
}
