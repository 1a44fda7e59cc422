/*
 * One provider in the mapped-channels reply: a provider_id attribute plus its MappedChannel list,
 * written as repeated channel elements. Callers read, add, count, remove and clear channels by
 * index. Most accessors treat a null list as empty, which covers an instance built by
 * deserialization, where the field initializer need not have run.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("provider")
public class MappedProvider extends XmlSerializer {

	/**
	 * Written as an attribute of the provider element, not as a child.
	 */
	@XStreamAlias("provider_id")
	@XStreamAsAttribute
	public String providerId;

	/**
	 * Implicit collection, so channel elements sit directly inside provider with no wrapper.
	 */
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<MappedChannel> channels = new ArrayList<MappedChannel>();

	@SuppressWarnings("unused")
	private Object initChannels() {
		if (channels == null)
			channels = new ArrayList<MappedChannel>();
		return this;
	}

	/**
	 * A null list yields null, while an out-of-range index throws from ArrayList.get.
	 */
	public MappedChannel getChannel(int n) {
		if (channels == null)
			return null;
		return channels.get(n);
	}

	/**
	 * Creates the list when it is null and returns the live list, so edits through it change this
	 * provider.
	 */
	public ArrayList<MappedChannel> getXStream() {
		if (channels == null)
			channels = new ArrayList<MappedChannel>();
		return channels;
	}

	public void addChannel(MappedChannel channel) {
		if (channels == null)
			channels = new ArrayList<MappedChannel>();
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
