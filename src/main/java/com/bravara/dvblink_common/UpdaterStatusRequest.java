/*
 * Empty updater_get_status request that serializes to the bare element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("updater_get_status")
public class UpdaterStatusRequest extends XmlSerializer {
    // request with no arguments
}
