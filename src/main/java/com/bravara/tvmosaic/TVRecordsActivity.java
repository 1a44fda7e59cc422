/*
 * Shows the server's recorded TV programmes as a list, with disk space in a status line and an
 * action pane for choosing how recordings are grouped. Loading is a chain of callbacks. onReady
 * asks the RecordsController for recording settings, showStorageInfo then requests either the root
 * or the stored selection, and the controller's callbacks fill the list or rebuild the
 * ChannelSelector pane. The chosen grouping key is kept both in selectedKey and in appState, so a
 * refresh and a rebuilt pane return to it. RecordsAdapter turns each RecordedTv into a row, and it
 * opens or previews a recording on a click, a key press or a focus change.
 */
package com.bravara.tvmosaic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.Container;
import com.bravara.dvblink_common.BrowseResult;
import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.Item;
import com.bravara.dvblink_common.ObjectRequester;
import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.RecordingSettings;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class TVRecordsActivity extends BaseActivity implements Refreshable, ActionPane.ActionPaneListener {
    private final static String TAG = "TVRecordsActivity";
    /**
     * Request code for TVRecordActivity started from a row; onActivityResult never checks request
     * codes, only the result code.
     */
    private static final int REQUEST_CODE = 100;
    private FieldsPanel statusLine;
    private ListView resultsList;
    private ChannelSelector presenter;
    ImageView datePicker;
    /**
     * Key of the grouping chosen in the pane. It stays empty until onOptionSelected sets it, and
     * while it is empty showStorageInfo requests the root instead.
     */
    private String selectedKey = "";
    private ProgramDetails programDetails;
    private RecordsController controller;
    /**
     * Grouping tree for the pane. onCategory replaces it with a fresh list, onCategoriesLoaded
     * appends the provider's categories, and ChannelSelector.addActions reverses it in place.
     */
    private ArrayList<RecordsProvider.CategoryNode> sortOptions = new ArrayList<>();
    /**
     * Channel ids gathered from the need_channel_update extra of returned activities, with no id
     * added twice.
     */
    private ChannelIdList selectedChannels = new ChannelIdList();
    /**
     * Request codes passed when TimersActivity and SchedulesActivity are started from the pane.
     */
    final int timersRequestCode = 101;
    final int schedulesRequestCode = 102;
    private CastContext castContext = null;
    private MediaRouteButton mediaRouteButton = null;
    /**
     * Used only to bind UsbMonitorService in the live flavour; both callbacks are empty, so
     * nothing is done with the binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Clears checkServerOnStart; this activity starts its own loading from the onReady call posted
     * in onCreate.
     */
    public TVRecordsActivity() {
        checkServerOnStart = false;
    }

    /**
     * Integer division by 60 truncates, so 5400 gives "90" and 5399 gives "89", followed by the
     * translated minute word.
     */
    private String formatDuration(long duration) {
        duration /= 60;
        return String.format(Locale.getDefault(), "%d %s", duration, settings.translate(ResourceKeys.Minute));
    }

    /**
     * Returns the translated word for today when startTime falls on the current day, else the date
     * formatted for this context.
     */
    private String formatAirDate(long startTime, long endTime) {
        return DateTimeUtils.isToday(startTime) ? settings.translate(ResourceKeys.Today):
            DateTimeUtils.formatDate(context, startTime);
    }

    /**
     * Rows of a recording still in progress show a translated status instead of a clock time.
     */
    private String formatStartTime(RecordedTv record) {
        long startTime = record.videoInfo.startTime;
        long endTime = record.videoInfo.startTime + record.videoInfo.duration;
        // state 0: recording in progress
        if (record.state == 0)
            return settings.translate(ResourceKeys.RecordingInProgress);
        else
            return DateTimeUtils.formatTime(context, startTime);
    }
    /**
     * Builds a fresh adapter each time, so earlier rows are dropped, and items that are not
     * RecordedTv are skipped. The empty toast looks at the result's total item count, which
     * includes any skipped items.
     */
    private void showRecords(BrowseResult recordsResult){
        RecordsAdapter adapter = new RecordsAdapter();
        for (Item item:recordsResult.items.getXStream())
            if (item instanceof RecordedTv)
                adapter.addRecord((RecordedTv)item);

        if (recordsResult.items.getItemCount() == 0)
            Toast.makeText(this,
                    settings.translate(ResourceKeys.RecordingsNotFound), Toast.LENGTH_SHORT).show();
        resultsList.setAdapter(adapter);
        // Lets row views take focus, which RecordsAdapter's focus listener needs to preview
        // details as the user moves through the list.
        resultsList.setItemsCanFocus(true);
    }

    /**
     * Handles only the thumbnail of the details pane; the text is filled by showProgramDetails in
     * selectPosition.
     */
    private void showDetails(RecordedTv record) {
        // The pane is visible only in the tablet layout, because onCreate hides it otherwise, so
        // on phones this method does nothing.
        if (programDetails.getVisibility() == View.VISIBLE) {
            ImageView image = (ImageView) programDetails.findViewById(R.id.description_image);
            // Hidden first so a previous recording's picture does not stay on screen when the new
            // record is null or has no thumbnail.
            image.setVisibility(View.INVISIBLE);

            if (record == null)
                return;

            boolean hasImage = record.thumbnail != null && !(record.thumbnail.isEmpty());
            if (hasImage) {
                ImageLoader loader = new ImageLoader(this, this, record.thumbnail, image, null);
                loader.start();
            }
        }
    }

    /**
     * Called before each new selection so the old list and details are gone while the next request
     * is in flight.
     */
    private void clearResults() {
        resultsList.setAdapter(null);
        programDetails.clear();
        showDetails(null);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onActionSelected(int actionId) {
        if (ActionPane.ACTION_REFRESH_RECORDINGS == actionId) {
            presenter.hide();
            onReady();
        } else if (ActionPane.ACTION_NAVIGATE == actionId) {
            NavigationMenu navMenu = new NavigationMenu(NavigationMenu.FLAG_HIDE_RECORDINGS, this);
            navMenu.show();
        } else {
            Intent intent = new Intent();
            int requestCode;
            switch (actionId) {
                case ActionPane.ACTION_SCHEDULES:
                    intent.setClass(this, SchedulesActivity.class);
                    requestCode = schedulesRequestCode;
                    break;
                case ActionPane.ACTION_TIMERS:
                    intent.setClass(this, TimersActivity.class);
                    requestCode = timersRequestCode;
                    break;
                default:
                    return;
            }
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onOptionSelected(int actionId, String selectionId) {
        clearResults();

        // this key stands for "nothing selected"
        if (!selectionId.equals(SelectionList.EMPTY_KEY)) {
            // Marks the chosen key on one selector and resets the others to the empty key.
            presenter.setSelection(actionId, selectionId);
            // The key is saved so restoreSortSelection can select it again the next time the pane
            // is built.
            appState.setTvRecordsSortMode(selectionId);
            // Remembered so showStorageInfo re-requests this object after a refresh instead of the
            // root.
            selectedKey = selectionId;
            controller.requestObject(selectionId);
        } else {
            // An empty key falls back to the by-date grouping picked by selectDefault.
            presenter.selectDefault();
        }
    }

    /**
     * Scales the raw counts for the status line. A count whose value divided by 1024*1024 reaches
     * 1000 is divided by 1024*1024*1024 and given the Tb label; any other count is divided by
     * 1024*1024 and given the Gb label. For example, 2147483648 gives 2048 on the first test, so
     * it shows as 2.0 with the Tb label, while 524288000 gives 500 and shows as 500.0 with the Gb
     * label.
     */
    protected void showStorageInfo(RecordingSettings info) {
        double free;
        String totalSizeType;
        String freeSizeType;
        long freeSpace = info.availSpace;
        long totalSpace = info.totalSpace;
        double freeSpaceF = freeSpace, freeSpaceDiv = freeSpaceF / (1024 * 1024);
        double totalSpaceF = totalSpace, totalSpaceDiv = totalSpaceF / (1024 * 1024);
        if (freeSpaceDiv >= 1000.0) {
            free = freeSpaceF / (1024 * 1024 * 1024);
            freeSizeType = settings.translate(ResourceKeys.SizeTbString);
        }
        else {
            free = freeSpaceF / (1024 * 1024);
            freeSizeType = settings.translate(ResourceKeys.SizeGbString);
        }
        if (totalSpaceDiv >= 1000.0) {
            totalSpaceF = totalSpaceF / (1024 * 1024 * 1024);
            totalSizeType = settings.translate(ResourceKeys.SizeTbString);
        }
        else {
            totalSpaceF = totalSpaceF / (1024 * 1024);
            totalSizeType = settings.translate(ResourceKeys.SizeGbString);
        }
        String title = settings.translate(ResourceKeys.DiskSpace) + ": ";
        // String.format without a locale uses the default locale, so the decimal separator follows
        // the device.
        String value = String.format("%.1f %s / %.1f %s", free, freeSizeType, totalSpaceF, totalSizeType);
        statusLine.setInfoField(0, title, value, 3);
        // Second step of the load chain. Once storage info arrives, the list content is requested,
        // from the root when nothing has been chosen yet.
        if (selectedKey.isEmpty()) {
            controller.requestRoot();
        } else{
            controller.requestObject(selectedKey);
        }
    }

    @Override
    public void onStatus(String url, StatusCode status) {
        controller.onStatus(url, status);
    }

    @Override
    public void onData(String url, Object data) {
        controller.onData(url, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from any launched activity reloads everything through onReady,
        // whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            onReady();
        }
        if (data != null) {
            // The extra carries a ChannelIdList as XML. Its ids are merged into selectedChannels,
            // and ids already present are skipped.
            String ref = data.getStringExtra("need_channel_update");
            if (ref != null) {
                ChannelIdList channels = XmlSerializer.fromXml(ref, ChannelIdList.class);
                for (int i=0 ; i<channels.getChannelIdCount(); i++) {
                    if (!selectedChannels.getXStream().contains(channels.getChannelId(i)))
                        selectedChannels.addChannelId(channels.getChannelId(i));
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        presenter.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setContentView(R.layout.tvrecords_activity);

        // Cast is set up only outside the tablet layout and when KeyHelper reports it available.
        // getSharedInstance can throw; the catch leaves castContext null, and all the cast UI
        // below is then skipped.
        boolean isPlayServicesAvailable = !DateTimeUtils.isTabletLayout(this) && KeyHelper.isCastAvailable(this);
        if (isPlayServicesAvailable) {
            try {
                castContext = CastContext.getSharedInstance(this);
            } catch (Exception e) {
                castContext = null;
            }
        }

        if (castContext != null) {
            mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            ServerSettings serverSettings = appState.getServerSettings();
            // The cast button is shown only in the live flavour when the stored file exists, or in
            // other flavours when the server supports transcoding; otherwise it keeps its layout
            // visibility.
            if (((StoreUtils.isLiveFlavor(this) && LiveFileStore.storedFileExists(this, LiveFileStore.appName)) ||
                    (!StoreUtils.isLiveFlavor(this) && serverSettings.transcodingSupported)))
                mediaRouteButton.setVisibility(View.VISIBLE);

            ViewStub castMiniControllerStub = (ViewStub) findViewById(R.id.cast_mini_controller);
            castMiniControllerStub.inflate();
        }

        // In the live flavour the USB monitor service is both started and bound. onDestroy unbinds
        // under the same test, so the two checks must stay matched.
        if (StoreUtils.isLiveFlavor(this)) {
            Intent monitorService = new Intent(this, UsbMonitorService.class);
            startService(monitorService);
            bindService(monitorService, serviceConnection, Context.BIND_ABOVE_CLIENT);
        }

        int itemHeight = (int) getResources().getDimension(R.dimen.search_item_height);
        int dividerHeight = (int) getResources().getDimension(R.dimen.search_divider_width);
        int rowCount = 5;
        // On tablets the list is sized to exactly five rows plus five dividers, for example 5*60 +
        // 5*1 = 305 px for 60 px rows and 1 px dividers. On phones it fills the parent and is
        // placed above the status line.
        final int inSearchBoxHeight = DateTimeUtils.isTabletLayout(this) ?
                rowCount * itemHeight + (rowCount) * dividerHeight : 
                RelativeLayout.LayoutParams.MATCH_PARENT;
        final View searchResults = findViewById(R.id.search_results);

        if (!DateTimeUtils.isTabletLayout(this)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchResults.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, R.id.status_line);
            searchResults.setLayoutParams(lp);
        }

        // The height is applied once at the first global layout, and the listener then removes
        // itself, so later layouts do not trigger it again.
        searchResults.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = searchResults.getLayoutParams();
                layoutParams.height = inSearchBoxHeight;
                searchResults.requestLayout();
                searchResults.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        statusLine = new FieldsPanel(findViewById(R.id.status_line));
        ((CustomTextView)findViewById(R.id.head_bar)).setText(settings.translate(ResourceKeys.RecordedTvPageTitle));

        View rootView = findViewById(R.id.tvrecords_layout);

        // Same view as searchResults above, looked up through the root layout.
        resultsList = (ListView) rootView.findViewById(R.id.search_results);
        programDetails = (ProgramDetails) rootView.findViewById(R.id.program_details_pane);

        // On phones the details pane is hidden, which turns off showDetails and the details part
        // of selectPosition.
        if (!DateTimeUtils.isTabletLayout(this))
            programDetails.setVisibility(View.GONE);

        // sortOptions is still empty at this point; onCategoriesLoaded calls initPresenter again
        // once the categories arrive.
        initPresenter();

        controller = new RecordsController();
        datePicker = (ImageView) findViewById(R.id.date_picker);
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.show();
            }
        });

        // Posting defers the first load until onCreate has returned and the decor view's queue
        // runs it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onReady();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Matches the bind made in onCreate under the same flavour test.
        if (StoreUtils.isLiveFlavor(this))
            unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the action pane and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            presenter.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reselects the key saved by onOptionSelected. An empty key, or one no longer in the pane (see
     * selectOption), falls back to selectDefault.
     */
    protected void restoreSortSelection() {

        String key = appState.getTvRecordsSortMode();
        if (key.isEmpty()) {
            presenter.selectDefault();
        } else {
            presenter.selectOption(key);
        }
    }

    protected void initPresenter() {
        // Builds a new pane on each call, replacing the previous one, then restores the saved
        // grouping, which can start the records request through onOptionSelected.
        presenter = new ChannelSelector(this, this);
        restoreSortSelection();
    }

    @Override
    public void onReady() {
        controller.requestRecordingSettings();
    }

    /**
     * Receives the provider's results and routes them back into the activity's display methods.
     */
    private class RecordsController extends RecordsProvider {

        public RecordsController() {
            super(TVRecordsActivity.this);
        }

        @Override
        protected void onObject(BrowseResult object) {
            showRecords(object);
        }

        @Override
        protected void onRecordingSettings(RecordingSettings info) {
            showStorageInfo(info);
        }

        @Override
        protected void onCategory(BrowseResult object) {
            // Replaces the list, so any earlier grouping options are dropped; onCategoriesLoaded
            // appends to whatever this leaves.
            sortOptions = new ArrayList<>();
            // The fixed node heads the list with the translated all-recordings label. Only
            // containers of type 3 become its children, each keyed by its object id.
            CategoryNode node = new CategoryNode("41fba2aa-6e23-11e7-907b-a6006ad3dba0", settings.translate(ResourceKeys.AllRecordingsSortedBy), 3);
            sortOptions.add(node);

            for (Container container : object.containers.getXStream()) {
                if (container.containerType == 3)
                    node.children.add(new CategoryNode(container.objectId, container.name, 3));
            }
        }
        @Override
        protected void onCategoriesLoaded() {
            // Adds the provider's categories after the fixed node, then rebuilds the pane so the
            // new options appear and the saved grouping is restored.
            sortOptions.addAll(getCategories());
            initPresenter();
        }
    }

    /**
     * Action pane holding the fixed actions plus one item per grouping option, each with a
     * drop-down SelectionList of that option's children.
     */
    private class ChannelSelector extends ActionPane {
        public ChannelSelector(BaseActivity context, ActionPaneListener listener) {
            super(context, listener);
        }

        /**
         * Searches every item's sub-selector for the key. The first match is marked and reported
         * to the listener with that item's action id. If no selector holds the key, as when a
         * saved grouping no longer exists, the default is chosen instead.
         */
        public void selectOption(String key) {
            for (ActionItem item : items) {
                SelectionList selector = item.subSelector;
                if (selector == null)
                    continue;

                for (int i = 0; i < selector.getItemCount(); ++i) {
                                  if (selector.getItem(i).key.equals(key)) {
                        selector.setCurrentKey(key);
                        listener.onOptionSelected(item.actionId, key);
                        return;
                    }
                }
            }

            selectDefault();
        }

        /**
         * Here id is compared with the item index i. The selector at that index takes the key, and
         * every other selector is reset to the empty key.
         */
        void setSelection(int id, String selection) {
            int count = items.size();
            for (int i = 0; i < count; ++i) {
                SelectionList selector = getSelector(i);
                if (selector == null)
                    continue;

                if (id == i) {
                    selector.setCurrentKey(selection);
                } else
                    selector.setCurrentKey(SelectionList.EMPTY_KEY);

            }
        }

        @Override
        protected void addActions() {
            ActionItem refreshItem = new ActionItem();
            refreshItem.labelKey = ResourceKeys.Refresh;
            refreshItem.actionId = ActionPane.ACTION_REFRESH_RECORDINGS;
            refreshItem.iconNormal = R.drawable.tvm_refresh_icon_normal;
            refreshItem.iconHover = R.drawable.tvm_refresh_icon_hover;
            items.add(0, refreshItem);

            ActionItem timersItem = new ActionItem();
            timersItem.labelKey = settings.translate(ResourceKeys.Timers);
            timersItem.actionId = ActionPane.ACTION_TIMERS;
            timersItem.iconNormal = R.drawable.tvm_timers_icon_normal;
            timersItem.iconHover = R.drawable.tvm_timers_icon_hover;
            items.add(0, timersItem);

            ActionItem schedulesItem = new ActionItem();
            schedulesItem.labelKey = settings.translate(ResourceKeys.Schedules);
            schedulesItem.actionId = ActionPane.ACTION_SCHEDULES;
            schedulesItem.iconNormal = R.drawable.tvm_schedules_icon_normal;
            schedulesItem.iconHover = R.drawable.tvm_schedules_icon_hover;
            items.add(0, schedulesItem);

            Collections.reverse(sortOptions);

            int id = 0;
            for (RecordsProvider.CategoryNode option:sortOptions) {
                ActionItem item = new ActionItem();
                item.actionId = ++id;
                item.labelKey = option.name;
                item.iconNormal = R.drawable.tvm_sort_icon_normal;
                item.iconHover = R.drawable.tvm_sort_icon_hover;
                item.dropdownNormal = R.drawable.tvm_dropdown_icon_normal;
                item.dropdownHover = R.drawable.tvm_dropdown_icon_hover;
                item.subSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX);
                items.add(0, item);

                // Level 3 options get a radio-button list, so only one child can be chosen; any
                // other level gets check boxes. Every selector starts on the empty key.
                SelectionList.SelectMode selectMode = (option.level == 3) ?
                    SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON : SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX;
                SelectionList selector = new SelectionList(selectMode);

                for (RecordsProvider.CategoryNode child : option.children) {
                    selector.addItem(child.name, child.id);
                }
                selector.setCurrentKey(SelectionList.EMPTY_KEY);
                setSelector(id, selector);
            }
        }

        /**
         * Picks every child whose key contains RECORDINGS_BY_DATE_ID. The loop does not stop at a
         * match, so each match is marked and reported. If none match, nothing is selected and no
         * records are requested.
         */
        public void selectDefault() {
            if (items.size() < 1)
                return;

            for (int i = 0; i < items.size(); ++i) {
                ActionItem item = items.get(i);
                SelectionList selector = item.subSelector;
                if (selector != null) {
                    if (selector.getItemCount() < 1)
                        continue;

                    for(int k = 0; k < selector.getItemCount(); ++k) {
                        String selected = selector.getItem(k).key;
                        if (selected.contains(ObjectRequester.RECORDINGS_BY_DATE_ID)) {
                            selector.setCurrentKey(selected);
                            listener.onOptionSelected(item.actionId, selected);
                        }
                    }
                }
            }
        }
    }

    /**
     * List adapter over the recordings of one browse result. Each row's position is stored in its
     * view tag, so the shared listeners know which record they act on.
     */
    private class RecordsAdapter extends BaseAdapter {
        private ArrayList<RecordedTv> records = new ArrayList<>();

        private LayoutInflater inflater = getLayoutInflater();
        /**
         * -1 means no row has been chosen yet.
         */
        private int selectedPosition = -1;

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition((Integer) v.getTag(), true);
            }
        };

        /**
         * Gaining focus only previews a record, and it is ignored for the row already selected.
         */
        private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    return;
                selectPosition((Integer) v.getTag(), false);
            }
        };

        /**
         * A select key on key down opens the recording like a click and is consumed; other keys
         * pass through.
         */
        private View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyHelper.isSelectKey(event.getKeyCode())) {
                    selectPosition((Integer) v.getTag(), true);
                    return true;
                }

                return false;
            }
        };

        /**
         * With needShow true the recording opens even for the same row. With false only details
         * are shown, and the method returns early when the row is already selected.
         */
        private void selectPosition(int idx, boolean needShow) {
            if (idx == selectedPosition && !needShow)
                return;

            selectedPosition = idx;
            RecordedTv record = records.get(idx);
            if (programDetails.getVisibility() == View.VISIBLE)
                programDetails.showProgramDetails(record.videoInfo, record.channelName, 0.0f, false, false, settings);

            if (needShow)
                openRecording(record);
            else
                showDetails(record);
        }

        void openRecording(RecordedTv record) {
            // The result returns to onActivityResult with REQUEST_CODE; a result code of 1 reloads
            // the list.
            Intent intent = new Intent(TVRecordsActivity.this, TVRecordActivity.class);
            intent.putExtra("recording_id", record.objectId);
            startActivityForResult(intent, REQUEST_CODE);
        }

        public void addRecord(RecordedTv record){
            records.add(record);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_ex_item, parent, false);
            }

            RecordedTv record = records.get(position);

            // state 1: recording failed, state 0: recording in progress
            int textColor = getResources().getColor(
                record.state == 1 ? R.color.new_record_item_error :
                R.color.new_text_primary_active);

            // State 0 overrides the colour picked above, so in-progress rows get their own colour;
            // state 1 gets the error colour and every other state the normal one.
            if (record.state == 0) {
                textColor = getResources().getColor(R.color.new_record_item_in_progress);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);
            if (record.videoInfo.name != null) {
                title.setText(record.videoInfo.name);
            }
            title.setTextColor(textColor);

            // The subtitle is built only outside the tablet layout.
            if (!DateTimeUtils.isTabletLayout(context)) {
                String subtitle = record.videoInfo.subname == null ? "" : record.videoInfo.subname;

                String seasonEpisode = "";
                // Zero season or episode numbers are left out: season 3 episode 7 gives "S03E07",
                // and episode 5 alone gives "E05".
                if (record.videoInfo.seasonNum != 0) {
                    seasonEpisode += String.format("S%02d", record.videoInfo.seasonNum);
                }

                if (record.videoInfo.episodeNum != 0) {
                    seasonEpisode += String.format("E%02d", record.videoInfo.episodeNum);
                }

                // With subname "Pilot" the result is "Pilot  |  S03E07". With neither part the
                // subtitle view is hidden.
                if (subtitle.isEmpty()) {
                    subtitle += seasonEpisode;
                } else if (!seasonEpisode.isEmpty()) {
                    subtitle += "  |  " + seasonEpisode;
                }

                TextView episode = (TextView) convertView.findViewById(R.id.subtitle);
                episode.setText(subtitle);
                episode.setTextColor(textColor);
                episode.setVisibility(subtitle.isEmpty() ? View.GONE : View.VISIBLE);
            }

            TextView airTime = (TextView) convertView.findViewById(R.id.start_time);
            airTime.setText(formatStartTime(record));
            airTime.setTextColor(textColor);

            TextView airDate = (TextView) convertView.findViewById(R.id.start_date);
            airDate.setText(formatAirDate(record.videoInfo.startTime, record.videoInfo.startTime + record.videoInfo.duration));
            airDate.setTextColor(textColor);

            TextView channel = (TextView) convertView.findViewById(R.id.channel);
            channel.setText(record.channelName);
            channel.setTextColor(textColor);

            TextView duration = (TextView) convertView.findViewById(R.id.duration);
            duration.setText(formatDuration(record.videoInfo.duration));
            duration.setTextColor(textColor);

            // Set on every bind so recycled views report their current position.
            convertView.setTag(position);
            convertView.setOnFocusChangeListener(focusListener);
            convertView.setOnClickListener(clickListener);
            convertView.setOnKeyListener(keyListener);

            return convertView;
        }
    }
}
