package com.bravara.tvmosaic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.ChannelEpg;
import com.bravara.dvblink_common.ChannelEpgList;
import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.CreateProfileRequest;
import com.bravara.dvblink_common.CreateProfileResponse;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.Favorite;
import com.bravara.dvblink_common.FavoriteChannels2;
import com.bravara.dvblink_common.Favorites;
import com.bravara.dvblink_common.GetFavoritesRequest;
import com.bravara.dvblink_common.GetMappedChannelsResponse;
import com.bravara.dvblink_common.GetProfilesResponse;
import com.bravara.dvblink_common.Profile;
import com.bravara.dvblink_common.Program2;
import com.bravara.dvblink_common.ProviderWithProfiles;
import com.bravara.dvblink_common.RecommendationsResponse;
import com.bravara.dvblink_common.RecommendedChannel;
import com.bravara.dvblink_common.RecommendedProgram;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.StreamingCaps;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.HashMap;

/**
 * The channel guide, the main screen: one ChannelItem and one GuideRow per channel under a time
 * line, the focused programme's details above and a status line below. Channels come from
 * get_channels, programmes page by page through ProgramLoader; the server's streaming
 * capabilities then give the can_record, time_shift_supported and device_management settings
 * that other screens read.
 */
public class GuideActivity extends BaseActivity implements GuideView, ActionPane.ActionPaneListener {
    /**
     * These four are values of pendingRequestState; the codes from 100 up are activity request
     * codes.
     */
    public static final int requestCodeIdle = 0;
    static final int requestCodeChannels = 1;
    static final int requestCodeCaps = 2;
    static final int requestCodeFavorites = 3;
    static final int programRequestCode = 100;
    static final int searchRequestCode = 101;
    static final int recommendationsRequestCode = 102;
    static final int settingsRequestCode = 103;

    private static GuideActivity instance = null;

    /**
     * The client request waiting for its reply; GuideRow ignores keys while it is not idle.
     */
    public int pendingRequestState = requestCodeIdle;
    /**
     * -1 while no row is shown, for example when the favourites list hides every channel.
     */
    public int selectedChannelIndex = -1;
    public int selectedProgramIndex = 0;
    public Bitmap hdBitmap;
    public Bitmap recBitmap;
    public Bitmap recSeriesBitmap;
    public Bitmap recConflictBitmap;
    public ObservableScrollView guideScroller;
    public ObservableScrollView timeScroller;
    public LinearLayout channelContainer;
    public EpgView epgContainer;
    public ActionPane actionMenu;

    ProgramDetails programDetails;
    FieldsPanel statusLine;
    TimeLine timeLine;
    View messageView = null;
    ProgramLoader loader = null;
    ChannelList channels = new ChannelList();
    long rangeStart;
    long rangeEnd;
    boolean programsRequested = false;
    boolean focusPending = false;
    int activeChannel = -1;
    /**
     * Set on the start from the splash screen: the first channels then open the last channel
     * played, when the play_last_channel_on_start setting is on.
     */
    boolean playLastChannel = false;
    /**
     * Turned on by picking a viewer profile in the menu: the rows then mark that profile's
     * recommendations over the visible range.
     */
    boolean recommendationMode = false;
    /**
     * The server's favourites lists, and the one chosen in the menu (null: all channels).
     */
    Favorites favorites = new Favorites();
    String favoriteId = null;
    /**
     * The server's profile service has mapped channels: profiles can be made from programme pages.
     */
    boolean profilesEnabled = false;
    String profileId = null;
    long recommendFrom;
    long recommendTo;
    boolean recommending = false;
    Adviser profiles;
    Adviser recommender;

    /**
     * The guide on screen, or null; playback screens read its channels and programmes.
     */
    public static GuideActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared in onDestroy only while it still points at this guide.
        instance = this;
        setContentView(R.layout.guide_activity);

        hdBitmap = iconBitmap(R.drawable.tvm_icon_hd);
        recBitmap = iconBitmap(R.drawable.tvm_icon_rec);
        recSeriesBitmap = iconBitmap(R.drawable.tvm_icon_rec_series);
        recConflictBitmap = iconBitmap(R.drawable.tvm_icon_rec_conflict);

