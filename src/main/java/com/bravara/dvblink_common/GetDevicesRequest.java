/*
 * Request with no fields, written as an empty get_devices element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//	<!ELEMENT get_devices EMPTY>
@XStreamAlias("get_devices")
public class GetDevicesRequest extends XmlSerializer
{
	public GetDevicesRequest(){}
}
