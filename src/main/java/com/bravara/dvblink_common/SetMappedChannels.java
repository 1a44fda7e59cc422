/*
 * Request body <set_mapped_channels> that lists MappedProvider items as repeated <provider>
 * elements with no wrapper.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("set_mapped_channels")
public class SetMappedChannels extends XmlSerializer{
	@XStreamImplicit(itemFieldName="provider")
	public ArrayList<MappedProvider> providers;
}
