/*
 * Builds a DeviceStatus from XML read by XStream, walking its child elements once. State, progress
 * and channel count go into fields, and each scan_log entry becomes a StatusItem in items. Element
 * names are matched ignoring case, and other elements are skipped. Marshalling writes no output.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Read-only converter: marshal writes nothing. Reads state, progress, channels found and the
 * per-provider scan log entries (into items).
 */
public class DeviceStatusConverter implements Converter {

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class clazz) {
        return clazz.equals(DeviceStatus.class);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        DeviceStatus status = new DeviceStatus();
        // Progress and channel count stay 0 when the reply has no such element.
        status.progress = 0;
        status.channelsFound = 0;
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if (nodeName.equalsIgnoreCase("state")) {
                status.status = reader.getValue();
            } else if (nodeName.equalsIgnoreCase("progress")) {
                // A blank or non-numeric value makes Integer.valueOf throw NumberFormatException,
                // which propagates out of unmarshal; trim only strips surrounding whitespace.
                status.progress = Integer.valueOf(reader.getValue().trim());
            } else if (nodeName.equalsIgnoreCase("channels")) {
                status.channelsFound = Integer.valueOf(reader.getValue().trim());
            } else if (nodeName.equalsIgnoreCase("scan_log")) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    // Each entry starts with null fields, so a missing child stays null in its
                    // StatusItem and a repeated child keeps its last value.
                    String name = null, channels = null;
                    while (reader.hasMoreChildren()) {
                        reader.moveDown();
                        if (reader.getNodeName().equalsIgnoreCase("name"))
                            name = reader.getValue();
                        else if (reader.getNodeName().equalsIgnoreCase("channels"))
                            channels = reader.getValue();
                        reader.moveUp();
                    }
                    status.items.add(new DeviceStatus.StatusItem(name, channels));
                    reader.moveUp();
                }
            }
            // Every moveDown is paired with a moveUp, so the reader is back at the status
            // element's level before it reads the next sibling.
            reader.moveUp();
        }
        return status;
    }
}
