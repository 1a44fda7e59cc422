/*
 * Plays a recorded TV program as a transcoded HLS stream in a fullscreen activity with two sliding
 * overlays: a bottom info panel with title, times and a seek bar, and a top panel with audio and
 * subtitle track grids. onCreate wires the views and controls, and onResume requests audio focus
 * and builds the player from the recording URL plus the display size and the stored scaling and
 * bitrate. Player callbacks resize the video frame, rebuild the track lists once the reported
 * state is 4, or finish the activity. Seek keys and buttons add up an offset in
 * pendingSeekPosition and, after a 650 ms pause, push one seek into seekQueue, which the 500 ms
 * progress timer drains on the UI thread only after preparation. On exit, finish hands the resume
 * position in seconds back to the caller.
 */
package com.bravara.tvmosaic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.XmlSerializer;
import com.google.android.exoplayer.AspectRatioFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SurfaceHolder.Callback keeps the player's output surface in step with the SurfaceView, and the
 * three a(...) methods below implement the other interface; startPlayer registers this activity on
 * hlsPlayer with a(this).
 */
public class PlayTranscodedRecordingActivity extends BaseActivity implements SurfaceHolder.Callback, com.google.android.exoplayer.d.a.a.e {

    /**
     * Countdown used by scheduleAutoHide before AutoHideTask closes both panels; it only runs on
     * tablet layout.
     */
    private static final long HIDE_DELAY_MS = 5 * 1000;
    /**
     * Label alpha applied by tintLabels when it is passed true.
     */
    private static final int OPAQUE_ALPHA = 255;
    /**
     * Label alpha applied by tintLabels when it is passed false.
     */
    private static final int DIM_ALPHA = 50;
    /**
     * Seconds added to pendingSeekPosition per step; a held button repeats a step every 100 ms, so
     * these step sizes add up quickly.
     */
    private static final int SEEK_BACK_SECONDS = -15;
    private static final int SEEK_FORWARD_SECONDS = 30;
    /**
     * Period of the progress timer, which both applies queued seeks and refreshes the seek bar and
     * clock.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;
    private static final int SECOND_MS = 1000;
    /**
     * Quiet time after the last seek step before the accumulated target is queued; every new step
     * restarts it.
     */
    private static final int SEEK_DELAY_MS = 650;
    /**
     * Means no track has been chosen yet, so updateTrackLists reads the current choice from the
     * player instead of applying one.
     */
    private static int UNSET_INDEX = -1;
    /**
     * Marks pendingSeekPosition as idle, so the next seek step starts from the player's current
     * position.
     */
    private static int NO_VALUE = -1;

    private final int NO_OP_KIND = 0;
    /**
     * Tag on seekQueue entries; processSeekQueue only acts on entries with this kind and drops any
     * other entry it polls.
     */
    private final int SEEK_KIND = 6;
    private static final String TAG = "Player";

    private CustomTextView programNameView;
    private CustomTextView programTimeView;
    private TextView currentTimeView;

    private AspectRatioFrameLayout aspectRatioFrame;
    private SurfaceView surfaceView;
    private LinearLayout topPanel, infoPanel;
    private CustomSeekBar seekBar;
    private GridView subtitlesList, audioList;

    /**
     * Created in startPlayer and set to null in releasePlayer, which lets the surface callbacks
     * and a second release skip it.
     */
    com.google.android.exoplayer.d.a.a hlsPlayer = null;
    /**
     * Object obtained from hlsPlayer.b(), used for play, pause, seek and position queries.
     */
    com.google.android.exoplayer.l.r exoPlayer = null;

    /**
     * Rebuilt by updateTrackLists; a track's list position is the index passed back to
     * hlsPlayer.b(1, index).
     */
    private ArrayList<com.google.android.exoplayer.v> audioTracks = new ArrayList<com.google.android.exoplayer.v>();
    /**
     * Same as audioTracks, for the type passed as 2.
     */
    private ArrayList<com.google.android.exoplayer.v> subtitleTracks = new ArrayList<com.google.android.exoplayer.v>();
    /**
     * List position of the chosen track; it survives rebuilds of the lists, so a user's choice is
     * applied again.
     */
    private int selectedSubtitle = UNSET_INDEX;
    private int selectedAudio = UNSET_INDEX;

