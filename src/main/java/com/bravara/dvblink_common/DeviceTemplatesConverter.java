/*
 * Reads a device_templates document by scanning its children for container and handing that
 * subtree to a ContainerSettingsConverter. Writing is not implemented, since marshal emits
 * nothing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class DeviceTemplatesConverter implements Converter {

	@Override
	public boolean canConvert(Class type) {
		return type.equals(DeviceTemplates.class);       	        
	}
		
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,	MarshallingContext context) {
		
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
							UnmarshallingContext context) 
	{
		// Stays null when no container child appears, so the caller gets null rather than an empty
		// DeviceTemplates.
		DeviceTemplates templates = null;
		ContainerSettingsConverter containerSettingsConverter = new ContainerSettingsConverter();
		while(reader.hasMoreChildren())
		{
			reader.moveDown();
			String currentNode = reader.getNodeName();
		
			if(currentNode.equals("container"))
			{
				// A new DeviceTemplates is built for each container, so if several appear only the
				// last is returned. The name match is case-sensitive.
				templates = new DeviceTemplates();
				templates.container = (ContainerSettings)containerSettingsConverter.unmarshal(reader, context);				
			}
			reader.moveUp();
		}
		return templates;
	}
}
