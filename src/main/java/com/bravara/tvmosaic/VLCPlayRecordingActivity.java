/*
 * Plays a recorded program through libVLC in a full-screen activity, with a bottom info panel
 * (seek bar, time and program text) and a top parameter panel (audio and subtitle track grids).
 * onCreate binds views and input handlers, onResume creates the LibVLC player and starts playing
 * recording.url, and onPause saves a resume position and finishes. Seek requests from keys,
 * buttons and touches go into seekQueue as ACTION_SEEK pairs; a 500 ms progress timer drains that
 * queue on the UI thread once playback has reported time, and otherwise refreshes the seek bar.
 * Surface sizes are recomputed from the values libVLC passes to onNewVideoLayout and whenever the
 * video frame's bounds change.
 */
package com.bravara.tvmosaic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.RecordedTv;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements OnNewVideoLayoutListener because createPlayer attaches the VLC views with this
 * activity as listener, so decoded and visible video sizes arrive through onNewVideoLayout.
 */
public class VLCPlayRecordingActivity extends BaseActivity implements IVLCVout.OnNewVideoLayoutListener {

    /**
     * Marks a track index that has not been chosen yet; the track search helpers also return it
     * when nothing matches.
     */
    private static int UNSET = -1;
    /**
     * Track id compared against in firstTrackIndex, which skips tracks with this id, and in
     * selectTracks, which preselects the subtitle entry that has this id.
     */
    private static int NO_SPU_ID = -1;
    private static final String LOG_TAG = "Player";
    /**
     * Period of progressTimer, so queued seeks are applied and the seek bar refreshed twice a
     * second while the timer runs.
     */
    private static final int TIMER_PERIOD_MS = 500;
    /**
     * Quiet time after the last seek step before the accumulated target is queued; steps within
     * this window add up in pendingSeekTime.
     */
    private static final int SEEK_DELAY_MS = 650;
    /**
     * Used both as milliseconds per second and as the seek bar maximum, so bar progress is in
     * thousandths of the recording duration.
     */
    private static final int SECOND_MS = 1000;
    /**
     * Seek step sizes in seconds: 30 forward, 15 back.
     */
    private static final int SEEK_FORWARD_STEP = 30;
    private static final int SEEK_BACK_STEP = -15;
    /**
     * Text alpha values applied by setTextsAlpha: dimmed when the seek bar loses focus, full when
     * it has it.
     */
    private static final int DIM_ALPHA = 50;
    private static final int OPAQUE_ALPHA = 255;
    /**
     * Delay after the last scheduleHide call before the panels slide away.
     */
    private static final long HIDE_DELAY_MS = 5000;

    private Timer progressTimer;
    private Timer hideTimer;
    private Timer seekTimer;

    private final int ACTION_CODE_0 = 0;
    private final int ACTION_CODE_1 = 1;
    private final int ACTION_CODE_2 = 2;
    private final int ACTION_CODE_3 = 3;
    private final int ACTION_CODE_4 = 4;
    private final int ACTION_CODE_5 = 5;
    /**
     * Tag for seekQueue entries whose second element is a target time in seconds within the
     * recording.
     */
    private final int ACTION_SEEK = 6;

    /**
     * Set after processSeekQueue calls setPosition and cleared by the next TimeChanged event;
     * while set, updateProgress leaves the bar alone so it does not jump back to the old position.
     */
    private boolean seekPending = false;

    private MediaPlayer mediaPlayer  = null;
    private Media media = null;
    private LibVLC libVlc = null;

    private GridView subtitlesList;
    private GridView audioList;
    private SurfaceView videoSurface = null;
    private SurfaceView subtitlesSurface = null;
    private FrameLayout videoFrame = null;
    private View.OnLayoutChangeListener layoutListener = null;

    /**
     * Created with the activity on the main thread, so runnables posted from player events and
     * layout changes run there.
     */
    private final Handler handler = new Handler();

    /**
     * Track arrays are refilled by selectTracks; the two indexes are positions in these arrays,
     * not track ids, and TrackAdapter uses them to mark the checked row.
     */
    private MediaPlayer.TrackDescription[] audioTracks = null;
    private MediaPlayer.TrackDescription[] spuTracks = null;
    private int audioTrackIndex = UNSET;
    private int spuTrackIndex = UNSET;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private ComponentName mediaButtonReceiver;
    private Toast toast;
    /**
     * False until the first TimeChanged event after playUrl or an Opening event; processSeekQueue
     * does nothing while false, and the resume seek is applied once when it turns true.
     */
    private Boolean started = false;
    /**
     * Reset to 0 in onCreate and playUrl; processSeekQueue returns early while it is not 0.
     */
    private int seekLock = 0;
    
    private LinearLayout paramPanel;
    private LinearLayout infoPanel;
    private TextView currentTime;
    private CustomTextView programName;
    private CustomTextView programTime;
    private CustomSeekBar seekBar;
    /**
     * Guards against starting a second slide animation on a panel while one is running, since
     * visibility changes only in some animation callbacks.
     */
    private boolean infoShowAnimating = false;
    private boolean infoHideAnimating = false;
    private boolean paramShowAnimating = false;
    private boolean paramHideAnimating = false;

    /**
     * Filled by onNewVideoLayout; while width or height is 0, updateVideoLayout lets the surface
     * fill the frame instead of computing an aspect fit.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    private int sarNum = 0;
    private int sarDen = 0;

    protected RecordedTv recording = null;
    /**
     * -1 means no seek is being accumulated; otherwise the target in seconds that seekBy builds up
     * before queueing it.
     */
    private int pendingSeekTime = -1;
    /**
     * Seconds handed back to the caller by finish; stays 0 unless saveResumePosition stored a
     * value.
     */
    private int resumePosition = 0;

    /**
     * Adds and polls all happen on the UI thread (touch listener and runOnUiThread blocks), so the
     * plain LinkedList is shared without locking.
     */
    private Queue<Pair<Integer, Object>> seekQueue = new LinkedList<Pair<Integer, Object>>();    
    private boolean windowFocusPending = false;
    
