/*
 * One channel of a recommendations reply: the channel id is written as an attribute, and each
 * recommended program as a repeated program child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("channel")
public class RecommendedChannel extends XmlSerializer {

	@XStreamAlias("dvblink_channel_id")
	@XStreamAsAttribute
	public String channelId;
	
	/**
	 * Has no initializer, so this is null on a new object until a list is assigned; check it
	 * before use.
	 */
	@XStreamImplicit(itemFieldName = "program")
	public ArrayList<RecommendedProgram> programs;
}
