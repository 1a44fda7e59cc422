/*
 * Reads a favorites document by walking three levels. Each child of the root becomes one Favorite,
 * whose id, name and channels children fill its fields. Each channel element under channels adds
 * its text as a channel id. marshal writes nothing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class FavoritesConverter implements Converter {

	@Override
	public boolean canConvert(Class type) {
		return type.equals(Favorites.class);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,	MarshallingContext context) {
		
		
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) 
	{
		
		Favorites favorites = new Favorites();
		
		while(reader.hasMoreChildren())
		{
			// Every child of the root is treated as a favorite, whatever its name.
			reader.moveDown();
			Favorite favorite = new Favorite();
			while(reader.hasMoreChildren())
			{
				reader.moveDown();
				
				String currentNode = reader.getNodeName();
				// Names are matched case-sensitively. Unrecognized children are skipped, and any
				// field without a matching child stays null.
				if(currentNode.equals("id"))
					favorite.id = reader.getValue();
				else if(currentNode.equals("name"))
					favorite.name = reader.getValue();
				else if(currentNode.equals("channels"))
				{
					while(reader.hasMoreChildren())
					{
						reader.moveDown();
						currentNode = reader.getNodeName();
						if(currentNode.equals("channel"))
						{	
							String id = reader.getValue();
							favorite.channels.addChannelId(id);
						}
						reader.moveUp();
					}
				}
				
				reader.moveUp();
			}
			
			// Added even when it had no id, no name or no channels.
			favorites.addFavorite(favorite);
			
			reader.moveUp();
		}
		return favorites;
	}
}
