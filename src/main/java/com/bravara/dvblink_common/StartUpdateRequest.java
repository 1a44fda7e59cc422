/*
 * Empty updater_start_update request; its element carries no child values.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("updater_start_update")
public class StartUpdateRequest extends XmlSerializer {
}
