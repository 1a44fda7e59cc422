/*
 * Wraps a single ContainerSettings value as the container child of a device_settings element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("device_settings")
public class DeviceSettings extends XmlSerializer {
    
	@XStreamAlias("container")
	public ContainerSettings container;
}
