/*
 * Describes one recording schedule of one of three kinds (by EPG, manual or by pattern), each held
 * in its own field. The uses methods pick the active kind in a fixed order: by EPG first, then
 * manual, then pattern. Each getter and setter forwards to that kind and returns a default when
 * none applies. Margins, priority, targets and the active flag sit on the schedule itself.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("schedule")
public class Schedule extends XmlSerializer {
    public final static int NONE = -1;
    public final static int OFF = 0;
    public final static int ON = 1;

    /**
     * NO_OFFSET is the starting value of both margins below.
     */
    public final static int NO_OFFSET = -1;
    public final static int ZERO_OFFSET = 0;

    @XStreamAlias("schedule_id")
    public String scheduleId;

    @XStreamAlias("targets")
    public Targets targets;

    @XStreamAlias("margine_before")
    public long marginBefore = NO_OFFSET;
    @XStreamAlias("margine_after")
    public long marginAfter = NO_OFFSET;

    @XStreamAlias("active")
    public boolean active = true;
    @XStreamAlias("priority")
    public Integer priority = 0;
    @XStreamAlias("by_epg")
    public ByEpgSchedule byEpg;

    @XStreamAlias("user_param")
    public String userParam;

    @XStreamAlias("force_add")
    public boolean forceAdd;

    @XStreamAlias("manual")
    public ManualSchedule manual;
    @XStreamAlias("by_pattern")
    public RecordingByPattern byPattern;

    public Schedule() {
    }

    /**
     * Shorter constructors pass a null user parameter and forceAdd false to the full form; the
     * same chain exists for each kind.
     */
    public Schedule(ByEpgSchedule sch) {
        this(sch, null);
    }

    public Schedule(ByEpgSchedule sch, String userParam_) {
        this(sch, userParam_, false);
    }

    public Schedule(ByEpgSchedule sch, String userParam_, boolean _forceAdd) {
        byEpg = sch;
        userParam = userParam_;
        forceAdd = _forceAdd;
    }

    public Schedule(ManualSchedule sch) {
        this(sch, null);
    }

    public Schedule(ManualSchedule sch, String userParam_) {
        this(sch, userParam_, false);
    }

    public Schedule(ManualSchedule sch, String userParam_, boolean _forceAdd) {
        manual = sch;
        userParam = userParam_;
        forceAdd = _forceAdd;
    }

    public Schedule(RecordingByPattern sch) {
        this(sch, null);
    }

    public Schedule(RecordingByPattern sch, String userParam_) {
        this(sch, userParam_, false);
    }

    public Schedule(RecordingByPattern sch, String userParam_, boolean _forceAdd) {
        byPattern = sch;
        userParam = userParam_;
        forceAdd = _forceAdd;
    }


    /**
     * Writes recordingsToKeep on the active kind; it does nothing when no kind is usable.
     */
    public void setRecordingsToKeep(int recordingsToKeep) {
        if (usesByEpg())
            byEpg.recordingsToKeep = recordingsToKeep;
        else if (usesManual())
            manual.recordingsToKeep = recordingsToKeep;
        else if (usesPattern())
            byPattern.recordingsToKeep = recordingsToKeep;
    }

    /**
     * Returns true whenever priority holds a value; the field starts at 0, so a fresh schedule
     * gives true.
     */
    public boolean getXStream() {
        return priority != null;
    }

    public void setDayMask(int dayMask) {
        if (usesByEpg())
            byEpg.dayMask = dayMask;
        else if (usesManual())
            manual.dayMask = dayMask;
        else if (usesPattern())
            byPattern.dayMask = dayMask;
    }

    /**
     * A by-EPG part counts only when its channel id is non-empty, so an EPG part with channel ""
     * falls through to the next kind.
     */
    public boolean usesByEpg() {
        return byEpg != null && !byEpg.channelId.isEmpty();
    }

    /**
     * Only the by-EPG and pattern kinds have start offsets, so for a manual schedule this does
     * nothing.
     */
    public void setStartBefore(int offset) {
        if (usesByEpg())
            byEpg.startBefore = offset;
        else if (usesPattern())
            byPattern.startBefore = offset;
    }

    public boolean usesManual() {
        return manual != null && !manual.channelId.isEmpty();
    }

    public void setStartAfter(int offset) {
        if (usesByEpg())
            byEpg.startAfter = offset;
        else if (usesPattern())
            byPattern.startAfter = offset;
    }

    /**
     * Pattern is chosen only when neither other kind applies. For example, byEpg null, manual with
     * channel "" and byPattern set gives true, but a usable manual part makes it false even with
     * byPattern set.
     */
    public boolean usesPattern() {
        return byPattern != null && !usesByEpg() && !usesManual();
    }

    /**
     * Returns 0 when no kind is usable.
     */
    public int getRecordingsToKeep() {
        int res = 0;
        if (usesByEpg())
            res = byEpg.recordingsToKeep;
        else if (usesManual())
            res = manual.recordingsToKeep;
        else if (usesPattern())
            res = byPattern.recordingsToKeep;
        return res;
    }

    /**
     * Returns "" rather than null when no kind applies.
     */
    public String getChannelId() {
        String res = "";
        if (usesByEpg())
            res = byEpg.channelId;
        else if (usesManual())
            res = manual.channelId;
        else if (usesPattern())
            res = byPattern.channelId;
        return res;
    }

    /**
     * By EPG follows its repeat flag, and manual is a series when any day bit is set (a mask of 0
     * gives false). A pattern schedule always counts as a series.
     */
    public boolean isSeries() {
        boolean res = false;
        if (usesByEpg())
            res = byEpg.repeat;
        else if (usesManual())
            res = manual.dayMask == 0 ? false : true;
        else if (usesPattern())
            res = true;
        return res;
    }

    public int getDayMask() {
        int res = 0;
        if (usesByEpg())
            res = byEpg.dayMask;
        else if (usesManual())
            res = manual.dayMask;
        else if (usesPattern())
            res = byPattern.dayMask;
        return res;
    }

    /**
     * Returns -1 when the schedule is manual or has no usable kind, matching the -1 defaults in
     * UpdateScheduleRequest.
     */
    public int getStartBefore() {
        int res = -1;
        if (usesByEpg())
            res = byEpg.startBefore;
        else if (usesPattern())
            res = byPattern.startBefore;
        return res;
    }

    public int getStartAfter() {
        int res = -1;
        if (usesByEpg())
            res = byEpg.startAfter;
        else if (usesPattern())
            res = byPattern.startAfter;
        return res;
    }
}
