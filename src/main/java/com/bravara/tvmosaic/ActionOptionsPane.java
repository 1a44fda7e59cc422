/*
 * Shows a popup list of options taken from a SelectionList, optionally narrowed by a search field,
 * and reports each click to a listener together with a caller-supplied target id. The constructor
 * fills the filtered index before it builds the view, and the adapter reads rows only through that
 * index, so each visible position maps to an item in the SelectionList. A click changes the
 * current or selected keys in the SelectionList itself, redraws the rows and then notifies the
 * listener. Typing in the search field rebuilds the index and refreshes the adapter. show places
 * the popup over the activity's window, and hide or the back key dismisses it.
 */
package com.bravara.tvmosaic;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravara.dvblink_common.DateTimeUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionOptionsPane implements SearchView.OnQueryTextListener {
    private static final String TAG = "ActionOptionsPane";
    OptionsAdapter adapter = null;
    /**
     * Maps a position in the visible, filtered list to the item's index in options; keys always
     * run from 0 to size-1, so its size is the adapter's row count.
     */
    HashMap<Integer, Integer> filteredIndex = new HashMap<>();
    protected LinearLayout paneView;
    ListView itemList;
    Point paneSize;
    PopupWindow popup;
    protected BaseActivity activity;

    SelectionList options;
    OptionSelectionListener listener;
    /**
     * Passed back unchanged with every selection, so one listener can tell panes apart.
     */
    int targetId;


    public interface OptionSelectionListener {
        public void onOptionSelected(int targetId, String optionKey);
    }

    public ActionOptionsPane(BaseActivity activity, OptionSelectionListener listener, SelectionList options, int targetId, Point popupSize) {
        this.activity = activity;
        this.listener = listener;
        this.options = options;
        this.targetId = targetId;
        // The index must be filled before buildView attaches the adapter, which takes its row
        // count from it; an empty filter shows every item.
        applyFilter("");
        // With no explicit size, the popup takes the full display height and a fixed width from
        // the action_bar_width dimension.
        if (popupSize == null) {
            Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.paneSize = new Point();
            display.getSize(this.paneSize);
            this.paneSize.x = (int) activity.getResources().getDimension(R.dimen.action_bar_width);
        } else {
            this.paneSize = popupSize;
        }
        buildView();
    }

    protected void buildView() {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        paneView = (LinearLayout)inflater.inflate(R.layout.action_options_pane, null);
        if (!DateTimeUtils.isTabletLayout(activity)) {
            int padding_v = (int) activity.getResources().getDimension(R.dimen.action_bar_vert_padding_mobile);
            paneView.setPadding(paneView.getPaddingLeft(), padding_v, paneView.getPaddingRight(), padding_v);
        }
        popup = new PopupWindow(activity);
        popup.setContentView(paneView);
        // A focusable popup receives key events, so the list can handle D-pad and back keys.
        popup.setFocusable(true);
        popup.setHeight(paneSize.y);
        popup.setWidth(paneSize.x);

        SearchView searchView = (SearchView)paneView.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        if (!DateTimeUtils.isTabletLayout(activity)) {
            // On phone layouts the search field stays expanded; the close listener returns true,
            // which replaces SearchView's default close behaviour of clearing and collapsing the
            // field.
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });
        }
        // the search field is only shown for long lists
        if (options.getItemCount() > 16)
            searchView.setVisibility(View.VISIBLE);

        itemList = (ListView)paneView.findViewById(R.id.action_options_pane_items_list);
        adapter = new OptionsAdapter();
        itemList.setAdapter(adapter);
        itemList.setItemsCanFocus(true);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String curKey;
                // position is a filtered position, so the item is resolved through the adapter and
                // not taken from options directly.
                String optionKey = adapter.getOption(position).key;
                curKey = options.getCurrentKey();
                // Radio mode always sets the clicked key. Otherwise multi-select toggles the key
                // and makes it current, and single-select acts as a toggle: clicking the current
                // key clears it to EMPTY_KEY, while clicking any other key makes that key current.
                if (options.getMode() != SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON) {
                    if (options.isMultiSelect()) {
                        options.toggleSelected(optionKey);
                        options.setCurrentKey(optionKey);
                    } else {
                        if (!curKey.equals(SelectionList.EMPTY_KEY)) {
                            if (curKey.equals(optionKey)) {
                                options.setCurrentKey(SelectionList.EMPTY_KEY);
                            } else {
                                options.setCurrentKey(optionKey);
                            }
                        } else {
                            options.setCurrentKey(optionKey);
                        }
                    }
                } else {
                    options.setCurrentKey(optionKey);
                }
                // Rows are redrawn so the check icons match before the listener is told; the
                // listener gets the resulting current key, which is EMPTY_KEY after a
                // single-select deselect.
                itemList.invalidateViews();
                listener.onOptionSelected(targetId, options.getCurrentKey());
            }
        });
        itemList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getView picks hover icons and text style from each row's selected state, so all
                // rows are redrawn whenever the D-pad selection moves.
                itemList.invalidateViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        itemList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key closes the popup and is consumed; other keys fall through to the
                // list's default handling.
                if (KeyHelper.isBackKey(keyCode, event)) {
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Focus goes to the list so that key navigation starts on the items and not on the search
        // field.
        itemList.requestFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    public void show() {
        // With no gravity and offset 0,0, the popup sits at the top-left corner of the activity's
        // window.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(TAG, "onQueryTextChange: " + newText);
        // Rebuilds the position map for the new text, then notifyDataSetChanged makes the list
        // re-read its count and rows.
        applyFilter(newText);
        adapter.notifyDataSetChanged();
        return true;
    }

    public void hide() {
        popup.dismiss();
    }

    /**
     * Matching is a case-insensitive substring test on each title. Example: titles "Alpha",
     * "Beta", "Alphabet" with filter "ALP" give {0→0, 1→2}, so two rows are shown.
     */
    protected void applyFilter(String filter) {
        int index = 0;
        filteredIndex.clear();
        filter=filter.toLowerCase();
        for (int i=0; i<options.getItemCount(); i++) {
            if (filter.isEmpty()) {
                filteredIndex.put(i,i);
            } else {
                SelectionList.SelectionItem option = options.getItem(i);
                if (option.title.toLowerCase().contains(filter)) {
                    filteredIndex.put(index, i);
                    index++;
                }
            }
        }
    }

    /**
     * Valid only for multi-select lists; any other list throws InvalidParameterException.
     */
    public ArrayList<String> getCheckedValues() {
        if (!options.isMultiSelect()) {
            throw new InvalidParameterException("required multiselect");
        }
        return options.getSelected();
    }

    public class OptionsAdapter extends BaseAdapter {

        /**
         * Returns null when filteredPos has no entry in the index or maps past the end of options.
         */
        public SelectionList.SelectionItem getOption(int filteredPos) {
            if( filteredIndex.containsKey(filteredPos) ) {
                Integer pos = filteredIndex.get(filteredPos);
                if( pos < options.getItemCount() )
                    return options.getItem(pos);
            }
            return null;
        }

        @Override
        public int getCount() {
            return filteredIndex.size();
        }

        @Override
        public Object getItem(int filteredPos) {
            return getOption(filteredPos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try
            {
                // A recycled row view is reused; a new row is inflated only when none is passed
                // in.
                if (convertView == null)
                {
                    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.action_options_pane_row, itemList, false);
                }
                SelectionList.SelectionItem option = getOption(position);

                ImageView icon = (ImageView) convertView.findViewById(R.id.action_options_pane_row_icon);

                // Multi-select rows are checked by their own selected flag; single-select rows are
                // checked only when they hold the current key, so nothing is checked while the
                // current key is EMPTY_KEY.
                boolean checked = false;
                if (options.isMultiSelect()) {
                    checked = options.isSelected(option.key);
                } else {
                    if (!options.getCurrentKey().equals(SelectionList.EMPTY_KEY) &&
                            option.key.equals(options.getCurrentKey())) checked = true;
                }

                TextView txtTitle = (TextView) convertView.findViewById(R.id.action_options_pane_row_text);
                txtTitle.setText(option.title);

                float resSize;
                // The selected row gets hover icons, the selected colour and the selected text
                // size; every other row uses the normal set.
                if ( convertView.isSelected() )
                {
                    if (checked) {
                        icon.setImageResource(R.drawable.tvm_checked_icon_hover);
                    } else {
                        icon.setImageResource(R.drawable.tvm_unchecked_icon_hover);
                    }

                    txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.settings_text_selected));
                    resSize = activity.getResources().getDimension(R.dimen.action_bar_text_size_selected);
                }
                else
                {
                    if (checked) {
                        icon.setImageResource(R.drawable.tvm_checked_icon_normal);
                    } else {
                        icon.setImageResource(R.drawable.tvm_unchecked_icon_normal);
                    }
                    txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.settings_text));
                    resSize = activity.getResources().getDimension(R.dimen.action_bar_text_size);
                }

                // getDimension already returns pixels, so the size is applied in PX units to avoid
                // scaling it twice.
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resSize);

            }
            catch (Exception e)
            {
                //ignore exception here
            }
            return convertView;
        }

    }
}
