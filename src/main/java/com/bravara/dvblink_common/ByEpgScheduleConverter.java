/*
 * Reads a by_epg element into ByEpgSchedule by walking its children by name and parsing each text
 * value by hand; only the program child is handed to XStream's reflection machinery.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.lang.reflect.Field;

public class ByEpgScheduleConverter extends ReflectionConverter {

	public ByEpgScheduleConverter(Mapper mapper,
			ReflectionProvider reflectionProvider) {
		super(mapper, reflectionProvider);
	}

	@Override
	public boolean canConvert(Class type) {
		return type == ByEpgSchedule.class;
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {

		// Starting from the default constructor means a child that never appears keeps its
		// default; for example, a missing start_before stays -1.
		ByEpgSchedule schedule = new ByEpgSchedule();
		boolean recordSeriesAnytimeMissing = true;

		// The moveUp at the end of the loop body matches each moveDown, including for unrecognised
		// names, so the reader stays at the by_epg level.
		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			String value = reader.getValue();

			// Integer children go through Integer.valueOf, so an empty or non-numeric value throws
			// NumberFormatException out of unmarshal.
			if (nodeName.equals("channel_id"))
				schedule.channelId = value;
			else if (nodeName.equals("program_id"))
				schedule.programId = value;
			else if (nodeName.equals("repeat")) {
				// An empty element counts as true: <repeat/> gives true, "false" gives false, and
				// other text such as "yes" gives false through parseBoolean.
				schedule.repeat = value.isEmpty() ? true : Boolean.parseBoolean(value);
			}
			else if (nodeName.equals("new_only"))
				schedule.newOnly = value.isEmpty() ? true : Boolean.parseBoolean(value);
			else if (nodeName.equals("record_series_anytime")) {
				schedule.recordSeriesAnytime = value.isEmpty() ? true : Boolean.parseBoolean(value);
				recordSeriesAnytimeMissing = false;
			}
			else if (nodeName.equals("recordings_to_keep"))
				schedule.recordingsToKeep = Integer.valueOf(value);
			else if (nodeName.equals("start_before"))
				schedule.startBefore = Integer.valueOf(value);
			else if (nodeName.equals("start_after"))
				schedule.startAfter = Integer.valueOf(value);
			else if (nodeName.equals("day_mask"))
				schedule.dayMask = Integer.valueOf(value);
			else if (nodeName.equals("program")) {
				try {
					// The field is found by the name j, so renaming it makes getDeclaredField
					// throw; the exception is printed and j stays null.
					Field programField = ByEpgSchedule.class.getDeclaredField("j");
					if(programField != null) {
						programField.setAccessible(true);
						schedule.j = (Program2)super.unmarshallField(context, schedule.j, Program2.class, programField);
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}

			reader.moveUp();
		}
		
		if(recordSeriesAnytimeMissing) { // set default value
			schedule.recordSeriesAnytime = true;
		}
		
		return schedule;
	}
}
