/*
 * Holds timeshift buffer figures read from a timeshift_status reply. Every field but the maximum
 * length stays 0 until filled.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("timeshift_status")
public class TimeshiftStatus extends XmlSerializer {
    /**
     * Defaults to 4294967296, which is 2 to the 32nd power and too large for an int, so the field
     * must be a long.
     */
    @XStreamAlias("max_buffer_length")
    public long maxBufferLength = 4294967296l;

    @XStreamAlias("buffer_length")
    public long bufferLength = 0;

    @XStreamAlias("buffer_duration")
    public long bufferDuration = 0;

    @XStreamAlias("cur_pos_bytes")
    public long curPosBytes = 0;

    @XStreamAlias("cur_pos_sec")
    public long curPosSec = 0;
}
