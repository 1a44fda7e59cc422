/*
 * Lets the user edit a ContainerSettings passed as XML in the "container" extra. Every selection
 * (Parameters) and every edit (StatusInfo) becomes a list row, followed by one apply row, and each
 * row keeps its lookup key in a view tag. A click or select key calls onRowClick, which opens a
 * radio-button pane for a selection or a text dialog for an edit; the answer is written back into
 * the container objects and the list is refreshed. The apply row maps selection names to chosen
 * entry keys and edit titles to entered text, then returns that map as XML under "parameters" with
 * RESULT_OK; back simply finishes.
 */
package com.bravara.tvmosaic;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.dvblink_common.ConciseParamMap;
import com.bravara.dvblink_common.ContainerSettings;
import com.bravara.dvblink_common.Parameters;
import com.bravara.dvblink_common.Schedule;
import com.bravara.dvblink_common.StatusInfo;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;

public class ParamContainerActivity extends BaseActivity implements ActionOptionsPane.OptionSelectionListener {
    private static final String TAG = "ParamContainerActivity";
    /**
     * Tag of the apply row; onRowClick compares against it before any lookup, so a row carrying
     * this tag always submits.
     */
    private static final String SUBMIT_ROW_ID = "75e75ef9-dae9-45cc-98b9-cc4b07fae6a5";

    private ContainerSettings container;

    private ListView list;
    private ActionOptionsPane popup;
    private ContainerAdapter adapter;
    /**
     * Key of the last clicked row; the pane and dialog callbacks use it later to find the item to
     * update.
     */
    private String selectedKey;

    /**
     * Searches selections by name first, then edits by title, and returns the first match or null.
     * A selection therefore shadows an edit that has the same key.
     */
    protected Object findItemByKey(String key) {
        for (int i = 0; i < container.selections.size(); i++) {
            if (container.selections.get(i).name.equals(key)) {
                return container.selections.get(i);
            }
        }

        for (int i = 0; i < container.edits.size(); i++) {
            if (container.edits.get(i).title.equals(key)) {
                return container.edits.get(i);
            }
        }

        return null;
    }

    @Override
    public void onOptionSelected(int targetId, String key) {
        // The option key is the entry index as text, as built in onRowClick.
        int selected = Integer.parseInt(key);

        Object item = findItemByKey(selectedKey);
        // Exact class comparison, so only Parameters itself, not a subclass, takes this branch.
        if (item.getClass() == Parameters.class) {
            ((Parameters)item).selectedIndex = selected;
            adapter.notifyDataSetChanged();
        }
        popup.hide();
    }

