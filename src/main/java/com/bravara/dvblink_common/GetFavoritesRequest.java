/*
 * Request with no fields that serializes to an empty favorites element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//<!ELEMENT favorites (favorite*)>

@XStreamAlias("favorites")
public class GetFavoritesRequest extends XmlSerializer
{
	public GetFavoritesRequest(){}
}
