/*
 * Builds a ProviderList from a four-level XML tree: providers, then channel groups, then channels,
 * then one child element per channel field. Providers take their id, name and desc attributes, and
 * groups take their id and name attributes. Channel fields are matched by element name, and
 * numbers that do not parse fall back to the same defaults ChannelInfo starts with. Every moveDown
 * is paired with a moveUp, so the reader returns to the parent before the next sibling is read.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class ProviderListConverter implements Converter {

	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class clazz) {
		// Matches ProviderList only, not subclasses of it.
		return clazz.equals(ProviderList.class);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		ProviderList providerList = new ProviderList();

		// Element names at the provider, group and channel levels are not checked; the depth at
		// which an element sits decides what it becomes.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			SourceInfo sourceInfo = new SourceInfo();

			sourceInfo.id = reader.getAttribute("id");
			sourceInfo.name = reader.getAttribute("name");
			sourceInfo.description = reader.getAttribute("desc");

			while (reader.hasMoreChildren()) {
				reader.moveDown();
				ChannelPrograms2 channelPrograms = new ChannelPrograms2();

				channelPrograms.id = reader.getAttribute("id");
				channelPrograms.name = reader.getAttribute("name");
				// A group without a name attribute gets an empty name, while a missing provider
				// id, name or desc stays null.
				if (channelPrograms.name == null)
					channelPrograms.name = "";

				while (reader.hasMoreChildren()) {
					reader.moveDown();
					ChannelInfo channelInfo = new ChannelInfo();

					// Field elements with names not handled below are skipped, but they are still
					// stepped into and out of, so the reader keeps its depth.
					while (reader.hasMoreChildren()) {
						reader.moveDown();
						String nodeName = reader.getNodeName();

						if (nodeName.equals("channel_id")) {
							channelInfo.channelId = reader.getValue();
						} else if (nodeName.equals("channel_name")) {
							channelInfo.channelName = reader.getValue();
						} else if (nodeName.equals("channel_origin")) {
							channelInfo.channelOrigin = reader.getValue();
						} else if (nodeName.equals("channel_encrypted")) {
							// Only "true", in any letter case, sets encrypted; values such as "1"
							// or "yes" leave it false.
							channelInfo.encrypted = reader.getValue()
									.equalsIgnoreCase("true");
						} else if (nodeName.equals("channel_number")) {
							try {
								channelInfo.channelNumber = Integer
										.parseInt(reader.getValue());
							} catch (NumberFormatException e) {
								// A value that is not a number, such as "abc", falls back to -1,
								// the value ChannelInfo starts with.
								channelInfo.channelNumber = -1;
							}
						} else if (nodeName.equals("channel_subnumber")) {
							try {
								channelInfo.channelSubnumber = Integer
										.parseInt(reader.getValue());
							} catch (NumberFormatException e) {
								channelInfo.channelSubnumber = -1;
							}
						} else if (nodeName.equals("channel_type")) {
							try {
								channelInfo.channelType = Integer
										.parseInt(reader.getValue());
							} catch (NumberFormatException e) {
								// An unparsable type falls back to 0, the same as ChannelInfo's
								// default.
								channelInfo.channelType = 0;
							}
						}
						reader.moveUp();
					}
					channelPrograms.channels.add(channelInfo);
					reader.moveUp();
				}
				sourceInfo.entries.add(channelPrograms);
				reader.moveUp();
			}
			providerList.addProvider(sourceInfo);
			reader.moveUp();
		}
		return providerList;
	}
}
