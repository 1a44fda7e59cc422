/*
 * Holds the Channel list for a get_provider_channels reply, written as repeated channel elements
 * with no wrapper element; the request class uses the same root name. The accessors read a null
 * list as empty and create it before adding.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("get_provider_channels")
public class ProviderChannelsResponse extends XmlSerializer {
	
	@XStreamImplicit(itemFieldName="channel")
	private ArrayList<Channel> channels = new ArrayList<Channel>();

    private Object ensureChannels() {
        if (channels == null) {
            channels = new ArrayList<Channel>();
        }
        return this;
    }

    /**
     * Returns null only when the list is null; otherwise a bad index throws
     * IndexOutOfBoundsException.
     */
    public Channel getChannel(int index) {
        return channels == null ? null : channels.get(index);
    }

    /**
     * Returns the live list rather than a copy, so edits made through it affect this object.
     */
    public ArrayList<Channel> getXStream() {
        if (channels == null) {
            channels = new ArrayList<Channel>();
        }
        return channels;
    }

    public void addChannel(Channel p) {
        if (channels == null) {
            channels = new ArrayList<Channel>();
        }
        channels.add(p);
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
