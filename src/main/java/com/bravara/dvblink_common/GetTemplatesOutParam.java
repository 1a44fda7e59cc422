/*
 * Reply holder whose single templates child element is read into a TemplateList.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("get_templates_out_param")
public class GetTemplatesOutParam extends XmlSerializer {
	@XStreamAlias("templates")
	public TemplateList templates;
}