    private Timer seekTimer;
    private Timer progressTimer;
    private Timer hideTimer;
    private Toast toast;

    /**
     * Set to true in the state-4 callback; until then processSeekQueue does nothing, so seeks
     * queued early wait in seekQueue.
     */
    private Boolean prepared = false;
    private int seekBusy = 0;
    /**
     * Guard flags for the panel animations, so repeated show or hide requests are ignored while a
     * slide is running.
     */
    private boolean infoAnimating = false;
    private boolean infoHiding = false;
    private boolean topAnimating = false;
    private boolean topHiding = false;

    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private AudioManager.OnAudioFocusChangeListener focusListener;


    /**
     * Parsed from the "recording" extra in loadRecording; if parsing throws, it stays null.
     */
    private RecordedTv recording = null;
    /**
     * Seek target in seconds while steps are still being added up.
     */
    private int pendingSeekPosition = NO_VALUE;
    /**
     * Seconds returned by finish; written only by saveResumePosition.
     */
    private int resumePosition = 0;
    /**
     * FIFO of (kind, value) pairs whose seek value is an Integer in seconds; the seekBy timer
     * posts its add to the UI thread and processSeekQueue runs there too, so both sides touch the
     * queue on the main thread.
     */
    private Queue<Pair<Integer, Object>> seekQueue = new LinkedList<Pair<Integer, Object>>();
    private boolean focusHandled = false;

    /**
     * hideTimer is only created by scheduleAutoHide on tablet layout, so other layouts have
     * nothing to cancel.
     */
    private void cancelHideTimer() {
        if (!DateTimeUtils.isTabletLayout(this)){
            return;
        }
        if (hideTimer != null) {
            hideTimer.cancel();;
        }
    }
    private void showInfoPanel() {
        // The panel turns VISIBLE only when the slide-in ends, so during the animation it still
        // counts as hidden; infoAnimating stops a second start in that window.
        if (!isInfoPanelHidden() || infoAnimating) {
            return;
        }
        infoAnimating = true;
        // Text and seek bar are refreshed right away, before the first timer tick, so the panel
        // never slides in with stale values.
        scheduleAutoHide();
        updateProgramInfo();
        updateProgress();
        startProgressUpdates();
        final Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        a.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                infoPanel.setVisibility(View.VISIBLE);
                infoAnimating = false;
                // Focus goes to the seek bar so D-pad and media keys reach its key listener.
                seekBar.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        infoPanel.startAnimation(a);

    }

    private void hideInfoPanel() {
        // Returns at once when the panel is already INVISIBLE or is sliding out.
        if (isInfoPanelHidden() || infoHiding) {
            return;
        }
        infoHiding = true;
        cancelHideTimer();
        final Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoPanel.setVisibility(View.INVISIBLE);
                infoHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        infoPanel.startAnimation(a);
        // With the progress timer stopped, queued seeks are not applied until the panel shows
        // again or a seekBy timer restarts updates.
        stopProgressUpdates();
    }

    private boolean isInfoPanelHidden() {
        // The info panel switches between VISIBLE and INVISIBLE, so only INVISIBLE counts as
        // hidden here; the top panel uses GONE and is checked as not VISIBLE.
        return infoPanel.getVisibility() == View.INVISIBLE;
    }

    private boolean isTopPanelHidden() {
        return topPanel.getVisibility() != View.VISIBLE;
    }

    private void showTopPanel() {
        if (!isTopPanelHidden() || topAnimating) {
            return;
        }

        // Unlike the info panel, this one is made VISIBLE before it animates, so isTopPanelHidden
        // turns false at once.
        topAnimating = true;
        // Cancelling auto-hide leaves the top panel open until it is closed by a key, a tap, a
        // click or hideControls.
        cancelHideTimer();

        topPanel.setVisibility(View.VISIBLE);
        final Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topAnimating = false;
                // Focus moves into the panel so the track grids can be navigated with the D-pad.
                topPanel.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topPanel.startAnimation(a);

    }

