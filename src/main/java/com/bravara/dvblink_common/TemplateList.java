/*
 * Collects Template items from a <templates> document, each an implicit <template> element with no
 * wrapper. Deserialization can leave the list null when no items are present. Every accessor
 * allows for that, either by creating the list or by returning null, zero or nothing.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("templates")
public class TemplateList extends XmlSerializer{
	
	@XStreamImplicit(itemFieldName="template")
	private ArrayList<Template> templates = new ArrayList<Template>();

	public Template getTemplate(int index) {
		if ( templates == null )
			return null;
		// Throws IndexOutOfBoundsException for an index outside 0..count-1.
		return templates.get(index);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Template> getTemplates() {
		if ( templates == null )
			templates = new ArrayList<Template>();
		return templates;
	}
	
	public void addTemplate(Template template) {
		if ( templates == null )
			templates = new ArrayList<Template>();
		templates.add(template);
	}
	
	public int getTemplateCount() {
		if ( templates == null )
			return 0;
		return templates.size();
	}
	
	public void removeTemplate(int index) {
		if ( templates == null )
			return ;
		templates.remove(index);
	}
	
	public void clearTemplates() {
		if ( templates == null )
			return ;
		templates.clear();
	}	
}
