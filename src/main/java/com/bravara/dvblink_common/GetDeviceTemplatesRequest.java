/*
 * Request with no fields that serializes to an empty get_device_templates element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//	<!ELEMENT get_device_templates EMPTY>
@XStreamAlias("get_device_templates")
public class GetDeviceTemplatesRequest extends XmlSerializer
{
	public GetDeviceTemplatesRequest(){}
}