    protected void onRowClick(View v) {
        // The tag was set in getView to the row's selection name, edit title or SUBMIT_ROW_ID.
        String key = (String)v.getTag(R.string.param_container_id);
        if (key.equals(SUBMIT_ROW_ID)) {
            returnParameters();
        } else
        {
            Object item = findItemByKey(key);
            selectedKey = key;
            if (item.getClass() == StatusInfo.class) {
                StatusInfo si = (StatusInfo)item;
                TextInputDialog dlg = new TextInputDialog(context, si.message, settings.translate(ResourceKeys.DlgButtonOk), settings.translate(ResourceKeys.DlgButtonCancel));
                dlg.setInputListener(new TextInputDialog.InputListener() {
                    @Override
                    public void onInput(boolean positive, String text) {
                        if (positive) {
                            // The item is looked up again when the dialog answers; cancelling
                            // leaves the stored text unchanged.
                            Object item = findItemByKey(selectedKey);
                            if (item.getClass() == StatusInfo.class) {
                                ((StatusInfo)item).url = text;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                // A state of 1 opens a numeric keyboard, any other state a text one, prefilled
                // with the current value.
                dlg.show(si.state == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT, si.url);
            } else if (item.getClass() == Parameters.class) {
                Parameters p = (Parameters)item;
                // Example: entries "Low" and "High" with selectedIndex 1 give keys "0" and "1",
                // with "1" marked as current.
                SelectionList items = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
                for (int i = 0; i < p.entries.size(); i++) {
                    // Keys are entry indexes, so the selected key maps straight onto
                    // Parameters.selectedIndex.
                    String entryKey = String.valueOf(i);
                    items.addItem(p.entries.get(i).value, entryKey);
                    if (p.selectedIndex == i) {
                        items.setCurrentKey(entryKey);
                    }
                }
                // A new pane is built on each click; onOptionSelected hides it after applying the
                // choice.
                popup = new ActionOptionsPane(this, this, items, 0, null);
                popup.show();
            }
        }
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_container_activity);

        // Requires intent extras containing "container"; missing extras or bad XML fail here,
        // during creation.
        container = (ContainerSettings) XmlSerializer.fromXml(getIntent().getExtras().getString("container"), ContainerSettings.class);
        ((CustomTextView)findViewById(R.id.head_bar)).setText(container.name);

        View view = findViewById(R.id.param_container_layout);
        list = (ListView) view.findViewById(R.id.param_list);
        adapter = new ContainerAdapter();
        list.setAdapter(adapter);
        // Lets row views take focus, so their key listener receives select presses.
        list.setItemsCanFocus(true);
    }

    protected void returnParameters() {
        ConciseParamMap paramMap = new ConciseParamMap();
        for (int i = 0; i < container.selections.size(); i++) {
            Parameters params = container.selections.get(i);
            // selectedIndex must be a valid index into entries, or this throws before any result is set.
            paramMap.params.put(params.name, params.entries.get(params.selectedIndex).key);
        }
        for (int i = 0; i < container.edits.size(); i++) {
            StatusInfo si = container.edits.get(i);
            // An edit contributes its title mapped to the text entered in the dialog.
            paramMap.params.put(si.title, si.url);
        }
        // Reuses the incoming intent, so the caller's original extras travel back together with
        // "parameters".
        Intent resultData = getIntent();
        resultData.putExtra("parameters", XmlSerializer.toXml(paramMap));
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Rows are ordered as all selections, then all edits, then the single apply row.
     */
    private class ContainerAdapter extends BaseAdapter {
        public ContainerAdapter() {
            inflater = getLayoutInflater();
        }

        protected int getItemCount() {
            return container.edits.size() + container.selections.size() + 1;
        }

        /**
         * Example with 2 selections and 3 edits: positions 0–1 are selections, 2–4 are edits, and
         * 5 returns null, which getView renders as the apply row.
         */
        protected Object getItemAt(int i) {
            int paramsCount = container.selections.size();
            int editsCount = container.edits.size();
            if (i >= 0 && i < paramsCount) {
                return container.selections.get(i);
            }

            if (i >= paramsCount && i < (editsCount + paramsCount)) {
                return container.edits.get(i - paramsCount);
            }

            return null;
        }

        /**
         * Shows the text currently entered for the edit.
         */
        protected void bindTextItem(StatusInfo si, View convertView) {
            TextView name = (TextView)convertView.findViewById(R.id.spinner_label);
            name.setText(si.url);
        }

        /**
         * Shows the value of the chosen entry; selectedIndex must be in range.
         */
        protected void bindChoiceItem(Parameters params, View convertView) {
            TextView name = (TextView)convertView.findViewById(R.id.spinner_label);
            name.setText(params.entries.get(params.selectedIndex).value);
        }

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Recycled rows are reused; title, description, tag and listeners are set again on
            // every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_spinner_layout, parent, false);
            }

            String title = "";
            String desc = "";
            String key = "";
            Object item = getItemAt(i);

            if (item == null) {
                title = settings.translate(ResourceKeys.ParamContainerApply);
                desc = settings.translate(ResourceKeys.ParamContainerApplyDesc);
                key = SUBMIT_ROW_ID;
            } else if (item.getClass() == StatusInfo.class) {
                StatusInfo si = (StatusInfo)item;
                title = si.message;
                key = si.title;
                bindTextItem(si, convertView);
            } else if (item.getClass() == Parameters.class) {
                Parameters params = (Parameters)item;
                title = params.title;
                key = params.name;
                bindChoiceItem(params, convertView);
            }

            TextView tv = (TextView)convertView.findViewById(R.id.title_text);
            tv.setText(title);
            tv = (TextView)convertView.findViewById(R.id.desc_text);
            tv.setText(desc);

            // This tag is how onRowClick maps a clicked view back to its item.
            convertView.setTag(R.string.param_container_id, key);
            convertView.setOnClickListener(clickListener);
            convertView.setOnKeyListener(keyListener);

            return convertView;
        }

        private ArrayList<Schedule> items = new ArrayList<>();
        private LayoutInflater inflater;

        private View.OnClickListener clickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(v);
            }
        };

        /**
         * Treats the keys that KeyHelper.isSelectKey accepts, on key down, as a click; other keys
         * return false and fall through to default handling.
         */
        private View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyHelper.isSelectKey(event.getKeyCode())) {
                        onRowClick(v);
                        return true;
                    }
                }

                return false;
            }
        };
    };
}
