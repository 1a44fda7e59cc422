/*
 * Wraps a list of Item entries, written as repeated item elements directly under items. Callers
 * read, add, count, remove and clear entries by index. Most accessors treat a null list as empty,
 * which covers a deserialized instance.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("items")
public class Items extends XmlSerializer {
	
	/**
	 * Implicit collection, so each entry is an item element with no wrapper.
	 */
	@XStreamImplicit(itemFieldName="item")
	private ArrayList<Item> items = new ArrayList<Item>();

	@SuppressWarnings("unused")
	private Object initItems() {
		if (items == null)
			items = new ArrayList<Item>();
		return this;
	}

	public Item getItem(int n) {
		if (items == null)
			return null;
		return items.get(n);
	}

	/**
	 * Creates the list when it is null and returns the live list, never a copy.
	 */
	public ArrayList<Item> getXStream() {
		if (items == null)
			items = new ArrayList<Item>();
		return items;
	}

	public void addItem(Item item) {
		if (items == null)
			items = new ArrayList<Item>();
		items.add(item);
	}

	public int getItemCount() {
		if (items == null)
			return 0;
		return items.size();
	}
	
	/**
	 * Does nothing when the list is null; an out-of-range index throws from ArrayList.remove.
	 */
	public void removeItem(int n) {
		if (items != null)
			items.remove(n);
	}

	public void clearItems() {
		if (items != null)
			items.clear();
	}

}
