/*
 * Lets the user choose which scanned channels are hidden. On start it asks the server client for
 * all scanned channels, then for the current invisible set, and shows the channels in a list that
 * can be filtered by provider and type, searched by name, and toggled between On and Off; on save
 * it sends the hidden set back. One RequestState field orders the calls: each request method only
 * sends from STATE_READY, and onData routes the shared pendingResult to the matching process
 * method on the UI thread. The adapter's id list is shared by row clicks, bulk actions and the
 * save request.
 */
package com.bravara.tvmosaic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.InvisibleChannels;
import com.bravara.dvblink_common.SourceInfo;
import com.bravara.dvblink_common.InvisibleChannel;
import com.bravara.dvblink_common.InvisibleChannels2;
import com.bravara.dvblink_common.ChannelInfo;
import com.bravara.dvblink_common.ProviderList;
import com.bravara.dvblink_common.ScannedChannelsRequest;
import com.bravara.dvblink_common.InvisibleChannels3;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.ChannelPrograms2;
import com.bravara.dvblink_common.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Receives menu picks through ActionPaneListener: plain actions arrive in onActionSelected, and
 * provider/type choices from the per-provider selectors arrive in onOptionSelected.
 */
public class ChannelsVisibilityActivity extends BaseActivity implements ActionPane.ActionPaneListener {
    private static final String TAG = "ChannelsVisibility";

    /**
     * Records which server reply is expected next. Each request sets it before calling the client,
     * because onData dispatches on it, and a reply arriving in STATE_NONE or STATE_READY is
     * ignored.
     */
    private enum RequestState {
        STATE_NONE,
        STATE_REQUESTING_ALL_CHANNELS,
        STATE_REQUESTING_GET_CHANNELS_VISIBILITY,
        STATE_REQUESTING_SET_CHANNELS_VISIBILITY,
        STATE_READY }

    private ListView channelList;
    /**
     * Sentinel compared against provider ids: when providerFilter equals it, findChannel and
     * countChannels let every provider through. allTypeId plays the same role for type-entry ids.
     */
    protected final String allId = "75c8c6b3-b3d5-458e-b3cc-d580ae6a64ab";
    protected final String allTypeId = "98814a47-1757-4e02-b62a-ed896c1b33d8";
    /**
     * Same ProviderList the adapter reads. onOptionSelected uses it to turn a provider index back
     * into a provider id, and ChannelsMenu.addActions builds one menu item per provider from it.
     */
    protected ProviderList channels;
    private RequestState state = RequestState.STATE_NONE;
    private boolean hasError = false;
    /**
     * A search shorter than this is rejected with a toast that has this number formatted into it.
     * For example, "ab" is refused and "abc" is accepted.
     */
    private static int minSearchLength = 3;
    /**
     * Stays null until the channel list arrives, so onKeyDown opens no menu before then.
     */
    private ChannelsMenu menu = null;
    private ChannelsAdapter adapter;
    /**
     * Last accepted search text, used to prefill the search dialog. It is set to "" when the
     * search is reset or a filter is picked.
     */
    private String searchText;

    public ChannelsVisibilityActivity() {
        confirmExit = false;
    }

    /**
     * Handles the scanned-channels reply. The state goes back to READY first because
     * requestChannelsVisibility only sends from READY. Then the menu and adapter are built and the
     * visibility request is chained.
     */
    private void processAllChannels() {
        Log.i(TAG, "processAllChannels");
        try {
            state = RequestState.STATE_READY;

            if (pendingResult == null || !(pendingResult instanceof ProviderList))
                return;

            setupChannels((ProviderList) pendingResult);
            // The progress indicator shown by requestAllChannels stays up through this second
            // request, and processChannelsVisibility hides it.
            requestChannelsVisibility();

        } catch (Exception e) {
        }
    }

    /**
     * Sends an empty InvisibleChannels request; processChannelsVisibility expects the reply as
     * InvisibleChannels2.
     */
    private void requestChannelsVisibility() {
        Log.i(TAG, "requestChannelsVisibility");
        if (client != null && state == RequestState.STATE_READY) {
            state = RequestState.STATE_REQUESTING_GET_CHANNELS_VISIBILITY;
            client.getChannelsVisibility(new InvisibleChannels());
        }
    }

