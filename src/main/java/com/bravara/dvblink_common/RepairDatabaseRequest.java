/*
 * Field-less request that DeviceService.repairDatabase sends as an empty repair_database element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("repair_database")
public class RepairDatabaseRequest extends XmlSerializer {

}
