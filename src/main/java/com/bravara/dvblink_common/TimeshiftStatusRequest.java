/*
 * Asks for the timeshift status of the stream identified by channelHandle.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("timeshift_status")
public class TimeshiftStatusRequest extends XmlSerializer {
    @XStreamAlias("channel_handle")
    public  long channelHandle;
}
