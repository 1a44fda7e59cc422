/*
 * Serializes an object id and a playback position as <set_resume_info>, with <object_id> and <pos>
 * children.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("set_resume_info")
public class ResumeInfo2 extends XmlSerializer {
	public ResumeInfo2(String oId, int pos) {
		objectId = oId;
		position = pos;
	}
	@XStreamAlias("object_id")
	public String objectId;
	
	@XStreamAlias("pos")
	public int position;
}
