/*
 * A favorite with an id, a name and a list of channel ids, plus a check for whether a given
 * channel id is in that list.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;

// <!ELEMENT favorite (id, name, channels)>
@XStreamAlias("favorite")
public class Favorite extends XmlSerializer
{
	//	<!ELEMENT favorite (id, name, channels)>
	@XStreamAlias("id")
	public String id;
	
	@XStreamAlias("name")
	public String name;

	@XStreamAlias("channels")
	public FavoriteChannels channels = new FavoriteChannels();
	
	
	/**
	 * Does a linear scan using case-sensitive equals and returns false for an empty list.
	 */
	public boolean containsChannel(String channelId)
	{
		ArrayList<String> list = channels.getXStream();
		for(String id : list)
		{
			if(id.equals(channelId))
				return true;
		}			
		return false;
	}
}