    private void hideTopPanel() {
        if (isTopPanelHidden() || topHiding) {
            return;
        }
        topHiding = true;
        final Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the panel from layout; isTopPanelHidden treats that as hidden.
                topPanel.setVisibility(View.GONE);
                topHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topPanel.startAnimation(a);
    }
    private void updateProgramInfo() {
        // The title becomes "name - subname" only when subname is non-null and non-empty.
        String programTitle = recording.videoInfo.name;
        if (recording.videoInfo.subname != null && !recording.videoInfo.subname.isEmpty()) {
            programTitle += " - " + recording.videoInfo.subname;
        }
        programNameView.setText(programTitle);

        String channel = recording.channelName;
        String date = DateTimeUtils.isToday(recording.videoInfo.startTime) ? settings.translate(ResourceKeys.Today) : DateTimeUtils.formatDate(context, recording.videoInfo.startTime);
        String since = DateTimeUtils.formatTime(context, recording.videoInfo.startTime);
        String till = DateTimeUtils.formatTime(context, recording.videoInfo.startTime + recording.videoInfo.duration);
        // duration is in seconds and the minute count is cut down by the int cast: 5430 seconds
        // gives 90.5 and shows as 90.
        double durationMinutes = recording.videoInfo.duration / 60.0;

        String programInfo = String.format("%s  |  %s  |  %s - %s  |  %s", channel, date, since, till, String.format(Locale.getDefault(), "%s %d %s"
                , settings.translate(ResourceKeys.Duration)
                , (int) durationMinutes
                , settings.translate(ResourceKeys.Minute)));
        programTimeView.setText(programInfo);
    }

    private void loadRecording() {
        try {
            // Any parse failure is only logged, and recording is left null for the code that reads
            // it later.
            recording = (RecordedTv)XmlSerializer.fromXml(getIntent().getStringExtra("recording"), RecordedTv.class);
        } catch (Exception e) {
            Log.e(TAG, "unknown", e);
        }
    }

