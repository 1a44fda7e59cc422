/*
 * Holds a schedules element as a list of Schedule entries, one per schedule child, in document
 * order. Every accessor first guards against a null list, and getXStream also recreates it, so
 * callers always get a list back.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("schedules")
public class Schedules extends XmlSerializer {
    @XStreamImplicit(itemFieldName="schedule")
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    /**
     * Restores an empty list when the reply had no schedule children and deserialization left the
     * field null.
     */
    private Object readResolve() {
        if(schedules == null) {
            schedules = new ArrayList<Schedule>();
        }
        return this;
    }

    public Schedules() {}

    public Schedule getSchedule(int i) {
        if(schedules == null) {
            return null;
        }
        return schedules.get(i);
    }

    /**
     * Recreates a missing list before returning it, so the result is never null; it is the live
     * list, so edits to it change what is serialized.
     */
    public ArrayList<Schedule> getXStream() {
        if(schedules == null) {
            schedules = new ArrayList<Schedule>();
        }
        return schedules;
    }

    public void addSchedule(Schedule sch) {
        if(schedules == null) {
            schedules = new ArrayList<Schedule>();
        }
        schedules.add(sch);
    }

    public int getScheduleCount() {
        if(schedules == null) {
            return 0;
        }
        return schedules.size();
    }

    public void removeSchedule(int i) {
        if(schedules != null) {
            schedules.remove(i);
        }
    }

    public void clearSchedules() {
        if(schedules != null) {
            schedules.clear();
        }
    }
}
