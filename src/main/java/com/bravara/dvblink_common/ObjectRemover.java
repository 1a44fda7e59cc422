/*
 * Request body naming one object to remove, serialized as object_remover with an object_id child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("object_remover")
public class ObjectRemover extends XmlSerializer {
	@XStreamAlias("object_id")
	public String objectId;

	public ObjectRemover(String objectId) {
		this.objectId = objectId;
	}
}
