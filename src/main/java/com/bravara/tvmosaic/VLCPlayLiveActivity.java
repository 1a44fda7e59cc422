/*
 * Runs a full-screen live TV player on libVLC. It fetches streaming capabilities, then either a
 * timeshift stream or a plain live stream URL, plays it, and lets the user browse and switch
 * channels, pick audio and subtitle tracks, and seek in the timeshift buffer. Server replies come
 * back through onData and onStatus, which choose a handler by the single requestState value; most
 * request senders return early unless requestState is requestIdle, so one request is in flight at
 * a time. Startup runs onCreate, onResume, startPlayback, onStreamingCaps (setupControls,
 * createPlayer, requestStream), then onTimeshiftStarted or onStreamUrl, and finally playUrl. A
 * channel switch runs tuneToSelected, requestStop(false), onStreamStopped, and then requestStream
 * with the new channelId.
 */
package com.bravara.tvmosaic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.ChannelDvblinkIds;
import com.bravara.dvblink_common.ChannelInfo3;
import com.bravara.dvblink_common.ChannelInfoList;
import com.bravara.dvblink_common.ChannelList;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.Program2;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.StopStreamRequest;
import com.bravara.dvblink_common.StreamInfo;
import com.bravara.dvblink_common.StreamInfo2;
import com.bravara.dvblink_common.StreamRequest;
import com.bravara.dvblink_common.StreamingCaps;
import com.bravara.dvblink_common.TimeshiftSeekRequest;
import com.bravara.dvblink_common.TimeshiftStatus;
import com.bravara.dvblink_common.TimeshiftStatusRequest;
import com.bravara.dvblink_common.Transcoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VLCPlayLiveActivity extends BaseActivity implements IVLCVout.OnNewVideoLayoutListener {
    /**
     * Delay before HideOverlaysTask hides the overlays. startHideTimer schedules it only on tablet
     * layout, and each call restarts the countdown.
     */
    private static final long HIDE_DELAY_MS = 5000;
    /**
     * Text alpha used by setControlsAlpha. Fully opaque text marks the focused area, and DIM_ALPHA
     * fades the rest.
     */
    private static final int OPAQUE_ALPHA = 255;
    private static final int DIM_ALPHA = 50;
    /**
     * Seconds added to timeshiftStats.curPosSec by seekBack and seekForward before scheduleSeek
     * clamps the result. For example, from 100 s one rewind gives 85 s and one forward step gives
     * 130 s.
     */
    private static final int REWIND_STEP = -15;
    private static final int FORWARD_STEP = 30;
    /**
     * Period of the timeshift poll. Each tick sends at most one server request, either a stats
     * request or one collapsed seek.
     */
    private static final int POLL_PERIOD_MS = 1100;
    /**
     * Maximum of programSeek. toProgress maps buffer positions onto 0..1000.
     */
    private static final int PROGRESS_SCALE = 1000;
    /**
     * Debounce for seeks. Every scheduleSeek call restarts this delay, so only the position
     * reached after the last key press or button repeat is queued.
     */
    private static final int SEEK_DELAY_MS = 650;
    /**
     * Array-index result of the track lookups when nothing matches. NO_TRACK_ID is a track id:
     * findTrackById looks for the subtitle entry with this id, and findDefaultTrack skips entries
     * that have it.
     */
    private static int NO_INDEX = -1;
    private static int NO_TRACK_ID = -1;
    private static final String LOG_TAG = "Player";
    private static final long INFO_REFRESH_MS = 5000;
    private ChannelAdapter channelAdapter;
    private LinearLayout infoPanel;
    private ProgressBar programProgress;
    private CustomSeekBar programSeek;
    private LinearLayout paramPanel;
    private RecyclerView channelList;
    private GridView subtitlesList, audioList;
    private TextView currentTimeView;
    private ComponentName mediaButtonReceiver;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Each java.util.Timer runs its tasks on its own background thread. For that reason every task
     * here posts its work back with runOnUiThread before touching views or state.
     */
    private Timer hideTimer, infoRefreshTimer, timeshiftTimer, seekTimer;
    /**
     * Current programme per channelId, replaced from guideActivity on every updateProgramInfo
     * call.
     */
    private HashMap<String, Program2> programMap;
    /**
     * Index in channels of the channel that is actually tuned. channelIndex can move ahead while
     * the user browses, and hideInfoPanel resets channelIndex to this value so an untuned browse
     * is discarded.
     */
    private int committedChannel;
    private TextSwitcher programNameSwitcher, programTimeSwitcher;
    /**
     * Passed to ChannelAdapter. setupControls lowers it to 3 on non-tablet layout, and it must be
     * set before initChannelViews runs.
     */
    private int visibleChannels = 5;
    private Toast toast;

    /**
     * Request states. requestState holds one of them, and onData and onStatus use it to decide
     * which handler gets the reply. requestIdle means no request is outstanding.
     */
    private final int requestIdle = 0, requestFinish = 1, requestStop = 2, requestLive = 3, requestTimeshift = 4,
            requestStats = 5, requestSeek = 6, requestPlay = 7;

    /**
     * Guide screen whose visible channelContainer rows become the channel list, and whose selected
     * row tuneToSelected moves.
     */
    private GuideActivity guideActivity = GuideActivity.getInstance();
    private MediaPlayer mediaPlayer = null;
    private Media media = null;
    private LibVLC libVlc = null;
    private SurfaceView videoSurface = null;
    private SurfaceView subtitleSurface = null;
    private FrameLayout videoFrame = null;
    private View.OnLayoutChangeListener layoutChangeListener = null;

    private final Handler mainHandler = new Handler();

    /**
     * Track lists read from the player. resetTracks sets both to null so that the next TimeChanged
     * event reads them again and reselects tracks.
     */
    private MediaPlayer.TrackDescription[] audioTracks = null;
    private MediaPlayer.TrackDescription[] spuTracks = null;

    /**
     * Array indexes into audioTracks and spuTracks, not libVLC track ids. NO_INDEX makes
     * selectTracks pick a default track.
     */
    private int spuTrackIndex = NO_INDEX;
    private int audioTrackIndex = NO_INDEX;

    /**
     * Set in onCreate, so the first onResume calls startPlayback and later resumes call
     * requestStream directly.
     */
    private boolean pendingStart = false;
    /**
     * False from playUrl and each Opening event until the first TimeChanged event.
     * pollTimeshiftQueue sends nothing while it is false.
     */
    private Boolean playingFlag = false;

    private ChannelList channels = null;
    /**
     * Index into channels, which holds only the visible guide rows. It is not a guide row number;
     * guideRows maps it to one.
     */
    private int channelIndex = 0;

    /**
     * Touch layout only: the channel index clicked once. A second click on the same index tunes to
     * it, and showInfoPanel clears this value.
     */
    private int pendingChannel = -1;
    private int requestState = requestIdle;
    private boolean infoAnimating = false, infoHiding = false;
    private boolean paramAnimating = false;

    private boolean paramHiding = false;
    /**
     * Filled by onNewVideoLayout and read by updateVideoLayout. A zero videoWidth or videoHeight
     * means the size is not known yet.
     */
    private int videoHeight = 0, videoWidth = 0;
    private int visibleWidth = 0, visibleHeight = 0;
    private int sarNum = 0, sarDen = 0;

    private String channelId = null;
    /**
     * Server handle of the timeshift session, or -1 when there is none. requestStop builds its
     * stop request from the client id when this is -1.
     */
    private long timeshiftId = -1;
    private boolean timeshiftEnabled = false;
    /**
     * Buffer state from the last stats reply. scheduleSeek also overwrites curPosSec locally so
     * the clock and seek bar move at once, before the server confirms.
     */
    private TimeshiftStatus timeshiftStats = new TimeshiftStatus();
    /**
     * Pending timeshift requests as (request code, value) pairs. Only scheduleSeek adds entries,
     * as (requestSeek, position in seconds), and pollTimeshiftQueue drains them.
     */
    private Queue<Pair<Integer, Object>> seekQueue = new LinkedList<>();
    /**
     * Set by changeChannel so that the next window focus gain does not open the info panel. It is
     * cleared on any focus gain.
     */
    private boolean suppressFocus = false;
    /**
     * The guide row index of each entry of channels.
     */
    private ArrayList<Integer> guideRows = new ArrayList<>();

    /**
     * No-op unless on tablet layout. Cancelling first means only the latest call's five-second
     * delay can hide the overlays, so every key press or focus change restarts it.
     */
    private void startHideTimer() {
        if (!DateTimeUtils.isTabletLayout(this)) return;
        cancelHideTimer();
        hideTimer = new Timer();
        hideTimer.schedule(new HideOverlaysTask(), HIDE_DELAY_MS);
    }

    private void cancelHideTimer() {
        if (!DateTimeUtils.isTabletLayout(this)) return;
        if (hideTimer != null)
            hideTimer.cancel();
    }

    /**
     * Replaces any running refresh timer. The first refresh comes after five seconds and then
     * repeats every five seconds until cancelled.
     */
    private void startInfoRefreshTimer() {
        cancelInfoRefreshTimer();
        infoRefreshTimer = new Timer();
        infoRefreshTimer.schedule(new InfoRefreshTask(), INFO_REFRESH_MS, INFO_REFRESH_MS);
    }

    private void cancelInfoRefreshTimer() {
        if (infoRefreshTimer != null) {
            infoRefreshTimer.cancel();
        }
        infoRefreshTimer = null;
    }

    /**
     * isInfoPanelHidden stays true until the slide-in animation ends, so infoAnimating stops a
     * second call from starting another animation. pendingChannel is cleared so a touch
     * double-click must start again. The adapter is reselected to the current channel and the
     * texts are refreshed before the panel appears.
     */
    private void showInfoPanel() {
        if (!isInfoPanelHidden() || infoAnimating) return;

        infoAnimating = true;

        pendingChannel = -1;
        startHideTimer();
        channelAdapter.selectChannel(channelIndex);

        updateProgramInfo(channelIndex);
        updateTimeText();

        if (timeshiftEnabled) {
            startTimeshiftPolling();
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only when the animation ends. In timeshift mode the seek bar
                // then takes focus, so left and right keys seek instead of browsing channels.
                infoPanel.setVisibility(View.VISIBLE);
                infoAnimating = false;
                if (timeshiftEnabled) {
                    programSeek.requestFocus();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        infoPanel.startAnimation(animation);
        startInfoRefreshTimer();
        // Removes a channel-name toast left from changeChannel, because the panel now shows the
        // channel.
        cancelToast();
    }

    /**
     * Mirrors showInfoPanel: infoHiding stops repeat calls while the panel is still VISIBLE during
     * the animation. The hide and refresh timers are stopped at once.
     */
    private void hideInfoPanel() {
        if (isInfoPanelHidden() || infoHiding) return;

        infoHiding = true;

        cancelHideTimer();
        cancelInfoRefreshTimer();

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoPanel.setVisibility(View.INVISIBLE);
                // Drops any channel browsed but not tuned, so the next opening starts at the
                // playing channel.
                channelIndex = committedChannel;
                infoHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        infoPanel.startAnimation(animation);
        // Stats polling only matters while the seek bar is on screen.
        if (timeshiftEnabled) {
            stopTimeshiftPolling();
        }
    }

    /**
     * The info panel counts as hidden only when INVISIBLE. The param panel counts as hidden in any
     * state but VISIBLE, since hideParamPanel leaves it GONE.
     */
    private boolean isInfoPanelHidden() {
        return (infoPanel.getVisibility() == View.INVISIBLE);
    }

    private boolean isParamPanelHidden() {
        return (paramPanel.getVisibility() != View.VISIBLE);
    }

    /**
     * Unlike the info panel, visibility is set before the animation, so isParamPanelHidden is
     * false at once. The hide timer is cancelled so the track panel stays until dismissed.
     */
    private void showParamPanel() {
        if (!isParamPanelHidden() || paramAnimating) return;

        paramAnimating = true;

        cancelHideTimer();
        paramPanel.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                paramAnimating = false;
                // Gives focus to the panel so D-pad keys reach the track grids.
                paramPanel.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        paramPanel.startAnimation(animation);
    }

    private void hideParamPanel() {
        if (isParamPanelHidden() || paramHiding) return;

        paramHiding = true;

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                paramPanel.setVisibility(View.GONE);
                paramHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        paramPanel.startAnimation(animation);
    }

    private void updateTimeText() {
        currentTimeView.setText(currentTimeText());
    }

    /**
     * In timeshift mode the clock shows the wall-clock time of the playback position. It falls
     * back to the current time when timeshift is off or getTimeshiftPosition returns -1.
     */
    private String currentTimeText() {
        long pos = getTimeshiftPosition();
        if (!timeshiftEnabled || pos < 0)
            pos = DateTimeUtils.currentTimeSeconds();
        return DateTimeUtils.formatTime(context, pos);
    }

    /**
     * Builds channels from the guide's visible rows in order, records each row's number in
     * guideRows, and points channelIndex at the row whose dvblink id matches the intent extra. For
     * example, with rows 0 to 4, row 2 hidden and the extra matching row 3, channels gets 4
     * entries, guideRows becomes [0, 1, 3, 4] and channelIndex becomes 2. With no match
     * channelIndex keeps its earlier value, and an exception leaves the list partly built.
     */
    private void readChannelList() {
        try {
            Intent intent = getIntent();
            channelId = intent.getStringExtra("dvblink_channel_id");

            channels = new ChannelList();

            for (int i = 0; i < guideActivity.channelContainer.getChildCount(); i++) {
                ChannelItem item = (ChannelItem) guideActivity.channelContainer.getChildAt(i);
                if (item.getVisibility() != View.VISIBLE)
                    continue;
                channels.addEntry(item.channelInfo);
                guideRows.add(i);
                if (item.channelInfo.channelDvblinkId.equals(channelId)) {
                    channelIndex = channels.getEntryCount() - 1;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "unknown", e);
        }
    }

    private void initVideoViews() {
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        videoSurface = (SurfaceView) findViewById(R.id.surface_view);
        subtitleSurface = (SurfaceView) findViewById(R.id.surface_subtitles_view);
        // Places the subtitle surface above the video surface with a translucent format, so
        // subtitles are drawn over the picture.
        subtitleSurface.setZOrderMediaOverlay(true);
        subtitleSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap in the top half works toward the param panel and a tap in the bottom half
                // works toward the info panel; a tap exactly on the middle line does neither.
                // Hiding takes effect only when the animation ends, so if the other panel is open
                // the first tap only starts closing it and a second tap opens the requested panel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    boolean top = event.getY() < v.getHeight() / 2;
                    boolean bottom = event.getY() > v.getHeight() / 2;
                    if (top) {
                        if (!isInfoPanelHidden()) {
                            hideInfoPanel();
                        }
                        if (isParamPanelHidden() && isInfoPanelHidden()) {
                            showParamPanel();
                        }
                    }
                    if (bottom) {
                        if (!isParamPanelHidden()) {
                            hideParamPanel();
                        }
                        if (isInfoPanelHidden() && isParamPanelHidden()) {
                            showInfoPanel();
                        }
                    }
                }
                // Consumes every touch on the video so it goes no further.
                return true;
            }
        });
    }

    /**
     * Needs channels and infoPanel to be set already; setupControls runs readChannelList and finds
     * infoPanel before calling this. Focus on the list brightens the overlay texts and closes the
     * param panel, and losing focus dims them.
     */
    private void initChannelViews() {
        channelList = (RecyclerView) findViewById(R.id.channel_list);
        channelList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                dimOverlay(hasFocus);
                if (hasFocus) {
                    hideParamPanel();
                    startHideTimer();
                }
            }
        });

        channelAdapter = new ChannelAdapter(context, channels, visibleChannels);
        channelList.setAdapter(channelAdapter);
        channelList.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        channelAdapter.selectChannel(channelIndex);
        // onChannelChanged only previews the programme of the browsed channel. onChannelClicked
        // works only on touch layout: the first click on an index previews it and stores it in
        // pendingChannel, and a second click on the same index tunes.
        channelAdapter.setChannelSelectionListener(new ChannelAdapter.ChannelSelectionListener() {
            @Override
            public void onChannelChanged(int index) {
                channelIndex = index;
                updateProgramInfo(channelIndex);
            }

            @Override
            public void onChannelClicked(int index) {
                if (!DateTimeUtils.isTabletLayout(context)) {
                    channelIndex = index;
                    updateProgramInfo(channelIndex);
                    if (pendingChannel == channelIndex) {
                        tuneToSelected();
                    } else {
                        pendingChannel = channelIndex;
                    }
                }
            }
        });

        // The channel from the intent is treated as tuned from the start.
        committedChannel = channelIndex;

        LayoutInflater inflater = getLayoutInflater();
        programNameSwitcher = (TextSwitcher) findViewById(R.id.program_name);
        // A TextSwitcher needs two child views to swap between on each setText, so both switchers
        // get two rows.
        programNameSwitcher.addView(inflater.inflate(R.layout.player_program_text, null, false));
        programNameSwitcher.addView(inflater.inflate(R.layout.player_program_text, null, false));
        programTimeSwitcher = (TextSwitcher) findViewById(R.id.program_time);
        programTimeSwitcher.addView(inflater.inflate(R.layout.player_program_text, null, false));
        programTimeSwitcher.addView(inflater.inflate(R.layout.player_program_text, null, false));

        updateTimeText();

        // Tapping the info panel while the param panel is open closes the param panel and returns
        // focus to the info panel.
        infoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isParamPanelHidden()) {
                    hideParamPanel();
                    infoPanel.requestFocus();
                }
            }
        });
    }

    /**
     * Applies the stored refresh_rate when it is above zero; the default -1 changes nothing. On
     * API 23 and later it picks a display mode whose rate equals the value exactly, and the last
     * matching mode wins if several match. On API 21 and 22 it sets preferredRefreshRate instead,
     * and earlier versions are left as they are. Errors are logged and ignored.
     */
    private void applyRefreshRate() {
        try {
            float value = appState.getValue("refresh_rate", -1);
            if (value > 0) {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Display.Mode[] modes = display.getSupportedModes();
                    for (int i = 0; i < modes.length; i++) {
                        Display.Mode mode = modes[i];
                        if (mode.getRefreshRate() == value) {
                            params.preferredDisplayModeId = mode.getModeId();
                            getWindow().setAttributes(params);
                        }
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    params.preferredRefreshRate = value;
                    getWindow().setAttributes(params);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "unknown", e);
        }
    }

    /**
     * Reads both track lists from the player. With no stored index it picks a default: the first
     * audio track whose id is not -1, and the subtitle entry whose id is -1. Otherwise it applies
     * the stored index again. It then attaches adapters and click handlers to the grids whose list
     * is non-null.
     */
    private void selectTracks() {
        {
            audioTracks = mediaPlayer.getAudioTracks();
            if (audioTrackIndex == NO_INDEX) {
                audioTrackIndex = findDefaultTrack(audioTracks);
                if (audioTrackIndex != -1) {
                    mediaPlayer.setAudioTrack(audioTracks[audioTrackIndex].id);
                }
            } else if (audioTracks != null) {
                mediaPlayer.setAudioTrack(audioTracks[audioTrackIndex].id);
            }
        }
        {
            spuTracks = mediaPlayer.getSpuTracks();
            if (spuTrackIndex == NO_INDEX) {
                spuTrackIndex = findTrackById(spuTracks, NO_TRACK_ID);
                if (spuTrackIndex != -1) {
                    mediaPlayer.setSpuTrack(spuTracks[spuTrackIndex].id);
                }
            } else if (spuTracks != null) {
                mediaPlayer.setSpuTrack(spuTracks[spuTrackIndex].id);
            }
        }
        if (spuTracks != null) {
            // The adapters read the audioTracks and spuTracks fields when drawing. A click stores
            // the array index, applies that entry's id, and redraws the grid so the checkbox
            // moves.
            subtitlesList.setAdapter(new TrackListAdapter(false));
            subtitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    spuTrackIndex = i;
                    mediaPlayer.setSpuTrack(spuTracks[spuTrackIndex].id);
                    subtitlesList.invalidateViews();
                }
            });
        }
        if (audioTracks != null) {
            audioList.setAdapter(new TrackListAdapter(true));
            audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    audioTrackIndex = i;
                    mediaPlayer.setAudioTrack(audioTracks[audioTrackIndex].id);
                    audioList.invalidateViews();
                }
            });
            // Scrolls the audio grid to the chosen track.
            audioList.setSelection(audioTrackIndex);
        }
    }

    private void seekBack() {
        scheduleSeek(REWIND_STEP);
    }

    private void seekForward() {
        scheduleSeek(FORWARD_STEP);
    }

    /**
     * Returns -1 without stats. Otherwise it returns the playback position as wall-clock seconds.
     */
    private long getTimeshiftPosition() {
        if (timeshiftStats == null)
            return -1;
        return toAbsoluteTime(timeshiftStats.curPosSec);
    }

    /**
     * Acts only when media is attached. The event listener and layout listener come off first, so
     * events from the old media no longer reach handleEvent; playUrl adds both again. Any
     * exception from the stop is ignored.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.getMedia() != null) {
                try {
                    mediaPlayer.setEventListener(null);
                    if (layoutChangeListener != null) {
                        videoFrame.removeOnLayoutChangeListener(layoutChangeListener);
                        layoutChangeListener = null;
                    }
                    mediaPlayer.stop();
                    mediaPlayer.setMedia(null);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Scales value/total to 0..max in float arithmetic, so 600 of 1800 with max 1000 gives 333. A
     * zero total gives NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
     */
    private int toProgress(long value, long total, long max) {
        float p = value;
        p /= total;
        return (int) (p * max);
    }

    /**
     * The buffer starts bufferDuration seconds before now, so an offset into it maps to now -
     * bufferDuration + offset. For example, with now 10000, a 600 s buffer and offset 450, the
     * result is 9850, which is 150 s behind live.
     */
    private long toAbsoluteTime(long offset) {
        return DateTimeUtils.currentTimeSeconds() - timeshiftStats.bufferDuration + offset;
    }

    private void setProgramMap(HashMap<String, Program2> map) {
        programMap = map;
    }

    /**
     * focused sets the alpha of the programme name and time texts, and effective sets the alpha of
     * the clock. The adapter change is posted to the list's queue. withVisible stores focused in
     * the runnable's own field, because the parameter is not declared final.
     */
    private void setControlsAlpha(boolean focused, boolean effective) {
        int textAlpha = (focused) ? OPAQUE_ALPHA : DIM_ALPHA;
        TextView textView1 = (TextView) programNameSwitcher.getChildAt(0);
        textView1.setTextColor(textView1.getTextColors().withAlpha(textAlpha));
        TextView textView2 = (TextView) programNameSwitcher.getChildAt(1);
        textView2.setTextColor(textView2.getTextColors().withAlpha(textAlpha));

        TextView textView3 = (TextView) programTimeSwitcher.getChildAt(0);
        textView3.setTextColor(textView3.getTextColors().withAlpha(textAlpha));
        TextView textView4 = (TextView) programTimeSwitcher.getChildAt(1);
        textView4.setTextColor(textView4.getTextColors().withAlpha(textAlpha));

        textAlpha = (effective) ? OPAQUE_ALPHA : DIM_ALPHA;
        TextView textView5 = currentTimeView;
        textView5.setTextColor(textView5.getTextColors().withAlpha(textAlpha));

        channelList.post(new Runnable() {
            boolean visible;

            public Runnable withVisible(boolean value) {
                this.visible = value;
                return this;
            }

            @Override
            public void run() {
                channelAdapter.setEnabled(visible);
            }
        }.withVisible(focused));
    }

    /**
     * Handles the back key only. With both panels hidden it stops the stream and finishes;
     * otherwise it just closes the panels. In both cases the key is consumed.
     */
    private boolean handleKey(int code, KeyEvent event) {
        if (KeyHelper.isBackKey(code, event)) {
            if (isInfoPanelHidden() && isParamPanelHidden()) {
                requestStop(true);
            } else {
                hideOverlays();
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces the current playback with url. It stops the old media, returns to idle, and clears
     * playingFlag so polling waits for the new stream. It reads the audio preferences, builds the
     * Media with hardware decoding and network caching, and attaches it. It then installs the
     * event and layout listeners, resets track choices and starts playing. Errors only show a
     * toast, and the result is true in every case.
     */
    private boolean playUrl(String url) {
        stopPlayback();

        requestState = requestIdle;

        synchronized (playingFlag) {
            playingFlag = false;
        }

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored audio_delay string is parsed and multiplied by 1000. It is used below
            // only when passthrough is on and the value is non-zero.
            long audioDelay = 1000 * Integer.parseInt(preferences.getString("audio_delay", "0"));
            boolean audioPassthrough = preferences.getBoolean("audio_passthrough", false);

            final Uri uri = Uri.parse(url);
            media = new Media(libVlc, uri);
            media.setHWDecoderEnabled(true, true);
            media.addOption(":network-caching=1000");
            media.parse();
            selectTracks();
            mediaPlayer.setMedia(media);
            media.release();

            // Each event removes any pending copy of this runnable before posting, so a burst of
            // events causes one layout pass.
            final Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    updateVideoLayout();
                }
            };

            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    handleEvent(event);
                }

                void handleEvent(MediaPlayer.Event event) {
                    switch (event.type) {
                        // Opening clears playingFlag so timeshift polling pauses until time starts
                        // moving.
                        case MediaPlayer.Event.Opening:
                            synchronized (playingFlag) {
                                playingFlag = false;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(30000);
                                        boolean check = false;
                                        synchronized (playingFlag) {
                                            if (playingFlag) {
                                                check = true;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e(LOG_TAG, "unknown", ex);
                                    }
                                }
                            }).start();
                            break;
                        // End of stream releases libVLC and closes the activity.
                        case MediaPlayer.Event.EndReached:
                            releasePlayer();
                            finish();
                            break;
                        // The first TimeChanged after Opening marks the stream as playing. While
                        // audioTracks is still null, which is the case after resetTracks, the
                        // media is parsed again and tracks are selected.
                        case MediaPlayer.Event.TimeChanged:
                            synchronized (playingFlag) {
                                if (!playingFlag) {
                                    playingFlag = true;
                                }
                            }
                            if (audioTracks == null) {
                                media.parse();
                                selectTracks();
                            }
                            break;
                        // Playing triggers a video layout pass, since the video size may have
                        // changed.
                        case MediaPlayer.Event.Playing:
                            mainHandler.removeCallbacks(updateRunnable);
                            mainHandler.post(updateRunnable);
                            break;
                    }
                }
            });

            // Indexes and lists are cleared after the media is attached, so the first TimeChanged
            // event picks default tracks for the new stream.
            audioTrackIndex = NO_INDEX;
            spuTrackIndex = NO_INDEX;
            resetTracks();
            mediaPlayer.play();

            // One listener is created and then reused. It is added again on each call because
            // stopPlayback and releasePlayer remove it, and it relayouts only when the frame's
            // bounds actually change.
            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            mainHandler.removeCallbacks(updateRunnable);
                            mainHandler.post(updateRunnable);
                        }
                    }
                };
            }
            videoFrame.addOnLayoutChangeListener(layoutChangeListener);
            if (audioPassthrough && audioDelay != 0)
                mediaPlayer.setAudioDelay(audioDelay);
            mediaPlayer.setVolume(100);
        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * No-op when libVlc is already null, so onDestroy can follow an EndReached release. The
     * teardown goes in this order: listeners off, stop, detach media, detach views, release the
     * player, then release LibVLC.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.setEventListener(null);
        if (layoutChangeListener != null) {
            videoFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.setMedia(null);
        org.videolan.libvlc.IVLCVout vout = mediaPlayer.getVLCVout();
        try {
            vout.detachViews();
        } catch (Exception e) {
            Log.e(LOG_TAG, "releasePlayer", e);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }

    /**
     * Clears any forced aspect ratio and scale, so libVLC sizes the picture itself.
     */
    private void resetAspect() {
        mediaPlayer.setAspectRatio(null);
        mediaPlayer.setScale(0);
    }

    /**
     * Sizes the video frame to the largest box of the video's display aspect that fits the window.
     * The surface is enlarged by the coded-to-visible ratio so padding lines fall outside the
     * frame. For example, on a 1920x1080 window with video 1920x1088, visible 1920x1080 and SAR
     * 1:1: ar = 1.778 and dh = 1080, which is not below 1080, so width = 1080*1.778 = 1920. The
     * surface becomes 1920x1088 and the frame 1920x1080.
     */
    private void updateVideoLayout() {
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        // Before the first layout the decor size is zero, so there is nothing to fit yet.
        if (screenWidth * screenHeight == 0) {
            Log.e(LOG_TAG, "Invalid surface size");
            return;
        }
        if (mediaPlayer == null || mediaPlayer.getVLCVout() == null) {
            return;
        }
        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);

        double displayWidth = screenWidth, displayHeight = screenHeight;

        ViewGroup.LayoutParams parameters = videoSurface.getLayoutParams();
        // With no video size known, both views fill the parent and libVLC scales the picture.
        if (videoWidth * videoHeight == 0) {
            parameters.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parameters.height = ViewGroup.LayoutParams.MATCH_PARENT;

            videoSurface.setLayoutParams(parameters);
            ViewGroup.LayoutParams parameters2 = videoFrame.getLayoutParams();
            parameters2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parameters2.height = ViewGroup.LayoutParams.MATCH_PARENT;

            videoFrame.setLayoutParams(parameters2);
            resetAspect();
            return;
        }

        if (parameters.width == parameters.height && parameters.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        int orientation = getResources().getConfiguration().orientation;

        boolean portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        // The decor size can lag a rotation, so width and height are swapped to match the current
        // orientation.
        if ((displayWidth > displayHeight && portrait) ||
                (displayWidth < displayHeight && !portrait)) {
            double tmp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = tmp;
        }

        double ar, vw;

        // Equal numerator and denominator covers both square pixels and the 0:0 of an unknown SAR,
        // which avoids a division by zero. With SAR 4:3 and visible 720x576, ar = 960/576 = 1.667.
        // On 1920x1080, dh is 1152, so the width becomes 1080*1.667 = 1800.
        if (this.sarDen == this.sarNum)
            ar = ((double) this.visibleWidth) / this.visibleHeight;
        else
            ar = ((double) this.visibleWidth * this.sarNum / this.sarDen) / this.visibleHeight;

        double dh = displayWidth / ar;
        if (dh < displayHeight) {
            displayHeight = dh;
        } else {
            displayWidth = displayHeight * ar;
        }
        vw = displayWidth * this.videoWidth / this.visibleWidth;

        parameters.width = (int) Math.ceil(vw);
        parameters.height = (int) Math.ceil((double) displayHeight * this.videoHeight / this.visibleHeight);

        videoSurface.setLayoutParams(parameters);
        if (subtitleSurface != null) {
            subtitleSurface.setLayoutParams(parameters);
        }
        ViewGroup.LayoutParams parameters2 = videoFrame.getLayoutParams();
        parameters2.width = (int) Math.floor(displayWidth);
        parameters2.height = (int) Math.floor(displayHeight);

        videoFrame.setLayoutParams(parameters2);

        videoSurface.invalidate();
        if (subtitleSurface != null) {
            subtitleSurface.invalidate();
        }
    }

    /**
     * Returns true when this call paused playback. If the player was stopped or paused,
     * resumePlayback starts it and the result is false; the pause button picks its icon from this
     * result.
     */
    private boolean togglePause() {
        if (!resumePlayback()) {
            mediaPlayer.pause();
            return true;
        }
        return false;
    }

    /**
     * Track lists are reset so the next TimeChanged event selects tracks again for the resumed
     * stream.
     */
    private boolean resumePlayback() {
        if (!mediaPlayer.isPlaying()) {
            resetTracks();
            mediaPlayer.play();
            return true;
        }
        return false;
    }

    /**
     * Replaces any poll timer. The first tick runs at once and the rest every POLL_PERIOD_MS, each
     * on the UI thread.
     */
    private void startTimeshiftPolling() {
        stopTimeshiftPolling();
        timeshiftTimer = new Timer();
        timeshiftTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollTimeshiftQueue();
                    }
                });
            }
        }, 0, POLL_PERIOD_MS);
    }

    private void stopTimeshiftPolling() {
        if (timeshiftTimer == null)
            return;
        timeshiftTimer.cancel();
        timeshiftTimer.purge();
        timeshiftTimer = null;
    }

    /**
     * toast is created in onCreate, so there is always an object to cancel.
     */
    private void cancelToast() {
        toast.cancel();
    }

    /**
     * Sends nothing until the stream plays and no request is outstanding. An empty queue triggers
     * a stats request, whose reply goes to processStats. A queue head of requestSeek is merged
     * with the seeks right behind it, so [seek 100, seek 130, seek 160] sends a single seek to
     * 160.
     */
    private void pollTimeshiftQueue() {
        synchronized (playingFlag) {
            if (!playingFlag)
                return;
        }
        if (requestState != requestIdle)
            return;
        try {
            Pair<Integer, Object> item = seekQueue.poll();
            if (item == null) {
                requestState = requestStats;
                TimeshiftStatusRequest request = new TimeshiftStatusRequest();
                request.channelHandle = timeshiftId;
                client.submitRequest(DataProvider.TIMESHIFT_GET_STATS, request);
                return;
            }
            if (item.first == requestSeek) {
                // consecutive queued seeks collapse into the last one
                Pair<Integer, Object> next = seekQueue.peek();
                while (next != null && next.first == requestSeek) {
                    item = seekQueue.poll();
                    next = seekQueue.peek();
                }
                seekTimeshift((Long) item.second);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "requestStats", e);
        }
    }

    /**
     * Local playback stops before the server seek. requestSeek routes the reply to onSeekDone,
     * which starts playing again; offset is the buffer position in seconds queued by scheduleSeek.
     */
    private void seekTimeshift(long offset) {
        try {
            requestState = requestSeek;
            mediaPlayer.stop();
            TimeshiftSeekRequest request = new TimeshiftSeekRequest();
            request.channelHandle = timeshiftId;
            request.type = 1;
            request.offset = offset;
            request.whence = 0;
            client.submitRequest(DataProvider.TIMESHIFT_SEEK, request);
        } catch (Exception e) {
            Log.e(LOG_TAG, "requestSeek", e);
        }
    }

    private void saveLastChannel(String id) {
        appState.setObject("play_last_channel_id", id);
    }

    /**
     * Shows a long toast with the toast layout at the top-left offsets from dimens. Any earlier
     * toast is cancelled, so quick channel changes show only the latest name.
     */
    private void showToast(String text) {
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.toast, null);
        TextView view = (TextView) layout.findViewById(R.id.text);
        view.setText(text);
        cancelToast();
        toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP | Gravity.LEFT,
                context.getResources().getDimensionPixelSize(R.dimen.player_toast_left_offs),
                context.getResources().getDimensionPixelSize(R.dimen.player_toast_top_offs));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Data of any other type is ignored. For a status, the reply ends the stats request, and the
     * seek bar is set from the byte position over the buffer length, while scheduleSeek sets it
     * from seconds.
     */
    private void processStats(Object data) {
        try {
            if (data != null && (data instanceof TimeshiftStatus)) {
                timeshiftStats = (TimeshiftStatus) data;
                requestState = requestIdle;
                int progress = toProgress(timeshiftStats.curPosBytes, timeshiftStats.bufferLength, PROGRESS_SCALE);
                programSeek.setProgress(progress);
                updateTimeText();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "processGetStats", e);
        }
    }

    /**
     * Shows the current programme of the channel at the given index in channels. Texts are set
     * only when they differ, so the switcher animation does not replay on every five-second
     * refresh. The bar shows elapsed seconds out of the duration: a programme starting at 1000
     * with duration 3600, at time 1900, shows 900/3600. Without a programme the time text is
     * emptied and the bar gets a maximum max and minimum progress.
     */
    private void updateProgramInfo(int channelIndex) {
        ChannelInfo3 info = channels.getEntry(channelIndex);
        setProgramMap(guideActivity.getCurrentPrograms());
        if (programMap.containsKey(info.channelId)) {
            Program2 program = programMap.get(info.channelId);
            if (!((TextView) programNameSwitcher.getCurrentView()).getText().toString().equals(program.name)) {
                programNameSwitcher.setText(program.name);
            }
            String times = String.format("%s - %s", DateTimeUtils.formatTime(context, program.startTime), DateTimeUtils.formatTime(context, program.startTime + program.duration));
            if (!((TextView) programTimeSwitcher.getCurrentView()).getText().toString().equals(times)) {
                programTimeSwitcher.setText(times);
            }
            programProgress.setMax(program.duration);
            programProgress.setProgress((int) (DateTimeUtils.currentTimeSeconds() - program.startTime));
        } else {
            String noProgInfo = settings.translate(ResourceKeys.NoProgInfoAvailable);
            if (!((TextView) programNameSwitcher.getCurrentView()).getText().toString().equals(noProgInfo)) {
                programNameSwitcher.setText(noProgInfo);
            }
            programTimeSwitcher.setText("");
            programProgress.setMax(Integer.MAX_VALUE);
            programProgress.setProgress(Integer.MIN_VALUE);
        }
    }

    /**
     * The reply body is not used. Playback restarts on the server's new position, and polling runs
     * at once to request fresh stats or send the next queued seek.
     */
    private void onSeekDone(Object data) {
        requestState = requestIdle;
        showProgressWithUi(false);
        resetTracks();
        mediaPlayer.play();
        pollTimeshiftQueue();
    }

    /**
     * Polling stops so a stats reply cannot overwrite the position the user is moving. The
     * position is clamped to 0..bufferDuration: with a 600 s buffer at 590, a forward step gives
     * 600. With no known buffer it becomes 0. After SEEK_DELAY_MS with no further call, the final
     * position is queued and polling restarts, and its first tick sends the seek.
     */
    private void scheduleSeek(int offset) {
        stopTimeshiftPolling();
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        long pos = 0;
        if (timeshiftStats.bufferDuration > 0) {
            pos = Math.min(Math.max(timeshiftStats.curPosSec + offset, 0), timeshiftStats.bufferDuration);
        }
        timeshiftStats.curPosSec = pos;
        updateTimeText();
        int progress = toProgress(pos, timeshiftStats.bufferDuration, PROGRESS_SCALE);
        programSeek.setProgress(progress);
        seekTimer = new Timer();
        seekTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekQueue.add(new Pair<Integer, Object>(requestSeek, timeshiftStats.curPosSec));
                        startTimeshiftPolling();
                    }
                });
            }
        }, SEEK_DELAY_MS);
    }

    /**
     * Moves through the channels with wraparound: with 5 channels, +1 from index 4 gives 0 and -1
     * from 0 gives 4. suppressFocus stops the next window focus gain from opening the info panel.
     * The channel name is shown as a toast before tuning.
     */
    private void changeChannel(int direction) {
        channelIndex += direction;
        if (channelIndex < 0) {
            channelIndex = channels.getEntryCount() - 1;
        } else if (channelIndex >= channels.getEntryCount()) {
            channelIndex = 0;
        }
        suppressFocus = true;
        showToast(channels.getEntry(channelIndex).channelName);
        tuneToSelected();
    }

    private void dimOverlay(boolean focused) {
        setControlsAlpha(focused, focused);
    }

    /**
     * Runs from onStreamingCaps once timeshiftEnabled is known, because the controls depend on it.
     * On non-tablet layout it hides the help line, shows three channels and adds the stop button,
     * plus pause, rewind and forward buttons in timeshift mode. The calls at the end must stay in
     * this order, since initChannelViews uses channels from readChannelList and views found here.
     */
    protected void setupControls() {
        if (!DateTimeUtils.isTabletLayout(this)) {
            findViewById(R.id.help_line).setVisibility(View.GONE);
            visibleChannels = 3;

            View parent = findViewById(R.id.hor_bar_container);
            parent.setPadding(
                    (int) getResources().getDimension(R.dimen.play_live_progress_ll_padding_left_touch),
                    parent.getPaddingTop(),
                    (int) getResources().getDimension(R.dimen.play_live_progress_ll_padding_right_touch),
                    parent.getPaddingBottom());

            ImageButton stopButton = (ImageButton) findViewById(R.id.stop_button);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestStop(true);
                }
            });
            if (timeshiftEnabled) {
                ImageButton pauseButton = (ImageButton) findViewById(R.id.pause_button);
                pauseButton.setVisibility(View.VISIBLE);
                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton button = (ImageButton) v;
                        boolean paused = togglePause();
                        button.setImageResource(paused ? R.drawable.tvm_play_play : R.drawable.tvm_play_pause);
                    }
                });

                final ImageButton rewindButton = (ImageButton) findViewById(R.id.rewind_button);
                rewindButton.setVisibility(View.VISIBLE);
                // A press seeks once, repeats after 300 ms and then every 100 ms until ACTION_UP.
                // A non-null handler means a press is already active. Returning false leaves the
                // event to the button as well. scheduleSeek's debounce means only the last
                // position is sent.
                rewindButton.setOnTouchListener(new View.OnTouchListener() {
                    private Handler handler;
                    Runnable repeater = new Runnable() {
                        @Override
                        public void run() {
                            seekBack();
                            handler.postDelayed(this, 100);
                        }
                    };

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (handler != null)
                                    return true;
                                seekBack();
                                handler = new Handler();
                                handler.postDelayed(repeater, 300);
                                break;
                            case MotionEvent.ACTION_UP:
                                if (handler == null)
                                    return true;
                                handler.removeCallbacks(repeater);
                                handler = null;
                                break;
                        }
                        return false;
                    }
                });
                final ImageButton forwardButton = (ImageButton) findViewById(R.id.forward_button);
                forwardButton.setVisibility(View.VISIBLE);
                forwardButton.setOnTouchListener(new View.OnTouchListener() {
                    private Handler handler;
                    Runnable repeater = new Runnable() {
                        @Override
                        public void run() {
                            seekForward();
                            handler.postDelayed(this, 100);
                        }
                    };

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (handler != null)
                                    return true;
                                seekForward();
                                handler = new Handler();
                                handler.postDelayed(repeater, 300);
                                break;
                            case MotionEvent.ACTION_UP:
                                if (handler == null)
                                    return true;
                                handler.removeCallbacks(repeater);
                                handler = null;
                                break;
                        }
                        return false;
                    }
                });
            } else {
                // Without timeshift the stop button is the only control, so it moves to the right
                // edge.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stopButton.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                stopButton.setLayoutParams(params);
            }
        }

        ((TextView) findViewById(R.id.audio_title_)).setText(settings.translate(ResourceKeys.Audio));
        ((TextView) findViewById(R.id.subtitles_title_)).setText(settings.translate(ResourceKeys.Subtitles));
        ((TextView) findViewById(R.id.help_line)).setText(settings.translate(ResourceKeys.PlayHelpText));

        paramPanel = (LinearLayout) findViewById(R.id.param_panel);
        subtitlesList = (GridView) paramPanel.findViewById(R.id.subtitles_list_);
        audioList = (GridView) paramPanel.findViewById(R.id.audio_list_);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        programProgress = (ProgressBar) findViewById(R.id.program_progress);
        infoPanel = (LinearLayout) findViewById(R.id.info_panel);
        programSeek = (CustomSeekBar) findViewById(R.id.program_seek);
        if (timeshiftEnabled) {
            // Consuming every touch stops the user dragging the bar; the position changes only
            // through keys and buttons.
            programSeek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            programSeek.setMax(PROGRESS_SCALE);
            // The bar starts at its maximum, which is the live edge.
            programSeek.setProgress(PROGRESS_SCALE);
            // Any key restarts the hide timer. Only key-down events are handled: back as in
            // handleKey, left and rewind seek back, right and fast-forward seek forward, and
            // select toggles pause.
            programSeek.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    startHideTimer();
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                        return false;
                    if (handleKey(keyCode, keyEvent))
                        return true;

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        seekBack();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        seekForward();
                        return true;
                    } else if (KeyHelper.isSelectKey(keyCode)) {
                        togglePause();
                        return true;
                    }
                    return false;
                }
            });
            // While the seek bar has focus the programme texts are dimmed and the clock stays
            // opaque.
            programSeek.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    setControlsAlpha(false, true);
                    if (hasFocus) {
                        startHideTimer();
                    }
                }
            });
            // Up on a short press moves focus to the channel list, and up on a long press opens
            // the track panel.
            programSeek.setOnShortPress(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        channelList.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            programSeek.setOnLongPress(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        showParamPanel();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Timeshift mode shows the seekable bar; live mode shows the programme progress bar
        // instead.
        programSeek.setVisibility(timeshiftEnabled ? View.VISIBLE : View.GONE);
        programProgress.setVisibility(timeshiftEnabled ? View.GONE : View.VISIBLE);

        readChannelList();
        initVideoViews();
        applyRefreshRate();
        initChannelViews();
    }

    /**
     * Closes the param panel first. If the info panel is still visible, focus returns to the
     * channel list. The info panel is then hidden as well.
     */
    protected void hideOverlays() {
        if (!isParamPanelHidden()) {
            hideParamPanel();
            if (!isInfoPanelHidden()) {
                channelList.requestFocus();
            }
        }
        hideInfoPanel();
    }

    /**
     * Starts the chain: the reply under requestPlay goes to onStreamingCaps. It does nothing
     * without a client or while another request is outstanding.
     */
    protected void startPlayback() {
        if (client == null || requestState != requestIdle) return;
        requestState = requestPlay;
        showProgressWithUi(true);
        this.client.requestStreamingCapabilities();
    }

    /**
     * In timeshift mode it asks to play the channel, using a transcoding profile when the server
     * supports it and the user enabled it. The transcoder size is the display size divided by
     * video_scaling: 1920x1080 with scale 2 gives 960x540. In live mode it asks for the channel's
     * stream info. The reply goes to onTimeshiftStarted or onStreamUrl according to the state set
     * here.
     */
    protected void requestStream() {
        if (client == null || requestState != requestIdle) return;
        if (timeshiftEnabled) {
            String profile = "raw_http_timeshift";
            boolean transcoding = config.transcodingSupported && appState.getValue("transcoding_enabled", false);
            if (transcoding) {
                profile = "h264ts_http_timeshift";
            }
            long scale = appState.getValue("video_scaling", 1L);
            long bitrate = appState.getValue("bitrate", 512L);
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            int height = (int) (point.y / scale);
            int width = (int) (point.x / scale);
            Transcoder transcoder = new Transcoder(height, width, bitrate, "", scale);
            StreamRequest request = new StreamRequest(config.serverAddress, channelId, appState.getClientId(), profile, transcoder);
            requestState = requestTimeshift;
            client.playChannel(request);
        } else {
            ChannelDvblinkIds ids = new ChannelDvblinkIds();
            ids.addChannelId(channelId);
            StreamInfo2 request = new StreamInfo2(config.serverAddress, appState.getClientId(), ids);
            requestState = requestLive;
            client.getStreamInfo(request);
        }
        showProgressWithUi(true);
    }

    /**
     * Returns the index of the first track whose id is not -1. For ids [-1, 1, 2] it returns 1,
     * and with a null or all -1 array it returns NO_INDEX.
     */
    protected int findDefaultTrack(MediaPlayer.TrackDescription[] tracks) {
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].id != NO_TRACK_ID)
                    return i;
            }
        }
        return NO_INDEX;
    }

    /**
     * Returns the index of the first entry with the given id, or NO_INDEX when none matches or
     * tracks is null.
     */
    protected int findTrackById(MediaPlayer.TrackDescription[] tracks, int trackId) {
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].id == trackId)
                    return i;
            }
        }
        return NO_INDEX;
    }

    /**
     * The state returns to idle first so requestStream's guard lets the stream request through.
     * Timeshift is used only when the server supports it and the time_shift_enabled setting, true
     * by default, allows it. Any exception is swallowed, which leaves the player unset.
     */
    protected void onStreamingCaps(Object data) {
        try {
            requestState = requestIdle;
            showProgressWithUi(false);
            if (data == null || !(data instanceof StreamingCaps))
                return;
            timeshiftEnabled = ((StreamingCaps) data).supportsTimeshift && appState.getValue("time_shift_enabled", true);
            setupControls();
            createPlayer();
            requestStream();
        } catch (Exception e) {
        }
    }

    /**
     * Reached after a stop reply. Non-null data clears the timeshift handle. It then either closes
     * the activity or requests the stream for the current channelId, which tuneToSelected has
     * already changed.
     */
    protected void onStreamStopped(Object data, boolean finish) {
        try {
            if (data != null) {
                timeshiftId = -1;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "unknown", e);
        }
        requestState = requestIdle;
        showProgressWithUi(false);
        playingFlag = false;

        if (finish)
            finish();
        else
            requestStream();
    }

    /**
     * The returned handle is kept for later stats, seek and stop requests, and the URL is played.
     * Data of any other type is ignored once the state is idle again.
     */
    protected void onTimeshiftStarted(Object data) {
        requestState = requestIdle;
        showProgressWithUi(false);
        try {
            if (data != null) {
                if (data instanceof StreamInfo) {
                    StreamInfo info = (StreamInfo) data;
                    timeshiftId = info.channelHandle;
                    playUrl(info.url);
                    saveLastChannel(channelId);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "unknown", e);
        }
    }

    /**
     * Handles an error status on the UI thread. When the server does not implement the stop call,
     * the stop is treated as done and the new stream is requested. A pending finish closes the
     * activity whatever the status is. Any other status ends the request and shows the status
     * message.
     */
    @Override
    public void onStatus(final String method, final StatusCode status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestState == requestStop && status == StatusCode.STATUS_NOT_IMPLEMENTED) {
                    onStreamStopped(null, false);
                } else if (requestState == requestFinish) {
                    finish();
                } else {
                    requestState = requestIdle;
                    showProgressWithUi(false);
                    if (settings != null) {
                        String text = String.format("%s", settings.getStatusMessage(status));
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Every reply is moved to the UI thread and sent to the handler for the request that is
     * outstanding. A reply that arrives while idle is dropped.
     */
    @Override
    public void onData(final String method, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestState == requestStop) {
                    onStreamStopped(data, false);
                } else if (requestState == requestFinish) {
                    onStreamStopped(data, true);
                } else if (requestState == requestPlay) {
                    onStreamingCaps(data);
                } else if (requestState == requestTimeshift) {
                    onTimeshiftStarted(data);
                } else if (requestState == requestLive) {
                    onStreamUrl(data);
                } else if (requestState == requestStats) {
                    processStats(data);
                } else if (requestState == requestSeek) {
                    onSeekDone(data);
                }
            }
        });
    }

    /**
     * Plays the first entry's URL and clears any timeshift handle. With transcoding the size and
     * bitrate are added as query parameters, for example
     * &width=960&height=540&bitrate=512&scale=2.
     */
    protected void onStreamUrl(Object data) {
        requestState = requestIdle;
        showProgressWithUi(false);
        try {
            if (data != null) {
                if (data instanceof ChannelInfoList) {
                    ChannelInfoList list = (ChannelInfoList) data;
                    if (list.getChannelCount() > 0) {
                        timeshiftId = -1;
                        String uri = list.getChannel(0).url;
                        boolean transcoding = config.transcodingSupported && appState.getValue("transcoding_enabled", false);
                        if (transcoding) {
                            long scale = appState.getValue("video_scaling", 1L);
                            long bitrate = appState.getValue("bitrate", 512L);
                            Point point = new Point();
                            getWindowManager().getDefaultDisplay().getSize(point);
                            int height = (int) (point.y / scale);
                            int width = (int) (point.x / scale);
                            uri += "&transcoder=h264ts&width=" + width + "&height=" + height + "&bitrate=" + bitrate + "&scale=" + scale;
                        }
                        playUrl(uri);
                        saveLastChannel(channelId);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "unknown", e);
        }
    }

    /**
     * Local playback stops before the request is sent. finish selects requestFinish, whose reply
     * closes the activity, while otherwise requestStop makes the reply request the stream again.
     * The stop request names the timeshift handle when one exists and the client id otherwise.
     */
    protected void requestStop(boolean finish) {
        if (client == null || requestState != requestIdle) return;
        try {
            stopPlayback();
        } catch (Exception e) {
        }
        requestState = finish ? requestFinish : requestStop;
        showProgressWithUi(true);
        {
            StopStreamRequest request = timeshiftId == -1 ?
                    new StopStreamRequest(appState.getClientId()) :
                    new StopStreamRequest(timeshiftId);
            this.client.stopChannel(request);
        }
    }

    /**
     * Sets up an immersive full-screen window, hiding the navigation bar only on devices that have
     * one. The toast exists from here on for cancelToast. pendingStart defers playback to
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_live_activity);
        int visibility = DateTimeUtils.hasNavigationBar(context)
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(
                visibility
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        toast = new Toast(context);
        requestState = requestIdle;
        showProgressWithUi(false);
        pendingStart = true;
    }

    /**
     * Cancels every timer so no task posts to a destroyed activity. It then gives up audio focus
     * and the media button receiver before releasing libVLC.
     */
    @Override
    protected void onDestroy() {
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        cancelInfoRefreshTimer();
        stopTimeshiftPolling();
        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Back is handled first and volume keys go to the system. With the info panel hidden, up or
     * down keys switch channel at once, and any other key opens the panel and continues. DPAD_UP
     * is tracked so that holding it reaches onKeyLongPress. With the info panel open and the param
     * panel closed, left and right browse channels and select tunes. Media keys seek or pause in
     * timeshift mode.
     */
    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        if (handleKey(code, event)) {
            return true;
        }
        boolean down = (event.getAction() == KeyEvent.ACTION_DOWN);
        if (down && (code == KeyEvent.KEYCODE_VOLUME_DOWN || code == KeyEvent.KEYCODE_VOLUME_UP ||
                code == KeyEvent.KEYCODE_VOLUME_MUTE)) {
            return super.onKeyDown(code, event);
        }
        if (isInfoPanelHidden()) {
            if (down && (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_PAGE_UP ||
                    code == KeyEvent.KEYCODE_MEDIA_NEXT || code == KeyEvent.KEYCODE_CHANNEL_UP)) {
                changeChannel(1);
                return true;
            } else if (down && (code == KeyEvent.KEYCODE_DPAD_DOWN || code == KeyEvent.KEYCODE_PAGE_DOWN ||
                    code == KeyEvent.KEYCODE_MEDIA_PREVIOUS || code == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                changeChannel(-1);
                return true;
            }
            showInfoPanel();
        }
        startHideTimer();
        if (code == KeyEvent.KEYCODE_DPAD_UP) {
            event.startTracking();
            return true;
        }
        if (!isInfoPanelHidden() && isParamPanelHidden()) {
            if (down && code == KeyEvent.KEYCODE_DPAD_LEFT) {
                channelAdapter.selectPrevious();
                return true;
            } else if (down && code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                channelAdapter.selectNext();
                return true;
            } else if (down && KeyHelper.isSelectKey(code)) {
                tuneToSelected();
                return true;
            }
        }
        if (timeshiftEnabled) {
            if (down && code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                seekForward();
                return true;
            } else if (down && code == KeyEvent.KEYCODE_MEDIA_REWIND) {
                seekBack();
                return true;
            } else if (down && code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePause();
                return true;
            }
        }
        return super.onKeyDown(code, event);
    }

    /**
     * Reached only because onKeyDown calls startTracking for DPAD_UP. Holding up opens the track
     * panel.
     */
    @Override
    public boolean onKeyLongPress(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_DPAD_UP) {
            showParamPanel();
            return true;
        }
        return super.onKeyLongPress(code, event);
    }

    /**
     * libVLC reports the coded size, visible size and sample aspect ratio here, through
     * attachViews(this) in createPlayer. The values are stored and the surfaces are resized at
     * once.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        updateVideoLayout();
    }

    /**
     * Leaving the screen stops the server stream with a finish request, so the reply closes the
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        requestStop(true);
    }

    /**
     * Requests audio focus. A later gain resumes playback and registers the media button receiver,
     * and a loss pauses and unregisters it. The receiver is registered now only if focus is
     * granted. The first resume starts the capability chain, and later ones request the stream
     * directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        VLCPlayLiveActivity.this.audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            resetTracks();
                            mediaPlayer.play();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                        break;
                }
            }
        };
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }
        if (pendingStart) {
            startPlayback();
            pendingStart = false;
        } else {
            requestStream();
        }
    }

    /**
     * On tablet layout a regained window focus opens the info panel, but only when channelIndex is
     * valid. One gain is skipped after changeChannel.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        if (focus && !suppressFocus && channels != null && channels.getEntryCount() > 0
                && channelIndex >= 0 && channelIndex < channels.getEntryCount()) {
            if (DateTimeUtils.isTabletLayout(this)) {
                showInfoPanel();
                infoPanel.requestFocus();
            }
        }
        if (focus)
            suppressFocus = false;
    }

    /**
     * Builds LibVLC with verbose logging and deinterlacing options: mode 1 adds the deinterlace
     * filter, mode 0 turns deinterlacing off, and other values add nothing. Audio goes to the hdmi
     * device with passthrough and to stereo otherwise. The subtitle surface is attached only when
     * it is not GONE, and attachViews(this) registers onNewVideoLayout.
     */
    protected void createPlayer() {
        ArrayList<String> options = new ArrayList<String>();
        options.add("-vv");
        int deinterlacingMode = appState.getValue("deinterlacing_mode", 1);
        if (deinterlacingMode == 1) {
            options.add("--video-filter");
            options.add("deinterlace");
            options.add("--deinterlace");
            options.add("-1");
        } else if (deinterlacingMode == 0) {
            options.add("--deinterlace");
            options.add("0");
        }
        libVlc = new LibVLC(this, options);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setAudioOutput("android_audiotrack");
        mediaPlayer.setAudioOutputDevice(appState.getValue("audio_passthrough", Boolean.valueOf(false)) ? "hdmi" : "stereo");
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView(videoSurface);
        if (subtitleSurface.getVisibility() != View.GONE) {
            vout.setSubtitlesView(subtitleSurface);
        }
        vout.attachViews(this);
    }

    /**
     * On tablet layout it moves the guide's activated row from the old selection to
     * guideRows[channelIndex]. If the guide has no selected row (index below zero), it returns
     * without tuning. It then records the new channel as tuned and stops the current stream;
     * onStreamStopped then requests the new one.
     */
    void tuneToSelected() {
        try {
            GuideActivity activity = GuideActivity.getInstance();
            if (DateTimeUtils.isTabletLayout(this)) {
                if (activity.selectedChannelIndex < 0)
                    return;
                activity.channelContainer.getChildAt(activity.selectedChannelIndex).setActivated(false);
                activity.selectedChannelIndex = guideRows.get(channelIndex);
                activity.channelContainer.getChildAt(activity.selectedChannelIndex).setActivated(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        channelId = channels.getEntry(channelIndex).channelDvblinkId;
        committedChannel = channelIndex;
        requestStop(false);
    }

    protected void resetTracks() {
        audioTracks = null;
        spuTracks = null;
    }

    /**
     * One adapter class serves both grids. audioMode chooses which outer track array and stored
     * index it reads, and it reads them on each call, so the grids follow the current track lists.
     */
    private class TrackListAdapter extends BaseAdapter {
        boolean audioMode = true;

        private TrackListAdapter(boolean audio) {
            audioMode = audio;
        }

        @Override
        public int getCount() {
            if (audioMode)
                return audioTracks != null ? audioTracks.length : 0;
            else return spuTracks != null ? spuTracks.length : 0;
        }

        @Override
        public Object getItem(int i) {
            if (audioMode)
                return audioTracks != null ? audioTracks[i] : null;
            else return spuTracks != null ? spuTracks[i] : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                // Reuses the recycled row when one is passed; otherwise it inflates a new one.
                if (view == null) {
                    view = LinearLayout.inflate(context, R.layout.player_menu_row, null);
                }

                MediaPlayer.TrackDescription td = (MediaPlayer.TrackDescription) getItem(i);
                if (td == null)
                    return view;

                String text = td.name;

                TextView tv = (TextView) view.findViewById(R.id.vlc_menu_row_text);
                tv.setText(text);
                ImageView iv = (ImageView) view.findViewById(R.id.vlc_menu_row_icon);

                // The checked icon marks the row whose index matches the stored choice.
                if (audioMode) {
                    iv.setImageResource(audioTrackIndex == i ? R.drawable.tvm_checkbox_checked_icon_active :
                            R.drawable.tvm_checkbox_unchecked_icon_active);
                } else {
                    iv.setImageResource(spuTrackIndex == i ? R.drawable.tvm_checkbox_checked_icon_active :
                            R.drawable.tvm_checkbox_unchecked_icon_active);
                }

            } catch (Exception e) {
                Log.e(LOG_TAG, "unknown", e);
            }
            return view;
        }

    }

    /**
     * Refreshes the programme info and the clock every INFO_REFRESH_MS while the info panel is
     * shown.
     */
    private class InfoRefreshTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgramInfo(channelIndex);
                    updateTimeText();
                }
            });
        }
    }

    /**
     * Fires once after HIDE_DELAY_MS of inactivity and closes both panels on the UI thread.
     */
    private class HideOverlaysTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideOverlays();
                }
            });
        }
    }
}