    /**
     * Replaces the adapter's hidden-id list with the server's invisible set, so rows whose ids
     * appear there show Off.
     */
    private void processChannelsVisibility() {
        Log.i(TAG, "processChannelsVisibility");
        try {
            showOrHideProgress(false);
            state = RequestState.STATE_READY;

            if (pendingResult == null || !(pendingResult instanceof InvisibleChannels2))
                return;

            InvisibleChannels2 selection = (InvisibleChannels2)pendingResult;
            adapter.applySelection(selection);

        } catch (Exception e) {
        }
    }

    /**
     * Returns false only when every channel would be hidden. In that case nothing is sent and the
     * screen stays open.
     */
    private boolean requestSetChannelsVisibility() {
        Log.i(TAG, "requestSetChannelsVisibility");
        // Checked before allHidden because allHidden returns true for an empty channel list, which
        // would otherwise show the all-invisible toast instead of simply closing.
        if (adapter.countAllChannels() == 0) {
            finish();
            return true;
        }
        else if ( adapter.allHidden()) {
            Toast.makeText(this, settings.translate(ResourceKeys.VisibilityAllInvisible), Toast.LENGTH_SHORT).show();
            return false;
        }

        // If another request is still in flight, the state is not READY, so nothing is sent, yet
        // true is still returned.
        if (client != null && state == RequestState.STATE_READY) {
            showOrHideProgress(true);
            state = RequestState.STATE_REQUESTING_SET_CHANNELS_VISIBILITY;
            // What is sent is the list of hidden channel ids, not the visible ones.
            client.setChannelsVisibility(buildSelection(adapter.getSelectedIds()));
        }
        return true;
    }

