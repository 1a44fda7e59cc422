/*
 * Maps a recording_settings element: integer before and after margins, plus a recording path
 * string.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("recording_settings")
public class RecordingSettings2 extends XmlSerializer {

	@XStreamAlias("before_margin")
	public int beforeMargin;
	@XStreamAlias("after_margin")
	public int afterMargin;
	@XStreamAlias("recording_path")
	public String recordingPath;
}
