/*
 * Request body asking for resume information of one object, serialized as get_resume_info with an
 * object_id child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_resume_info")
public class GetResumeInfo extends XmlSerializer {
	
	public GetResumeInfo(String objectId) {
		this.objectId = objectId;		
	}

	@XStreamAlias("object_id")
	public String objectId;
}
