/*
 * Describes one stored item, with each field mapped to a same-named snake_case child element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("item")
public class Item extends XmlSerializer {
	@XStreamAlias("object_id")
	public String objectId;
	
	@XStreamAlias("parent_id")
	public String parentId;
	
	@XStreamAlias("url")
	public String url;
	
	@XStreamAlias("thumbnail")
	public String thumbnail;
	
	/**
	 * Primitive fields fall back to false or 0 when their element is absent.
	 */
	@XStreamAlias("can_be_deleted")
	public boolean canBeDeleted;
	
	@XStreamAlias("size")
	public long size;
	
	@XStreamAlias("creation_time")
	public long creationTime;
}
