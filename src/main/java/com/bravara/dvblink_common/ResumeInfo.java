/*
 * Maps a resume_info element holding a single pos integer, which defaults to 0.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("resume_info")
public class ResumeInfo extends XmlSerializer {
	@XStreamAlias("pos")
	public int position = 0;
}
