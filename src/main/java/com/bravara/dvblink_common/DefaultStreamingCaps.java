package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Shares the streaming_caps alias with StreamingCaps but carries only addressees, so it serializes
 * a minimal caps element.
 */
@XStreamAlias("streaming_caps")
public class DefaultStreamingCaps extends XmlSerializer {

	@XStreamAlias("addressees")
	public Addressees addressees;

	/**
	 * Always advertises the single id that StreamingCaps.supportsDefaultAddressee looks for.
	 */
	public DefaultStreamingCaps() {
		Addressees supportedAddresses = new Addressees();
		Addressee addressee = new Addressee();
		addressee.addresseeId = "a8b42f8e-6a08-418a-8917-e767f766d576";
		supportedAddresses.addAddressee(addressee);
		addressees = supportedAddresses;
	}
}
