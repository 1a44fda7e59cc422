/*
 * Request sent as a cancel_scan element whose single device child holds the id passed to the
 * constructor.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("cancel_scan")
public class CancelScanRequest extends XmlSerializer {
    @XStreamAlias("device")
	public String device;
    public CancelScanRequest(String deviceId) {
        device = deviceId;
    }
}
