/*
 * Wraps a ConciseParamMap as the device_params child of a manual_device element; the constructor
 * sets it once.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("manual_device")
public class ManualDevice extends XmlSerializer {
    public ManualDevice(ConciseParamMap deviceParams) {
        this.deviceParams = deviceParams;
    }

    @XStreamAlias("device_params")
    public ConciseParamMap deviceParams;
}
