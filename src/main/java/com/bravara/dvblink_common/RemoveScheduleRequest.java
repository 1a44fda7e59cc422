/*
 * Sends a remove_schedule message naming one schedule by id; the no-argument constructor leaves
 * that id null.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("remove_schedule")
public class RemoveScheduleRequest extends XmlSerializer {
    @XStreamAlias("schedule_id")
    public String scheduleId;

    public RemoveScheduleRequest() {}

    public RemoveScheduleRequest(String schId) {
        scheduleId = schId;
    }
}
