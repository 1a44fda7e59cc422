/*
 * Translates ContainerSettings to and from a "container" element by hand, without XStream's
 * reflection. The id, name and description become attributes, each edit becomes an "edit" child,
 * and each selection becomes a "selection" child holding "value" children. StatusInfo and
 * Parameters are reused as holders, so their field names do not match the XML they carry. marshal
 * writes all edits before all selections, while unmarshal accepts them in any order and skips
 * children with other names.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ContainerSettingsConverter implements Converter {

	@Override
	public boolean canConvert(Class type) {
        // Matches only ContainerSettings itself, so a subclass would not use this converter.
        return type.equals(ContainerSettings.class);
	}
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ContainerSettings data = (ContainerSettings) source;
        // The attributes are added before any child node is started, because the writer takes a
        // node's attributes only before its children and value.
        writer.addAttribute("id", data.id);
        writer.addAttribute("name", data.name);
        writer.addAttribute("desc", data.description);

        // Each StatusInfo stands for one edit field: title becomes its id, message its name and
        // url its text. A state of 1 writes the format "number", and any other state writes
        // "string".
        for(int i=0;i<data.edits.size();i++){
            StatusInfo edit = data.edits.get(i);
            writer.startNode("edit");
            writer.addAttribute("id", edit.title);
            writer.addAttribute("name", edit.message);
            writer.addAttribute("format", edit.state == 1? "number":"string");
            writer.setValue(edit.url);
            writer.endNode();
        }

        for(int i=0;i<data.selections.size();i++){
            Parameters prm = data.selections.get(i);
            writer.startNode("selection");
            writer.addAttribute("id", prm.name);
            writer.addAttribute("name", prm.title);
            // The selection's own text is its selected index in decimal, written before its value
            // children. For example, an index of 3 is written as "3".
            writer.setValue(String.format("%d", prm.selectedIndex));
            // Each entry becomes an empty "value" node carrying its key as id and its value as
            // name.
            for (int j=0;j<prm.entries.size();j++){
                Parameters.Entry e = prm.entries.get(j);
                writer.startNode("value");
                writer.addAttribute("id", e.key);
                writer.addAttribute("name", e.value);
                writer.endNode();
            }
            writer.endNode();
        }
	}
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		ContainerSettings data = new ContainerSettings();

        data.id = reader.getAttribute("id");
        data.name = reader.getAttribute("name");
        data.description = reader.getAttribute("desc");

        // Children are matched by name, so edits and selections may arrive interleaved. A child
        // with any other name is stepped over by the moveUp at the end of the loop.
        while (reader.hasMoreChildren()) {
            reader.moveDown();

            String nodeName = reader.getNodeName();
            if (nodeName.equals("edit")) {
                StatusInfo edit = new StatusInfo();
                edit.title = reader.getAttribute("id");
                edit.message = reader.getAttribute("name");
                String fmt = reader.getAttribute("format");
                // Only the exact format "number" gives state 1, and any other text gives 0. For
                // example, a state of 2 is written by marshal as "string" and comes back as 0.
                if (fmt.equals("number"))
                    edit.state = 1;
                else
                    edit.state = 0;
                edit.url = reader.getValue();

                data.edits.add(edit);
            }
            if (nodeName.equals("selection")) {
                Parameters selection = new Parameters();
                selection.name = reader.getAttribute("id");
                selection.title = reader.getAttribute("name");
                try {
                    // Text that is not an integer, or that is empty, becomes an index of 0 rather
                    // than failing the whole parse.
                    selection.selectedIndex = Integer.parseInt(reader.getValue());
                } catch (NumberFormatException nfe) {
                    selection.selectedIndex = 0;
                }
                // Inside a selection, only "value" children add entries, in document order. Each
                // moveDown is matched by a moveUp, so the outer loop resumes at the selection
                // level.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    if (reader.getNodeName().equals("value"))
                        selection.addEntry(reader.getAttribute("id"), reader.getAttribute("name"));
                    reader.moveUp();
                }

                data.selections.add(selection);
            }
            reader.moveUp();
        }

        return data;
	}
}
