/*
 * Empty request body serialized as get_mapped_channels; the reply uses the same element name but
 * is read as GetMappedChannelsResponse.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_mapped_channels")
public class GetMappedChannelsRequest extends XmlSerializer {
}
