/*
 * Holds RecommendedChannel objects as repeated channel elements with no wrapper element. Each of
 * those holds its own programs, so results are grouped by channel. The accessors treat a null list
 * as empty and create it before adding.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("recommendations")
public class RecommendationsResponse extends XmlSerializer {

	@XStreamImplicit(itemFieldName = "channel")
	private ArrayList<RecommendedChannel> channels = new ArrayList<RecommendedChannel>();

	private Object ensureChannels() {
		if (channels == null) {
			channels = new ArrayList<RecommendedChannel>();
		}
		return this;
	}

	/**
	 * Returns null only when the list is null; otherwise a bad index throws
	 * IndexOutOfBoundsException.
	 */
	public RecommendedChannel getChannel(int index) {
		return channels == null ? null : channels.get(index);
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<RecommendedChannel> getXStream() {
		if (channels == null) {
			channels = new ArrayList<RecommendedChannel>();
		}
		return channels;
	}

	public void addChannel(RecommendedChannel c) {
		if (channels == null) {
			channels = new ArrayList<RecommendedChannel>();
		}
		channels.add(c);
	}

	public int channelCount() {
		return channels == null ? 0 : channels.size();
	}

	/**
	 * A bad index throws when the list exists and is ignored when the list is null.
	 */
	public void removeChannel(int index) {
		if (channels != null) {
			channels.remove(index);
		}
	}

	public void clearChannels() {
		if (channels != null) {
			channels.clear();
		}
	}
}