    private void initVideoSurface() {
        aspectRatioFrame = findViewById(R.id.video_frame);
        surfaceView = findViewById(R.id.surface_view);
        // With this activity as callback, the player gets the surface again when it is recreated.
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A tap exactly on the middle line matches neither half and does nothing.
                    boolean aboveMiddle = event.getY() < (v.getHeight() / 2);
                    boolean belowMiddle = event.getY() > (v.getHeight() / 2);
                    if (aboveMiddle) {
                        if (!isInfoPanelHidden()) {
                            // Hiding animates and sets INVISIBLE only at the end, so the check
                            // below is still false on this tap: a tap on an area whose panel is
                            // closed first closes the other open panel, and a second tap opens its
                            // own.
                            hideInfoPanel();
                        }
                        if (isTopPanelHidden() && isInfoPanelHidden()) {
                            showTopPanel();
                        }
                    }
                    if (belowMiddle) {
                        if (!isTopPanelHidden()) {
                            hideTopPanel();
                        }
                        if (isInfoPanelHidden() && isTopPanelHidden()) {
                            showInfoPanel();
                        }
                    }
                }
                // Every touch on the surface is consumed.
                return true;
            }
        });
    }


    private void initInfoPanel() {
        getLayoutInflater();

        programNameView = findViewById(R.id.program_name);
        programTimeView = findViewById(R.id.program_time);

        // Last focus listener set on the seek bar, so this one applies: it dims or brightens the
        // labels and, on gaining focus, closes the top panel and restarts auto-hide.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                tintLabels(hasFocus);
                if (hasFocus)
                {
                    hideTopPanel();
                    scheduleAutoHide();
                }
            }
        });

        // A click on the info panel while the track panel is open closes that panel and pulls
        // focus back down.
        infoPanel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isTopPanelHidden())
                {
                    hideTopPanel();
                    infoPanel.requestFocus();
                }
            }
        });
    }

    private void applyRefreshRate() {
        try {
            // A stored value of -1 (the default) or less means no rate was chosen, and the display
            // is left alone.
            float refresh_rate = appState.getValue("refresh_rate", -1);
            if (refresh_rate > 0) {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later the loop goes on after a match, so the last mode whose
                    // rate equals the stored value exactly becomes the preferred mode.
                    Display.Mode[] supportedModes = display.getSupportedModes();
                    for ( int i = 0; i < supportedModes.length; i++ ) {
                        Display.Mode mode = supportedModes[i];
                        if(mode.getRefreshRate()==refresh_rate) {
                            params.preferredDisplayModeId = mode.getModeId();
                            getWindow().setAttributes(params);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and 22 only the preferred rate can be set; older versions skip
                        // both branches.
                        params.preferredRefreshRate = refresh_rate;
                        getWindow().setAttributes(params);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "unknown", e);
        }
    }

    /**
     * Called from the state-4 callback, so track lists are built once the player reports that
     * state.
     */
    private void updateTrackLists() {
        audioTracks.clear();
        subtitleTracks.clear();

        int cnt = hlsPlayer.a(1);
        for (int i = 0; i < cnt; i++) {
            final com.google.android.exoplayer.v track = hlsPlayer.a(1, i);
            audioTracks.add(track);
        }
        // On the first build the player's own choice is copied into selectedAudio; on later builds
        // the stored choice is pushed back to the player.
        if (selectedAudio == UNSET_INDEX) {
            selectedAudio = hlsPlayer.b(1);
        } else {
            hlsPlayer.b(1, selectedAudio);
        }

        cnt = hlsPlayer.a(2);
        for (int i = 0; i < cnt; i++) {
            final com.google.android.exoplayer.v track = hlsPlayer.a(2, i);
            subtitleTracks.add(track);
        }

        if (selectedSubtitle == UNSET_INDEX) {
            selectedSubtitle = hlsPlayer.b(2);
        } else {
            hlsPlayer.b(2, selectedSubtitle);
        }

        // Adapters and click handlers are installed only when a list has entries; a click stores
        // the position, applies it, and redraws the rows so the checkbox moves.
        if (subtitleTracks.size() > 0) {
            subtitlesList.setAdapter(new TrackAdapter(false));
            subtitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedSubtitle = position;
                    hlsPlayer.b(2, selectedSubtitle);

                    subtitlesList.invalidateViews();
                }
            });
            subtitlesList.setSelection(selectedSubtitle);
        }

        if (audioTracks.size() > 0) {
            audioList.setAdapter(new TrackAdapter(true));
            audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedAudio = position;
                    hlsPlayer.b(1, selectedAudio);

                    audioList.invalidateViews();
                }
            });
            audioList.setSelection(selectedAudio);
        }

    }

    /**
     * One adapter class serves both grids, and isAudio picks which list and which selected index
     * it reads.
     */
    private class TrackAdapter extends BaseAdapter {
        boolean isAudio = true;

        private TrackAdapter(boolean isAudio) {
            this.isAudio = isAudio;
        }

        @Override
        public int getCount() {
            return isAudio ? audioTracks.size() : subtitleTracks.size();
        }

        @Override
        public Object getItem(int position) {
            if (isAudio) {
                return audioTracks != null ? audioTracks.get(position) : null;
            } else {
                return subtitleTracks != null ? subtitleTracks.get(position) : null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null)
                    convertView = LinearLayout.inflate(context, R.layout.player_menu_row, null);

                com.google.android.exoplayer.v track = (com.google.android.exoplayer.v) getItem(position);
                if (null == track)
                    return convertView;
                // Rows read "Track" plus the 0-based position, e.g. "Track 0".
                String title = settings.translate(ResourceKeys.Track) + " " + position;
                TextView txt = convertView.findViewById(R.id.vlc_menu_row_text);
                txt.setText(title);

                ImageView icon = convertView.findViewById(R.id.vlc_menu_row_icon);
                if (isAudio) {
                    icon.setImageResource(selectedAudio == position ? R.drawable.tvm_checkbox_checked_icon_active : R.drawable.tvm_checkbox_unchecked_icon_active);
                } else {
                    icon.setImageResource(selectedSubtitle == position ? R.drawable.tvm_checkbox_checked_icon_active : R.drawable.tvm_checkbox_unchecked_icon_active);
                }
            } catch (Exception e) {
                Log.e(TAG, "unknown", e);
            }
            return convertView;
        }
    }

    private class AutoHideTask extends TimerTask {
        @Override
        public void run() {
            // The timer runs on its own thread, so hideControls is posted to the UI thread, where
            // views must be changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            });
        }
    }

    private void seekBack() {
        seekBy(SEEK_BACK_SECONDS);
    }

    private void seekForward() {
        seekBy(SEEK_FORWARD_SECONDS);
    }

    private void startPlayer() {
        String baseUrl = recording.url;
        long videoScaling = appState.getValue("video_scaling", 1L);
        long bitrate = appState.getValue("bitrate", 512L);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Both sides are divided by the stored scaling: a 1920x1080 display with scaling 2 asks
        // for 960x540, at bitrate 512 unless one is stored.
        int height = (int)(point.y / videoScaling);
        int width = (int)(point.x / videoScaling);
        String streamUrl = baseUrl + "&transcoder=hls" + "&client_id=" + appState.getClientId() + "&width=" + width + "&height=" + height + "&bitrate=" + bitrate + "&scale=" + videoScaling;

        //HLS Player
        hlsPlayer = new com.google.android.exoplayer.d.a.a(createDataSource(streamUrl));
        // The callbacks and the start position are set on hlsPlayer before f() is called.
        hlsPlayer.a(this);

        // The extra is in seconds and the player takes milliseconds, e.g. 90 becomes 90000.
        int resumeTime = (getIntent().getIntExtra("resume_position", 0)) * SECOND_MS;
        hlsPlayer.a((long) resumeTime);
        hlsPlayer.f();

        exoPlayer = hlsPlayer.b();
        // The surface may be given here and again in surfaceCreated, which covers the case where
        // the holder's surface comes later.
        hlsPlayer.b(surfaceView.getHolder().getSurface());
        hlsPlayer.b(true);
    }

    private void releasePlayer() {
        if (hlsPlayer != null) {
            hlsPlayer.g();
            hlsPlayer = null;
        }
    }

    /**
     * Returns true when it paused and false when it started playback; the pause button shows the
     * play icon on true.
     */
    private boolean togglePause() {
        if (resumePlayback()) {
            return false;
        }
        exoPlayer.pause();
        return true;
    }

    private boolean resumePlayback() {
        if (!exoPlayer.isPlaying()) {
            exoPlayer.start();
            return true;
        }
        return false;
    }

    private void startProgressUpdates() {
        // Any running timer is stopped first, so only one progress timer exists at a time.
        stopProgressUpdates();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processSeekQueue();
                    }
                });
            }
        }, 0, PROGRESS_INTERVAL_MS);
    }

    private void stopProgressUpdates() {
        if (progressTimer == null)
            return;
        progressTimer.cancel();
        // A cancelled Timer can't be scheduled again, so the field is cleared and
        // startProgressUpdates builds a new one.
        progressTimer.purge();
        progressTimer = null;
    }

    /**
     * The seek bar max is 1000, so at 1800 s of a 3600 s recording progress is 500; with no player
     * or a duration of 0 the bar shows 0.
     */
    private void updateProgress() {
        int progress = 0;
        int position = 0;
        if (exoPlayer != null) {
            int duration = recording.videoInfo.duration;
            position = exoPlayer.getCurrentPosition() / SECOND_MS;
            if (duration > 0)
                progress = scaleToProgress(position, duration, 1000L);
        }
        seekBar.setProgress(progress);
        showTime(position);
    }

    private void processSeekQueue() {
        // Nothing is applied or refreshed until the player has reported that it is prepared.
        synchronized (prepared) {
            if (!prepared)
                return;
        }
        if (seekBusy != 0)
            return;
        try {
            Pair<Integer, Object> action = seekQueue.poll();
            if (action == null) {
                // An empty queue means this tick just refreshes the bar and clock; a tick that
                // applies a seek skips the refresh.
                updateProgress();
                return;
            }

            Object obj;
            if (action.first == SEEK_KIND) {
                // only the most recent queued seek is applied
                while((obj = seekQueue.peek()) != null && ((Pair<Integer, Object>)obj).first == SEEK_KIND) {
                    action = seekQueue.poll();
                }
                // The value goes through toString and a float parse, then is turned into
                // milliseconds.
                float pos = Float.parseFloat(action.second.toString());
                Log.i(TAG, String.format("SetPos: %f", pos));
                exoPlayer.seekTo((int)(pos * SECOND_MS));
            }
        } catch (Exception e) {
            Log.e(TAG, "requestStats", e);
        }
    }

    private int scaleToProgress(long value, long sourceRange, long targetRange) {
        // Float division: (900, 3600, 1000) gives 250; with sourceRange 0 and value 0 the result
        // is NaN, which the int cast turns into 0.
        return (int) (((float) value / sourceRange) * targetRange);
    }

    private com.google.android.exoplayer.d.a.a.f createDataSource(String url) {
        // Builds the object passed to hlsPlayer's constructor from this activity, a fixed name
        // string and the stream URL.
        return new com.google.android.exoplayer.d.a.b(this, "TVMosaic", url);
    }

    private boolean handleMenuKey(int keyCode, KeyEvent event) {
        // Back closes the open panels first, and only when both are hidden saves the position and
        // leaves; both cases consume the key.
        if (KeyHelper.isBackKey(keyCode, event)) {
            if (isInfoPanelHidden() && isTopPanelHidden()) {
                saveResumePosition();
                finish();
            } else {
                hideControls();
            }
            return true;
        }
        return false;
    }

    private void showTime(int seconds) {
        currentTimeView.setText(formatTime(seconds));
    }

    private void seekBy(final int seconds) {
        // The progress timer is stopped so the bar shows the pending target and the playing
        // position doesn't overwrite it.
        stopProgressUpdates();
        // Cancelling the previous commit timer makes rapid presses restart the 650 ms wait.
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        // The current position is read only on the first step; later steps add to the pending
        // target.
        if (pendingSeekPosition == NO_VALUE)
            pendingSeekPosition = exoPlayer.getCurrentPosition() / SECOND_MS;

        int targetPosition = 0;
        final int duration = recording.videoInfo.duration;
        if (duration > 0) {
            // The target is clamped to [0, duration]: at 10 s a back step gives 0, and with
            // duration 0 or less it is 0.
            targetPosition = Math.min(Math.max(pendingSeekPosition + seconds, 0), recording.videoInfo.duration);
        }

        pendingSeekPosition = targetPosition;
        showTime(pendingSeekPosition);
        seekBar.setProgress(scaleToProgress(pendingSeekPosition, duration, 1000L));

        // the seek is queued only after the key presses pause for a moment
        seekTimer = new Timer();
        seekTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekQueue.add(new Pair<Integer, Object>(SEEK_KIND, pendingSeekPosition));
                        pendingSeekPosition = NO_VALUE;
                        startProgressUpdates();
                    }
                });
            }
        }, SEEK_DELAY_MS);
    }

    /**
     * 3725 seconds formats as "1:02:05" and 125 seconds as "2:05"; hours are shown only when not
     * zero.
     */
    String formatTime(long totalSeconds) {
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        String time;
        if (hours != 0) {
            time = String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            time = String.format("%d:%02d", minutes, seconds);
        }
        return time;
    }

    private void tintLabels(boolean alpha_high) {
        int alpha = DIM_ALPHA;
        if (alpha_high) {
            alpha = OPAQUE_ALPHA;
        }
        // Only the alpha of each label's current colors is changed, so their hues stay as they
        // were.
        currentTimeView.setTextColor(currentTimeView.getTextColors().withAlpha(alpha));
        programNameView.setTextColor(programNameView.getTextColors().withAlpha(alpha));
        programTimeView.setTextColor(programTimeView.getTextColors().withAlpha(alpha));
    }

    private void scheduleAutoHide() {
        // Off tablet layout nothing is scheduled, so panels stay until the user closes them.
        if (!DateTimeUtils.isTabletLayout(this)){
            return;
        }
        // Any pending countdown is dropped first, so each call restarts the full five seconds.
        cancelHideTimer();
        hideTimer = new Timer();
        hideTimer.schedule(new AutoHideTask(), HIDE_DELAY_MS);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The frame ratio is width times pixel ratio over height: 720x576 with ratio 1.4222 gives
        // about 1024/576, or 1.78; a height of 0 gives 1.
        aspectRatioFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void a(Exception e) {
        // The position is not saved on this path, so finish returns the last saved resumePosition,
        // 0 if none was saved.
        releasePlayer();
        finish();
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // The two states are checked one after the other: 5 finishes the activity, and 4 rebuilds
        // the track lists and opens the seek queue.
        if (playbackState == 5)
            finish();
        if (playbackState == 4) {
            updateTrackLists();
            prepared = true;
        }
    }


    /**
     * Every exit returns the intent with resume_position and result code 1. The value is only
     * current if saveResumePosition() ran first, as the back key and stop button both do.
     */
    @Override
    public void finish() {
        // The launching intent is reused as the result, so the extras it arrived with go back too,
        // with resume_position replaced.
        Intent data = getIntent();
        data.putExtra("resume_position", resumePosition);
        setResult(1, data);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_transcoded_recording_activity);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // Immersive sticky fullscreen hides the status and navigation bars and keeps them hidden
        // after swipes.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toast = new Toast(context);

        // Touch (non-tablet) layouts hide the help line, change the padding and show the on-screen
        // stop, pause, rewind and forward buttons.
        if(!DateTimeUtils.isTabletLayout(this))
        {
            findViewById(R.id.help_line).setVisibility(View.GONE);
            View bottom = findViewById(R.id.hor_bar_container);
            int left = (int) getResources().getDimension(R.dimen.play_live_progress_ll_padding_left_touch);
            int right = (int) getResources().getDimension(R.dimen.play_live_progress_ll_padding_right_touch);
            bottom.setPadding(left, bottom.getPaddingTop(), right, bottom.getPaddingBottom());


            ImageButton btnStop = findViewById(R.id.stop_button);
            btnStop.setVisibility(View.VISIBLE);
            btnStop.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    saveResumePosition();
                    finish();
                }
            });

            ImageButton btnPause = findViewById(R.id.pause_button);
            btnPause.setVisibility(View.VISIBLE);
            btnPause.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ImageButton pauseButton = (ImageButton)view;
                    pauseButton.setImageResource(togglePause() ? R.drawable.tvm_play_play : R.drawable.tvm_play_pause);
                }
            });

            ImageButton btnRewind = findViewById(R.id.rewind_button);
            btnRewind.setVisibility(View.VISIBLE);
            btnRewind.setOnTouchListener(new View.OnTouchListener()
            {
                // A non-null handler marks the button as held; a second DOWN while held is
                // ignored.
                private Handler mHandler;

                Runnable mRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        seekBack();
                        // Repeats every 100 ms while held: one step on press and repeats from 300
                        // ms, so a one-second hold makes about nine steps, about 135 seconds back.
                        mHandler.postDelayed(this, 100);
                    }
                };

                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            if (mHandler != null)
                                return true;
                            seekBack();
                            mHandler = new Handler();
                            // Returning false for DOWN and UP lets the button's own touch handling
                            // still run.
                            mHandler.postDelayed(mRunnable,300);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mHandler == null)
                                return true;
                            mHandler.removeCallbacks(mRunnable);
                            mHandler = null;
                            break;
                    }
                    return false;
                }
            });

            ImageButton btnForward = findViewById(R.id.forward_button);
            btnForward.setVisibility(View.VISIBLE);
            btnForward.setOnTouchListener(new View.OnTouchListener()
            {
                private Handler mHandler;

                Runnable mRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Same repeat scheme as rewind: a one-second hold makes about nine forward
                        // steps, about 270 seconds.
                        seekForward();
                        mHandler.postDelayed(this, 100);
                    }
                };

                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            if (mHandler != null)
                                return true;
                            seekForward();
                            mHandler = new Handler();
                            mHandler.postDelayed(mRunnable,300);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mHandler == null)
                                return true;
                            mHandler.removeCallbacks(mRunnable);
                            mHandler = null;
                            break;
                    }
                    return false;
                }
            });
        }

        ((TextView) findViewById(R.id.audio_title_)).setText(settings.translate(ResourceKeys.Audio));
        ((TextView) findViewById(R.id.subtitles_title_)).setText(settings.translate(ResourceKeys.Subtitles));
        ((TextView) findViewById(R.id.help_line)).setText(settings.translate(ResourceKeys.PlayHelpText));


        topPanel = findViewById(R.id.param_panel);
        subtitlesList = topPanel.findViewById(R.id.subtitles_list_);
        audioList = topPanel.findViewById(R.id.audio_list_);

        currentTimeView = findViewById(R.id.current_time);
        infoPanel = findViewById(R.id.info_panel);

        seekBar = findViewById(R.id.program_seek);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the seek bar are all consumed, so the bar can't be dragged; it moves
                // only through seek keys and buttons.
                return true;
            }
        });
        // Matches the 1000 target range used with scaleToProgress.
        seekBar.setMax(1000);
        seekBar.setProgress(0);
        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event, key-up included, restarts the auto-hide countdown; only
                // key-down events are acted on below.
                scheduleAutoHide();
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (handleMenuKey(keyCode, event))
                    return true;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    seekBack();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    seekForward();
                    return true;
                }
                if (KeyHelper.isPlayPauseKey(keyCode)) {
                    togglePause();
                    return true;
                }
                return false;
            }
        });
        // This listener replaces the one set in initInfoPanel, which runs later in onCreate, so the
        // one set there is the one that applies.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tintLabels(true);
                if (hasFocus)
                    scheduleAutoHide();
            }
        });
        // When called with DPAD_UP this listener opens the track panel.
        seekBar.setOnLongPress(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    showTopPanel();
                    return true;
                }
                return false;
            }
        });

        // recording is loaded before anything reads it; the player itself is started in onResume,
        // not here.
        loadRecording();
        initVideoSurface();
        applyRefreshRate();
        initInfoPanel();
        seekBusy = 0;

        showProgressWithUi(false);
    }

    @Override
    protected void onDestroy() {
        // The pending seek commit is cancelled so its task doesn't post to a destroyed activity.
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        stopProgressUpdates();
        // audioManager is assigned in onResume, which runs before this in the activity life cycle.
        audioManager.abandonAudioFocus(focusListener);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes first, so it works whether or not the panels are showing.
        if (handleMenuKey(keyCode, event))
            return true;

        boolean downPressed = event.getAction() == KeyEvent.ACTION_DOWN;
        // Volume keys go to the system without opening the info panel.
        if (downPressed && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE))
            return super.onKeyDown(keyCode, event);

        // Any other key opens the info panel and restarts the auto-hide countdown.
        if (isInfoPanelHidden())
            showInfoPanel();
        scheduleAutoHide();

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Tracking the Up key lets a long press reach onKeyLongPress; returning true keeps the
            // default handling out.
            event.startTracking();
            return true;
        }

        if (downPressed) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                seekForward();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                seekBack();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePause();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // A long Up is passed on to the default handling while the info panel is still sliding
            // in.
            if (!infoAnimating) {
                showTopPanel();
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is only paused, not released, so onResume can start it again.
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A new focus listener is built on each resume; gaining focus re-registers media buttons
        // and resumes playback, loss pauses it, and other focus changes are ignored.
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                        if (exoPlayer != null && !exoPlayer.isPlaying()) {
                            exoPlayer.start();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (exoPlayer != null && exoPlayer.isPlaying()) {
                            exoPlayer.pause();
                        }
                        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                        break;
                }
            }
        };
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            // The media button receiver is registered only when focus is granted.
            mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }
        // The first resume creates the player; later ones restart the existing one.
        if (exoPlayer != null) {
            exoPlayer.start();
        } else {
            startPlayer();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // focusHandled stays false here, so this runs each time the window gains focus, and on
        // tablet layout it opens the info panel and focuses it.
        if (hasFocus && !focusHandled) {
            if (DateTimeUtils.isTabletLayout(this)) {
                showInfoPanel();
                infoPanel.requestFocus();
            }
            focusHandled = false;
        }
    }

    protected void saveResumePosition() {
        try {
            if (exoPlayer != null) {
                // Position is in seconds; a null player leaves the previous value.
                resumePosition = exoPlayer.getCurrentPosition() / SECOND_MS;
                int duration = recording.videoInfo.duration;
                // Within the last five seconds the position resets to 0: with duration 3600, 3596
                // becomes 0 while 3595 is kept.
                if (resumePosition + 5 > duration) {
                    resumePosition = 0;
                }
            }
        }catch(Exception ex) {
            // Any failure, such as a null recording, saves 0.
            resumePosition = 0;
        }
    }

    protected void hideControls() {
        // Focus goes back to the seek bar before the info panel hides; its focus listener restarts
        // auto-hide, and hideInfoPanel then cancels that timer.
        if (!isTopPanelHidden()) {
            hideTopPanel();
            if (!isInfoPanelHidden()) {
                seekBar.requestFocus();
            }
        }
        hideInfoPanel();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (hlsPlayer != null) {
            // A recreated surface is passed to the player again.
            hlsPlayer.b(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (hlsPlayer != null) {
            // While the player exists, d() is called when the surface goes; surfaceCreated passes
            // a new one in through b(...).
            hlsPlayer.d();
        }
    }
}
