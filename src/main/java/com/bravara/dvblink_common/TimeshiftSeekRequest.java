/*
 * Sends a timeshift_seek for one channel handle, with type, offset and whence passed through as
 * raw numbers.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("timeshift_seek")
public class TimeshiftSeekRequest extends XmlSerializer {
    @XStreamAlias("channel_handle")
    public  long channelHandle;

    @XStreamAlias("type")
    public long type;

    @XStreamAlias("offset")
    public long offset;

    @XStreamAlias("whence")
    public long whence;

}
