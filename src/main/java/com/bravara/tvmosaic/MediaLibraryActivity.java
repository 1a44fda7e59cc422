/*
 * Browses a media server's library: it loads the list of sources, then the container groups of the
 * chosen source, then shows one page of a container's items at a time in a list. A selected video
 * plays either in a local player activity or on a Cast device, depending on whether a Cast session
 * is open. Server replies reach onData and onStatus and go to the SourceLoader, whose callbacks
 * call back into this activity's show and load methods. The menu is rebuilt through createMenu
 * whenever sourceItems or sourceListing change. Paging, the title and search all read the shared
 * currentSource, currentContainer, pageOffset and inSearchMode fields.
 */
package com.bravara.tvmosaic;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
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

import com.bravara.dvblink_common.BrowseResult;
import com.bravara.dvblink_common.Container;
import com.bravara.dvblink_common.Item;
import com.bravara.dvblink_common.ItemList;
import com.bravara.dvblink_common.ResumeInfo;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.VideoEntry;
import com.bravara.dvblink_common.XmlSerializer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

/**
 * Acts as the Refreshable screen and as the listener for its own action pane, so menu picks come
 * back through onActionSelected and onOptionSelected.
 */
public class MediaLibraryActivity extends BaseActivity implements Refreshable,
        ActionPane.ActionPaneListener {

    private ListView videoList;
    private ProgramDetails programDetails;
    private FieldsPanel     statusLine;
    private SourceMenu menu;
    private SourceLoader loader;
    private static final String TAG = "MediaLibraryActivity";
    /**
     * Sources listed in the sources submenu and read by updateTitle to find the source's display
     * name; null until the loader delivers them.
     */
    private ArrayList<MediaLibraryController.ChannelItem> sourceItems = null;
    /**
     * Id of the selected source; null means no source is chosen yet and the title shows the plain
     * page title.
     */
    private String currentSource = null;
    /**
     * Container groups of the current source, sorted when received; addActions builds one submenu
     * per group from it, and findContainer searches it.
     */
    private MediaLibraryController.ChannelResult sourceListing = null;
    /**
     * Container whose items are listed; paging, search and the title all need it to be non-null.
     */
    private Container   currentContainer = null;
    /**
     * Index of the first listed item within currentContainer; reset to 0 whenever a container or
     * source is chosen.
     */
    private int pageOffset = 0;
    /**
     * Last accepted search text, kept so the search dialog opens pre-filled with it.
     */
    private String searchQuery = "";
    /**
     * True only while a non-empty search result is shown; it turns off paging keys and switches
     * the title and search menu entry.
     */
    private boolean inSearchMode = false;
    /**
     * Container id saved by a previous session, read in showSourceList so that onSourcesLoaded can
     * reopen it.
     */
    private String lastContainer = null;
    /**
     * Video waiting for a resume decision or a returned resume position; set before resume info is
     * requested and used by the dialog callbacks and playVideo.
     */
    private VideoEntry pendingItem = null;

    ImageView datePicker;

    /**
     * Static, so every instance shares it; onCreate overwrites it with 200 on tablet layouts and
     * 300 otherwise before any page is requested.
     */
    private static int pageSize = 200;

    /**
     * Request codes that tell onActivityResult which player finished, since the two return
     * different extras.
     */
    private static final int REQUEST_VIDEO_PLAYER = 100;
    private static final int REQUEST_VLC_PLAYER = 101;

    private CastContext castContext = null;
    private MediaRouteButton castButton = null;
    private CastSession castSession = null;
    /**
     * Registered in onResume and removed in onPause, so castSession is only tracked while the
     * activity is in the foreground.
     */
    private final SessionManagerListener<CastSession> sessionListener =
            new CastSessionListener();
    /**
     * Both callbacks are empty; the binding exists only so that onCreate can bind and onDestroy
     * can unbind the same connection object in the live flavor.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {}
        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    public MediaLibraryActivity() {
        super();
        confirmExit = false;
    }

    /**
     * Drops all source and container state and empties the list and details pane; onReady calls
     * this before asking the loader for a fresh library.
     */
    private void resetBrowser() {
        currentSource = null;
        sourceListing = null;
        sourceItems = null;
        currentContainer = null;
        videoList.setAdapter(null);
        programDetails.clear();
        loadDescriptionImage(null);
    }

    /**
     * Load info image in description panel
     */
    private void loadDescriptionImage(VideoEntry video) {
        // Only runs when the details pane is visible; on phone layouts onCreate sets it GONE, so
        // no image work happens there.
        if (programDetails.getVisibility() == View.VISIBLE) {
            ImageView info_image = (ImageView) programDetails.findViewById(R.id.description_image);
            // The old image is hidden first so a stale picture never stays up for a video with no
            // thumbnail or while a new one loads.
            info_image.setVisibility(View.INVISIBLE);
            if (video == null) {
                return;
            }

            boolean hasImage = video.thumbnail != null && !video.thumbnail.isEmpty();
            if (hasImage) {
                ImageLoader image_loader = new ImageLoader(this, this, video.thumbnail, info_image, null);
                image_loader.start();
            }
        }
    }

    /**
     * Replaces the whole action pane; called whenever sourceListing or sourceItems changes so that
     * the submenus built in addActions match the current lists.
     */
    protected void createMenu() {
        menu = new SourceMenu(this, this);
    }

    /**
     * Does nothing outside search mode; it only clears the results and restores the search icon,
     * and leaves it to the caller to load something new.
     */
    protected void exitSearchMode() {
        if (inSearchMode) {
            inSearchMode = false;
            menu.updateSearchIcon(true);
            updateTitle();
            videoList.setAdapter(null);
            programDetails.clear();
            loadDescriptionImage(null);
        }
    }

    /**
     * Returns the first container in group order whose objectId matches case-insensitively, or
     * null when nothing is loaded or nothing matches.
     */
    protected Container findContainer(String id) {
        Container ret = null;
        if (sourceListing != null && sourceListing.groups != null) {
            for (MediaLibraryController.ChannelGroup g : sourceListing.groups) {
                for (int i = 0; i < g.channels.size(); i++) {
                    if (g.channels.get(i).objectId.equalsIgnoreCase(id)) {
                        ret = g.channels.get(i);
                        break;
                    }
                }
                if (ret != null) {
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onActionSelected(int actionId) {
        // Refresh leaves search mode and reloads everything from the source list down through
        // onReady.
        if (actionId == ActionPane.ACTION_REFRESH_LIBRARY) {
            menu.hide();
            exitSearchMode();
            onReady();
        } else if (actionId == ActionPane.ACTION_NAVIGATE) {
            new NavigationMenu(NavigationMenu.FLAG_HIDE_MEDIA, this).show();
        } else if (ActionPane.ACTION_SEARCH_LIBRARY == actionId) {
            menu.hide();
            // ACTION_SEARCH_LIBRARY toggles: in search mode it leaves the results and reloads the
            // current container's first page.
            if (inSearchMode) {
                exitSearchMode();
                playContainer(currentContainer);
            } else if (currentContainer != null) {
                // Searching requires an open container, and the query is sent scoped to that
                // container's objectId.
                TextInputDialog dlg = new TextInputDialog(context,
                        settings.translate(ResourceKeys.SearchFor),
                        settings.translate(ResourceKeys.SearchButton),
                        settings.translate(ResourceKeys.DlgButtonCancel));
                dlg.setInputListener(new TextInputDialog.InputListener() {
                    @Override
                    public void onInput(boolean confirmed, String text) {
                        if (confirmed) {
                            // Queries shorter than 3 characters are rejected with a toast whose
                            // text gets 3 formatted into it; the query is not stored in that case.
                            if (text.length() < 3) {
                                Toast.makeText(
                                        MediaLibraryActivity.this,
                                        String.format(
                                                settings.translate(ResourceKeys.SearchKeywordsErrorMsg),
                                                3), Toast.LENGTH_SHORT).show();
                            } else {
                                searchQuery = text;
                                loader.searchItems(currentContainer.objectId, searchQuery);
                            }
                        }
                    }
                });
                // Pre-fills the dialog with the previous query so it can be edited.
                dlg.show(InputType.TYPE_CLASS_TEXT, searchQuery);
            }
        }
    }

    @Override
    public void onOptionSelected(int actionId, String tag) {
        menu.hide();
        if (actionId == menu.sourcesMenuId) {
            // runOnUiThread runs the runnable at once when already on the UI thread and posts it
            // otherwise.
            runOnUiThread(new SourceSelectRunnable(tag));
        } else {
            exitSearchMode();
            videoList.setAdapter(null);
            programDetails.clear();
            loadDescriptionImage(null);
            playContainer(findContainer(tag));
        }
    }

    /**
     * Opens the container's first page, saves its id as the last-played container, and marks it in
     * whichever group submenu contains it; the container must not be null.
     */
    protected void playContainer(Container container) {
        currentContainer = container;
        pageOffset = 0;
        appState.setObject(AppSettings.LAST_PLAYBACK_CONTAINER_KEY, container.objectId);
        menu.updateAllMenus(currentContainer.objectId);
        loader.requestItems(currentContainer.objectId, pageOffset, pageSize);
    }


    /**
     * A null result still installs an empty adapter and shows the empty-library toast, so the old
     * page never stays on screen.
     */
    protected void showContainerItems(BrowseResult result) {
        PlaybackAdapter adapter = new PlaybackAdapter();
        if (result != null) {
            adapter.setResults(result.items);
            // totalCount feeds paging bounds in pageNext and the "x - y / total" title.
            currentContainer.totalCount = result.totalCount;
        }

        // Checked after setResults so both a null result and an empty page give the same toast.
        if (adapter.getCount() == 0) {
            Toast.makeText(
                    MediaLibraryActivity.this,
                    settings.translate(ResourceKeys.MediaLibraryEmpty),
                    Toast.LENGTH_SHORT).show();
        }
        videoList.setAdapter(adapter);
        videoList.setItemsCanFocus(true);
        // Called after setAdapter because the title reads the new adapter's item count.
        updateTitle();
    }

    /**
     * Search mode is entered only for a non-empty result; an empty search shows a toast and leaves
     * the previous list and mode unchanged.
     */
    protected void showSearchResults(ItemList results) {
        if (results != null && results.getItemCount() > 0) {
            inSearchMode = true;
            menu.updateSearchIcon(false);
            PlaybackAdapter adapter = new PlaybackAdapter();
            adapter.setResults(results);
            videoList.setAdapter(adapter);
            videoList.setItemsCanFocus(true);
            updateTitle();
        } else {
            Toast.makeText(
                    MediaLibraryActivity.this,
                    settings.translate(ResourceKeys.MediaLibraryEmpty),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks only when playing locally and a saved position above 0 exists; while casting, or with
     * no saved position, playback starts from 0 without a dialog.
     */
    protected void showResumeDialog(ResumeInfo resume) {
        if (castSession == null && resume.position > 0)
            new AlertDialog.Builder(context).setTitle(settings.translate(ResourceKeys.DlgTitleInfo))
                .setMessage(settings.translate(ResourceKeys.PlayResumeQuestion))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the dialog plays from the start, the same as answering No.
                    public void onCancel(DialogInterface dialog) {
                        playVideo(pendingItem, 0);
                    }
                })
                .setPositiveButton(settings.translate(ResourceKeys.DlgButtonYes), new ResumeClickListener(resume.position))
                .setNegativeButton(settings.translate(ResourceKeys.DlgButtonNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playVideo(pendingItem, 0);
                    }
                }).show();
        else
            playVideo(pendingItem, 0);
    }

    /**
     * The item is passed as XML text; the player can return an item in the same form, which
     * onActivityResult reads for REQUEST_VIDEO_PLAYER.
     */
    void openVideoPlayer(VideoEntry item) {
        if (item != null) {
            Intent intent = new Intent();
            intent.setClass(this, MediaLibraryVideoActivity.class);
            intent.putExtra("video_item", XmlSerializer.toXml(item));
            startActivityForResult(intent, REQUEST_VIDEO_PLAYER);
        }
    }

    /**
     * The resume position is in seconds: it is sent as is to the VLC activity and multiplied by
     * 1000 for Cast, so 90 becomes 90000 ms.
     */
    void playVideo(VideoEntry item, int resume) {
        if (item != null) {
            if (castSession != null) {
                castVideo(item, resume);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, VLCPlayVideoItemActivity.class);
                intent.putExtra("video_item", XmlSerializer.toXml(item));
                intent.putExtra("resume_position", resume);
                startActivityForResult(intent, REQUEST_VLC_PLAYER);
            }
        }
    }

    /**
     * Sorts the listing, rebuilds the menu with the new groups, and opens the saved container if
     * the listing has it, otherwise the first container of the first non-empty group.
     */
    protected void onSourcesLoaded(MediaLibraryController.ChannelResult result) {
        sourceListing = result;
        if (sourceListing != null) {
            sourceListing.sortChannels();
        }
        createMenu();
        menu.markSelectedSource(currentSource);
        Container first = null;
        Container playbackContainer = null;
        if (sourceListing != null && sourceListing.groups != null) {
            for (MediaLibraryController.ChannelGroup g : sourceListing.groups) {
                for (int i = 0; i < g.channels.size(); i++) {
                    if (first == null) {
                        first = g.channels.get(i);
                    }
                    // Every group is scanned, so when several containers match lastContainer the
                    // last one found wins; for example groups [a, b] and [c] with lastContainer
                    // "C" open c.
                    if (g.channels.get(i).objectId.equalsIgnoreCase(lastContainer)) {
                        playbackContainer = g.channels.get(i);
                    }
                }
            }
        }

        if (playbackContainer != null) {
            first = playbackContainer;
        }

        // No containers at all leaves the list empty and only shows a toast.
        if (first == null) {
            Toast.makeText(
                    MediaLibraryActivity.this,
                    settings.translate(ResourceKeys.MediaLibraryEmpty),
                    Toast.LENGTH_SHORT).show();
        } else {
            playContainer(first);
        }
    }

    /**
     * Stores the sources, rebuilds the menu with the sources submenu, and selects the saved source
     * if it is still present, otherwise the first one.
     */
    protected void showSourceList(ArrayList<MediaLibraryController.ChannelItem> sources) {
        sourceItems = sources;
        createMenu();

        if (sourceItems != null && sourceItems.size() > 0) {
            String last_playback = appState.getValue(AppSettings.LAST_PLAYBACK_SOURCE_KEY, AppSettings.DEFAULT_SOURCE);
            // Read here, before the containers arrive, so onSourcesLoaded can match against it
            // once the listing is loaded.
            lastContainer = appState.getValue(AppSettings.LAST_PLAYBACK_CONTAINER_KEY, AppSettings.DEFAULT_CONTAINER);
            boolean show_last_source = false;
            for (int i = 0; i < sources.size(); i++) {
                if (sources.get(i).channelId.equalsIgnoreCase(last_playback)) {
                    show_last_source = true;
                    break;
                }
            }
            selectSource(show_last_source ? last_playback : sources.get(0).channelId);
        } else {
            Toast.makeText(
                    MediaLibraryActivity.this,
                    settings.translate(ResourceKeys.MediaLibraryEmpty),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached through onItemLoaded after requestItem; opens the player only when the first
     * returned item is a video.
     */
    void playFirstVideo(BrowseResult result) {
        if (result != null && result.items != null && result.items.getItemCount() > 0 && result.items.getItem(0) instanceof VideoEntry) {
            openVideoPlayer((VideoEntry)result.items.getItem(0));
        }
    }

    /**
     * When castInit holds, the item is kept as pendingItem and resume info is asked for, which
     * leads to showResumeDialog and playVideo; otherwise the item is fetched and opened through
     * playFirstVideo.
     */
    void onVideoSelected(VideoEntry item) {
        boolean castInit = StoreUtils.isLiveFlavor(this) && !LiveFileStore.storedFileExists(this, LiveFileStore.appName);

        if (castInit) {
            pendingItem = item;
            loader.requestResumeInfo(item.objectId);
        } else {
            loader.requestItem(item.objectId);
        }
    }


    /**
     * Does nothing when the session has no remote media client; playback on the device starts
     * straight away at the given offset.
     */
    protected void castVideo(VideoEntry item, int resume) {
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            MediaMetadata meta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            meta.putString(MediaMetadata.KEY_TITLE, item.videoInfo.name);
            // Subtitle, image, season and episode are added only when present or positive, so
            // empty or zero values never reach the metadata.
            if (item.videoInfo.subname != null && !item.videoInfo.subname.isEmpty())
                meta.putString(MediaMetadata.KEY_SUBTITLE, item.videoInfo.subname);
            if (item.videoInfo.image != null && !item.videoInfo.image.isEmpty())
                meta.addImage(new WebImage(Uri.parse(item.videoInfo.image)));
            if (item.videoInfo.seasonNum > 0)
                meta.putInt(MediaMetadata.KEY_SEASON_NUMBER, item.videoInfo.seasonNum);
            if (item.videoInfo.episodeNum > 0)
                meta.putInt(MediaMetadata.KEY_EPISODE_NUMBER, item.videoInfo.episodeNum);
            MediaInfo mediaInfo = new MediaInfo.Builder(item.url)
                    .setContentType("video/mpeg")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(meta)
                    .build();
            // A new listener is added on each call, in addition to the one onResume adds.
            remoteMediaClient.addListener(new CastPlaybackListener(castSession));
            remoteMediaClient.load(mediaInfo, true, resume * 1000l);
        }
    }

    /**
     * Holds the resume position from the ResumeInfo so the Yes button can resume the pending item
     * there.
     */
    protected class ResumeClickListener implements DialogInterface.OnClickListener {
        int resumePosition = 0;

        public  ResumeClickListener(int resume) {
            super();
            resumePosition = resume;
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            playVideo(pendingItem, resumePosition);
        }
    }

    /**
     * Saves the source as the last-played one, resets paging, marks it in the sources submenu and
     * asks the loader for its containers.
     */
    protected void selectSource(String sourceId) {
        currentSource = sourceId;
        pageOffset = 0;
        appState.setObject(AppSettings.LAST_PLAYBACK_SOURCE_KEY, currentSource);
        menu.markSelectedSource(currentSource);
        updateTitle();
        loader.loadContainers(currentSource);
    }

    @Override
    public void onStatus(String command, StatusCode code) {
        loader.onRequestFailed(command, code);
    }

    @Override
    public void onData(String command, Object data) {
        loader.onRequestResult(command, data);
    }

    /**
     * Clears everything tied to the previous source and rebuilds the menu without container groups
     * before the new source's containers are requested.
     */
    class SourceSelectRunnable implements Runnable {
        String sourceId;

        public SourceSelectRunnable(String id) {
            super();
            sourceId = id;
        }

        @Override
        public void run() {
            exitSearchMode();
            sourceListing = null;
            currentContainer = null;
            videoList.setAdapter(null);
            programDetails.clear();
            loadDescriptionImage(null);
            createMenu();
            selectSource(sourceId);
        }
    }

    /**
     * After the built-in player closes with a result, the returned item becomes pendingItem and
     * its resume info is requested again; an item that can't be parsed is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_VIDEO_PLAYER && resultCode != RESULT_CANCELED) {
            if (intent != null) {
                String serializedItem = intent.getStringExtra("video_item");
                if (serializedItem != null) {
                    VideoEntry resumeItem = null;
                    try {
                        resumeItem = XmlSerializer.fromXml
                                (serializedItem, VideoEntry.class);
                    } catch (Exception e) {
                    }
                    if (resumeItem != null) {
                        pendingItem = resumeItem;
                        // Posting defers the request until the current result handling has
                        // returned.
                        getWindow().getDecorView().post(new ResumeRunnable(pendingItem.objectId));
                    }
                }
            }
        }
        // The VLC player reports where it stopped, and that position is stored for pendingItem,
        // which playVideo had set before starting it.
        if (requestCode == REQUEST_VLC_PLAYER && intent != null) {
            int resume = intent.getIntExtra("resume_position", 0);
            getWindow().getDecorView().post(new ResumeRunnable(pendingItem.objectId, resume));
        }
    }

    /**
     * Back never finishes this activity here; it opens the action pane.
     */
    @Override
    public void onBackPressed() {
        menu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_library_activity);
        getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Cast is used only on phone layouts where it is available; if getting the shared
        // CastContext throws, Cast stays off and castContext stays null.
        if (!DateTimeUtils.isTabletLayout(this) && KeyHelper.isCastAvailable(this)) {
            try {
                castContext = CastContext.getSharedInstance(this);
            } catch (Exception ex) {
                castContext = null;
            }
        }

        if (castContext != null) {
            castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
            // The Cast button stays hidden in the live flavor until the stored file exists; in
            // other flavors it is always shown.
            boolean castInit = !StoreUtils.isLiveFlavor(this) || LiveFileStore.storedFileExists(this, LiveFileStore.appName);
            if (castInit)
                castButton.setVisibility(View.VISIBLE);
            // The mini controller stub is inflated only when a CastContext exists.
            ViewStub miniController = ((ViewStub)findViewById(R.id.cast_mini_controller));
            miniController.inflate();
        }

        // The live flavor starts the USB monitor service and also binds to it; onDestroy undoes
        // the binding under the same condition.
        if (StoreUtils.isLiveFlavor(this)) {
            Intent intent = new Intent(this, UsbMonitorService.class);
            startService(intent);
            bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT);
        }

        // On tablets the list is sized to pageSize / 40 rows: with pageSize 200 that is 5, so an
        // item height of 60 px and a divider of 2 px give 60 * 5 + 2 * 5 = 310 px. Phones fill the
        // parent instead.
        pageSize = DateTimeUtils.isTabletLayout(this) ? 200 : 300;
        int height = (int) getResources().getDimension(R.dimen.search_item_height);
        int separator = (int)getResources().getDimension(R.dimen.search_divider_width);
        if (DateTimeUtils.isTabletLayout(this)) {
            height = height * (pageSize / 40) + (separator * (pageSize/ 40));
        } else {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final int fHeight = height;
        final View videoItemsLayout = findViewById(R.id.video_items);

        // On phones the list is anchored above the status line so the two don't overlap.
        if (!DateTimeUtils.isTabletLayout(this)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItemsLayout.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.status_line);
            videoItemsLayout.setLayoutParams(params);
        }

        // The computed height is applied once, after the first layout pass, and the listener then
        // removes itself so later layouts keep that height.
        videoItemsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoItemsLayout.getLayoutParams().height = fHeight;
                videoItemsLayout.requestLayout();
                videoItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        statusLine = new FieldsPanel(findViewById(R.id.status_line));
        ((CustomTextView) findViewById(R.id.head_bar)).setText(settings.translate(ResourceKeys.MediaLibraryPageTitle));
        View layout = findViewById(R.id.media_library_layout);
        videoList = (ListView) layout.findViewById(R.id.video_items);
        programDetails = (ProgramDetails) layout.findViewById(R.id.program_details_pane);
        // Hiding the details pane on phones also turns off the details and thumbnail updates,
        // since both check its visibility.
        if (!DateTimeUtils.isTabletLayout(this)) {
            programDetails.setVisibility(View.GONE);
        }
        updateTitle();
        loader = new SourceLoader();

        datePicker = (ImageView)findViewById(R.id.date_picker);
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show();
            }
        });

        ImageView page = (ImageView) findViewById(R.id.page_up);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNext();
            }
        });

        page = (ImageView) findViewById(R.id.page_down);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagePrevious();
            }
        });

        createMenu();
        // onReady is posted so the library load starts only after onCreate has returned and the
        // layout is set up.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onReady();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (StoreUtils.isLiveFlavor(this)) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left/right and rewind/fast-forward page only when a container is open and no search
        // result is shown; otherwise these keys fall through to the base class.
        if (currentContainer != null && !inSearchMode) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                pagePrevious();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                pageNext();
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menu.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Stops tracking sessions while paused; castSession keeps its last value until onResume.
        if (castContext != null)
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (castContext != null) {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            // Picks up a session that began elsewhere, since the listener was not registered while
            // paused.
            if (castSession == null) {
                castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
            }
            if (castSession != null) {
                final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    remoteMediaClient.addListener(new CastPlaybackListener(castSession));
                }
            }
        }
        super.onResume();
    }

    protected void pageNext() {
        if (currentContainer != null) {
            // Advances only while items remain past this page: with pageSize 300 and totalCount
            // 650, offsets go 0, 300, 600 and stop there; with 600 they stop at 300.
            if (pageOffset + pageSize < currentContainer.totalCount) {
                pageOffset += pageSize;
                // The new page replaces the list through onItemsLoaded and showContainerItems,
                // which also updates the title.
                loader.requestItems(currentContainer.objectId, pageOffset, pageSize);
            }
        }
    }

    protected void pagePrevious() {
        if (currentContainer != null) {
            // Does nothing on the first page; otherwise goes back one page, and the clamp keeps
            // the offset from going below 0, so offset 300 with pageSize 300 becomes 0.
            if (pageOffset != 0) {
                pageOffset -= pageSize;
                if (pageOffset < 0) {
                    pageOffset = 0;
                }
                loader.requestItems(currentContainer.objectId, pageOffset, pageSize);
            }
        }
    }

    /**
     * Builds one of three titles: the page title before a source is chosen, the item range with
     * container and source names while browsing, or the result count with the query in search
     * mode. It assumes the list has an adapter whenever a container is set or search mode is on.
     */
    protected void updateTitle() {
        CustomTextView title = (CustomTextView) findViewById(R.id.head_bar);
        String strTitle = "";
        if (currentSource == null) {
            strTitle = settings.translate(ResourceKeys.MediaLibraryPageTitle);
        } else if (!inSearchMode) {
            for (MediaLibraryController.ChannelItem i : sourceItems) {
                if (i.channelId.equals(currentSource)) {
                    strTitle = i.channelName;
                    break;
                }
            }

            if (currentContainer != null) {
                // For example offset 300 with 250 items on the page, total 550, container Movies
                // and source Home gives "301 - 550 / 550 | Movies | Home".
                strTitle = String.format("%d - %d / %d | %s | %s",
                        pageOffset + 1,
                        pageOffset +  videoList.getAdapter().getCount(),
                        currentContainer.totalCount,
                        currentContainer.name, strTitle);
            }
        } else {
            // Search results are never paged, so the range always starts at 1 and the total equals
            // the count shown.
            strTitle = String.format("%d - %d / %d | %s",
                    1, videoList.getAdapter().getCount(), videoList.getAdapter().getCount(),
                    settings.translate(ResourceKeys.SearchResultsFor) + ": " + searchQuery);
        }
        title.setText(strTitle);
    }

    /**
     * Full reload: clears all state, then asks the loader to start again from the source list.
     */
    @Override
    public void onReady() {
        resetBrowser();
        loader.refreshLibrary();
    }

    /**
     * Each entry is inserted at index 0, so the pane shows, in order, the sources submenu, the
     * container groups in listing order, search and refresh. Group ids count up from 2001 starting
     * with the last group, and the sources submenu takes the next id; with 3 groups, the last
     * group gets 2001, the first 2003 and sources 2004.
     */
    private class SourceMenu extends ActionPane {
        public static final int NO_SELECTION = -1;
        public int sourcesMenuId;

        public SourceMenu(BaseActivity parentActivity, ActionPaneListener listener) {
            super(parentActivity, listener);
        }

        /**
         * Mark the given source as selected in the sources submenu
         */
        public void markSelectedSource(String sourceId) {
            // Only the sources submenu is re-selected; sourcesMenuId stays NO_SELECTION when no
            // sources were loaded.
            if (sourcesMenuId != NO_SELECTION) {
                SelectionList list = getSelector(sourcesMenuId);
                if (list != null) {
                    list.setCurrentKey(sourceId);
                }
            }
        }

        /**
         * true shows the normal search label and icons, false shows the reset label and icons that
         * search mode uses.
         */
        protected void updateSearchIcon(boolean search) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).actionId == ACTION_SEARCH_LIBRARY) {
                    if (search) {
                        items.get(i).labelKey = ResourceKeys.SearchProgramsPageTitle;
                        items.get(i).iconNormal =  R.drawable.tvm_search_icon_normal;
                        items.get(i).iconHover =  R.drawable.tvm_search_icon_hover;
                    } else {
                        items.get(i).labelKey = ResourceKeys.ResetSearch;
                        items.get(i).iconNormal =  R.drawable.tvm_reset_icon_normal;
                        items.get(i).iconHover =  R.drawable.tvm_reset_icon_hover;
                    }
                    break;
                }
            }
        }

        /**
         * The sources submenu is skipped; every group submenu that holds the container checks it,
         * and all other group submenus are cleared to EMPTY_KEY so at most one group shows a
         * selection.
         */
        public void updateAllMenus(String selectedContainerId) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).actionId == sourcesMenuId) {
                    continue;
                }
                SelectionList list = items.get(i).subSelector;
                if (list != null) {
                    if (list.findItem(selectedContainerId) != null) {
                        list.setCurrentKey(selectedContainerId);
                    } else {
                        list.setCurrentKey(SelectionList.EMPTY_KEY);
                    }
                }
            }
        }

        @Override
        protected void addActions() {
            // Reset first so markSelectedSource and onOptionSelected see no sources submenu when
            // the sources list is empty.
            sourcesMenuId = NO_SELECTION;
            // Add screen actions
            ActionItem actRefresh = new ActionItem();
            actRefresh.labelKey = ResourceKeys.Refresh;
            actRefresh.actionId = ACTION_REFRESH_LIBRARY;
            actRefresh.iconNormal =  R.drawable.tvm_refresh_icon_normal;
            actRefresh.iconHover =  R.drawable.tvm_refresh_icon_hover;
            items.add(0, actRefresh);

            int selectionId = 2000;

            // Search and the container submenus exist only once a source's listing has been
            // loaded.
            if (sourceListing != null) {
                ActionItem actSearch = new ActionItem();
                actSearch.labelKey = ResourceKeys.SearchProgramsPageTitle;
                actSearch.actionId = ACTION_SEARCH_LIBRARY;
                actSearch.iconNormal =  R.drawable.tvm_search_icon_normal;
                actSearch.iconHover =  R.drawable.tvm_search_icon_hover;
                items.add(0, actSearch);

                // Add containers submenu
                if (sourceListing.groups.size() > 0) {
                    for (int i = sourceListing.groups.size() - 1; i >= 0; i--) {
                        ActionItem item = new ActionItem();
                        item.actionId = ++selectionId;
                        item.label = sourceListing.groups.get(i).header.name;
                        item.iconNormal =  R.drawable.tvm_sort_icon_normal;
                        item.iconHover =  R.drawable.tvm_sort_icon_hover;
                        item.dropdownNormal =  R.drawable.tvm_dropdown_icon_normal;
                        item.dropdownHover =  R.drawable.tvm_dropdown_icon_hover;
                        item.subSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
                        items.add(0, item);
                        SelectionList list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
                        for (Container s : sourceListing.groups.get(i).channels) {
                            list.addItem(s.name, s.objectId);
                        }
                        // Starts with no checked entry; updateAllMenus marks the open container
                        // later.
                        list.setCurrentKey(SelectionList.EMPTY_KEY);
                        setSelector(selectionId, list);
                    }
                }
            }

            // Add sources submenu
            if (sourceItems != null && sourceItems.size() > 0) {
                ActionItem item = new ActionItem();
                item.actionId = ++selectionId;
                item.labelKey = ResourceKeys.MediaLibrarySources;
                item.iconNormal =  R.drawable.tvm_sort_icon_normal;
                item.iconHover =  R.drawable.tvm_sort_icon_hover;
                item.dropdownNormal =  R.drawable.tvm_dropdown_icon_normal;
                item.dropdownHover =  R.drawable.tvm_dropdown_icon_hover;

                item.subSelector = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
                items.add(0, item);
                SelectionList list = new SelectionList(SelectionList.SelectMode.AOPI_SELECT_MODE_RADIO_BUTTON);
                for (MediaLibraryController.ChannelItem s : sourceItems) {
                    list.addItem(s.channelName, s.channelId);
                }
                list.setCurrentKey(SelectionList.EMPTY_KEY);
                setSelector(selectionId, list);
                // Recorded so onOptionSelected can tell a source pick from a container pick.
                sourcesMenuId = selectionId;
            }
        }
    }

    /**
     * Maps each loader callback onto the matching activity method; failed operations produce no
     * visible reaction here.
     */
    private class SourceLoader extends MediaLibraryController {
        public SourceLoader() {
            super(MediaLibraryActivity.this);
        }

        @Override
        protected void onOperationFailed() {

        }

        @Override
        protected void onItemsLoaded(BrowseResult result) {
            showContainerItems(result);
        }

        @Override
        protected void onSearchResultsLoaded(ItemList sources) {
            showSearchResults(sources);
        }

        @Override
        protected void onResumeInfoLoaded(ResumeInfo resume) {
            showResumeDialog(resume);
        }

        @Override
        protected void onResultPrepared(ChannelResult result) {
            onSourcesLoaded(result);
        }

        @Override
        protected void onChannelsLoaded(ArrayList<ChannelItem> sources) {
            showSourceList(sources);
        }

        @Override
        protected void onItemLoaded(BrowseResult result) {
            playFirstVideo(result);
        }
    }

    /**
     * Requests resume information or stores the playback position for an item
     */
    protected class ResumeRunnable implements Runnable {
        /**
         * A position of -1 means "request resume info"; any other value is saved as the item's
         * resume position.
         */
        String objectId;
        int position;

        ResumeRunnable(String id, int offset) {
            objectId = id;
            position = offset;
        }

        ResumeRunnable(String id) {
            objectId = id;
            position = -1;
        }

        @Override
        public void run() {
            if (position != -1) {
                loader.saveResumePosition(objectId, position);
            } else {
                loader.requestResumeInfo(objectId);
            }
        }
    }

    /**
     * Focusing a row shows that video's details and thumbnail; a click or the select key starts
     * playback through onVideoSelected.
     */
    private class PlaybackAdapter extends BaseAdapter {
        private ArrayList<Item> items = new ArrayList<Item>();
        private LayoutInflater inflater;
        /**
         * Remembers the last focused row so refocusing it does not reload the details; -1 means
         * nothing is selected yet.
         */
        private int selectedPosition = -1;

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition((Integer) v.getTag(), true);
            }
        };

        private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                selectPosition((Integer) v.getTag(), false);
            }
        };

        /**
         * list onKey event
         */
        private View.OnKeyListener keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyHelper.isSelectKey(event.getKeyCode())) {
                        selectPosition((Integer) v.getTag(), true);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        };

        public PlaybackAdapter() {
            inflater = getLayoutInflater();
        }

        private void selectPosition(int position, boolean clicked) {
            // Repeated focus on the same row is ignored, but a click always goes through, so
            // choosing an already-focused video still plays it.
            if (position == selectedPosition && !clicked) {
                return;
            }
            selectedPosition = position;
            // Rows that aren't videos react to neither focus nor click.
            if (isVideoItem(position)) {
                VideoEntry item = (VideoEntry)items.get(position);
                if (programDetails.getVisibility() == View.VISIBLE) {
                    programDetails.showProgramDetails(item.videoInfo, "", 0, false, false, settings);
                }
                if (clicked) {
                    onVideoSelected(item);
                } else {
                    loadDescriptionImage(item);
                }
            }
        }

        public void setResults(ItemList results) {
            items = results.getXStream();
        }

        public boolean isVideoItem(int position) {
            return items.get(position) instanceof VideoEntry;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View result = view;

            // Recycled views are reused, and only a null view is inflated from playback_item.
            if (view == null) {
                result = inflater.inflate(R.layout.playback_item, parent, false);
            }

            if (isVideoItem(position)) {
                VideoEntry item = (VideoEntry)items.get(position);
                TextView title = (TextView)result.findViewById(R.id.title);
                if (item.videoInfo.name != null) {
                    title.setText(item.videoInfo.name);
                }
                title.setTextColor(getResources().getColor(R.color.new_text_primary_active));

                // The second line is built only on phone layouts. For example subname "Pilot" with
                // season 1 and episode 3 gives "Pilot  |  S01E03"; without a subname it is just
                // "S01E03", and with neither the subtitle view is hidden.
                if (!DateTimeUtils.isTabletLayout(context)) {
                    String secondLine = item.videoInfo.subname != null ? item.videoInfo.subname : "";
                    String ss = "";
                    if (item.videoInfo.seasonNum != 0) {
                        ss += String.format("S%02d", item.videoInfo.seasonNum);
                    }

                    if (item.videoInfo.episodeNum != 0) {
                        ss += String.format("E%02d", item.videoInfo.episodeNum);
                    }

                    if (secondLine.isEmpty()) {
                        secondLine += ss;
                    } else if (!ss.isEmpty()) {
                        secondLine += "  |  " + ss;
                    }


                    TextView subtitle = (TextView) result
                            .findViewById(R.id.subtitle);
                    subtitle.setText(secondLine);
                    subtitle.setTextColor(getResources().getColor(R.color.new_text_primary_active));
                    subtitle.setVisibility(secondLine.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
            /**
             * it allows to keep position of item and get click event
             */
            result.setTag(position);
            result.setOnFocusChangeListener(focusListener);
            result.setOnClickListener(clickListener);
            result.setOnKeyListener(keyListener);

            return result;
        }
    }

    /**
     * Keeps castSession current: it is set when a session starts or resumes and cleared only when
     * the session that ended is the one being tracked, so playVideo picks Cast or the local player
     * from it.
     */
    private class CastSessionListener
            implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession session) {

        }

        @Override
        public void onSessionStartFailed(CastSession session, int code) {

        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {

        }

        @Override
        public void onSessionResumed(CastSession session, boolean flag) {
            castSession = session;
        }

        @Override
        public void onSessionEnding(CastSession session) {

        }

        @Override
        public void onSessionResumeFailed(CastSession session, int code) {

        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
        }

        // session has ended
        @Override
        public void onSessionEnded(CastSession session, int code) {
            if (session == castSession) {
                castSession = null;
            }
        }

        @Override
        public void onSessionSuspended(CastSession session, int code) {

        }
    }
}
