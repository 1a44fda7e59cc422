/*
 * One EPG program entry: an id, a name, and start and end times, each written as a child element
 * of program.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("program")
public class Program extends XmlSerializer
{
	@XStreamAlias("program_id")
	public String programId;
	@XStreamAlias("program_name")
	public String programName;
	@XStreamAlias("start_time")
	public long startTime;
	@XStreamAlias("end_time")
	public long endTime;
}
