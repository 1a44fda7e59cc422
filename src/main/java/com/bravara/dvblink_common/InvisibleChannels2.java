/*
 * Wraps the list of InvisibleChannel entries, written as repeated channel elements directly under
 * invisible_channels. Callers read, add, count, remove and clear channels by index. Most accessors
 * treat a null list as empty, which covers an instance built by deserialization, where the field
 * initializer need not have run.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("invisible_channels")
public class InvisibleChannels2 extends XmlSerializer {
	
	/**
	 * Implicit collection, so no wrapper element surrounds the channel elements.
	 */
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<InvisibleChannel> channels = new ArrayList<InvisibleChannel>();

	@SuppressWarnings("unused")
	private Object initChannels() {
		if (channels == null)
			channels = new ArrayList<InvisibleChannel>();
		return this;
	}

	/**
	 * A null list yields null, while an out-of-range index throws from ArrayList.get.
	 */
	public InvisibleChannel getChannel(int n) {
		if (channels == null)
			return null;
		return channels.get(n);
	}

	/**
	 * Creates the list when it is null, so callers always get a live, non-null list that they can
	 * fill directly.
	 */
	public ArrayList<InvisibleChannel> getXStream() {
		if (channels == null)
			channels = new ArrayList<InvisibleChannel>();
		return channels;
	}

	public void addChannel(InvisibleChannel channel) {
		if (channels == null)
			channels = new ArrayList<InvisibleChannel>();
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
