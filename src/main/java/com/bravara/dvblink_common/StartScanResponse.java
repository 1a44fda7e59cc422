/*
 * Reads the scan_start_result value of a start_scan reply, an integer that is compared against the
 * three RESULT constants.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("start_scan")
public class StartScanResponse extends XmlSerializer {
    @XStreamAlias("scan_start_result")
    public int result;

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_STARTED = 1;
    public static final int RESULT_IN_PROGRESS = 2;
}
