/*
 * Carries changes to an existing schedule in an update_schedule message, with every field sent.
 * Defaults mirror the unset values used by Schedule: -1 for start offsets and margins, 0 for day
 * mask, priority and recordings to keep, and active true.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("update_schedule")
public class UpdateScheduleRequest extends XmlSerializer {
    @XStreamAlias("schedule_id")
    public String scheduleId;
    @XStreamAlias("targets")
    public Targets targets;
    @XStreamAlias("active")
    public boolean active = true;
    @XStreamAlias("priority")
    public int priority = 0;
    @XStreamAlias("start_before")
    public int startBefore = -1;
    @XStreamAlias("start_after")
    public int startAfter = -1;
    @XStreamAlias("day_mask")
    public int dayMask = 0;
    @XStreamAlias("margine_after")
    public long marginAfter = -1;
    @XStreamAlias("margine_before")
    public long marginBefore = -1;
    @XStreamAlias("recordings_to_keep")
    public int recordingsToKeep = 0;
    @XStreamAlias("record_series_anytime")
    public boolean recordSeriesAnytime = true;
    @XStreamAlias("new_only")
    public boolean newOnly = false;
}
