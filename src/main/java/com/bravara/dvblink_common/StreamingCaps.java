/*
 * Parses a server's <streaming_caps> reply: protocol and transcoder bitmasks for live and
 * playback, timeshift and recording flags, device management and an addressee list. Each hasX
 * method tests one bit of a mask, named by the bit's numeric value. For instance, hasProtocol8 is
 * true when protocols is 12, since 12 & 8 = 8. supportsDefaultAddressee looks for the id that
 * DefaultStreamingCaps advertises.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("streaming_caps")
public class StreamingCaps extends XmlSerializer {

	/**
	 * Tested by hasProtocol1 through hasProtocol32; bits above 32 are not read here.
	 */
	@XStreamAlias("protocols")
	public int protocols;

	/**
	 * Only bits 1 through 16 are tested, by hasTranscoder1 through hasTranscoder16.
	 */
	@XStreamAlias("transcoders")
	public int transcoders;

	@XStreamAlias("supports_timeshift")
	public boolean supportsTimeshift;

	@XStreamAlias("timeshift_version")
	public int timeshiftVersion;
	
	/**
	 * The playback counterpart of protocols, tested by the hasPbProtocol methods. pbTranscoders
	 * plays the same role for the hasPbTranscoder methods.
	 */
	@XStreamAlias("pb_protocols")
	public int pbProtocols;

	@XStreamAlias("pb_transcoders")
	public int pbTranscoders;

	@XStreamAlias("can_record")
	public boolean canRecord;

	@XStreamAlias("addressees")
	public Addressees addressees;

	@XStreamAlias("device_management")
	public boolean deviceManagement;
	
	/**
	 * Scans the entries in order and returns true on the first whose addresseeId equals
	 * DataProvider.SERVICE_UUID. A missing <addressees> element leaves the field null and gives
	 * false. Each entry's addresseeId must be non-null.
	 */
	public boolean supportsDefaultAddressee() {		
		if (addressees != null) {
			for (int i = 0; i < addressees.addresseeCount(); i++)
				if (addressees.getAddressee(i).addresseeId.equals(DataProvider.SERVICE_UUID))
					return true;
		}
		
		return false;
	}

	public boolean hasProtocol1() {
		// Example: protocols 5 (binary 101) makes hasProtocol1 and hasProtocol4 true and
		// hasProtocol2 false.
		return (protocols & 1) != 0;
	}

	public boolean hasProtocol2() {
		return (protocols & 2) != 0;
	}

	public boolean hasProtocol4() {
		return (protocols & 4) != 0;
	}

	public boolean hasProtocol8() {
		return (protocols & 8) != 0;
	}

	public boolean hasProtocol16() {
		return (protocols & 16) != 0;
	}

	public boolean hasProtocol32() {
		return (protocols & 32) != 0;
	}
	
	public boolean hasPbProtocol1() {
		return (pbProtocols & 1) != 0;
	}

	public boolean hasPbProtocol2() {
		return (pbProtocols & 2) != 0;
	}

	public boolean hasPbProtocol4() {
		return (pbProtocols & 4) != 0;
	}

	public boolean hasPbProtocol8() {
		return (pbProtocols & 8) != 0;
	}

	public boolean hasPbProtocol16() {
		return (pbProtocols & 16) != 0;
	}

	public boolean hasPbProtocol32() {
		return (pbProtocols & 32) != 0;
	}	

	public boolean hasTranscoder1() {
		return (transcoders & 1) != 0;
	}

	public boolean hasTranscoder2() {
		return (transcoders & 2) != 0;
	}

	public boolean hasTranscoder4() {
		return (transcoders & 4) != 0;
	}

	public boolean hasTranscoder8() {
		return (transcoders & 8) != 0;
	}

	public boolean hasTranscoder16() {
		return (transcoders & 16) != 0;
	}

	public boolean hasPbTranscoder1() {
		return (pbTranscoders & 1) != 0;
	}

	public boolean hasPbTranscoder2() {
		return (pbTranscoders & 2) != 0;
	}

	public boolean hasPbTranscoder4() {
		return (pbTranscoders & 4) != 0;
	}

	public boolean hasPbTranscoder8() {
		return (pbTranscoders & 8) != 0;
	}

	public boolean hasPbTranscoder16() {
		return (pbTranscoders & 16) != 0;
	}	
}
