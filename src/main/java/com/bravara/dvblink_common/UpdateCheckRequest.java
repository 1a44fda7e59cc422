package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/*
 * Request to check for updates
 */
@XStreamAlias("updater_check_update")
public class UpdateCheckRequest extends XmlSerializer {

}
