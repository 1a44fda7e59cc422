/*
 * Maps one provider element with id, name and description child elements as public strings;
 * ProviderWithProfiles uses the same element name with a different shape.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("provider")
public class Provider extends XmlSerializer {

	@XStreamAlias("provider_id")
	public String providerId;
	
	@XStreamAlias("provider_name")
	public String providerName;
	
	@XStreamAlias("provider_desc")
	public String providerDesc;
}
