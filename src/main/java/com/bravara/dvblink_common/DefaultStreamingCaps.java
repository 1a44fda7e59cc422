/*
 * Builds a <streaming_caps> document whose addressees list holds one entry,
 * DataProvider.SERVICE_UUID. StreamingCaps.supportsDefaultAddressee looks for that same id when it
 * reads a server's caps.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("streaming_caps")
public class DefaultStreamingCaps extends XmlSerializer {

	@XStreamAlias("addressees")
	public Addressees addressees;

	public DefaultStreamingCaps() {
		Addressees supportedAddresses = new Addressees();
		Addressee addressee = new Addressee();
		addressee.addresseeId = DataProvider.SERVICE_UUID;
		supportedAddresses.addAddressee(addressee);
		addressees = supportedAddresses;
	}
}
