/*
 * Maps one recording element: its own id, the schedule and channel it belongs to, active and
 * conflict flags, and the Program2 nested under a program element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("recording")
public class Recording extends XmlSerializer {

	@XStreamAlias("recording_id")
	public String recordingId;

	@XStreamAlias("schedule_id")
	public String scheduleId;
	
	@XStreamAlias("channel_id")
	public String channelId;
	
	@XStreamAlias("is_active")
	public boolean isActive;

	@XStreamAlias("is_conflict")
	public boolean isConflict;

	@XStreamAlias("program") 
	public Program2 program;
}
