/*
 * Plain holder for an EPG source's description, id, name and its ChannelPrograms2 entries, with
 * the entries list starting out empty.
 */
package com.bravara.dvblink_common;

import java.util.ArrayList;

public class SourceInfo {
	public String description;
	public String id;
	public String name;
	public ArrayList<ChannelPrograms2> entries = new ArrayList<ChannelPrograms2>();
}
