/*
 * Shows a checkable button's choices as a popup grid of (label, value) pairs, sorted by label.
 * Checking the button opens the popup below it and unchecking closes it, and closing the popup
 * unchecks the button. Clicks and select keys go through selectItem to the adapter, which keeps
 * the chosen values and redraws the check boxes. The listener then receives the adapter's
 * selection list.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravara.dvblink_common.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchDropdown {

	private BaseActivity activity; 
	private PopupWindow popup;
	private CompoundButton toggleView;
	private SelectionListener listener;
	private GridView grid;
	private ItemAdapter adapter;
	private Rect bounds = new Rect();
	/**
	 * A value of -1 means the position is not computed yet. It is worked out on the first open and
	 * reused after that.
	 */
	private int anchorX = -1;
	private Point screenSize = new Point();
	private int width;
	private boolean multiSelect = false;
	
	private void togglePopup(CompoundButton view)
	{
		if (view.isChecked())
		{
			if (anchorX < 0)
			{
				toggleView.getGlobalVisibleRect(bounds);		
				// If the popup would run past the right edge of the screen, it is right-aligned
				// with the button. For a 1920 screen, bounds.left 1700 and width 400, 2100 is
				// wider than the screen, so anchorX = bounds.right - 400.
				anchorX = screenSize.x > bounds.left + width ? bounds.left : bounds.right - width;
			}
			// bounds comes from the first open, so the popup top sits at the button's bottom at
			// that time.
			popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, anchorX, bounds.bottom);
			// The adapter is set again on every open, so an adapter replaced by setItems shows up
			// the next time the popup opens.
			grid.setAdapter(adapter);
		}
		else
			popup.dismiss();
	}
	
	public ArrayList<String> getSelected()
	{
		// Returns the adapter's own list, so later selections change it.
		return adapter.getSelected();
	}
	
	/**
	 * In multi-select mode the selection is cleared first and the item is then added, never
	 * removed, because toggle with addOnly true only adds. In single mode the same call
	 * flips the item in or out of the selection.
	 */
	public void selectItem(int index)
	{
		if (multiSelect)
			adapter.clearSelection();
		adapter.toggleAt(index, multiSelect);
		if (listener != null)
			listener.onSelectionChanged(adapter.getSelected(), false);
	}
	
	public SearchDropdown(BaseActivity base, CompoundButton view, ArrayList<Pair<String, String>> items)
	{
		this(base, view, items, false);
	}
	
	/**
	 * A raw Comparator that casts to Pair and orders by label with case-sensitive String order.
	 */
	public class FirstComparator implements Comparator{

		public int compareFirst(Pair<String, String> lhs, Pair<String, String> rhs)
		{
			return (lhs.first).compareTo(rhs.first);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareFirst((Pair<String, String>) lhs, (Pair<String, String>) rhs);
		}
	
	}
	
	public SearchDropdown(BaseActivity base, CompoundButton view, ArrayList<Pair<String, String>> items, Boolean multiSelectable)
	{
		toggleView = view;
		multiSelect = multiSelectable;
		activity = base;
		toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				togglePopup(toggleView);
			}
		});
		// The screen width is read once here and used by togglePopup to keep the popup on screen.
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		
		LayoutInflater li = (LayoutInflater) activity.getSystemService (Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout popupLayout = (LinearLayout) li.inflate(R.layout.dropdown_window, null);

		grid = (GridView) popupLayout.findViewById(R.id.items);
		grid.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==false){
					// Clears the highlighted cell when focus leaves the grid.
					grid.setSelection(-1);
				}			
			}
		});
		grid.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Only key-down events are handled, so one press toggles one item.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return false;

				if (KeyHelper.isSelectKey(keyCode)) 
				{
					// With no selected cell the position is -1, so nothing is toggled.
					int position = grid.getSelectedItemPosition();
					if (position >= 0)
						selectItem(position);
					return true;
				}
				return false;
			}
		});
		Button clearAll = (Button) popupLayout.findViewById(R.id.clear_all);
		
		// The clear-all button is set up only on a tablet layout when multiSelect is false.
		// Otherwise it and its divider are hidden.
		if(DateTimeUtils.isTabletLayout(activity) && multiSelect==false){
			clearAll.setText(activity.settings.translate(ResourceKeys.SearchClearAll));
			clearAll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					adapter.clearSelection();
					if (listener != null)
						listener.onSelectionChanged(adapter.getSelected(), false);
				} } );
			clearAll.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{
					if (event.getAction() != KeyEvent.ACTION_DOWN)
						return false;
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) 
					{
						// Unchecking the button closes the popup through the checked-change
						// listener.
						toggleView.setChecked(false);
						return true;
					}
					
					return false;
				}
			});
		}
		else
		{
			popupLayout.findViewById(R.id.clear_all_divider).setVisibility(View.GONE);
			clearAll.setVisibility(View.GONE);			
		}
		
		width = (int)activity.getResources().getDimension(R.dimen.search_dropdown_width);
		int height = (int)activity.getResources().getDimension(R.dimen.search_dropdown_height);
		popup = new PopupWindow(base);
		popup.setContentView(popupLayout);
		popup.setFocusable(true);
		popup.setHeight(height);
		popup.setWidth(width);
		popup.setBackgroundDrawable(new BitmapDrawable(base.getResources(), (Bitmap)null));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Keeps the button in step when the popup closes another way. If the button is
				// already unchecked, setChecked makes no change and triggers nothing.
				toggleView.setChecked(false);
			}
		});	
		// Sorts the caller's list in place by label before the adapter is built.
		Collections.sort(items, new FirstComparator());
		setItems(items);
	}

	public interface SelectionListener
	{
		/**
		 * isAnotherEntry is true only when selectValue is called with it set to true. Every other
		 * call passes false.
		 */
		public void onSelectionChanged(ArrayList<String> selection, boolean isAnotherEntry);
	}
	
	public void setListener(SelectionListener listener)
	{
		this.listener = listener;
	}

	public void selectValue(String value)
	{
		selectValue(value, false);
	}

	/**
	 * Toggles by value rather than position. The listener is told only when isAnotherEntry is
	 * true.
	 */
	public void selectValue(String value, boolean isAnotherEntry)
	{
		adapter.toggle(value, multiSelect);
		if (isAnotherEntry && listener != null)
			listener.onSelectionChanged(adapter.getSelected(), true);
	}

	public void setItems(ArrayList<Pair<String, String>> items)
	{
		// A new adapter starts with an empty selection, and items are not sorted here as they are
		// in the constructor.
		adapter = new ItemAdapter(items, this);
	}
	
	public void dismiss()
	{
		popup.dismiss();
	}

	private class ItemAdapter extends BaseAdapter
	{
		private ArrayList<Pair<String, String>> items = new ArrayList<Pair<String, String>>();
		/**
		 * Holds selected values, the second element of each pair, in the order chosen and without
		 * duplicates.
		 */
		private ArrayList<String> selected = new ArrayList<>();
		private LayoutInflater inflater; 
		SearchDropdown owner;
		
		private class ItemClickListener implements View.OnClickListener
		{
			/**
			 * Each click listener captures the position of the view it was made for.
			 */
			private final int position; 
			
			private ItemClickListener(int position)
			{
				this.position = position;
			}
			
			@Override
			public void onClick(View view)
			{
				owner.selectItem(position);
			}

		}
		
		public ItemAdapter(ArrayList<Pair<String, String>> items, SearchDropdown owner)
		{
			this.items = items;
			this.inflater = activity.getLayoutInflater();
			this.owner = owner;
		}

		public void clearSelection()
		{
			selected.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * An index outside items throws IndexOutOfBoundsException.
		 */
		public void toggleAt(int index, boolean addOnly)
		{
			toggle(items.get(index).second, addOnly);
		}

		/**
		 * When addOnly is true, a value that is already selected stays selected; this is
		 * add-only mode. Duplicates are never added.
		 */
		public void toggle(String value, boolean addOnly)
		{
			// contains and remove compare by equals, so matching is on string content.
			if (selected.contains(value))
			{
				if (!addOnly)
					selected.remove(value);
			}
			else
				selected.add(value);
			this.notifyDataSetChanged();
		}

		public ArrayList<String> getSelected()
		{
			return selected;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)  // if it's not recycled, inflate a new item view
			    convertView = inflater.inflate(R.layout.search_dropdown_item, parent, false);     
		    Pair<String, String> item = items.get(position);
		    CheckBox check = (CheckBox) convertView.findViewById(R.id.checkbox);
		    check.setText(item.first);
		    // The checked state comes from selected, so redrawing after notifyDataSetChanged shows
		    // the current selection.
		    check.setChecked(selected.contains(item.second));
		    check.setTag(item.second);
		    check.setMaxLines(1);
		    check.setEllipsize(TextUtils.TruncateAt.END);
		    // A new listener is set each time the view is bound, so a recycled view selects its
		    // current position.
		    check.setOnClickListener(new ItemClickListener(position));
		    return convertView;		
		}
		
	}

}
