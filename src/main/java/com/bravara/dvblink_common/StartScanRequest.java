/*
 * Carries the device and optional extra scan parameters of a start_scan request.
 * StartScanConverter writes the device and every extras entry as child elements, so extras keys
 * become element names; KEY_DEVICE names the device element.
 */
package com.bravara.dvblink_common;

import android.os.Bundle;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

@XStreamAlias("start_scan")
@XStreamConverter(StartScanConverter.class)
public class StartScanRequest extends XmlSerializer {
    public String device;
    public Bundle extras;

    public static String KEY_PROVIDER = "provider";
    public static String KEY_NETWORK = "network";
    public static String KEY_DEVICE = "device";

    public StartScanRequest(String device, Bundle extras) {
        this.device = device;
        this.extras = extras;
    }

}
