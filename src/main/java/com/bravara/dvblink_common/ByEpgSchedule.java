/*
 * Schedule definition tied to one channel and EPG program, mapped to a by_epg element. Reading
 * goes through ByEpgScheduleConverter, which starts from the no-argument constructor's defaults.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

@XStreamAlias("by_epg")
@XStreamConverter(ByEpgScheduleConverter.class)
public class ByEpgSchedule extends XmlSerializer {
	@XStreamAlias("channel_id")
	public String channelId;

	@XStreamAlias("program_id")
	public String programId;

	@XStreamAlias("repeat")
	public boolean repeat;

	@XStreamAlias("recordings_to_keep")
	public int recordingsToKeep;

	@XStreamAlias("new_only")
	public boolean newOnly;

	@XStreamAlias("record_series_anytime")
	public boolean recordSeriesAnytime;

	@XStreamAlias("start_before")
	public int startBefore;

	@XStreamAlias("start_after")
	public int startAfter;

	@XStreamAlias("day_mask")
	public int dayMask;

	// looked up by name in ByEpgScheduleConverter
	@XStreamAlias("program")
	@XStreamConverter(ObjectReflectionConverter.class)
	public Program2 j;

	/**
	 * Defaults are -1 for startBefore and startAfter, zero for dayMask and true for
	 * recordSeriesAnytime. The converter relies on these for elements the XML omits.
	 */
	public ByEpgSchedule() {
		startBefore = startAfter = -1;
		dayMask = 0;
		recordSeriesAnytime = true;
	}

	/**
	 * Same as the three-argument form with repeat set to false; newOnly and recordingsToKeep keep
	 * their Java defaults of false and zero.
	 */
	public ByEpgSchedule(String aChannelId, String aProgramId) {
		this(aChannelId, aProgramId, false);
	}

	public ByEpgSchedule(String ChannelId, String ProgramId, boolean repeat) {
		startBefore = startAfter = -1;
		dayMask = 0;
		this.channelId = ChannelId;
		this.programId = ProgramId;
		this.repeat = repeat;
		recordSeriesAnytime = true;
	}
}
