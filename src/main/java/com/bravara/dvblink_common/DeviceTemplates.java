package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

//
//	DTD:
//	
//	<!ELEMENT device_templates ( container ) >

@XStreamAlias("device_templates")
@XStreamConverter(DeviceTemplatesConverter.class)
public class DeviceTemplates extends XmlSerializer
{
	/*
	<!ELEMENT container		 (input_plugin_lists, channels_settings, supported_video_formats, recording_capabilities)>
	<!ELEMENT input_plugin_lists (input_plugin_list+)>
	<!ELEMENT input_plugin_list (plugin_id, plugin_desc, setting*, device+, channel*)>
	<!ELEMENT channels_settings (channels_tuning_info?)>
	<!ELEMENT supported_video_formats (video_format_profile *)>
	<!ELEMENT recording_capabilities (recording_source?, recording_mime_type?, is_recording_seekable?, recording_streaming_uri?, recording_delayed_streaming_supported?)>
	*/
	public ContainerSettings container;
	
	/**
	 * Default constructor creates an empty container, so a template built in code never has a null
	 * container.
	 */
	public DeviceTemplates()
	{
		// The converter replaces this container with the parsed one when a container child is
		// read.
		container = new ContainerSettings();
	}
}
