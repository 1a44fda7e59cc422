/*
 * Holds the options of one dropdown: an ordered list of title/key items, a list of selected keys
 * and a single current key, in either check-box or radio-button mode. Keys match by equals, and
 * removeItem keeps the current key and the selection in step with the items.
 */
package com.bravara.tvmosaic;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class SelectionList
{
	public enum SelectMode
	{
		AOPI_SELECT_MODE_CHECK_BOX(0),
		AOPI_SELECT_MODE_RADIO_BUTTON(1);
		
		SelectMode(int val)
		{
			code = val;
		}
		
		private int code;
	}
	
	public class SelectionItem
	{
		public SelectionItem()
		{
			key = EMPTY_KEY;
		}
		
		public String title;
		public String key;
	}
	
	private ArrayList<SelectionItem> items;
	private SelectMode mode;
	private ArrayList<String> selected;
	private boolean multiSelect;
	private String currentKey;
	
	/**
	 * Sentinel key meaning none: new items and currentKey start with it, and removeItem restores
	 * it when the current item is removed.
	 */
	static public final String EMPTY_KEY = "7f6bc210-8fc0-445f-9930-785b0eb5aaa1";

	SelectionList(SelectMode mode)
	{
		this.items = new ArrayList<SelectionItem>();
		this.mode = SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON;
		this.multiSelect = false;
		selected = new ArrayList<String>();
		
		// The mode passed in overrides the radio-button default set above.
		this.mode = mode;
		currentKey = EMPTY_KEY;
	}
	
	SelectionList(SelectMode mode, boolean multiSelect)
	{
		this(mode);
		// Multi-select is allowed only in check-box mode; passing true with radio mode throws
		// InvalidParameterException.
		if(multiSelect && mode != SelectMode.AOPI_SELECT_MODE_CHECK_BOX)
			throw new InvalidParameterException("multiselect requires checkbox mode");
		this.multiSelect = multiSelect;
	}

	public SelectionItem getItem(int pos)
	{
		return items.get(pos);
	}

	public String getCurrentKey()
	{
		return currentKey;
	}

	public void setCurrentKey(String currentKey)
	{
		this.currentKey = currentKey;
	}
	
	public void addItem(String title, String key)
	{
		SelectionItem item = new SelectionItem();
		item.title = title;
		item.key = key;
		items.add(item);
	}
	
	public void setSelected(ArrayList<String> lstSelected)
	{
		selected.clear();
		selected.addAll(lstSelected);
	}
	
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Returns the first item whose key equals the argument, or null.
	 */
	public SelectionItem findItem(String key)
	{
		SelectionItem found = null;
		int count = items.size();
		for(int i = 0; i < count; ++i)
		{
			if(items.get(i).key.equals(key))
			{
				found = items.get(i);
				break;
			}
		}
		
		return found;
	}
	
	public SelectMode getMode()
	{
		return mode;
	}

	/**
	 * Clears the current key and this key's selection before dropping the first matching item.
	 */
	public void removeItem(String key)
	{
		if(key.equals(currentKey))
			currentKey = EMPTY_KEY;
		if(isSelected(key))
			toggleSelected(key);
		
		for(int i = 0; i < items.size(); ++i)
		{
			if(items.get(i).key.equals(key))
			{
				items.remove(i);
				break;
			}
		}
	}

	public ArrayList<String> getSelected()
	{
		// Returns the internal list itself, so changes the caller makes alter the selection.
		return selected;
	}
	
	public boolean isSelected(String key)
	{
		return selected.contains(key);
	}

	public boolean isMultiSelect()
	{
		return multiSelect;
	}

	/**
	 * Flips membership and returns the new state: toggling an unselected key adds it and returns
	 * true; toggling it again removes it and returns false.
	 */
	public boolean toggleSelected(String key)
	{
		boolean found = isSelected(key);
		
		if(found)
			selected.remove(key);
		else
			selected.add(key);
		
		return !found;
	}
}
