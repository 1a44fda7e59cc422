/*
 * Reads an updater_status element into an UpdaterStatus by walking its children by hand, matching
 * element names without regard to case. canConvert limits the converter to UpdaterStatus alone.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class UpdaterStatusConverter implements Converter {

    @Override
    public boolean canConvert(Class clazz) {
        return clazz.equals(UpdaterStatus.class);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        UpdaterStatus status = new UpdaterStatus();
        // Each moveDown is paired with a moveUp at the same depth, so unknown elements are stepped
        // over without reading their content. A repeated status element overwrites the earlier
        // value.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            if (nodeName.equalsIgnoreCase("status")) {
                status.status = reader.getValue();
            }
            if (nodeName.equalsIgnoreCase("components")) {
                // For components holding one component with name tv and changes 0, this adds one
                // ComponentStatus with those two values. Children of components not named
                // component are skipped.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    nodeName = reader.getNodeName();
                    if (nodeName.equalsIgnoreCase("component")) {
                        UpdaterStatus.ComponentStatus cs = new UpdaterStatus.ComponentStatus();
                        // A missing name, changes, local or remote child leaves that field null. A
                        // repeated one keeps the last value read.
                        while (reader.hasMoreChildren()) {
                            reader.moveDown();
                            nodeName = reader.getNodeName();
                            if (nodeName.equalsIgnoreCase("name")) {
                                cs.name = reader.getValue();
                            }
                            if (nodeName.equalsIgnoreCase("changes")) {
                                cs.changes = reader.getValue();
                            }
                            if (nodeName.equalsIgnoreCase("local")) {
                                cs.local = reader.getValue();
                            }
                            if (nodeName.equalsIgnoreCase("remote")) {
                                cs.remote = reader.getValue();
                            }
                            reader.moveUp();
                        }
                        status.components.add(cs);
                    }
                    reader.moveUp();
                }
            }
            reader.moveUp();
        }
        return status;
    }
}
