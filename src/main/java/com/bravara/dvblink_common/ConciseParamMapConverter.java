/*
 * Converts a ConciseParamMap to a flat run of param elements and back, using the id attribute as
 * the key and the element text as the value.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

public class ConciseParamMapConverter implements Converter
{
	@Override
	public boolean canConvert(Class classType)
	{
		return classType.equals(ConciseParamMap.class);
	}

	@Override
	public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext ctx)
	{
		HashMap<String, String> params = ((ConciseParamMap)obj).params;
		
		// HashMap iteration order is unspecified, so the order of param elements can differ
		// between runs.
		for( Map.Entry<String, String> entry : params.entrySet() )
		{
			writer.startNode("param");
			writer.addAttribute("id", entry.getKey());
			writer.setValue(entry.getValue());
			writer.endNode();			
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader stream,
			UnmarshallingContext context)
	{
		ConciseParamMap res = new ConciseParamMap();
		
		while (stream.hasMoreChildren())
		{
			stream.moveDown();
			
			// A repeated id keeps the last value read, and a param without an id attribute is
			// stored under a null key.
			res.params.put(stream.getAttribute("id"), stream.getValue());
			
			stream.moveUp();
		}
		
		return res;
	}

}
