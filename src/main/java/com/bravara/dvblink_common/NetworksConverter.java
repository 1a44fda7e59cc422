/*
 * Reads a networks element into a Networks object by stepping into its first child, settings, and
 * that element's first child, setting. Each value child of setting becomes one Network, taken from
 * its id and name attributes. marshal has an empty body, so writing produces no content.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class NetworksConverter implements Converter {
    @Override
    @SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		// Matches only the Networks class itself.
		return type.equals(Networks.class);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context) {
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Networks networks = new Networks();
        String name;

        // Enters the first child only; the element found there has to be settings, or the result
        // is null.
        reader.moveDown();
        name = reader.getNodeName();
        if (!name.equalsIgnoreCase("settings"))
        	return null;
        // Enters the first child of settings, which has to be setting, or the result is null.
        reader.moveDown();
        name = reader.getNodeName();
        if (!name.equalsIgnoreCase("setting"))
        	return null;
        // Every child of setting has to be value; the first child with another name makes the
        // whole result null, dropping any networks already read.
        while (reader.hasMoreChildren()) {
        	reader.moveDown();
        	name = reader.getNodeName();
            if (!name.equalsIgnoreCase("value"))
            	return null;
            // Missing id or name attributes give null fields on that network.
            networks.addNetwork(new Networks.Network(reader.getAttribute("id"), reader.getAttribute("name")));
    		reader.moveUp();
        }
        
		return networks;
    }
}