        programDetails = (ProgramDetails) findViewById(R.id.program_details_pane);
        statusLine = new FieldsPanel(findViewById(R.id.status_line));
        timeLine = (TimeLine) findViewById(R.id.time_line);
        timeScroller = (ObservableScrollView) findViewById(R.id.time_scroller);
        guideScroller = (ObservableScrollView) findViewById(R.id.guide_scroller);
        channelContainer = (LinearLayout) findViewById(R.id.guide_channels);
        epgContainer = (EpgView) findViewById(R.id.epg_container);
        guideScroller.setScrollViewListener(new DataReceiver() {
            @Override
            public void onDataReceived(Object view, int left, int top, int oldLeft, int oldTop) {
                // The time line follows only the horizontal scroll.
                timeScroller.scrollTo(left, 0);
                updateRecommendationsRange();
            }
        });
        actionMenu = new ActionPane(this, this);
        SelectionList sort = actionMenu.getSelector(ActionPane.ACTION_SORT);
        sort.addItem(settings.translate(ResourceKeys.SortByName), AppPreferences.ChannelSortMode.CH_SORT_MODE_NAME.name());
        sort.addItem(settings.translate(ResourceKeys.SortByNumber), AppPreferences.ChannelSortMode.CH_SORT_MODE_NUMBER.name());
        sort.setCurrentKey(appState.getChannelSortMode().name());
        profiles = new Adviser();
        recommender = new Adviser();
        // Not after the activity is re-created with saved state, so rotating or recreate() does
        // not start playback again.
        playLastChannel = savedInstanceState == null && getIntent().hasExtra("first_launch");

        // One day from the last half hour.
        long now = DateTimeUtils.currentTimeSeconds();
        // Rounded down to the half hour: now = 5000 gives 5000 % 1800 = 1400, so the range is 3600
        // to 90000.
        rangeStart = now - now % 1800;
        rangeEnd = rangeStart + 86400;
        TimelineScale.setRange(this, rangeStart, rangeEnd);
        timeLine.setRange(rangeStart, rangeEnd);
        // Marks the current time on the rows.
        epgContainer.set_now_coord(TimelineScale.timeToDp(this, now));

