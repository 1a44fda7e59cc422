/*
 * Ordered list of Device entries, written as device elements directly under devices. Accessors
 * create the list on demand for writes and treat a missing list as empty for reads.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("devices")
public class Devices extends XmlSerializer {

    @XStreamImplicit(itemFieldName="device")
    private ArrayList<Device> devices = new ArrayList<Device>();

    @SuppressWarnings("unused")
	private Object initList() {
        if (devices == null) devices = new ArrayList<Device>();
        return this;
    }

    public Device getDevice(int aIndex) {
        return (devices == null ? null : devices.get(aIndex));
    }

    public ArrayList<Device> getXStream() {
        if (devices == null) devices = new ArrayList<Device>();
        return devices;
    }

    public void addDevice(Device aElement) {
        if (devices == null) devices = new ArrayList<Device>();
        devices.add(aElement);
    }

    /**
     * Inserts at aIndex and shifts later entries right; aIndex may equal the count to append, and
     * anything past that throws IndexOutOfBoundsException.
     */
    public void insertDevice(Device aElement, int aIndex) {
        if (devices == null) devices = new ArrayList<Device>();
        devices.add(aIndex, aElement);
    }

    public int getDeviceCount() {
        return (devices == null ? 0 : devices.size());
    }

    /**
     * Removing shifts later entries left, so indices taken before the call no longer match the
     * same devices.
     */
    public void removeDevice(int aIndex) {
        if (devices != null) devices.remove(aIndex);
    }


    public void clearDevices() {
        if (devices != null) devices.clear();
    }
}
