/*
 * A request naming one provider by id, sent as a get_provider_channels element with a provider_id
 * child.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_provider_channels")
public class ProviderChannelsRequest extends XmlSerializer {

	@XStreamAlias("provider_id")
	public String providerId;
}
