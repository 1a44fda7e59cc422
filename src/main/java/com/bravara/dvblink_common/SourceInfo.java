package com.bravara.dvblink_common;

import java.util.ArrayList;

/**
 * Plain holder, not serialized here; entries starts empty rather than null.
 */
public class SourceInfo {
	public String code;
	public String primaryName;
	public String secondaryName;
	public ArrayList<ChannelPrograms2> entries = new ArrayList<ChannelPrograms2>();
}
