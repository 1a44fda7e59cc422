/*
 * Builds a full-height popup side pane of action rows and turns clicks into callbacks on an
 * ActionPaneListener. buildPane inflates the layout and sizes the popup. It then fills the shared
 * items list through addNavigateAction and addActions, and binds ActionPaneAdapter to the list
 * view. A row with no SelectionList reports its action id and closes the pane unless flag bit 1 is
 * set. A row with a SelectionList opens an ActionOptionsPane, whose choices come back through
 * onOptionSelected and are forwarded. After construction, callers adjust rows with setSelector and
 * setActionVisible, then call show and hide.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravara.dvblink_common.DateTimeUtils;

import java.util.ArrayList;

public class ActionPane implements ActionOptionsPane.OptionSelectionListener
{
	/**
	 * Sentinel -1 marks an unset action id or icon resource; the adapter disables rows whose id is
	 * -1 and skips setting any icon that holds it.
	 */
	final int noValueFirst = -1;
	final int noValueSecond = -1;
	static public final int ACTION_SLOT_1 = 1;
	/**
	 * Id of the navigate row that addNavigateAction appends; that row carries flag 1, so choosing
	 * it leaves the pane open.
	 */
	static public final int ACTION_NAVIGATE = 99;
	
	static final public int ACTION_SCHEDULES = 102;
	static final public int ACTION_SETTINGS = 103;
	static final public int ACTION_DO_NOT_SAVE = 104;
	static final public int ACTION_TIMERS = 105;
	static final public int ACTION_SAVE = 106;

	static public final int ACTION_FAVORITES = 200;
	static public final int ACTION_SORT = 201;
	static public final int ACTION_SEARCH = 202;
	static public final int ACTION_REFRESH = 203;
	static public final int ACTION_PROFILES = 204;
	static public final int ACTION_LIST_VIEW = 205;

	static public final int ACTION_REFRESH_RECORDINGS = 300;
	static public final int ACTION_CHECK_ALL = 400;
	static public final int ACTION_UNCHECK_ALL = 401;
	static public final int ACTION_KEYWORD_SEARCH = 402;
	static public final int ACTION_RESET_SEARCH = 403;

	static public final int ACTION_SEARCH_CHANNELS = 500;
	static public final int ACTION_SETUP_DEVICE = 501;
	static public final int ACTION_RESET_CHANNELS = 502;
	static public final int ACTION_DELETE_DEVICE = 503;
	static public final int ACTION_SCAN_CHANNELS = 504;

	static public final int ACTION_SOURCE_SETTINGS = 600;
	static public final int ACTION_REFRESH_SOURCE = 601;

	static public final int ACTION_REFRESH_LIBRARY = 700;
	static public final int ACTION_SEARCH_LIBRARY = 701;
	static public final int ACTION_SLOT_702 = 702;


	static public final int ACTION_SLOT_2000 = 2000;

	public interface ActionPaneListener
	{
		void onActionSelected(int actionId);
		void onOptionSelected(int actionId, String option);
	}

	/**
	 * One row of the pane. Fields left at -1 are unset, and label, when set, is shown as-is
	 * instead of translating labelKey. Bit 1 of flags keeps the pane open after the action fires.
	 * It is an inner class because its defaults read the enclosing noValueFirst.
	 */
	public class ActionItem
	{
		public String labelKey = null;
		public String label = null;
		public boolean visible = true;
		public int actionId = noValueFirst;
		public int iconNormal = noValueFirst;
		public int iconHover = noValueFirst;
		public int dropdownNormal = noValueFirst;
		public int dropdownHover = noValueFirst;
		public SelectionList subSelector = null;
		public int flags = 0;

		ActionItem()
		{
		}
	}
	
	/**
	 * Row model shared by the adapter and the click handler; a row's index here is its position in
	 * the list view.
	 */
	ArrayList<ActionItem> items;
	PopupWindow popup;
	protected BaseActivity host;
	ListView listView;
	ActionPaneAdapter adapter;
	/**
	 * Holds the screen height in y, but buildPane overwrites x with the pane width, and this same
	 * Point is passed to each ActionOptionsPane.
	 */
	Point screenSize;
    ActionOptionsPane subMenu;
	ActionPaneListener listener;
	/**
	 * Always this pane; it is kept in a field so the anonymous click listener can pass the outer
	 * pane, not itself, to ActionOptionsPane.
	 */
	ActionPane subMenuListener;
	protected LinearLayout paneView;
	
	public ActionPane(BaseActivity host, ActionPaneListener listener)
	{
		this.host = host;
		this.listener = listener;
		this.subMenuListener = this;
		
		buildPane();
	}
	
	/**
	 * Returns the SelectionList of the first row with the given id, or null when no row matches or
	 * the matching row has none.
	 */
	public SelectionList getSelector(int actionId)
	{
		for(int i = 0; i < items.size(); ++i)
		{
			if(items.get(i).actionId == actionId)
				return items.get(i).subSelector;
		}
		return null;
	}
	
	/**
	 * Runs from the constructor, so overrides of addNavigateAction and addActions execute before
	 * any subclass field initializers. Rows must be in items before the adapter is bound.
	 */
	protected void buildPane()
	{
        LayoutInflater inflater = (LayoutInflater) this.host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        paneView = (LinearLayout)inflater.inflate(R.layout.action_pane, null);
        
        // Phones get the mobile vertical padding while keeping the layout's horizontal padding.
        if(!DateTimeUtils.isTabletLayout(host))
        {
            int vertPadding = (int)host.getResources().getDimension(R.dimen.action_bar_vert_padding_mobile);
            paneView.setPadding(paneView.getPaddingLeft(), vertPadding, paneView.getPaddingRight(), vertPadding);
        }
        
        popup = new PopupWindow(host);
        popup.setContentView(paneView);
        popup.setFocusable(true);
        
        Display screenDisp = ((WindowManager)host.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        screenDisp.getSize(screenSize);

		// The popup spans the full screen height; its width comes from the action_bar_width
		// dimension, which also replaces screenSize.x.
		popup.setHeight(screenSize.y);
        screenSize.x = (int)host.getResources().getDimension(R.dimen.action_bar_width);

		popup.setWidth(screenSize.x);


        
        items = new ArrayList<ActionPane.ActionItem>();
        // Order matters: navigate is appended first, then addActions inserts each row at index 0,
        // so navigate ends up last and the last row inserted shows first.
        addNavigateAction();
        addActions();
        
        listView = (ListView) paneView.findViewById(R.id.action_pane_items_list);
        adapter = new ActionPaneAdapter();
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long itemId)
			{
				// action handling here
				ActionItem sel = items.get(pos);
				// Rows without a selector fire at once; rows with one open the options pane
				// instead and leave this pane showing.
				if(sel.subSelector == null)
				{
					listener.onActionSelected(sel.actionId);
					// flag 1 keeps the pane open after the action
					if((sel.flags & 1) == 0)
						popup.dismiss();
				}
				else
				{
		        	// The new options pane replaces the reference to any previous one, and
		        	// closeSubMenu and refreshSubMenu use that reference.
		        	subMenu = new ActionOptionsPane(host, subMenuListener, sel.subSelector, sel.actionId, screenSize);
		        	subMenu.show();
				}
			}
		});
        
        listView.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int pos, long itemId)
			{
				// Redraws every row so getView can switch the newly selected row to its hover
				// style and the old one back.
				listView.invalidateViews();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter)
			{
			}
        });
        
        listView.setOnKeyListener(new OnKeyListener()
        {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				// Back closes this pane and consumes the key; other keys go on to the list's
				// default handling.
				if(KeyHelper.isBackKey(keyCode, event))
				{
					popup.dismiss();
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}

	public class ActionPaneAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public ActionPaneAdapter()
		{
	        inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}
		
		@Override
		public boolean isEnabled(int pos)
		{
			// A row is clickable only when it has a real action id, is visible, and has either no
			// selector or a selector with at least one option; for example, an empty favorites
			// list disables that row.
			return ((items.get(pos).actionId != noValueFirst)
					&& (items.get(pos).subSelector == null || items.get(pos).subSelector.getItemCount() != 0) 
					&& items.get(pos).visible);
		}
		
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			ActionItem sel = (ActionItem)getItem(pos);
			// Uses the action id as the row id.
			return sel.actionId;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
        	ActionItem item = items.get(pos);
        	
        	// Hidden rows render as a freshly inflated null_item placeholder, which is why
        	// areAllItemsEnabled returns false.
        	if(!item.visible)
        		return inflater.inflate(R.layout.null_item, null);
        	
        	try
        	{
	        	// A recycled placeholder lacks the row's child views, so it is replaced rather
	        	// than reused.
	        	if(convertView == null || convertView.getId() == R.id.null_item)
	        	{
	        		convertView = inflater.inflate(R.layout.action_pane_row, listView, false);
	        	}
	        	
	        	ImageView iconLeft = (ImageView) convertView.findViewById(R.id.action_pane_row_icon_left);
	        	ImageView iconRight = (ImageView) convertView.findViewById(R.id.action_pane_row_icon_right);
	        	TextView title = (TextView) convertView.findViewById(R.id.action_pane_row_icon_text);

	        	// The label is the explicit label if set, else the translation of labelKey, else
	        	// labelKey itself when the translation gives null.
	        	String setLabel = item.label != null ? item.label : host.settings.translate(item.labelKey);
	        	
	        	title.setText(setLabel != null ? setLabel : item.labelKey);
	        	// Style follows the view's selected state, which the invalidateViews call in
	        	// onItemSelected refreshes.
	        	if(convertView.isSelected())
	        	{
	        		title.setTextColor(android.support.v4.content.ContextCompat.getColor(host,R.color.settings_text_selected));
	        		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
	        				host.getResources().getDimension(R.dimen.action_bar_text_size_selected));
		        		
		        	if(item.iconHover != noValueFirst)
		        		iconLeft.setImageResource(item.iconHover);
		        	if(item.dropdownHover != noValueFirst)
		        		iconRight.setImageResource(item.dropdownHover);
	        	} 
	        	else
	        	{
	        		title.setTextColor(android.support.v4.content.ContextCompat.getColor(host,R.color.settings_text));
	        		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
	        				host.getResources().getDimension(R.dimen.action_bar_text_size));
                	
                	if(item.iconNormal != noValueFirst)
                		iconLeft.setImageResource(item.iconNormal);
                	if(item.dropdownNormal != noValueFirst)
                		iconRight.setImageResource(item.dropdownNormal);
	        	}
        	}
        	catch(Exception ex)
        	{
        		// A failure while binding is logged, and the partly bound view is still returned.
        		Log.e("ActionPane", "getView", ex);
        	}
        	
        	return convertView;
		}
	}
	
	/**
	 * Attaches the list to the first row with this id. Unlike setActionVisible, it does not notify
	 * the adapter, so the row's enabled state updates on the next redraw.
	 */
	public void setSelector(int actionId, SelectionList list)
	{
		for(int i = 0; i < items.size(); ++i)
		{
			if(items.get(i).actionId == actionId)
			{
				items.get(i).subSelector = list;
				break;
			}
		}
	}

	@Override
	public void onOptionSelected(int actionId, String key)
	{
		listener.onOptionSelected(actionId, key);
	}

	public void setActionVisible(int actionId, boolean visible)
	{
		for(int i = 0; i < items.size(); ++i)
		{
			if(items.get(i).actionId == actionId)
			{
				items.get(i).visible = visible;
				break;
			}
		}

		// Notifies the adapter even when no row matched.
		adapter.notifyDataSetChanged();
	}

	public void show()
	{
    	// Anchored to the activity's decor view at the top-left corner.
    	popup.showAtLocation(host.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	public void hide()
	{
		// Closes the options pane first so it does not stay up over the activity.
		closeSubMenu();
		popup.dismiss();
	}

	public void closeSubMenu()
	{
		if(subMenu != null)
			subMenu.hide();
	}

	protected void addNavigateAction()
	{
		ActionItem navIcon = new ActionItem();
		navIcon.labelKey = ResourceKeys.TopLevelNavigateTo; 
		navIcon.actionId = ACTION_NAVIGATE;
		navIcon.iconNormal = R.drawable.tvm_navigate_icon_normal;
		navIcon.iconHover = R.drawable.tvm_navigate_icon_hover;
		navIcon.dropdownNormal = R.drawable.tvm_dropdown_icon_normal;
		navIcon.dropdownHover = R.drawable.tvm_dropdown_icon_hover;
		// keep the pane open after selection
		navIcon.flags = 1;
		items.add(navIcon);
	}

	protected void addActions()
	{
		ActionItem settings = new ActionItem();
		settings.labelKey = ResourceKeys.SettingsPageTitle; 
		settings.actionId = ACTION_SETTINGS;
		settings.iconNormal = R.drawable.tvm_settings_icon_normal;
		settings.iconHover = R.drawable.tvm_settings_icon_hover;
		// Each row goes to index 0, so the rows here display in reverse of this order: sort,
		// profiles, list view, favorites, search, refresh, settings.
		items.add(0,settings);

		ActionItem refresh = new ActionItem();
		refresh.labelKey = ResourceKeys.Refresh; 
		refresh.actionId = ACTION_REFRESH;
		refresh.iconNormal = R.drawable.tvm_refresh_icon_normal;
		refresh.iconHover = R.drawable.tvm_refresh_icon_hover;
		items.add(0,refresh);

		ActionItem search = new ActionItem();
		search.labelKey = ResourceKeys.SearchProgramsPageTitle; 
		search.actionId = ACTION_SEARCH;
		search.iconNormal = R.drawable.tvm_search_icon_normal;
		search.iconHover = R.drawable.tvm_search_icon_hover;
		items.add(0,search);

		ActionItem favorites = new ActionItem();
		favorites.actionId = ACTION_FAVORITES;
		favorites.labelKey = ResourceKeys.Favorites;
		favorites.iconNormal = R.drawable.tvm_favorites_icon_normal;
		favorites.iconHover = R.drawable.tvm_favorites_icon_hover;
		favorites.dropdownNormal = R.drawable.tvm_dropdown_icon_normal;
		favorites.dropdownHover = R.drawable.tvm_dropdown_icon_hover;
		// Starts empty, so the favorites row stays disabled until options are added to this list.
		favorites.subSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX);
		items.add(0,favorites);

		ActionItem listView = new ActionItem();
		listView.labelKey = ResourceKeys.ListMode;
		listView.actionId = ACTION_LIST_VIEW;
		listView.iconNormal = R.drawable.tvm_listview_icon_normal;
		listView.iconHover = R.drawable.tvm_listview_icon_hover;
		// Hidden by default; callers reveal it with setActionVisible.
		listView.visible = false;
		items.add(0,listView);

		ActionItem profiles = new ActionItem();
		profiles.actionId = ACTION_PROFILES;
		profiles.labelKey = ResourceKeys.Profiles;
		profiles.iconNormal = R.drawable.tvm_profiles_icon_normal;
		profiles.iconHover = R.drawable.tvm_profiles_icon_hover;
		profiles.dropdownNormal = R.drawable.tvm_dropdown_icon_normal;
		profiles.dropdownHover = R.drawable.tvm_dropdown_icon_hover;
		profiles.subSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX);
		profiles.visible = false;
		items.add(0,profiles);

		ActionItem sort = new ActionItem();
		sort.actionId = ACTION_SORT;
		sort.labelKey = ResourceKeys.Sorting;
		sort.iconNormal = R.drawable.tvm_sort_icon_normal;
		sort.iconHover = R.drawable.tvm_sort_icon_hover;
		sort.dropdownNormal = R.drawable.tvm_dropdown_icon_normal;
		sort.dropdownHover = R.drawable.tvm_dropdown_icon_hover;
		// Sort uses radio-button mode, while favorites and profiles use check boxes.
		sort.subSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
		items.add(0,sort);
	}

	/**
	 * Redraws the open options pane's rows after its SelectionList changes; does nothing when no
	 * options pane has been opened.
	 */
	public void refreshSubMenu()
	{
		if(subMenu != null)
		{
			((BaseAdapter)subMenu.itemList
					.getAdapter())
					.notifyDataSetChanged();
		}
	}

}
