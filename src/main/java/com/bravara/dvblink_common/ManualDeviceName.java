/*
 * Carries a device name as the device child and shares the manual_device element name with
 * ManualDevice.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("manual_device")
public class ManualDeviceName extends XmlSerializer {
    public ManualDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @XStreamAlias("device")
    public String deviceName;
}