        loadChannels();
    }

    @Override
    protected void onDestroy() {
        if (loader != null)
            loader.stop();
        // A guide created since then keeps its own entry.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * Without a server there is no client, and the guide says so instead.
     */
    protected void loadChannels() {
        if (client == null) {
            showMessage(settings.translate(ResourceKeys.SettingsNetworkServerNoServer));
            return;
        }
        pendingRequestState = requestCodeChannels;
        statusLine.showLoading();
        client.getChannels(new FavoriteChannels2());
    }

    protected void showMessage(String text) {
        // The message view is inflated once over the content and reused; showChannels hides it
        // again when channels arrive.
        if (messageView == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            messageView = getLayoutInflater().inflate(R.layout.first_setup, content, false);
            content.addView(messageView);
        }
        ((TextView) messageView.findViewById(R.id.setup_text)).setText(Html.fromHtml(text));
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * A drawable drawn into a bitmap of its own size, so placeholder shapes serve as well as
     * images.
     */
    private Bitmap iconBitmap(int resId) {
        Drawable icon = ContextCompat.getDrawable(this, resId);
        // Drawables without a size report -1, and createBitmap rejects sizes below 1.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onStatus(String command, final StatusCode status) {
        // Set on the client's thread; the views are changed only inside runOnUiThread.
        lastStatus = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int state = pendingRequestState;
                // The state is read before it is reset, so only a failed channel request replaces
                // the guide with the message; a failed capabilities or favourites request just
                // ends the chain.
                pendingRequestState = requestCodeIdle;
                statusLine.hideLoading();
                // Without capabilities the stored settings stay as they were.
                if (state == requestCodeChannels)
                    showMessage(settings.getStatusMessage(status));
            }
        });
    }

    @Override
    public void onData(String command, final Object data) {
        // Replies come on the client's thread; views are touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data instanceof ChannelList)
                    showChannels((ChannelList) data);
                else if (data instanceof StreamingCaps)
                    storeCapabilities((StreamingCaps) data);
                else if (data instanceof Favorites)
                    showFavorites((Favorites) data);
            }
        });
    }

    /**
     * Rebuilds both columns, one row per channel in the sort order of the settings, then starts
     * the programme loader and asks for the streaming capabilities. Channels not in the chosen
     * favourites list are hidden (GuideRow skips them); the first one shown is selected.
     */
    protected void showChannels(ChannelList list) {
        // Also called directly to re-sort or re-filter the channels already held, with no request
        // pending.
        pendingRequestState = requestCodeIdle;
        statusLine.hideLoading();
        // The old loader is stopped first, so its results do not arrive for rows that are about to
        // be removed.
        if (loader != null)
            loader.stop();
        channels = list;
        DateTimeUtils.sortChannels(channels, appState.getChannelSortMode());
        boolean showNumber = appState.getOrDefault(AppPreferences.KEY_SHOW_CHANNEL_NUMBER, Boolean.TRUE);
        int rowWidth = TimelineScale.durationToDp(this, rangeStart, rangeEnd);
        int rowHeight = (int) getResources().getDimension(R.dimen.guide_row_height);

        // favoriteId null matches no list, leaving favorite null and every channel shown.
        Favorite favorite = null;
        for (Favorite f : favorites.getXStream())
            if (f.id.equals(favoriteId))
                favorite = f;
        selectedChannelIndex = -1;
        channelContainer.removeAllViews();
        epgContainer.removeAllViews();
        for (ChannelInfo3 channel : channels.getXStream()) {
            ChannelItem item = (ChannelItem) getLayoutInflater().inflate(R.layout.channel_item, channelContainer, false);
            item.bindChannel(channel, showNumber);
            channelContainer.addView(item);
            LinearLayout row = new LinearLayout(this);
            // Both columns get one child per channel in the same order, hidden ones included, so
            // index i names the same channel in channelContainer and epgContainer; other methods
            // rely on this.
            GuideRow guideRow = new GuideRow(this, this, channel.channelId, null);
            guideRow.setOnTouchListener(rowTouch);
            row.addView(guideRow, new LinearLayout.LayoutParams(rowWidth, rowHeight));
            epgContainer.addView(row);
            boolean shown = favorite == null || favorite.containsChannel(channel.channelId);
            item.setVisibility(shown ? View.VISIBLE : View.GONE);
            row.setVisibility(shown ? View.VISIBLE : View.GONE);
            // The first channel not hidden becomes the selection.
            if (shown && selectedChannelIndex < 0)
                selectedChannelIndex = epgContainer.getChildCount() - 1;
        }
        boolean byName = appState.getChannelSortMode() == AppPreferences.ChannelSortMode.CH_SORT_MODE_NAME;
        statusLine.setInfoField(FieldsPanel.INDEX_2, settings.translate(ResourceKeys.Sorting),
                settings.translate(byName ? ResourceKeys.SortByName : ResourceKeys.SortByNumber), FieldsPanel.INDEX_2);

        // Checked after the columns are emptied, so an empty list leaves no stale rows behind the
        // message.
        if (channels.getEntryCount() == 0) {
            showMessage(settings.translate(StoreUtils.isLiveFlavor(this) ? ResourceKeys.FirstSetupTvmLive : ResourceKeys.FirstSetup));
            return;
        }
        if (messageView != null)
            messageView.setVisibility(View.GONE);
        String lastChannel = appState.getString(AppPreferences.KEY_PLAY_LAST_CHANNEL_ID);
        if (playLastChannel && !lastChannel.isEmpty() && appState.getOrDefault(AppPreferences.KEY_PLAY_LAST_CHANNEL_ON_START, Boolean.FALSE))
            playChannel(lastChannel);
        // Cleared so later rebuilds for a sort or favourites change do not start playback again.
        playLastChannel = false;
        activeChannel = -1;
        focusPending = true;
        programsRequested = false;
        // A new loader for every rebuild; programsRequested is reset with it, so its first idle
        // call loads the whole range again.
        loader = new ProgramLoader(config, settings, this, this, 0);
        loader.start();

        // Start of a chain: the capabilities reply asks for favourites, and the favourites reply
        // ends it.
        pendingRequestState = requestCodeCaps;
        client.requestStreamingCapabilities();
        // Sent through the profiles Adviser, apart from the client's chain.
        profiles.requestMappedChannels();
    }

    protected void storeCapabilities(StreamingCaps caps) {
        appState.setObject(AppSettings.CAN_RECORD_KEY, caps.canRecord);
        appState.setObject(AppPreferences.KEY_TIME_SHIFT_SUPPORTED, caps.supportsTimeshift);
        appState.setObject(AppSettings.DEVICE_MANAGEMENT_KEY, caps.deviceManagement);
        // The server setting's transcoding flag, which the transcoding and cast screens read.
        config.transcodingSupported = caps.transcoders != 0;
        appState.setServerSettings(config);
        // The stored settings are saved before the favourites request, so later screens read them
        // even if that request fails.
        pendingRequestState = requestCodeFavorites;
        client.getFavorites(new GetFavoritesRequest());
    }

    /**
     * The favourites lists fill the menu's list; a chosen list that is gone shows every channel
     * again.
     */
    protected void showFavorites(Favorites list) {
        pendingRequestState = requestCodeIdle;
        favorites = list;
        SelectionList selector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX);
        for (Favorite favorite : list.getXStream())
            selector.addItem(favorite.name, favorite.id);
        actionMenu.setSelector(ActionPane.ACTION_FAVORITES, selector);
        // When the chosen list is no longer on the server, choosing the empty key clears
        // favoriteId and rebuilds the guide with every channel.
        if (favoriteId != null && selector.findItem(favoriteId) != null)
            selector.setCurrentKey(favoriteId);
        else if (favoriteId != null)
            onOptionSelected(ActionPane.ACTION_FAVORITES, SelectionList.EMPTY_KEY);
    }

    public LinearLayout getChannelRow(int index) {
        return (LinearLayout) epgContainer.getChildAt(index);
    }

    private GuideRow getGuideRow(int index) {
        return (GuideRow) getChannelRow(index).getChildAt(0);
    }

    @Override
    public void notifyDataChanged() {
        statusLine.hideLoading();
    }

    @Override
    public void showLoadingState() {
        statusLine.showLoading();
    }

    /**
     * The first idle call loads every channel over the guide's range; a queued range reloads
     * them over that range. Otherwise the loader is only told to ask again later.
     */
    @Override
    public void loadPrograms(long start, long end) {
        // Only the first idle call is widened to the whole range; after that, an idle call passes
        // a null page.
        if (start == ProgramLoader.NO_TIME && !programsRequested) {
            programsRequested = true;
            start = rangeStart;
            end = rangeEnd;
        }
        ChannelIdList page = null;
        if (start != ProgramLoader.NO_TIME) {
            page = new ChannelIdList();
            for (ChannelInfo3 channel : channels.getXStream())
                page.addChannelId(channel.channelId);
        }
        // A null page means there is nothing to load now.
        loader.enqueueResults(page, null, start, end);
    }

    /**
     * Fills the channel's row; the first time the selected row is filled, the programme on air
     * there takes the focus.
     */
    @Override
    public void loadPrograms(ChannelEpgList page, int index, long start, long end) {
        ChannelEpg epg = page.getChannelEpg(index);
        for (int i = 0; i < epgContainer.getChildCount(); i++) {
            GuideRow row = getGuideRow(i);
            // The loop does not stop at the first match, so every row with this channel id is
            // filled.
            if (!row.channelId.equals(epg.channelId))
                continue;
            row.updatePrograms(epg.dvblinkEpg);
            if (focusPending && i == selectedChannelIndex) {
                focusPending = false;
                row.requestFocus();
                GuideRow.ProgramBlock block = row.blockAtTime(DateTimeUtils.currentTimeSeconds());
                // With no block at the current time, indexOf gives -1 and the first block is
                // focused.
                selectedProgramIndex = Math.max(row.blocks.indexOf(block), 0);
                block = row.blocks.get(selectedProgramIndex);
                block.setFocused(true);
                row.invalidate();
                onProgramFocused(row, block);
            }
        }
    }

    /**
     * A block got the focus: its programme goes to the details pane and its channel becomes the
     * active one.
     */
    public void onProgramFocused(GuideRow row, GuideRow.ProgramBlock block) {
        if (activeChannel != selectedChannelIndex) {
            // Bounds-checked because the item that was active may be gone after a rebuild.
            if (activeChannel >= 0 && activeChannel < channelContainer.getChildCount())
                channelContainer.getChildAt(activeChannel).setActivated(false);
            activeChannel = selectedChannelIndex;
            channelContainer.getChildAt(activeChannel).setActivated(true);
        }
        // Relies on the channel item at the selected index belonging to the row that took the
        // focus.
        ChannelInfo3 channel = ((ChannelItem) channelContainer.getChildAt(selectedChannelIndex)).channelInfo;
        boolean canRecord = appState.getOrDefault(AppSettings.CAN_RECORD_KEY, Boolean.FALSE);
        programDetails.showProgramDetails(block.program, channel.channelName, 0, canRecord, true, settings);
    }

    /**
     * A tap on a row opens the programme under the finger, as OK on it does.
     */
    final View.OnTouchListener rowTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // True is returned for the other actions so the row keeps receiving the gesture, and
            // only the release opens a programme.
            if (event.getAction() != MotionEvent.ACTION_UP)
                return true;
            GuideRow row = (GuideRow) view;
            GuideRow.ProgramBlock block = row.blockAtPosition((int) event.getX());
            if (block != null)
                showProgramDetails(row.channelId, block, row.recommendations.get(block.program.programId));
            return view.performClick();
        }
    };

    /**
     * Opens the programme's page; gaps have none. In recommendation mode the page offers like and
     * dislike for the profile, with the programme's rating and score.
     */
    public void showProgramDetails(String channelId, GuideRow.ProgramBlock block, RecommendedProgram recommendedProgram) {
        if (block.isGap)
            return;
        // Looked up by short channel id; an id not in the list opens nothing.
        for (ChannelInfo3 channel : channels.getXStream()) {
            if (channel.channelId.equals(channelId)) {
                Intent intent = new Intent(this, ProgramActivity.class);
                intent.putExtra("channel_id", channelId);
                intent.putExtra("long_channel_id", channel.channelDvblinkId);
                intent.putExtra("channel_name", channel.channelName);
                intent.putExtra("program_id", block.program.programId);
                intent.putExtra("enable_create_profile", profilesEnabled);
                if (recommendationMode) {
                    intent.putExtra("adviser_mode", true);
                    intent.putExtra("profile_id", profileId);
                    intent.putExtra("rating", recommendedProgram != null ? recommendedProgram.rating : 0.0f);
                    intent.putExtra("score", recommendedProgram != null ? recommendedProgram.score : 0.0f);
                    intent.putExtra("enable_like_dislike", true);
                }
                startActivityForResult(intent, programRequestCode);
                return;
            }
        }
    }

    /**
     * Channel id to the programme on air, for the channels whose row has one.
     */
    public HashMap<String, Program2> getCurrentPrograms() {
        HashMap<String, Program2> programs = new HashMap<>();
        long now = DateTimeUtils.currentTimeSeconds();
        for (int i = 0; i < epgContainer.getChildCount(); i++) {
            GuideRow row = getGuideRow(i);
            GuideRow.ProgramBlock block = row.blockAtTime(now);
            if (block != null && !block.isGap)
                programs.put(row.channelId, block.program);
        }
        return programs;
    }

    public boolean isRecommendationMode() {
        return recommendationMode;
    }

    /**
     * Genre colours in the rows follow the use_program_colors setting.
     */
    public boolean isUsingProgramColors() {
        return appState.getOrDefault(AppPreferences.KEY_USE_PROGRAM_COLORS, Boolean.TRUE);
    }

    /**
     * Called when the visible range moves: in recommendation mode the profile's recommendations
     * are asked for the range now visible, one request at a time; a reply asks again if the range
     * moved meanwhile.
     */
    public void updateRecommendationsRange() {
        // One request at a time; the reply handler calls this again, so a range that moved
        // meanwhile is asked for then.
        if (!recommendationMode || recommending)
            return;
        int left = guideScroller.getScrollX();
        long from = TimelineScale.dpToTime(this, left);
        long to = TimelineScale.dpToTime(this, left + guideScroller.getWidth());
        // An unchanged visible range is not asked for again.
        if (from == recommendFrom && to == recommendTo)
            return;
        recommendFrom = from;
        recommendTo = to;
        recommending = true;
        recommender.requestRecommendByProfiles(profileId, from, to);
    }

    /**
     * Turns recommendation mode on for the profile, or off for null.
     */
    void selectProfile(String id) {
        profileId = id;
        recommendationMode = id != null;
        // Forgets the last range, so the next call always sends a request, even for the same
        // visible range.
        recommendFrom = recommendTo = 0;
        actionMenu.setActionVisible(ActionPane.ACTION_LIST_VIEW, recommendationMode);
        for (int i = 0; i < epgContainer.getChildCount(); i++)
            getGuideRow(i).clearRecommendations();
        updateRecommendationsRange();
    }

    /**
     * Each row gets the recommended channel of its channel's long id; rows without one are cleared.
     */
    void showRecommendations(RecommendationsResponse response) {
        for (int i = 0; i < epgContainer.getChildCount(); i++) {
            // Matched by long id, while rows are keyed by short id; when several entries match,
            // the last one wins.
            String id = ((ChannelItem) channelContainer.getChildAt(i)).channelInfo.channelDvblinkId;
            RecommendedChannel match = null;
            for (RecommendedChannel channel : response.getXStream())
                if (channel.channelId.equals(id))
                    match = channel;
            getGuideRow(i).setRecommendations(match);
        }
    }

    /**
     * The list screen of recommendations: for the profile, or like the programme when profile is
     * null.
     */
    void openRecommendationList(String profile, Intent likeThis) {
        Intent intent = new Intent(this, RecommendationListExActivity.class);
        intent.putExtra("channels", XmlSerializer.toXml(channels));
        if (profile != null)
            intent.putExtra("profile_id", profile);
        else {
            intent.putExtra("like_this_dvblink_channel_id", likeThis.getStringExtra("long_channel_id"));
            // -1 when the programme page sent no times.
            intent.putExtra("like_this_start_time", likeThis.getLongExtra("start_time", -1));
            intent.putExtra("like_this_end_time", likeThis.getLongExtra("end_time", -1));
        }
        startActivityForResult(intent, recommendationsRequestCode);
    }

    /**
     * Settings closes with RESULT_OK after a new server or an applied scan: the guide is then
     * built again on the settings now saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // recreate() rebuilds the guide on the saved settings; other results go to both handlers,
        // which tell them apart by result code and extras.
        if (requestCode == settingsRequestCode && resultCode == RESULT_OK)
            recreate();
        else if (data != null) {
            onProgramResult(resultCode, data);
            onRecommendationResult(resultCode, data);
        }
    }

    /**
     * A programme page asks for more like it (201) or for a profile made from it (202); the list
     * screen tells of a changed profile.
     */
    void onRecommendationResult(int resultCode, Intent data) {
        if (resultCode == ProgramActivity.RESULT_CREATE_PROFILE) {
            // The recommendation list is opened like the programme on that page, with no profile.
            openRecommendationList(null, data);
        } else if (resultCode == ProgramActivity.RESULT_FOLLOW_PROFILE) {
            CreateProfileRequest request = new CreateProfileRequest();
            request.profileName = data.getStringExtra("profile_name");
            request.channelId = data.getStringExtra("long_channel_id");
            request.startTime = data.getLongExtra("start_time", -1);
            request.endTime = data.getLongExtra("end_time", -1);
            profiles.requestCreateProfile(request);
        } else if (data.getBooleanExtra("need_update_recommendations", false)) {
            SelectionList list = actionMenu.getSelector(ActionPane.ACTION_PROFILES);
            String id = data.getStringExtra("profile_id");
            // Only a profile still in the menu is chosen.
            if (list.findItem(id) != null) {
                list.setCurrentKey(id);
                selectProfile(id);
            }
        }
    }

    /**
     * The server's profile service: its profiles fill the menu's profile list, and the chosen
     * profile's recommendations mark the rows. The guide keeps one instance for profiles and one
     * for recommendations, as each sends one request at a time.
     */
    class Adviser extends AdviserProvider {
        Adviser() {
            super(GuideActivity.this, config, settings.getDataFilter());
        }

        @Override
        protected void onMappedChannels(GetMappedChannelsResponse response) {
            // Profiles are offered only when the service maps channels for at least one provider.
            profilesEnabled = response.getProviderCount() > 0;
            if (profilesEnabled)
                requestProfiles();
        }

        /**
         * The menu shows Profiles once there are some; a chosen profile that is gone ends
         * recommendation mode.
         */
        @Override
        protected void onProfiles(GetProfilesResponse response) {
            SelectionList list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_CHECK_BOX);
            if (response != null)
                for (ProviderWithProfiles provider : response.getXStream())
                    for (Profile profile : provider.getXStream())
                        list.addItem(profile.profileName, profile.profileId);
            actionMenu.setSelector(ActionPane.ACTION_PROFILES, list);
            actionMenu.setActionVisible(ActionPane.ACTION_PROFILES, list.getItemCount() > 0);
            if (list.findItem(profileId) != null)
                list.setCurrentKey(profileId);
            // Runs on every profile list, so the rows are cleared and recommendations asked for
            // again; a profile that is gone passes null and ends recommendation mode.
            selectProfile(list.findItem(profileId) != null ? profileId : null);
        }

        @Override
        protected void onCreateProfile(CreateProfileResponse response) {
            // The new profile shows up in the menu only after the list is fetched again.
            requestProfiles();
        }

        @Override
        protected void onRecommendByProfiles(RecommendationsResponse response) {
            // Cleared before the call below so that a range moved during the request can be sent.
            recommending = false;
            if (recommendationMode)
                showRecommendations(response);
            // Returns without a request while the visible range is unchanged.
            updateRecommendationsRange();
        }

        @Override
        public void onStatus(String key, StatusCode result) {
            super.onStatus(key, result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a failed request the flag is cleared so the next scroll can ask again;
                    // nothing retries at once.
                    recommending = false;
                }
            });
        }
    }

    @Override
    public void onActionSelected(int actionId) {
        if (actionId == ActionPane.ACTION_NAVIGATE) {
            new NavigationMenu(NavigationMenu.FLAG_HIDE_GUIDE, this).show();
        } else if (actionId == ActionPane.ACTION_SETTINGS) {
            startActivityForResult(new Intent(this, SettingsActivity.class), settingsRequestCode);
        } else if (actionId == ActionPane.ACTION_SEARCH) {
            Intent intent = new Intent(this, SearchExActivity.class);
            intent.putExtra("enable_create_profile", profilesEnabled);
            startActivityForResult(intent, searchRequestCode);
        } else if (actionId == ActionPane.ACTION_REFRESH) {
            loadChannels();
        } else if (actionId == ActionPane.ACTION_LIST_VIEW) {
            openRecommendationList(profileId, null);
        }
    }

    /**
     * A sort order is saved and a favourites list chosen (none: all channels); the guide is then
     * built again. Picking a profile turns recommendation mode on, clearing it turns the mode off.
     */
    @Override
    public void onOptionSelected(int actionId, String option) {
        if (actionId == ActionPane.ACTION_PROFILES)
            selectProfile(SelectionList.EMPTY_KEY.equals(option) ? null : option);
        else if (actionId == ActionPane.ACTION_SORT) {
            // The options are the enum names added to the sort list in onCreate, so valueOf finds
            // them.
            appState.setChannelSortMode(AppPreferences.ChannelSortMode.valueOf(option));
            showChannels(channels);
        } else if (actionId == ActionPane.ACTION_FAVORITES) {
            favoriteId = SelectionList.EMPTY_KEY.equals(option) ? null : option;
            showChannels(channels);
        }
    }

    /**
     * Channels whose recordings changed on a programme page (or in search) get their programmes
     * again; Play on a programme page opens live playback of its channel.
     */
    void onProgramResult(int resultCode, Intent data) {
        String updates = data.getStringExtra("need_channel_update");
        // No loader exists before the first channels have arrived.
        if (updates != null && loader != null)
            loader.enqueueRequest(rangeStart, rangeEnd, XmlSerializer.fromXml(updates, ChannelIdList.class));
        if (resultCode == ProgramActivity.REQUEST_PLAY)
            playChannel(data.getStringExtra("long_channel_id"));
    }

    /**
     * Live playback of the channel, by its long id.
     */
    void playChannel(String dvblinkChannelId) {
        Intent intent = new Intent(this, VLCPlayLiveActivity.class);
        intent.putExtra("dvblink_channel_id", dvblinkChannelId);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            actionMenu.show();
            return true;
        }
        // The focused row takes every key-up, so Back is handled on key-down: BaseActivity asks
        // before leaving.
        if (KeyHelper.isBackKey(keyCode, event)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
