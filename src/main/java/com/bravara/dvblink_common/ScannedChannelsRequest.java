/*
 * Field-less request sent by getScannedChannels; the reply is read as a ProviderList through
 * ProviderListConverter.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_scanned_channels")
public class ScannedChannelsRequest extends XmlSerializer {

	public ScannedChannelsRequest() {

	}
}
