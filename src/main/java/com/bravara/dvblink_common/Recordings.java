/*
 * Wraps a list of Recording entries under a recordings element, with each entry stored as an
 * implicit recording child. The accessors treat a null list as empty and create it when a
 * recording is added.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("recordings")
public class Recordings extends XmlSerializer {

	public Recording getRecording(int index) {
		// Returns null only when the list is missing; an index outside the list's range throws
		// from ArrayList.
		return recordings == null ? null : recordings.get(index);
	}
	
	public ArrayList<Recording> getXStream() {
		if (recordings == null)
			recordings = new ArrayList<Recording>();

		return recordings;
	}

	public void addRecording(Recording recording) {
		if (recordings == null)
			recordings = new ArrayList<Recording>();

		recordings.add(recording);
	}

	public int getRecordingCount() {
		return recordings == null ? 0 : recordings.size();
	}

	public void removeRecording(int index) {
		if (recordings != null)
			recordings.remove(index);
	}

	public void clear() {
		if (recordings != null)
			recordings.clear();
	}
	
	private Object ensureList() {
		if (recordings == null)
			recordings = new ArrayList<Recording>();
		return this;
	}
	
	/**
	 * Implicit, so the entries appear directly as recording children with no wrapping list
	 * element.
	 */
	@XStreamImplicit(itemFieldName = "recording")
	private ArrayList<Recording> recordings = new ArrayList<Recording>();
}
