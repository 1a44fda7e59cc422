/*
 * One channel of an EPG source, with its id and display name, written by XStream as epg_channel.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("epg_channel")
public class EpgChannel extends XmlSerializer {
	@XStreamAlias("id")
	public String id;

	@XStreamAlias("name")
	public String name;

	public EpgChannel(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
