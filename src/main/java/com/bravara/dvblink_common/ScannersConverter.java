/*
 * Reads a scanners element into a Scanners tree by walking the XML with XStream's pull reader.
 * Each scanner child carries id and name attributes and one wrapper element. The wrapper's
 * children are either a container, parsed by readContainer and stored on the scanner, or any other
 * element, treated as a section of values and containers. Every moveDown is paired with a moveUp,
 * so the reader ends each loop at the level where it began.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ScannersConverter implements Converter {

    /**
     * Called with the reader on a container element. It reads the desc attribute, then turns edit
     * children into Edit settings and selection children into Selection settings, skipping other
     * names. It leaves the reader on the container for the caller's moveUp.
     */
    protected Scanners.Container readContainer(String id, String name, HierarchicalStreamReader reader) {
        String desc = reader.getAttribute("desc");
        Scanners.Container container = new Scanners.Container(id, name, desc);

        while(reader.hasMoreChildren()) {
            reader.moveDown();
            String ID = reader.getAttribute("id");
            String Name = reader.getAttribute("name");
            String nName = reader.getNodeName();

            if(nName.equalsIgnoreCase("edit")) {
                final String format = reader.getAttribute("format");
                // getValue returns the edit element's text content, kept as the setting's current
                // value.
                final String val = reader.getValue();
                Scanners.Edit edit = new Scanners.Edit(ID, Name, format, val);
                container.addChild(edit);
            } else if(nName.equalsIgnoreCase("selection")) {
                final Scanners.Selection selection = new Scanners.Selection(ID, Name);
                // Only value children become choices; other children are stepped over, but they
                // still need the moveUp below to keep depth balanced.
                while(reader.hasMoreChildren()) {
                    reader.moveDown();
                    if(reader.getNodeName().equalsIgnoreCase("value")) {
                        selection.addValue(new Scanners.Setting(reader.getAttribute("id"), reader.getAttribute("name")));
                    }
                    reader.moveUp();
                }
                container.addChild(selection);
            }
            reader.moveUp();
        }

        return container;
    }

    /**
     * Claims only the Scanners class itself, not subclasses.
     */
    @Override
    public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
        return  type.equals(Scanners.class);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context) {
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        Scanners scanners = new Scanners();

        while(reader.hasMoreChildren()) {
            reader.moveDown();// next scanner
            String id = reader.getAttribute("id");
            String name = reader.getAttribute("name");
            Scanners.Scanner2 s = new Scanners.Scanner2(id, name);
            scanners.addScanner(s);

            // A scanner element is expected to hold a single wrapper child whose children are read
            // below; the two moveUp calls at the end leave both levels.
            reader.moveDown();// into the scanner's child list
            while(reader.hasMoreChildren()) {
                reader.moveDown();// next child (section, container)
                String sId = reader.getAttribute("id");
                String sName = reader.getAttribute("name");
                String nodeName = reader.getNodeName();

                // A container here belongs to the scanner itself; if several appear, each call
                // overwrites s.container, so the last one is kept.
                if (nodeName.equalsIgnoreCase("container")) {
                    s.container = readContainer(sId, sName, reader);
                } else {
                    // Any element that is not a container is treated as a section, whatever its
                    // name.
                    Scanners.Section sect = new Scanners.Section(sId, sName);

                    while (reader.hasMoreChildren()) {
                        reader.moveDown();// next value, container

                        String nName = reader.getNodeName();
                        String childId = reader.getAttribute("id");
                        String childName = reader.getAttribute("name");
                        Scanners.Node n = null;
                        // Within a section, value elements become LocalizedValue nodes with desc
                        // and country, and containers are read fully. Other names leave n null and
                        // are skipped.
                        if(nName.equalsIgnoreCase("value")) {
                            String desc = reader.getAttribute("desc");
                            String country = reader.getAttribute("country");
                            n = new Scanners.LocalizedValue(childId, childName, desc, country);
                        } else if(nName.equalsIgnoreCase("container")) {
                            n = readContainer(childId, childName, reader);
                        }

                        if (n != null) {
                            sect.addChild(n);
                        }

                        reader.moveUp();
                    }

                    s.addChild(sect);
                }
                reader.moveUp();
            }
            reader.moveUp();// leave the child list
            reader.moveUp();// leave the scanner
        }

        return scanners;
    }
}
