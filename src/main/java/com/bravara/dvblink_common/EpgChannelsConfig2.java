/*
 * Wraps a list of EpgChannel entries that XStream writes as repeated channel elements directly
 * under epg_channels_config. Callers add, read, count, remove and clear channels by index. Most
 * accessors tolerate a null list, which covers an instance built by deserialization, where the
 * field initializer need not have run.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("epg_channels_config")
public class EpgChannelsConfig2 extends XmlSerializer {
	
	/**
	 * Implicit collection: there is no wrapper element, and each entry appears as its own channel
	 * element.
	 */
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<EpgChannel> channels = new ArrayList<EpgChannel>();

	@SuppressWarnings("unused")
	private Object initChannels() {
		if (channels == null)
			channels = new ArrayList<EpgChannel>();
		return this;
	}

	/**
	 * A null list yields null, while an index outside the list throws from ArrayList.get.
	 */
	public EpgChannel getChannel(int n) {
		if (channels == null)
			return null;
		return channels.get(n);
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it alter this object.
	 */
	public ArrayList<EpgChannel> getXStream() {
		return channels;
	}

	public void addChannel(EpgChannel channel) {
		if (channels == null)
			channels = new ArrayList<EpgChannel>();
		channels.add(channel);
	}

	public int getChannelCount() {
		if (channels == null)
			return 0;
		return channels.size();
	}
	
	public void removeChannel(int n) {
		if (channels != null)
			channels.remove(n);
	}

	public void clearChannels() {
		if (channels != null)
			channels.clear();
	}

}
