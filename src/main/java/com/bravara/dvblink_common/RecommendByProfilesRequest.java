/*
 * Asks for recommendations across a start and end time for the profiles in a ProfileList, along
 * with an extended_epg flag.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("recommend_by_profiles")
public class RecommendByProfilesRequest extends XmlSerializer {

	@XStreamAlias("start_time")
	public long startTime;

	@XStreamAlias("end_time")
	public long endTime;
	
	@XStreamAlias("extended_epg")
	public boolean extendedEpg;
	
	@XStreamAlias("profiles")
	public ProfileList profiles;
}