    /**
     * Only a Boolean true reply leaves the screen through onBackPressed. A false or non-Boolean
     * reply hides the progress and keeps the user here with their choices intact.
     */
    private void processSetChannelsVisibility() {
        Log.i(TAG, "processSetChannelsVisibility");
        try {
            showOrHideProgress(false);
            state = RequestState.STATE_READY;

            if (pendingResult != null && (pendingResult instanceof Boolean) && (Boolean)pendingResult) {
                onBackPressed();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Wraps each id in an InvisibleChannel with only its id set, keeping the order of selectedIds.
     * An empty list yields an empty InvisibleChannels3, which marks no channel as invisible.
     */
    private InvisibleChannels3 buildSelection(ArrayList<String> selectedIds) {

        InvisibleChannels3 ic = new InvisibleChannels3();

        for (String id : selectedIds) {
            InvisibleChannel ch = new InvisibleChannel();
            ch.id = id;
            ic.addChannel(ch);
        }

        return ic;
    }

    /**
     * channels is assigned before the menu is built because ChannelsMenu.addActions reads it.
     */
    private void setupChannels(ProviderList providers) {
        channels = providers;

        menu = new ChannelsMenu(this, this);
        // the reset search action starts hidden
        menu.setActionVisible(ActionPane.ACTION_RESET_SEARCH, false);
        // The new adapter starts with no provider or type filter, no search and an empty hidden
        // list. It stays that way until the visibility reply arrives.
        adapter = new ChannelsAdapter(providers);
        channelList.setAdapter(adapter);

        // Lets focusable views inside the list rows take focus.
        channelList.setItemsCanFocus(true);
    }

    /**
     * Shows progress and sets the state before calling the client, so a reply that comes back
     * quickly is already routed to processAllChannels.
     */
    private void requestAllChannels() {
        Log.i(TAG, "requestAllChannels");
        if (client != null && state == RequestState.STATE_READY) {
            showOrHideProgress(true);
            state = RequestState.STATE_REQUESTING_ALL_CHANNELS;
            client.getScannedChannels(new ScannedChannelsRequest());
        }
    }

    /**
     * Save and Do-not-save are handled before the switch. Do-not-save finishes at once and sends
     * nothing.
     */
    @Override
    public void onActionSelected(int actionId) {
        Runnable selectAllTask;
        if (actionId == ActionPane.ACTION_DO_NOT_SAVE) {
            // cancel
            finish();
        }
        else if (actionId == ActionPane.ACTION_SAVE) {
            // save
            requestSetChannelsVisibility();
        }
        else {
            switch( actionId ) {
                // Checked means visible, so selectAll(true) removes ids from the hidden list. Only
                // the rows currently listed are affected, that is, those passing the filter and
                // any search. The loop runs through AsyncTask.execute, and the list refresh and
                // progress hide are posted back to the UI thread.
                case ActionPane.ACTION_CHECK_ALL: // check all
                    menu.hide();

                    showOrHideProgress(true);
                    selectAllTask = new Runnable() {
                        @Override
                        public void run() {
                            adapter.selectAll(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    showOrHideProgress(false);
                                }
                            });
                        }
                    };
                    AsyncTask.execute(selectAllTask);
                    break;

                // Adds the id of every listed row to the hidden list, skipping ids already there
                // so none is stored twice.
                case ActionPane.ACTION_UNCHECK_ALL: // uncheck all
                    menu.hide();

                    showOrHideProgress(true);
                    selectAllTask = new Runnable() {
                        @Override
                        public void run() {
                            adapter.selectAll(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    showOrHideProgress(false);
                                }
                            });
                        }
                    };
                    AsyncTask.execute(selectAllTask);
                    break;

                // The search runs inside the current provider/type filter, because filterChannels
                // walks only the channels that pass it.
                case ActionPane.ACTION_KEYWORD_SEARCH: // search
                    TextInputDialog searchDialog = new TextInputDialog(context, "", settings.translate(ResourceKeys.DlgButtonOk), settings.translate(ResourceKeys.DlgButtonCancel) );
                    searchDialog.setInputListener(new TextInputDialog.InputListener() {
                        @Override
                        public void onInput(boolean btnPressed, String value) {
                            if( btnPressed ) {
                                if (value.length() >= minSearchLength) {
                                    searchText = value;
                                    // The reset action becomes visible only once a search is
                                    // actually applied.
                                    menu.setActionVisible(ActionPane.ACTION_RESET_SEARCH, true);
                                    adapter.applySearch(searchText);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, String.format(settings.translate(ResourceKeys.SearchKeywordsErrorMsg), minSearchLength), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    searchDialog.show(InputType.TYPE_CLASS_TEXT, searchText);
                    break;

                // clearSearch rebuilds the list only if a search is active. Invalidating makes the
                // ListView drop its current rows even when nothing was rebuilt.
                case ActionPane.ACTION_RESET_SEARCH: // reset search
                    menu.hide();
                    searchText = "";
                    menu.setActionVisible(ActionPane.ACTION_RESET_SEARCH, false);
                    adapter.clearSearch();
                    adapter.notifyDataSetInvalidated();
                    break;
            }
        }
    }

    /**
     * action is the provider index that ChannelsMenu.addActions used as the actionId, and optionId
     * is a type-entry id or EMPTY_KEY.
     */
    @Override
    public void onOptionSelected(int action, String optionId) {
        if (optionId.equals(SelectionList.EMPTY_KEY)) {
            // Choosing EMPTY_KEY in any provider's selector clears both filters, so channels from
            // every provider are listed again.
            adapter.setFilter(allId, allTypeId);
        } else {
            adapter.setFilter(channels.getProvider(action).id, optionId);

            // The other providers' selectors are reset to EMPTY_KEY so that only one selector
            // shows a type choice, matching the single provider filter.
            for( int i=0; i<channels.getProviderCount(); i++ ) {
                if ( action != i ) {
                    SelectionList list = menu.getSelector(i);

                    if( list != null )
                        list.setCurrentKey(SelectionList.EMPTY_KEY);
                }
            }
        }

        // setFilter has already rebuilt the list without a search key, so the stored text and the
        // reset action are cleared to match.
        searchText = "";
        menu.setActionVisible(ActionPane.ACTION_RESET_SEARCH, false);
        menu.hide();
        adapter.notifyDataSetInvalidated();
    }

    /**
     * The status is stored before the UI-thread post so that showError can read lastStatus when it
     * runs.
     */
    @Override
    public void onStatus(String requestedUUID, StatusCode stat) {
        hasError = true;
        lastStatus = stat;

        Log.e(TAG, "server error: " + requestedUUID + " [" + stat.toString() + "]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }

    /**
     * The result goes into the shared pendingResult field, and the state is read inside the
     * UI-thread runnable. A process method therefore handles whatever result is stored when the
     * runnable runs.
     */
    @Override
    public void onData(String requestedUUID, Object result) {
        pendingResult = result;
        runOnUiThread(new Runnable() {
            public void run() {
                if (state == RequestState.STATE_REQUESTING_ALL_CHANNELS) {
                    processAllChannels();
                } else if (state == RequestState.STATE_REQUESTING_GET_CHANNELS_VISIBILITY) {
                    processChannelsVisibility();
                } else if (state == RequestState.STATE_REQUESTING_SET_CHANNELS_VISIBILITY) {
                    processSetChannelsVisibility();
                }
            }
        });
    }

    /**
     * On a tablet layout the header shows the settings title with a category block underneath;
     * otherwise the header shows the page title and the category block is removed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.channels_visibility_activity);

        boolean isTablet = DateTimeUtils.isTabletLayout(this);
        if( isTablet ) {
            ((TextView)findViewById(R.id.head_bar)).setText(settings.translate(ResourceKeys.SettingsPageTitle));
            RelativeLayout catLayout = (RelativeLayout) findViewById(R.id.channels_visibility_category);
            ((TextView)catLayout.findViewById(R.id.category_text)).setText(settings.translate(ResourceKeys.ChannelVisibility));
            ((TextView)catLayout.findViewById(R.id.category_desc)).setText(settings.translate(ResourceKeys.ChannelVisibilityDesc));
        } else {
            ((TextView)findViewById(R.id.head_bar)).setText(settings.translate(ResourceKeys.ChannelVisibility));
            ((RelativeLayout)findViewById(R.id.channels_visibility_category)).setVisibility(View.GONE);
        }

        View mainLayout = findViewById(R.id.channels_visibility_activity);
        channelList = (ListView) mainLayout.findViewById(R.id.channel_list);

        // Must be READY before the posted runnable runs, because requestAllChannels only sends
        // from READY.
        state = RequestState.STATE_READY;

        // Posting to the decor view runs the first request after onCreate returns, from the view's
        // message queue, instead of inside onCreate.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                requestAllChannels();
            }
        });
    }

    /**
     * Any event that is not ACTION_DOWN is reported as handled. Keys other than menu keys return
     * false, meaning unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( event.getAction() != KeyEvent.ACTION_DOWN )
            return true;

        boolean res = false;
        if( menu != null ) {
            // Besides KEYCODE_MENU, any key that KeyHelper.isMenuKey accepts also opens the menu.
            if( keyCode == KeyEvent.KEYCODE_MENU ) {
                menu.show();
                res = true;
            }
            else if( KeyHelper.isMenuKey(keyCode, event) ) {
                menu.show();
                res = true;
            }
        }
        return res;
    }

    /**
     * doFinish is read before the state is reset. If the failure hit the first channel fetch there
     * is no list to show, so the screen closes. Any other failure returns to READY, which lets the
     * user try again.
     */
    public void showError() {
        boolean doFinish = state == RequestState.STATE_REQUESTING_ALL_CHANNELS;

        state = RequestState.STATE_READY;
        showOrHideProgress(false);
        if( settings != null ) {
            Toast.makeText(this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
        }
        if( doFinish )
            finish();
    }


    /**
     * Maps list positions to channels in two steps. filteredEntries, sorted by name, gives each
     * position an index into the flat order of channels that pass the current filters, and
     * findChannel resolves that index by walking the providers. The hidden-id list is kept across
     * filter and search changes.
     */
    public class ChannelsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ProviderList channels;
        /**
         * Holds the ids of hidden channels. A row shows checked (On) exactly when its id is absent
         * from this list.
         */
        private ArrayList<String> selectedIds;
        private String providerFilter;
        private String typeFilter;
        /**
         * Each entry's index is valid only for the filters in place when it was built, so every
         * change of providerFilter or typeFilter goes through filterChannels.
         */
        private ArrayList<ChannelEntry> filteredEntries;
        private CheckClickListener clickListener;
        /**
         * True after applySearch, so clearSearch knows a rebuild is needed.
         */
        private boolean searching;

        /**
         * filterChannels reads providerFilter and typeFilter, so both must be set before it is
         * called.
         */
        ChannelsAdapter(ProviderList channels) {
            selectedIds = new ArrayList<String>();

            providerFilter = allId;
            typeFilter = allTypeId;
            filteredEntries = new ArrayList<ChannelEntry>();

            this.channels = channels;
            inflater = getLayoutInflater();
            clickListener = new CheckClickListener();

            // A null key keeps every channel that passes the filters.
            filterChannels(null);
            searching = false;
        }

        /**
         * Flips the clicked row, then updates the hidden list. A row that is now checked has its
         * id removed; a row that is now unchecked has its id added only if absent, so no id is
         * stored twice.
         */
        private class CheckClickListener implements View.OnClickListener {
            public void onClick(View view) {
                String id = getIdFromTag(view);
                boolean toggled = toggleView(view);
                if ( toggled )
                    selectedIds.remove(id);
                else {
                    if (!selectedIds.contains(id))
                        selectedIds.add(id);
                }
            }
        }

        private String getIdFromTag(View view) {
            return (String)view.getTag(R.string.channels_visibility_id);
        }

        /**
         * Each call walks the providers again through findChannel, so the cost grows with the
         * number of channels up to that index.
         */
        private ChannelInfo getEntry(int pos) {
            int idx = filteredEntries.get(pos).index;
            return findChannel(idx);
        }


        /**
         * Channel type 0 is TV, 1 radio and 2 data. Any other value gives "", so the row's second
         * line reads " | " followed by the encryption label.
         */
        private String describeType(ChannelInfo ce) {
            if( ce.channelType == 0 ) {
                return settings.translate(ResourceKeys.ChannelTv);
            }
            else if( ce.channelType == 1 ) {
                return settings.translate(ResourceKeys.ChannelRadio);
            }
            else if( ce.channelType == 2 ) {
                return settings.translate(ResourceKeys.ChannelData);
            }
            return "";
        }

        private ArrayList<String> getSelectedIds() {
            return selectedIds;
        }

        /**
         * Ignores the filters and search and counts the channels in all providers.
         * requestSetChannelsVisibility uses it to close the screen when there is nothing to save.
         */
        private int countAllChannels() {
            int cnt = 0;
            for (SourceInfo provider : channels.getXStream())
                for (ChannelPrograms2 chEntry : provider.entries)
                    cnt += chEntry.channels.size();
            return cnt;
        }

        /**
         * Returns true when every channel of every provider is in the hidden list; with no
         * channels at all it also returns true.
         */
        private boolean allHidden() {
            for (SourceInfo provider : channels.getXStream())
                for (ChannelPrograms2 chEntry : provider.entries)
                    for (ChannelInfo ch : chEntry.channels)
                        if (!selectedIds.contains(ch.channelId))
                            return false;
            return true;
        }

        /**
         * The server's ids are taken as they come, so ids that match no listed channel stay in the
         * list and are sent back on save.
         */
        private void applySelection(InvisibleChannels2 selection) {
            selectedIds.clear();

            for( InvisibleChannel ch : selection.getXStream() ) {
                selectedIds.add(ch.id);
            }

            notifyDataSetChanged();
        }

        private void applySearch( String key ) {
            filterChannels(key);
            searching = true;
        }

        private void setFilter(String provider, String type ) {
            providerFilter = provider;
            typeFilter = type;
            filterChannels(null);
            searching = false;
        }

        /**
         * Stores the state in a view tag that isViewChecked reads, and sets the label to On for
         * true and Off for false.
         */
        private boolean setCheckedState(View view, boolean value) {
            TextView textView = (TextView) view.findViewById(R.id.spinner_label);
            textView.setText(labelFor(value));
            view.setTag(R.string.channels_visibility_value, value);
            return value;
        }

        private String labelFor(boolean value) {
            String labelResource = value ? ResourceKeys.On : ResourceKeys.Off;
            return settings.translate(labelResource);
        }

        /**
         * absolutePos counts from 0 over the channels that pass the provider and type filters, in
         * provider, then entry, then channel order. Example: two passing entries with 3 and 2
         * channels and absolutePos 4: the first entry is skipped (startPos becomes 3), 4 falls in
         * 3..4, and k=1 returns the second entry's channels.get(1). A position past the end
         * returns null.
         */
        private ChannelInfo findChannel(int absolutePos) {
            int startPos = 0;
            for( int i=0; i<channels.getProviderCount(); i++ ) {
                SourceInfo provider = channels.getProvider(i);
                if( !providerFilter.equalsIgnoreCase(allId) && !provider.id.equalsIgnoreCase(providerFilter) )
                    continue;

                for( int j=0; j<provider.entries.size(); j++ ) {
                    ChannelPrograms2 chEntry = provider.entries.get(j);

                    if( !typeFilter.equalsIgnoreCase(allTypeId) && !chEntry.id.equalsIgnoreCase(typeFilter))
                        continue;

                    // Whole entries outside the range are skipped by adding their size, without
                    // walking their channels.
                    if( absolutePos >= startPos && absolutePos < startPos + chEntry.channels.size() ) {
                        for( int k=0; k<chEntry.channels.size(); k++ ) {
                            if( startPos == absolutePos )
                                return chEntry.channels.get(k);

                            startPos++;
                        }
                    } else {
                        startPos += chEntry.channels.size();
                    }
                }
            }
            return null;
        }

        private String describeVisibility(ChannelInfo ce) {
            String stringKey = ce.encrypted ? ResourceKeys.ChannelEncrypted : ResourceKeys.ChannelFta;
            return settings.translate(stringKey);
        }

        /**
         * Returns the new state, which CheckClickListener uses to decide whether to add the id or
         * remove it.
         */
        private boolean toggleView(View view) {
            boolean value;
            setCheckedState(view, value = !isViewChecked(view));
            return value;
        }

        /**
         * The tag is always set by getView through setCheckedState before a row can be clicked, so
         * it holds a Boolean here.
         */
        private boolean isViewChecked(View view) {
            return (Boolean)view.getTag(R.string.channels_visibility_value);
        }

        /**
         * true means make visible (remove from the hidden list) and false means hide. Only the
         * rows getCount reports are touched.
         */
        protected void selectAll( boolean selection ) {
            int cnt = getCount();
            for (int i=0; i<cnt; i++) {
                ChannelInfo channel = (ChannelInfo) getItem(i);
                String id = channel.channelId;
                if( selection )
                    selectedIds.remove(id);
                else if ( !selectedIds.contains(id) )
                    selectedIds.add(id);
            }
        }

        private void clearSearch() {
            if ( searching ) {
                filterChannels(null);
                searching = false;
            }
        }

        /**
         * Matching is a case-insensitive substring test: key "news" matches "World News". The
         * result is sorted by name ignoring case, and Collections.sort is stable, so equal names
         * keep their flat order.
         */
        private void filterChannels(String key) {

            filteredEntries.clear();

            int cnt = countChannels();
            for (int i = 0; i < cnt; i++) {
                ChannelInfo channel = findChannel(i);

                if ( key == null || channel.channelName.toLowerCase().contains(key.toLowerCase()) )
                    filteredEntries.add(new ChannelEntry(channel.channelName, i));
            }

            Collections.sort(filteredEntries, new Comparator<ChannelEntry>() {//sorting class
                public int compare(ChannelEntry o1, ChannelEntry o2) {
                    return o1.name.compareToIgnoreCase(o2.name);
                }
            });
        }

        private int getFilteredCount() {
            return filteredEntries.size();
        }

        /**
         * Applies the same provider and type rules as findChannel. The two must stay in step, or
         * filterChannels would ask findChannel for positions it cannot resolve.
         */
        private int countChannels() {
            int cnt = 0;
            for( int i=0; i<channels.getProviderCount(); i++ ) {
                SourceInfo provider = channels.getProvider(i);
                if( !providerFilter.equalsIgnoreCase(allId) && !provider.id.equalsIgnoreCase(providerFilter) )
                    continue;

                for( int j=0; j<provider.entries.size(); j++ ) {
                    ChannelPrograms2 chEntry = provider.entries.get(j);

                    if( !typeFilter.equalsIgnoreCase(allTypeId) && !chEntry.id.equalsIgnoreCase(typeFilter))
                        continue;

                    cnt+=chEntry.channels.size();
                }
            }
            return cnt;
        }

        public int getCount() {
            return getFilteredCount();
        }

        public Object getItem(int position) {
            return getEntry(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so the click listener, id tag and checked state are set again on
         * every bind. Example title: channel "Alpha" with formatted number "5" shows "Alpha
         * (5)"; an empty number adds no suffix.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.settings_spinner_layout, parent, false);
            }

            ChannelInfo ce = getEntry(position);

            TextView titleView = (TextView) view.findViewById(R.id.title_text);
            String channel = ce.channelName;
            String chProgram = DateTimeUtils.formatChannelNumber(ce);
            if ( !chProgram.isEmpty() )
                channel+="   ("+chProgram+")";
            titleView.setText(channel);

            TextView secondaryView = (TextView) view.findViewById(R.id.desc_text);
            secondaryView.setText(String.format(Locale.getDefault(),"%s | %s", describeType(ce), describeVisibility(ce)));

            view.setOnClickListener(clickListener);
            view.setTag(R.string.channels_visibility_id, ce.channelId);

            // Shown On when the id is not in the hidden list.
            setCheckedState(view, !selectedIds.contains(ce.channelId));
            return view;
        }
    }

    /**
     * addNavigateAction adds Save, then Do-not-save. addActions gives each provider an item whose
     * actionId is that provider's index, together with a selector listing "all channels" and that
     * provider's type entries.
     */
    private class ChannelsMenu extends ActionPane {

        public ChannelsMenu(BaseActivity owner, ActionPaneListener listener) {
            super(owner, listener);
        }

        @Override
        protected void addNavigateAction() {
            ActionItem item = new ActionItem();
            item.labelKey = settings.translate(ResourceKeys.Save);
            item.actionId = ACTION_SAVE;
            item.iconNormal = R.drawable.tvm_save_icon_normal;
            item.iconHover = R.drawable.tvm_save_icon_hover;
            items.add(item);

            item = new ActionItem();
            item.labelKey = settings.translate(ResourceKeys.DoNotSave);
            item.actionId = ACTION_DO_NOT_SAVE;
            item.iconNormal = R.drawable.tvm_cancel_icon_normal;
            item.iconHover = R.drawable.tvm_cancel_icon_hover;
            items.add(item);
        }

        @Override
        protected void addActions() {
            int cnt = channels.getProviderCount();
            for( int i=0; i< cnt; i++ ) {
                SourceInfo provider = channels.getProvider(i);
                //provider
                ActionItem item = new ActionItem();
                // onOptionSelected reads this index back as action and passes it to
                // channels.getProvider.
                item.actionId = i;
                item.labelKey = provider.name;
                item.iconNormal = R.drawable.tvm_sort_icon_normal;
                item.iconHover = R.drawable.tvm_sort_icon_hover;
                item.dropdownNormal = R.drawable.tvm_dropdown_icon_normal;
                item.dropdownHover =R.drawable.tvm_dropdown_icon_hover;
                item.subSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX);
                // Each add(0, ...) prepends, so among these items the last added comes first:
                // Check all, Uncheck all, Search, Reset search, then the providers in reverse
                // index order.
                items.add(0,item);

                //all
                SelectionList allSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX);
                // EMPTY_KEY stands for all types, and onOptionSelected turns it into clearing both
                // filters. Each type entry's id is the key that setFilter matches against
                // chEntry.id.
                allSelector.addItem(settings.translate(ResourceKeys.VisibilityAllChannels),SelectionList.EMPTY_KEY);
                for( int j=0; j<provider.entries.size(); j++ ) {
                    ChannelPrograms2 chEntry = provider.entries.get(j);
                    allSelector.addItem(chEntry.name, chEntry.id);
                }
                allSelector.setCurrentKey(SelectionList.EMPTY_KEY);
                setSelector(i, allSelector);
            }
            ActionItem item = new ActionItem();
            item.labelKey = ResourceKeys.ResetSearch;
            item.actionId = ACTION_RESET_SEARCH;
            item.iconNormal = R.drawable.tvm_reset_icon_normal;
            item.iconHover = R.drawable.tvm_reset_icon_hover;
            items.add(0, item);

            item = new ActionItem();
            item.labelKey = ResourceKeys.SearchProgramsPageTitle;
            item.actionId = ACTION_KEYWORD_SEARCH;
            item.iconNormal = R.drawable.tvm_search_icon_normal;
            item.iconHover = R.drawable.tvm_search_icon_hover;
            items.add(0, item);

            item = new ActionItem();
            item.labelKey = settings.translate(ResourceKeys.VisibilityUncheckAll);
            item.actionId = ACTION_UNCHECK_ALL;
            item.iconNormal = R.drawable.tvm_unchecked_icon_normal;
            item.iconHover = R.drawable.tvm_unchecked_icon_hover;
            items.add(0, item);

            item = new ActionItem();
            item.labelKey = settings.translate(ResourceKeys.VisibilityCheckAll);
            item.actionId = ACTION_CHECK_ALL;
            item.iconNormal = R.drawable.tvm_checked_icon_normal;
            item.iconHover = R.drawable.tvm_checked_icon_hover;
            items.add(0, item);
        }
    }

    /**
     * name is the sort key, and index is a position in findChannel's flat filtered order.
     */
    private class ChannelEntry {
        public String name;
        public int index;

        public ChannelEntry(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }
}
