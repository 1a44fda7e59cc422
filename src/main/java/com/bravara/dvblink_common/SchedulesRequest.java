/*
 * An empty schedules_request message with no fields; only its root element is written.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("schedules_request")
public class SchedulesRequest extends XmlSerializer {
}
