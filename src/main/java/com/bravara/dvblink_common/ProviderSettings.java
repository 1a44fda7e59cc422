/*
 * Root settings element holding one container child, read as ContainerSettings; DeviceService
 * decodes get_rescan_settings replies into it.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("settings")
public class ProviderSettings extends XmlSerializer {
	
	@XStreamAlias("container")
	public ContainerSettings container;
}
