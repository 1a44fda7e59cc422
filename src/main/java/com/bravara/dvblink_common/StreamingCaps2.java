/*
 * Decodes two integer bit masks, protocols and transcoders, into one boolean per bit, each method
 * testing a single power of two. For example, protocols 5 has bits 1 and 4 set, so getXStream and
 * hasProtocolFlag4 return true while hasProtocolFlag2 returns false. Bits not tested here, such as
 * 64, are ignored.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("streaming_caps")
public class StreamingCaps2 extends  XmlSerializer {
	@XStreamAlias("protocols")
    public int protocols;
    @XStreamAlias("transcoders")
	public int transcoders;

    /**
     * Tests bit value 1 of protocols.
     */
    public boolean getXStream() {
        return (protocols & 1) != 0;
    }

    public boolean hasProtocolFlag2() {
        return (protocols & 2) != 0;
    }

    public boolean hasProtocolFlag4() {
        return (protocols & 4) != 0;
    }

    public boolean hasProtocolFlag8() {
        return (protocols & 8) != 0;
    }

    public boolean hasProtocolFlag16() {
        return (protocols & 16) != 0;
    }

    public boolean hasProtocolFlag32() {
        return (protocols & 32) != 0;
    }

    public boolean hasTranscoderFlag1() {
        return (transcoders & 1) != 0;
    }

    public boolean hasTranscoderFlag2() {
        return (transcoders & 2) != 0;
    }

    public boolean hasTranscoderFlag4() {
        return (transcoders & 4) != 0;
    }

    public boolean hasTranscoderFlag8() {
        return (transcoders & 8) != 0;
    }

    public boolean hasTranscoderFlag16() {
        return (transcoders & 16) != 0;
    }
}
