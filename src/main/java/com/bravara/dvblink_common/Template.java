/*
 * Holds one template's id, name and text, plus its default and built-in flags, read from a
 * <template> element.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("template")
public class Template extends XmlSerializer {
	@XStreamAlias("id")
	public String id;
	@XStreamAlias("name")
	public String name;
	@XStreamAlias("default")
	public boolean defaultTemplate;
	@XStreamAlias("built_in")
	public boolean builtIn;
	@XStreamAlias("text")
	public String text;
}
