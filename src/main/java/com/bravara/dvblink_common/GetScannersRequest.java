/*
 * Sends a get_scanners message naming one device; only the constructor taking that device is
 * provided.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_scanners")
public class GetScannersRequest  extends XmlSerializer {
    @XStreamAlias("device")
    public String device;
    public GetScannersRequest(String _device) {
        device = _device;
    }
}
