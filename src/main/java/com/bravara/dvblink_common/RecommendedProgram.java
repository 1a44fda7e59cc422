/*
 * One recommended program: its start and end times, rating and score as floats, an is_series flag,
 * and an Event nested under an event element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("program")
public class RecommendedProgram extends XmlSerializer {

	@XStreamAlias("start_time")
	public long startTime;

	@XStreamAlias("end_time")
	public long endTime;

	@XStreamAlias("rating")
	public float rating;
		
	@XStreamAlias("score")
	public float score;
	
	@XStreamAlias("is_series")
	public boolean isSeries;
	
	@XStreamAlias("event")
	public Event event;
}
