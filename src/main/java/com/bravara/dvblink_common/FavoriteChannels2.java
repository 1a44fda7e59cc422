/*
 * Names a favorite by id under a channels element; the no-argument constructor sets an empty id
 * instead of null.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("channels")
public class FavoriteChannels2  extends XmlSerializer {

	public FavoriteChannels2 () {
		favoriteId = "";
	}
	
	public FavoriteChannels2 (String favId) {
		favoriteId = favId;
	}
	
	@XStreamAlias("favorite_id")
	public String favoriteId;
}
