/*
 * Builds an ItemList from an "items" element by reading each child by name. "video" children
 * become VideoEntry and "recorded_tv" children become RecordedTv, each parsed through
 * XmlSerializer.fromReader. Children with other names are skipped, and marshal writes nothing, so
 * this converter only reads.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ItemListConverter implements Converter {

    @Override
    public boolean canConvert(Class type) {
        return type.equals(ItemList.class);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        ItemList itemList = new ItemList();

        while (reader.hasMoreChildren()) {
            reader.moveDown();

            String nodeName = reader.getNodeName();
            reader.getValue();

            if (nodeName.equals("video")) {
                VideoEntry videoEntry = null;
                // A child that fails to parse is dropped instead of failing the whole list: the
                // catch leaves the entry null, so nothing is added.
                try {
                    videoEntry = (VideoEntry) XmlSerializer.fromReader(reader, VideoEntry.class);
                } catch (Exception e) {
                }
                if (videoEntry != null)
                    itemList.addItem(videoEntry);
            }

            if (nodeName.equals("recorded_tv")) {
                RecordedTv recordedTv = null;
                try {
                    recordedTv = (RecordedTv) XmlSerializer.fromReader(reader, RecordedTv.class);
                } catch (Exception e) {
                }
                if (recordedTv != null)
                    itemList.addItem(recordedTv);
            }

            // Moving up after every child, parsed or not, returns the reader to the items level
            // for the next hasMoreChildren check.
            reader.moveUp();
        }

        return itemList;
    }
}
