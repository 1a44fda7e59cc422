package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

// <!ELEMENT epg_source_settings (container)>
@XStreamAlias("epg_source_settings")
public class EpgSourceSettings extends XmlSerializer
{
	// <!ELEMENT container (settings)>
	@XStreamAlias("container")
	public ContainerSettings container;
}
