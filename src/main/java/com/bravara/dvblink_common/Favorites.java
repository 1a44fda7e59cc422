/*
 * Holds favorite elements directly under favorites. The class annotation routes reading through
 * FavoritesConverter. That converter builds this object with addFavorite rather than relying on
 * the field mapping. The list is created at declaration and recreated by add and getXStream if it
 * is null.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

//<!ELEMENT favorites (favorite*)>

@XStreamAlias("favorites")
@XStreamConverter(FavoritesConverter.class)
public class Favorites extends XmlSerializer
{
	@XStreamImplicit(itemFieldName="favorite")
	private ArrayList<Favorite> favorites = new ArrayList<Favorite>();	
	private Object ensureList(){ if( favorites == null ) favorites = new ArrayList<Favorite>(); return this; }

	/**
	 * Returns null only when the list is null. A bad index still throws.
	 */
	public Favorite getFavorite(int index){ return favorites == null ? null : favorites.get(index); }
 	public ArrayList<Favorite> getXStream(){ ensureList(); return favorites; }
 	
 	public void addFavorite( Favorite favorite ){ ensureList(); favorites.add(favorite); }
	public int getFavoriteCount(){ return favorites == null ? 0 : favorites.size(); }
	public void removeFavorite( int index ){ if( favorites != null ) favorites.remove(index); }
	public void clearFavorites(){ if( favorites != null ) favorites.clear(); }

}
