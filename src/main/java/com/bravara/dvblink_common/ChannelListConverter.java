/*
 * Converts a ChannelList to and from XML by hand: each entry becomes a channel element with one
 * child per field, and reading rebuilds ChannelInfo3 objects from those children. Marshal walks
 * entries with getEntryCount and getEntry, and unmarshal fills a fresh ChannelList with addEntry,
 * so entry order is kept both ways. Numeric children that fail to parse fall back to fixed values
 * instead of aborting the read.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ChannelListConverter implements Converter {
    /**
     * A null value throws inside the try, the exception is swallowed, and the element is still
     * closed with no text, so a null channelLogo still gives an empty channel_logo.
     */
    protected void writeNode(HierarchicalStreamWriter writer, String id, Object val) {
        writer.startNode(id);
        try {
            writer.setValue(val.toString());
        } catch (Exception e) {
        }
        writer.endNode();
    }

    @Override
    public boolean canConvert(Class classType) {
        // Exact class match, so subclasses of ChannelList are not handled here.
        return classType.equals(ChannelList.class);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext marshallingContext) {
        ChannelList cl = (ChannelList) o;
        for (int i = 0; i < cl.getEntryCount(); i++) {
            writer.startNode("channel");
            writeNode(writer, "channel_id", cl.getEntry(i).channelId);
            writeNode(writer, "channel_dvblink_id", cl.getEntry(i).channelDvblinkId);
            writeNode(writer, "channel_name", cl.getEntry(i).channelName);

            writeNode(writer, "channel_logo", cl.getEntry(i).channelLogo);
            // A channel number of 0 or below, including the -1 that unmarshal stores for
            // unparsable text, leaves out channel_number, so such a value comes back as 0 after a
            // write and read.
            if (cl.getEntry(i).channelNumber > 0)
                writeNode(writer, "channel_number", cl.getEntry(i).channelNumber);
            // This check also tests channelNumber, so number 5 with subnumber 0 writes both
            // elements, while number 0 with subnumber 3 writes neither.
            if (cl.getEntry(i).channelNumber > 0)
                writeNode(writer, "channel_subnumber", cl.getEntry(i).channelSubnumber);
            // channel_type and channel_encrypted are always written, even when 0.
            writeNode(writer, "channel_type", cl.getEntry(i).channelType);
            writeNode(writer, "channel_encrypted", cl.getEntry(i).channelEncrypted);
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader hierarchicalStreamReader, UnmarshallingContext unmarshallingContext) {
        ChannelList cl = new ChannelList();

        // Every child of the root is taken as a channel, whatever its element name.
        while (hierarchicalStreamReader.hasMoreChildren()) {
            hierarchicalStreamReader.moveDown();
            ChannelInfo3 ci = new ChannelInfo3();
            // Children with unrecognised names are skipped, and fields whose element is missing
            // keep the ChannelInfo3 defaults: null strings and 0 numbers.
            while (hierarchicalStreamReader.hasMoreChildren()) {
                hierarchicalStreamReader.moveDown();
                String nodeName = hierarchicalStreamReader.getNodeName();
                if (nodeName.equals("channel_id"))
                    ci.channelId = hierarchicalStreamReader.getValue();
                else if (nodeName.equals("channel_dvblink_id"))
                    ci.channelDvblinkId = hierarchicalStreamReader.getValue();
                else if (nodeName.equals("channel_name"))
                    ci.channelName = hierarchicalStreamReader.getValue();
                else if (nodeName.equals("channel_logo"))
                    ci.channelLogo = hierarchicalStreamReader.getValue();
                else if (nodeName.equals("channel_number")) {
                    try {
                        ci.channelNumber = Integer.parseInt(hierarchicalStreamReader.getValue());
                    } catch (NumberFormatException nfe) {
                        // Text that is not an integer, e.g. "5a", stores -1 rather than failing
                        // the whole read.
                        ci.channelNumber = -1;
                    }
                } else if (nodeName.equals("channel_subnumber")) {
                    try {
                        ci.channelSubnumber = Integer.parseInt(hierarchicalStreamReader.getValue());
                    } catch (NumberFormatException nfe) {
                        ci.channelSubnumber = -1;
                    }
                } else if (nodeName.equals("channel_type")) {
                    try {
                        ci.channelType = Integer.parseInt(hierarchicalStreamReader.getValue());
                    } catch (NumberFormatException nfe) {
                        // An unparsable type becomes 0 rather than -1.
                        ci.channelType = 0;
                    }
                } else if (nodeName.equals("channel_encrypted")) {
                    try {
                        ci.channelEncrypted = Integer.parseInt(hierarchicalStreamReader.getValue());
                    } catch (NumberFormatException nfe) {
                        ci.channelEncrypted = 0;
                    }
                }
                // Each moveDown is paired with a moveUp, so the reader is back on the channel
                // element before it checks for the next child.
                hierarchicalStreamReader.moveUp();
            }
            // The entry is added only after all its children are read, so channels keep document
            // order.
            cl.addEntry(ci);
            hierarchicalStreamReader.moveUp();
        }
        return cl;
    }
}
