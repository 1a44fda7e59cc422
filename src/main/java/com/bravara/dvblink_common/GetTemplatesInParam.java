/*
 * Parameterless request that serializes to an empty get_templates_in_param element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_templates_in_param")
public class GetTemplatesInParam extends XmlSerializer {
		
	public GetTemplatesInParam() {
	}
}
