/*
 * Extends VideoInfo with a program id and four record and series flags, serialized as a "program"
 * element. Each flag is false unless its element says otherwise.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("program")
public class Program2 extends VideoInfo{
    @XStreamAlias("program_id")
    public String programId;

	@XStreamAlias("is_series")
	public boolean series = false;

	@XStreamAlias("is_record")
	public boolean record = false;

	@XStreamAlias("is_repeat_record")
	public boolean repeatRecord = false;

	@XStreamAlias("is_record_conflict")
	public boolean recordConflict = false;
}