    /**
     * Runs on the hide timer's thread, so it posts hideControls to the UI thread, where views may
     * be touched.
     */
    private class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            });
        }
    }

    /**
     * Only acts when DateTimeUtils.isTabletLayout is true. Cancelling the previous timer first
     * means the panels hide 5 s after the most recent call, not the first one.
     */
    private void scheduleHide() {
        if(!DateTimeUtils.isTabletLayout(this)) {
            return;
        }
        cancelHide();
        hideTimer = new Timer();
        hideTimer.schedule(new HideControlsTask(), HIDE_DELAY_MS);
    }

    /**
     * Stops a pending auto-hide, for example while the parameter panel is open; no effect outside
     * the tablet layout.
     */
    private void cancelHide() {
        if(!DateTimeUtils.isTabletLayout(this)) {
            return;
        }
        if( hideTimer != null ) {
            hideTimer.cancel();
        }
    }

    /**
     * Returns early if the panel is already showing or sliding in. Program text and progress are
     * filled before the animation so the panel appears with current data, and the progress timer
     * starts so queued seeks and the time label keep updating while it is up. Visibility becomes
     * VISIBLE only when the slide-in ends, so isInfoPanelHidden stays true during the animation
     * and infoShowAnimating is what blocks re-entry.
     */
    private void showInfoPanel() {
        if( !isInfoPanelHidden() || infoShowAnimating ) {
            return;
        }
        infoShowAnimating = true;
        scheduleHide();
        updateProgramText();
        updateProgress();
        startProgressTimer();
        final Animation animSlideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        animSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                infoPanel.setVisibility(View.VISIBLE);

                infoShowAnimating = false;

                // Gives the seek bar focus so D-pad keys reach its key listener for seeking.
                seekBar.requestFocus();
            }
        });
        infoPanel.startAnimation(animSlideIn);
        cancelToast();
    }

    /**
     * Returns early if the panel is hidden or already sliding out. Stopping the progress timer
     * here means queued seeks wait until the timer is restarted by seekBy, a touch seek, or
     * showing the panel again.
     */
    private void hideInfoPanel() {
        if( isInfoPanelHidden() || infoHideAnimating ) {
            return;
        }
        infoHideAnimating = true;
        cancelHide();
        final Animation animSlideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        animSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                infoPanel.setVisibility(View.INVISIBLE);
                infoHideAnimating = false;
            }
        });

        infoPanel.startAnimation(animSlideOut);
        cancelProgressTimer();
    }

    /**
     * Tests exactly for INVISIBLE because this panel is hidden with INVISIBLE, while the parameter
     * panel uses GONE and is tested with != VISIBLE.
     */
    private boolean isInfoPanelHidden() {
        return (infoPanel.getVisibility() == View.INVISIBLE);
    }

    private boolean isParamPanelHidden() {
        return (paramPanel.getVisibility() != View.VISIBLE);
    }

    /**
     * Unlike the info panel, this one is made VISIBLE before the slide-in, so isParamPanelHidden
     * turns false at once. The auto-hide timer is cancelled so the panel stays open while a track
     * is chosen.
     */
    private void showParamPanel() {
        if( !isParamPanelHidden() || paramShowAnimating ) {
            return;
        }
        paramShowAnimating = true;
        cancelHide();
        paramPanel.setVisibility(View.VISIBLE);
        final Animation animSlideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        animSlideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                paramShowAnimating = false;
                paramPanel.requestFocus();
            }
        });
        paramPanel.startAnimation(animSlideIn);
    }

    /**
     * Visibility changes to GONE only when the slide-out ends, so the panel still counts as shown
     * during the animation.
     */
    private void hideParamPanel() {
        if( isParamPanelHidden() || paramHideAnimating ) {
            return;
        }
        paramHideAnimating = true;
        final Animation animSlideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        animSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                paramPanel.setVisibility(View.GONE);
                paramHideAnimating = false;
            }
        });

        paramPanel.startAnimation(animSlideOut);
    }

    /**
     * Builds "name - subname" when a subname is present, and a line "channel | date | start - end
     * | Duration N min", where the date is the translated Today when the start is today. Duration
     * is in seconds and truncated to whole minutes: 5430 s becomes 90 (5430 / 60 = 90.5).
     */
    private void updateProgramText() {
        String epgText = recording.videoInfo.name;
        if( recording.videoInfo.subname != null && !recording.videoInfo.subname.isEmpty() ) {
            epgText += " - " + recording.videoInfo.subname;
        }
        programName.setText(epgText);
        String channelName = recording.channelName;
        String date = DateTimeUtils.isToday(recording.videoInfo.startTime) ? settings.translate(ResourceKeys.Today) : DateTimeUtils.formatDate(context, recording.videoInfo.startTime);
        String startTime = DateTimeUtils.formatTime(context, recording.videoInfo.startTime);
        String endTime =  DateTimeUtils.formatTime(context, recording.videoInfo.startTime + recording.videoInfo.duration);
        String duration =  String.format(Locale.getDefault(), "%s %d %s", settings.translate(ResourceKeys.Duration), (int) (recording.videoInfo.duration / 60.0), settings.translate(ResourceKeys.Minute));
        String programTimeString = String.format("%s  |  %s  |  %s - %s  |  %s", channelName, date, startTime, endTime, duration);
        programTime.setText(programTimeString);
    }

    /**
     * Deserializes the "recording" intent extra; on any failure the error is logged and recording
     * stays null.
     */
    protected void loadRecording() {
        try {
            String xml = getIntent().getStringExtra("recording");
            recording = XmlSerializer.fromXml(xml, RecordedTv.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, "unknown", e);
        }        
    }

    /**
     * The subtitle surface is set as a media overlay with a translucent format so subtitles draw
     * above the video surface. A tap in the upper half of the video opens the parameter panel, a
     * tap in the lower half the info panel; a tap exactly on the middle line does neither.
     */
    private void bindVideoViews() {
        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        videoSurface = (SurfaceView) findViewById(R.id.surface_view);
        subtitlesSurface = (SurfaceView) findViewById(R.id.surface_subtitles_view);
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    final boolean upButton = event.getY() < (v.getHeight() / 2);
                    final boolean downButton = event.getY() > (v.getHeight() / 2);

                    // Because hideInfoPanel changes visibility only when its animation ends, a tap
                    // that closes the info panel does not also open the parameter panel in the
                    // same pass; a later tap does. The lower-half branch behaves the same way.
                    if(upButton) {
                        if( !isInfoPanelHidden() ) {
                            hideInfoPanel();
                        }
                        if(isParamPanelHidden() && isInfoPanelHidden()) {
                            showParamPanel();
                        }
                    }

                    if(downButton) {
                        if( !isParamPanelHidden() ) {
                            hideParamPanel();
                        }
                        if(isInfoPanelHidden() && isParamPanelHidden()) {
                            showInfoPanel();
                        }
                    }
                }
                // Consumes every touch on the video surface.
                return true;
            }
        });
    }

    private void bindControls() {
        getLayoutInflater();

        programName = (CustomTextView) findViewById(R.id.program_name);
        programTime = (CustomTextView) findViewById(R.id.program_time);
        
        // Replaces the focus listener set earlier in onCreate, since bindControls runs after it:
        // the texts are full alpha while the seek bar has focus and dimmed otherwise, and gaining
        // focus closes the parameter panel and restarts the hide countdown.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setTextsAlpha(hasFocus);
                if( hasFocus ) {
                    hideParamPanel();
                    scheduleHide();
                }
            }
        });

        // A click on the info panel while the parameter panel is open closes the parameter panel
        // and moves focus back to the info panel.
        infoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !isParamPanelHidden() ) {
                    hideParamPanel();
                    infoPanel.requestFocus();
                }
            }
        });
    }

    /**
     * A stored "refresh_rate" above 0 is requested for the window. On API 23 and later it must
     * equal a supported mode's rate exactly, compared as float (50 matches a 50.0 mode); if
     * several modes match, the last one in the list is the one kept. On API 21 and 22 the rate is
     * set directly, and below that nothing is requested. Failures are logged.
     */
    private void applyRefreshRate() {
        try {
            float refreshRate = appState.getValue("refresh_rate", Integer.valueOf(-1)).intValue();
            if (refreshRate > 0) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Display.Mode[] modes = display.getSupportedModes();
                    for (int i = 0; i < modes.length; ++i) {
                        Display.Mode mode = modes[i];
                        if (mode.getRefreshRate() == refreshRate) {
                            layoutParams.preferredDisplayModeId = mode.getModeId();
                            getWindow().setAttributes(layoutParams);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutParams.preferredRefreshRate = refreshRate;
                    getWindow().setAttributes(layoutParams);
                }
            }
        } catch (Exception ne) {
            Log.e(LOG_TAG, "unknown", ne);
        }
    }

    /**
     * Called from playUrl before the media is set and again on TimeChanged when the track lists
     * are empty. With no choice yet, audio takes the first track whose id is not -1 (ids [-1, 1,
     * 2] give index 1) and subtitles take the track with id -1; an earlier choice is reapplied by
     * index. If no audio track matches, the index stays UNSET so the next call searches again.
     */
    private void selectTracks() {
        audioTracks = mediaPlayer.getAudioTracks();
        if( audioTrackIndex == UNSET ) {
            audioTrackIndex = firstTrackIndex(audioTracks);
            if( audioTrackIndex != -1 ) {
                mediaPlayer.setAudioTrack(audioTracks[audioTrackIndex].id);
            }
        }
        else  if( audioTracks != null ) {
            mediaPlayer.setAudioTrack(audioTracks[audioTrackIndex].id);
        }

        spuTracks = mediaPlayer.getSpuTracks();
        if( spuTrackIndex == UNSET ) {
            spuTrackIndex = trackIndexById(spuTracks, NO_SPU_ID);
            if( spuTrackIndex != -1 ) {
                mediaPlayer.setSpuTrack(spuTracks[spuTrackIndex].id);
            }
        }
        else if( spuTracks != null ) {
            mediaPlayer.setSpuTrack(spuTracks[spuTrackIndex].id);
        }

        // Each grid gets a fresh adapter reading the live arrays; a tap stores the position,
        // switches the track in the player, and redraws the rows so the checkbox icon follows the
        // choice.
        if( spuTracks != null ) {
            subtitlesList.setAdapter(new TrackAdapter(false));
            subtitlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    spuTrackIndex = position;
                    mediaPlayer.setSpuTrack(spuTracks[position].id);
                    subtitlesList.invalidateViews();
                }
            });
        }

        if( audioTracks != null ) {
            audioList.setAdapter(new TrackAdapter(true));
            audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    audioTrackIndex = position;
                    mediaPlayer.setAudioTrack(audioTracks[position].id);
                    audioList.invalidateViews();
                }
            });
            audioList.setSelection(audioTrackIndex);
        }
    }
    
    /**
     * Sets a black background and immersive full-screen flags. On the non-tablet layout the help
     * line is hidden, the progress bar container gets touch padding, and on-screen stop, pause,
     * rewind and forward buttons are shown and wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_recording_activity);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        toast = new Toast(context);
        if(!DateTimeUtils.isTabletLayout(this)) {
            findViewById(R.id.help_line).setVisibility(View.GONE);

            View ll = findViewById(R.id.hor_bar_container);
            int left = (int) getResources().getDimension(R.dimen.play_live_progress_ll_padding_left_touch);
            int right = (int) getResources().getDimension(R.dimen.play_live_progress_ll_padding_right_touch);

            ll.setPadding(left,
                    ll.getPaddingTop(),
                    right,
                    ll.getPaddingBottom());

            ImageButton stopButton = (ImageButton) findViewById(R.id.stop_button);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveResumePosition();
                    finish();
                }
            });

            ImageButton pauseButton = (ImageButton) findViewById(R.id.pause_button);
            pauseButton.setVisibility(View.VISIBLE);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton b = (ImageButton) v;
                    // togglePlayPause returns true when it paused, so the button then shows the
                    // play icon, and the pause icon after resuming.
                    b.setImageResource(togglePlayPause() ? R.drawable.tvm_play_play : R.drawable.tvm_play_pause);
                }
            });

            ImageButton rewindButton = (ImageButton) findViewById(R.id.rewind_button);
            rewindButton.setVisibility(View.VISIBLE);
            // Holding rewind seeks once on touch-down, again 300 ms later and then every 100 ms
            // until release. Because each step restarts seekBy's 650 ms timer, one seek is queued
            // after release: a 1 s hold gives steps at 0, 300, 400 ... 1000 ms, nine steps or 135
            // s back.
            rewindButton.setOnTouchListener(new View.OnTouchListener() {
                private Handler holdHandler;

                Runnable repeatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        seekBackward();
                        holdHandler.postDelayed(this, 100);
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A non-null handler means a repeat is already running, so a further
                            // touch-down is consumed without starting another.
                            if( holdHandler != null ) {
                                return true;
                            }
                            seekBackward();
                            holdHandler = new Handler();
                            holdHandler.postDelayed(repeatRunnable, 300);
                            break;
                        case MotionEvent.ACTION_UP:
                            if( holdHandler != null ) {
                                holdHandler.removeCallbacks(repeatRunnable);
                                holdHandler = null;
                                break;
                            } else {
                                return true;
                            }
                    }

                    // Returns false after handling down or up so the button's own touch handling
                    // still runs.
                    return false;
                }
            });

            ImageButton forwardButton = (ImageButton) findViewById(R.id.forward_button);
            forwardButton.setVisibility(View.VISIBLE);
            // Same hold-to-repeat logic as the rewind button, stepping forward 30 s per repeat.
            forwardButton.setOnTouchListener(new View.OnTouchListener() {
                private Handler holdHandler;

                Runnable repeatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        seekForward();
                        holdHandler.postDelayed(this, 100);
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if( holdHandler != null ) {
                                return true;
                            }
                            seekForward();
                            holdHandler = new Handler();
                            holdHandler.postDelayed(repeatRunnable, 300);
                            break;
                        case MotionEvent.ACTION_UP:
                            if( holdHandler != null ) {
                                holdHandler.removeCallbacks(repeatRunnable);
                                holdHandler = null;
                                break;
                            } else {
                                return true;
                            }
                    }

                    return false;
                }
            });
        }

        TextView tv = (TextView) findViewById(R.id.audio_title_);
        tv.setText(settings.translate(ResourceKeys.Audio));
        tv = (TextView) findViewById(R.id.subtitles_title_);
        tv.setText(settings.translate(ResourceKeys.Subtitles));
        tv = (TextView) findViewById(R.id.help_line);
        tv.setText(settings.translate(ResourceKeys.PlayHelpText));

        paramPanel = (LinearLayout) findViewById(R.id.param_panel);
        subtitlesList = (GridView) paramPanel.findViewById(R.id.subtitles_list_);
        audioList = (GridView) paramPanel.findViewById(R.id.audio_list_);
        currentTime = (TextView) findViewById(R.id.current_time);
        infoPanel = (LinearLayout) findViewById(R.id.info_panel);
        seekBar = (CustomSeekBar) findViewById(R.id.program_seek);
        // While dragging, the progress timer is stopped so updateProgress cannot overwrite the
        // preview. On release the touched time is queued and the timer restarted. With width 800,
        // x 200 and duration 3600 s, progress is 250 and the queued time 900 s, shown as 15:00.
        // Nothing happens when the duration is 0 or less; touches are consumed either way.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int duration = recording.videoInfo.duration;
                if( duration > 0 ) {
                    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        cancelProgressTimer();
                        setTimeLabel(timeFromX(event.getX(), duration));
                        seekBar.setProgress(progressFromX(event.getX()));
                    }
                    else if( event.getAction() == MotionEvent.ACTION_MOVE ) {
                        setTimeLabel(timeFromX(event.getX(), duration));
                        seekBar.setProgress(progressFromX(event.getX()));
                    }
                    else if( event.getAction() == MotionEvent.ACTION_UP ) {
                        setTimeLabel(timeFromX(event.getX(), duration));
                        seekBar.setProgress(progressFromX(event.getX()));
                        seekQueue.add(new Pair<Integer, Object>(ACTION_SEEK, timeFromX(event.getX(), duration)));
                        startProgressTimer();
                    }
                }
                return true;
            }
        });
        // Progress runs from 0 to 1000, matching progressFromX and scaleTime.
        seekBar.setMax(SECOND_MS);
        seekBar.setProgress(0);
        // Any key event restarts the hide countdown; only key-down events are handled. Back is
        // checked first through handleKey, then left or rewind seeks back, right or fast-forward
        // seeks ahead, and play/pause toggles playback.
        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                scheduleHide();
                if(event.getAction() != KeyEvent.ACTION_DOWN){
                    return false;
                }
                if(handleKey(keyCode, event)) {
                    return true;
                }
                if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ) {
                    seekBackward();
                    return true;
                }
                else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ) {
                    seekForward();
                    return true;
                }
                else if( KeyHelper.isPlayPauseKey(keyCode) ) {
                    togglePlayPause();
                    return true;
                }
                return false;
            }
        });

        // bindControls installs another focus listener on the seek bar later in onCreate, which
        // replaces this one.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setTextsAlpha(true);
                if( hasFocus ) {
                    scheduleHide();
                }
            }
        });

        // When CustomSeekBar reports a long press of D-pad up, the parameter panel opens.
        seekBar.setOnLongPress(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    showParamPanel();
                    return true;
                }
                return false;
            }
        });

        // Views are bound here; the player itself is created in onResume, which needs videoSurface
        // and subtitlesSurface from bindVideoViews.
        loadRecording();
        bindVideoViews();
        applyRefreshRate();
        bindControls();
        seekLock = 0;
        showProgressWithUi(false);
    }

    /**
     * audioManager, focusListener and mediaButtonReceiver are set in onResume. The progress timer
     * is stopped before the player is released so no queued work reaches a released player.
     */
    @Override
    protected void onDestroy() {
        cancelProgressTimer();
        audioManager.abandonAudioFocus(focusListener);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Only acts when a media is set. The event listener is cleared first so the old handler no
     * longer reacts to this media, and the layout listener is removed so playUrl can add it again.
     * Exceptions while stopping are swallowed.
     */
    private void stopMedia() {
        if (mediaPlayer != null && mediaPlayer.getMedia() != null ) {
            try {
                mediaPlayer.setEventListener(null);
                if( layoutListener != null ) {
                    videoFrame.removeOnLayoutChangeListener(layoutListener);
                    layoutListener = null;
                }
                mediaPlayer.stop();
                mediaPlayer.setMedia(null);
            } catch (Exception e) {
            }
        }
    }

    private void startPlayback() {
        playUrl(recording.url);
    }

    /**
     * The libVlc null check turns repeat calls into no-ops; EndReached releases the player and
     * onDestroy then calls this again. Views are detached before the player is released, and the
     * player before LibVLC.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.setEventListener(null);
        if( layoutListener != null ) {
            videoFrame.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.setMedia(null);
        IVLCVout vOut = mediaPlayer.getVLCVout();
        try {
            vOut.detachViews();
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "releasePlayer", e);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }

    /**
     * Null aspect ratio and scale 0 hand sizing back to libVLC's default fit to the window.
     */
    private void resetAspect() {
        mediaPlayer.setAspectRatio(null);
        mediaPlayer.setScale(0);
    }

    /**
     * Sizes the frame to the largest box of the video's display aspect that fits the window, and
     * sizes the surface by the decoded size so pixels outside the visible area fall outside the
     * frame. A window size of 0 means layout has not happened yet, so it logs and returns.
     */
    private void updateVideoLayout() {
        final int sw = getWindow().getDecorView().getWidth();
        final int sh = getWindow().getDecorView().getHeight();

        if( sw * sh == 0) {
            Log.e(LOG_TAG, "Invalid surface size");
            return;
        }

        if (mediaPlayer == null || mediaPlayer.getVLCVout() == null)
            return;

        mediaPlayer.getVLCVout().setWindowSize(sw, sh);
        double dw = sw, dh = sh;
        final ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        if( videoWidth * videoHeight == 0 ) {
            // Video size not known yet: let the surface fill the frame
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurface.setLayoutParams(lp);
            final ViewGroup.LayoutParams fp = videoFrame.getLayoutParams();
            fp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            fp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(fp);
            resetAspect();
            return;
        }

        // If the surface still fills its parent from the unknown-size branch, libVLC's own aspect
        // and scale are reset before explicit sizes are set.
        if( lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT ) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        };

        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps width and height when the decor view's shape disagrees with the reported
        // orientation, so the fit uses the final orientation's dimensions.
        if( (sw > sh && isPortrait) || (sw < sh && !isPortrait) ) {
            dw = sh;
            dh = sw;
        }

        // Display aspect is the visible aspect times the sample aspect ratio: 720x576 visible with
        // SAR 16:15 gives 720 * 16 / 15 / 576 = 1.333.
        final double ar = sarDen == sarNum ?
                visibleWidth / (double)visibleHeight :
                visibleWidth * (double)sarNum / sarDen / visibleHeight;

        // On a 1920x1080 window (1.777 > 1.333) the height is kept and the width becomes 1080 *
        // 1.333 = 1440, so the frame is 1440x1080.
        if (dw / dh < ar) {
            dh = dw / ar;
        } else {
            dw = dh * ar;
        }
        // Decoded 1920x1088 with visible 1920x1080 in that window gives a 1088-pixel-high surface
        // inside a 1080-pixel frame, hiding the padding rows.
        lp.width  = (int) Math.ceil(videoWidth * dw / visibleWidth);
        lp.height = (int) Math.ceil(videoHeight * dh / visibleHeight);
        videoSurface.setLayoutParams(lp);
        if( subtitlesSurface != null )
            subtitlesSurface.setLayoutParams(lp);
        final ViewGroup.LayoutParams fp = videoFrame.getLayoutParams();
        fp.width  = (int) Math.floor(dw);
        fp.height = (int) Math.floor(dh);
        videoFrame.setLayoutParams(fp);
        videoSurface.invalidate();
        if( subtitlesSurface != null )
            subtitlesSurface.invalidate();
    }

    /**
     * Returns true when it paused and false when it resumed.
     */
    private boolean togglePlayPause() {
        if( resumeIfPaused() ) {
            return false;
        }
        else {
            mediaPlayer.pause();
            return true;
        }
    }

    /**
     * Track lists are cleared before play so the next TimeChanged event parses the media and
     * rebuilds the track grids.
     */
    private boolean resumeIfPaused() {
        if( !mediaPlayer.isPlaying() ) {
            clearTrackLists();
            mediaPlayer.play();
            return true;
        }
        return false;
    }

    /**
     * Cancels any earlier timer, so one runs at a time. It fires at once and then every 500 ms,
     * posting processSeekQueue to the UI thread.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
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
        }, 0, TIMER_PERIOD_MS);
    }

    /**
     * Maps value from 0..orig onto 0..newrange in float: 900 of 3600 into 1000 gives 250. With
     * orig 0 the division yields NaN or infinity, which the int cast turns into 0 or
     * Integer.MAX_VALUE.
     */
    private int scaleTime(long value, long orig, long newrange) {
        return (int)(((float)value / (float)orig) * newrange);
    }

    /**
     * Back closes the activity, after saving the position, only when both panels are hidden;
     * otherwise it hides the controls. Returns true for back keys so callers stop handling them.
     */
    private boolean handleKey(int keyCode, KeyEvent event) {
        if( KeyHelper.isBackKey(keyCode, event) ) {
            if( isInfoPanelHidden() && isParamPanelHidden() ) {
                saveResumePosition();
                finish();
            }
            else {
                hideControls();
            }
            return true;
        }
        return false;
    }

    /**
     * Stops old media and resets seekLock and started before building the new Media. A non-numeric
     * "audio_delay" preference throws NumberFormatException, caught below, which shows the error
     * toast. The network-caching option is in milliseconds. The method returns true even when an
     * error was caught.
     */
    private boolean playUrl(String urlString) {
        stopMedia();
        seekLock = 0;
        synchronized(started) {
            started = false;
        }
        try {
            SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
            final int audioDelay = 1000 * Integer.parseInt(mSettings.getString("audio_delay", "0"));
            final boolean passthrough = mSettings.getBoolean("audio_passthrough", false);

            Uri uri = Uri.parse(urlString);

            media = new Media(libVlc, uri);
            media.setHWDecoderEnabled(true, true);
            media.addOption(":network-caching=1000");

            selectTracks();
            mediaPlayer.setMedia(media);
            media.release();

            final Runnable layoutRunnable = new Runnable() {
                @Override
                public void run() {
                    updateVideoLayout();
                }
            };

            // EndReached releases the player and closes the activity. Opening clears started so
            // queued seeks wait. The first TimeChanged after that applies the "resume_position"
            // extra in seconds as a fraction of the duration (1800 of 3600 gives 0.5), sets
            // started, and builds the track lists if they are empty; every TimeChanged clears
            // seekPending. Playing posts a layout pass.
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    switch(event.type) {
                        case MediaPlayer.Event.EndReached:
                            releasePlayer();
                            finish();
                            break;
                        case MediaPlayer.Event.Opening:
                            synchronized(started) {
                                started = false;
                            }
                            break;
                        case MediaPlayer.Event.TimeChanged:
                            synchronized(started) {
                                if( !started ) {
                                    float pos = getIntent().getIntExtra("resume_position", 0);
                                    if( pos > 0 ) {
                                        float relPos = pos / recording.videoInfo.duration;
                                        Log.i(LOG_TAG, String.format("Resuming from position: %f, %f", pos, relPos));
                                        mediaPlayer.setPosition(relPos);
                                    }
                                    started = true;
                                }
                            }
                            if( audioTracks == null ) {
                                media.parse();
                                selectTracks();
                            }
                            seekPending = false;
                            break;
                        case MediaPlayer.Event.Playing:
                            // Removing before posting keeps at most one layout pass queued from
                            // this runnable.
                            handler.removeCallbacks(layoutRunnable);
                            handler.post(layoutRunnable);
                            break;
                    }
                }
            });

            // Indexes are reset so the new media's tracks are chosen fresh, and the lists cleared
            // so the first TimeChanged fills them.
            audioTrackIndex = UNSET;
            spuTrackIndex = UNSET;
            clearTrackLists();
            mediaPlayer.play();

            // The listener is built only when none exists; stopMedia removes it and nulls the
            // field, so each playUrl adds one listener. Only real bound changes trigger a
            // relayout.
            if( layoutListener == null ) {
                layoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            handler.removeCallbacks(layoutRunnable);
                            handler.post(layoutRunnable);
                        }
                    }
                };
            }
            videoFrame.addOnLayoutChangeListener(layoutListener);

            // The audio delay is applied only with passthrough on and a non-zero delay; the
            // preference value is multiplied by 1000 before it is passed on.
            if( passthrough ) {
                if( audioDelay != 0 ) {
                    mediaPlayer.setAudioDelay(audioDelay);
                }
            }
            mediaPlayer.setVolume(100);
        }
        catch(Exception eMediaPlayLibError) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }

        return true;
    }

    /**
     * Repeat calls return early once the timer is null; purge drops cancelled tasks from the
     * timer's queue.
     */
    private void cancelProgressTimer() {
        if( progressTimer == null ) {
            return;
        }
        progressTimer.cancel();
        progressTimer.purge();
        progressTimer = null;
    }

    /**
     * Skipped while a seek is pending. Progress uses the recording's own duration, not the
     * player's length: 1,234,567 ms of play is 1234 s, and with 3600 s that gives 342 of 1000.
     * Without a player the bar and label reset to 0 and 0:00.
     */
    private void updateProgress() {
        if( seekPending == true ) {
            return;
        }
        int progress = 0;
        int currentSecs = 0;
        if( mediaPlayer != null ) {
            int durationSecs = recording.videoInfo.duration;
            float pos = mediaPlayer.getPosition();
            long time = mediaPlayer.getTime();
            long length = mediaPlayer.getLength();
            long duration = mediaPlayer.getMedia().getDuration();
            Log.i(LOG_TAG, String.format("%f, %d, %d, %d, %d", pos, time, length, duration, (long)(time / pos)));
            currentSecs = (int)mediaPlayer.getTime() / 1000;
            if( durationSecs > 0 ) {
                progress = scaleTime(currentSecs, durationSecs, SECOND_MS);
            }
        }

        seekBar.setProgress(progress);
        setTimeLabel(currentSecs);
    }

    /**
     * Waits until playback has started and seekLock is 0. An empty queue means there is nothing to
     * apply, so the bar is refreshed instead. Runs of seeks collapse to the newest one: [seek 100,
     * seek 400] applies only 400, a position of 400 / 3600 = 0.111. An entry with another code is
     * polled and dropped. Errors are logged.
     */
    private void processSeekQueue() {
        synchronized(started) {
            if( !started ) {
                return;
            }
        }

        if( seekLock != 0 ) {
            return;
        }
        try {
            Pair<Integer, Object> p = seekQueue.poll();
            if( p == null ) {
                updateProgress();
                return;
            }
            if( p.first == ACTION_SEEK ) {
                // Collapse consecutive seek requests into the last one
                Pair<Integer, Object> next = seekQueue.peek();
                while( next != null && next.first == ACTION_SEEK ) {
                    p = seekQueue.poll();
                    next = seekQueue.peek();
                }

                float pos = Float.parseFloat(p.second.toString());
                pos = pos / recording.videoInfo.duration;
                Log.i(LOG_TAG, String.format("SetPos: %f, %f", Float.parseFloat(p.second.toString()), pos));
                mediaPlayer.setPosition(pos);
                // Holds updateProgress off until the player reports time at the new position.
                seekPending = true;
           }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "requestStats", e);
        }
    }

    /**
     * Hides the current toast; onCreate creates a toast, so the field is not null here.
     */
    private void cancelToast() {
        toast.cancel();
    }

    /**
     * Cancels the previous toast so only the newest message shows, and places the custom view at
     * the top left using the player toast offsets.
     */
    private void showToast(final String text) {
        LinearLayout ll = (LinearLayout) LinearLayout.inflate(context, R.layout.toast, null);
        TextView tv = (TextView) ll.findViewById(R.id.text);
        tv.setText(text);
        cancelToast();
        toast = new Toast(context);
        toast.setView(ll);
        toast.setGravity(Gravity.TOP | Gravity.LEFT,
                context.getResources().getDimensionPixelSize(R.dimen.player_toast_left_offs),
                context.getResources().getDimensionPixelSize(R.dimen.player_toast_top_offs));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows the given seconds in the info panel through formatTime.
     */
    private void setTimeLabel(int secs) {
        currentTime.setText(formatTime(secs));
    }

    private void seekForward() {
        seekBy(SEEK_FORWARD_STEP);
    }

    private void seekBackward() {
        seekBy(SEEK_BACK_STEP);
    }

    /**
     * Builds up seek steps in pendingSeekTime: the first step starts from the player's current
     * time, later ones from the running target, clamped to 0..duration, or 0 when the duration is
     * 0 or less. At 600 s two right presses give 630 then 660, and 650 ms after the last press 660
     * is queued; at 10 s a left press gives 0. The progress timer stays stopped until then so the
     * bar shows the target.
     */
    private void seekBy(int delta) {
        cancelProgressTimer();
        if( seekTimer != null ) {
            seekTimer.cancel();
            seekTimer = null;
        }
        if( pendingSeekTime == -1) {
            pendingSeekTime = (int)(mediaPlayer.getTime() / SECOND_MS);
        }
        int target = 0;
        if( recording.videoInfo.duration > 0 ) {
            target = Math.min(Math.max(pendingSeekTime + delta, 0), recording.videoInfo.duration);
        }
        pendingSeekTime = target;
        setTimeLabel(target);
        seekBar.setProgress(scaleTime(target, recording.videoInfo.duration, SECOND_MS));
        seekTimer = new Timer();
        seekTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekQueue.add(new Pair<Integer, Object>(ACTION_SEEK, pendingSeekTime));
                        pendingSeekTime = -1;
                        startProgressTimer();
                    }
                });
            }
        }, SEEK_DELAY_MS);
    }

    /**
     * Keeps each text's colors and changes only their alpha.
     */
    private void setTextsAlpha(boolean flag) {
        final int alpha = flag ? OPAQUE_ALPHA : DIM_ALPHA;
        currentTime.setTextColor(currentTime.getTextColors().withAlpha(alpha));
        programName.setTextColor(programName.getTextColors().withAlpha(alpha));
        programTime.setTextColor(programTime.getTextColors().withAlpha(alpha));
    }

    /**
     * When the parameter panel is open and the info panel still shows, focus goes back to the seek
     * bar; then the info panel hides, which does nothing if it is already hidden.
     */
    protected void hideControls() {
        if( !isParamPanelHidden() ) {
            hideParamPanel();
            if( !isInfoPanelHidden() ) {
                seekBar.requestFocus();
            }
        }
        hideInfoPanel();
    }

    /**
     * Maps an x position on the seek bar onto 0..1000: x 200 on an 800-pixel bar gives 250.
     */
    protected int progressFromX(float x) {
        return (int)((x / seekBar.getWidth()) * SECOND_MS);
    }

    /**
     * Maps an x position onto seconds of the recording: x 200 of 800 with 3600 s gives 900.
     */
    protected int timeFromX(float x, int duration) {
        return (int)((x / seekBar.getWidth()) * duration);
    }

    /**
     * Returns UNSET when tracks is null or every id is -1.
     */
    protected int firstTrackIndex(MediaPlayer.TrackDescription[] tracks) {
        int res = UNSET;
        if( tracks != null ) {
            for(int i = 0; i < tracks.length; i++) {
                if( tracks[i].id != NO_SPU_ID ) {
                    res = i;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns the first index whose id equals id, or UNSET: ids [-1, 3] with -1 give 0.
     */
    protected int trackIndexById(MediaPlayer.TrackDescription[] tracks, int id) {
        int res = UNSET;
        if( tracks != null ) {
            for(int i = 0; i < tracks.length; i++) {
                if( tracks[i].id == id ) {
                    res = i;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Formats seconds as m:ss below an hour and h:mm:ss otherwise: 125 gives 2:05 and 3725 gives
     * 1:02:05.
     */
    String formatTime(long txSeconds) {
        long tHours, tMinutes, tSeconds;
        String timeFormat;
        tHours = txSeconds / 3600;

        if (tHours == 0) {
            tMinutes = txSeconds / 60;
            tSeconds = txSeconds - (tMinutes * 60);
            tSeconds = tSeconds % 60;
            timeFormat = String.format("%d:%02d", tMinutes, tSeconds);
        } else {
            long secondsInHour = txSeconds - 3600 * tHours;
            tMinutes = secondsInHour / 60;
            tSeconds = secondsInHour - tMinutes * 60;
            tSeconds = tSeconds % 60;
            timeFormat = String.format("%d:%02d:%02d", tHours, tMinutes, tSeconds);
        }
        return timeFormat;
    }

    /**
     * Reads the activity's track arrays and selected indexes at each call, so after
     * clearTrackLists the count is 0 until selectTracks fills the arrays again.
     */
    private class TrackAdapter extends BaseAdapter {
        boolean isAudio = true;
        private TrackAdapter(boolean isAudio) {
            this.isAudio = isAudio;
        }

        @Override
        public int getCount() {
            int trackCount = 0;
            if( isAudio ) {
                if( audioTracks != null ) {
                    trackCount = audioTracks.length;
                }
            }
            else {
                if( spuTracks != null ) {
                    trackCount = spuTracks.length;
                }
            }

            return trackCount;
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            if( isAudio ) {
                if( audioTracks != null ) {
                    o = audioTracks[position];
                }
            }
            else {
                if( spuTracks != null ) {
                    o = spuTracks[position];
                }
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given, so the icon is set in both branches. The row matching the
         * selected index gets the checked icon. A missing track returns the row unchanged, and any
         * error is logged while the row is still returned.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                if( v == null ) {
                    v = LinearLayout.inflate(context, R.layout.player_menu_row, null);
                }

                MediaPlayer.TrackDescription track = (MediaPlayer.TrackDescription)getItem(position);

                if( track == null ) {
                    return v;
                }
                String name = track.name;
                TextView trackName = (TextView) v.findViewById(R.id.vlc_menu_row_text);
                trackName.setText(name);
                ImageView icon = (ImageView) v.findViewById(R.id.vlc_menu_row_icon);
                int id = R.drawable.tvm_checkbox_checked_icon_active;
                if( isAudio ) {
                    if( audioTrackIndex != position ) {
                        id = R.drawable.tvm_checkbox_unchecked_icon_active;
                    }
                }
                else {
                    if( spuTrackIndex != position ) {
                        id = R.drawable.tvm_checkbox_unchecked_icon_active;
                    }
                }
                icon.setImageResource(id);
            } catch (Exception e) {
                Log.e(LOG_TAG, "unknown", e);
            }
            return v;
        }
    }

    /**
     * Back is handled first. Volume keys go straight to the superclass so changing volume does not
     * bring up the info panel; other keys show it and restart the hide countdown. D-pad up starts
     * tracking so the framework can report a long press to onKeyLongPress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(handleKey(keyCode, event)) {
            return true;
        }
        boolean isDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        if(isDown) {
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ) {
                return super.onKeyDown(keyCode, event);
            }
        }
        if( isInfoPanelHidden() ) {
            showInfoPanel();
        }

        scheduleHide();

        if( keyCode == KeyEvent.KEYCODE_DPAD_UP ) {
            event.startTracking();
            return true;
        }

        if(isDown) {
            if(keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                seekForward();
                return true;
            }
            else if(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                seekBackward();
                return true;
            }
            else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePlayPause();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press of D-pad up opens the parameter panel unless the info panel is still sliding
     * in.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(!infoShowAnimating) {
                showParamPanel();
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Stores the sizes and sample aspect ratio libVLC reports, then sizes the surfaces to them at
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
     * Playback does not outlive the activity: leaving it saves the position and finishes, which
     * hands that position to the caller.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveResumePosition();
        finish();
    }

    /**
     * Audio focus gain registers the media button receiver and resumes a paused player; focus loss
     * pauses it and unregisters the receiver. Other focus changes, such as transient losses, are
     * ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(final int focusChange) {
                switch(focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                        if (mediaPlayer != null) {
                            if( !mediaPlayer.isPlaying() ) {
                                clearTrackLists();
                                mediaPlayer.play();
                            }
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (mediaPlayer != null) {
                            if(mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                        break;
                }
            }
        };

        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The receiver component is built only when focus is granted.
            mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }

        // An existing player is resumed with fresh track lists; otherwise the player is created
        // and playback starts.
        if (mediaPlayer != null) {
            clearTrackLists();
            mediaPlayer.play();
        } else {
            createPlayer(); startPlayback();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On the tablet layout, gaining window focus shows the info panel and focuses it.
        if(hasFocus && !windowFocusPending) {
            if(DateTimeUtils.isTabletLayout(this)) {
                showInfoPanel();
                infoPanel.requestFocus();
            }
            windowFocusPending = false;
        }
    }

    // Initialize libvlc
    protected void createPlayer() {
        // -vv turns up libVLC logging. Deinterlacing mode 1 adds the deinterlace filter with
        // --deinterlace -1, VLC's automatic setting; mode 0 passes 0, which is off; other values
        // add no options.
        final ArrayList<String> args = new ArrayList<String>();
        args.add("-vv");
        int deinterlacingMode = appState.getValue("deinterlacing_mode", Integer.valueOf(1)).intValue();
        if( deinterlacingMode == 1 ) {
            args.add("--video-filter");
            args.add("deinterlace");
            args.add("--deinterlace");
            args.add("-1");
        }
        else if( deinterlacingMode == 0 ) {
            args.add("--deinterlace");
            args.add("0");
        }

        libVlc = new LibVLC(this, args);
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setAudioOutput("android_audiotrack");
        // Passthrough is read from appState here, while playUrl reads the same key from the
        // default SharedPreferences.
        boolean pass = appState.getValue("audio_passthrough", Boolean.valueOf(false)).booleanValue();
        mediaPlayer.setAudioOutputDevice(pass ? "hdmi" : "stereo");

        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.setVideoView(videoSurface);
        // Subtitles get their own view only when that surface is not GONE. attachViews registers
        // this activity for onNewVideoLayout.
        if( subtitlesSurface.getVisibility() != View.GONE ) {
            vout.setSubtitlesView(subtitlesSurface);
        }
        vout.attachViews(this);
    }

    /**
     * Puts the saved position, in seconds, into the launching intent and returns it with result
     * code 1. The stop button, back key, end of playback and onPause all come through here; end of
     * playback does not save a position first.
     */
    @Override
    public void finish() {
        Intent intent = getIntent();
        intent.putExtra("resume_position", resumePosition);
        setResult(1, intent);
        super.finish();
    }

    /**
     * With audioTracks null, the next TimeChanged event parses the media and calls selectTracks
     * again.
     */
    protected void clearTrackLists() {
        audioTracks = null;
        spuTracks = null;
    }

    /**
     * Stores the player time in whole seconds, but a position within 5 s of the end counts as
     * finished and stores 0: at 3597 s of 3600, 3602 exceeds 3600, giving 0. Any exception also
     * stores 0.
     */
    protected void saveResumePosition() {
        try {
            if (mediaPlayer != null) {
                resumePosition = (int) (mediaPlayer.getTime() / 1000);
                if ((resumePosition + 5) > recording.videoInfo.duration ) {
                    // treat as completed
                    resumePosition = 0;
                }
            }
        }
        catch (Exception e) {
            resumePosition = 0;
        }
    }
}
