/*
 * A request naming one recording to remove by its recording_id.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("remove_recording")
public class RemoveRecordingRequest extends XmlSerializer {

	@XStreamAlias("recording_id")
	public String recordingId;

	/**
	 * The no-argument form leaves recordingId null until the public field is set.
	 */
	public RemoveRecordingRequest() {
	}

	public RemoveRecordingRequest(String id) {
		recordingId = id;
	}
}
