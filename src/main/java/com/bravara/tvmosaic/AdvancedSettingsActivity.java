/*
 * Builds the advanced settings screen. Each row shows a translated title, a description and a
 * label for its current value. A click on a row reads the stored value from appState, advances it,
 * writes it back and refreshes the label. Toggle rows flip a boolean, while deinterlacing and
 * refresh rate each cycle through three values. The miscellaneous block can also start a database
 * repair through client, gated by a small state machine that the onData and onStatus callbacks
 * return to ready on the UI thread.
 */
package com.bravara.tvmosaic;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.AppPreferences;
import com.bravara.dvblink_common.StatusCode;

public class AdvancedSettingsActivity extends BaseActivity2
{
    /**
     * Log tag for the repair request and reply messages.
     */
    private static final String TAG = "AdvSettingsActivity";

    /**
     * STATE_NONE holds until setupViews finishes. STATE_READY allows a repair request.
     * STATE_REPAIR_DB marks a repair in flight, so onData knows to process the reply.
     */
    private static enum State
    {
        STATE_NONE,
        STATE_REPAIR_DB,
        STATE_READY
    }

    /**
     * Read and written on the UI thread: by setupViews, the repair click, and the Runnables posted
     * from onData and onStatus.
     */
    private State state = State.STATE_NONE;

    /**
     * Sets up the TV guide category and two on/off rows. Both rows default to on when nothing is
     * stored.
     */
    private void initDisplaySettings()
    {
        RelativeLayout view = (RelativeLayout) findViewById(R.id.tv_guide_category); //TV guide settings category
        setupCategory(view, ResourceKeys.TvGuideSettings, ResourceKeys.TvGuideSettingsDesc);

        view = (RelativeLayout) findViewById(R.id.channels_number_spinner); //Show channel number
        ((TextView) view.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.ShowChannelNumber));
        ((TextView) view.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.ShowChannelNumberDesc));
        boolean showChannelNumber = appState.getValue(AppPreferences.KEY_SHOW_CHANNEL_NUMBER, Boolean.valueOf(true)).booleanValue();
        ((TextView) view.findViewById(R.id.spinner_label)).setText(getToggleLabel(showChannelNumber));
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Each click rereads the stored value instead of keeping a local copy, so the row
                // always toggles from what appState currently holds.
                boolean bShowChannelNumber = !appState.getValue(AppPreferences.KEY_SHOW_CHANNEL_NUMBER, Boolean.valueOf(true))
                        .booleanValue();
                // The new value is saved before the label is changed, so the label shows what was
                // just stored.
                appState.setObject(AppPreferences.KEY_SHOW_CHANNEL_NUMBER, Boolean.valueOf(bShowChannelNumber));
                ((TextView) findViewById(R.id.channels_number_spinner).findViewById(R.id.spinner_label)).setText(getToggleLabel(bShowChannelNumber));
            }
        });

        view = (RelativeLayout) findViewById(R.id.colors_spinner); //Use Program Colors settings
        ((TextView) view.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.UseProgramColors));
        ((TextView) view.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.UseProgramColorsDesc));
        boolean bUseProgramColors = appState.getValue(AppPreferences.KEY_USE_PROGRAM_COLORS, Boolean.valueOf(true)).booleanValue();
        ((TextView) view.findViewById(R.id.spinner_label)).setText(getToggleLabel(bUseProgramColors));
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                boolean bUseProgramColors = !appState.getValue(AppPreferences.KEY_USE_PROGRAM_COLORS, Boolean.valueOf(true))
                        .booleanValue();
                appState.setObject(AppPreferences.KEY_USE_PROGRAM_COLORS, Boolean.valueOf(bUseProgramColors));
                ((TextView) findViewById(R.id.colors_spinner).findViewById(R.id.spinner_label)).setText(getToggleLabel(bUseProgramColors));
            }
        });
    }


    /**
     * Sets up the player category with five rows, each with its own default when nothing is
     * stored. Passthrough and play-last-channel default off and timeshifting defaults on.
     * Deinterlacing defaults to mode 1 and refresh rate to -1.
     */
    private void initPlayerSettings()
    {
        RelativeLayout view = (RelativeLayout) findViewById(R.id.player_category); //Player settings category
        setupCategory(view, ResourceKeys.PlayerSettings, ResourceKeys.PlayerSettingsDesc);

        view = (RelativeLayout) findViewById(R.id.audio_passthrough_spinner); //Audio Passthrough settings
        ((TextView) view.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.AudioPassthrough));
        ((TextView) view.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.AudioPassthroughDesc));
        boolean bAudioPassthrough = appState.getValue(AppPreferences.KEY_AUDIO_PASSTHROUGH, Boolean.valueOf(false)).booleanValue();
        ((TextView) view.findViewById(R.id.spinner_label)).setText(getToggleLabel(bAudioPassthrough));
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                boolean bAudioPassthrough = !appState.getValue(AppPreferences.KEY_AUDIO_PASSTHROUGH, Boolean.valueOf(false))
                        .booleanValue();
                appState.setObject(AppPreferences.KEY_AUDIO_PASSTHROUGH, Boolean.valueOf(bAudioPassthrough));
                ((TextView) findViewById(R.id.audio_passthrough_spinner).findViewById(R.id.spinner_label)).setText(getToggleLabel(bAudioPassthrough));
            }
        });

        view = (RelativeLayout) findViewById(R.id.timeshifting_spinner); //timeshifting setting
        // The timeshifting row appears only when the stored supported flag is true; otherwise the
        // row is hidden and gets no click handler.
        boolean bTimeShiftSupported = appState.getValue(AppPreferences.KEY_TIME_SHIFT_SUPPORTED, Boolean.valueOf(false)).booleanValue();
        if (bTimeShiftSupported) {
            ((TextView) view.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.Timeshifting));
            ((TextView) view.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.TimeshiftingDesc));
            boolean bTimeShiftEnabled = appState.getValue(AppPreferences.KEY_TIME_SHIFT_ENABLED, Boolean.valueOf(true)).booleanValue();
            ((TextView) view.findViewById(R.id.spinner_label)).setText(getToggleLabel(bTimeShiftEnabled));
            view.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    boolean bTimeShiftEnabled = !appState.getValue(AppPreferences.KEY_TIME_SHIFT_ENABLED, Boolean.valueOf(true))
                            .booleanValue();
                    appState.setObject(AppPreferences.KEY_TIME_SHIFT_ENABLED, Boolean.valueOf(bTimeShiftEnabled));
                    ((TextView) findViewById(R.id.timeshifting_spinner).findViewById(R.id.spinner_label)).setText(getToggleLabel(bTimeShiftEnabled));
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }

        view = (RelativeLayout) findViewById(R.id.deinterlacing_spinner); //Deinterlacing setting
        ((TextView) view.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.Deinterlacing));
        ((TextView) view.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.DeinterlacingDesc));
        int deinterlacingMode = appState.getValue(AppPreferences.KEY_DEINTERLACING_MODE, Integer.valueOf(1)).intValue();
        // A stored mode outside 0..2 is shown as mode 2. For example, a stored 5 displays the Auto
        // label.
        if (deinterlacingMode < 0 || deinterlacingMode > 2) {
            deinterlacingMode = 2;
        }
        // The array index equals the stored mode: 0 is Off, 1 is On, 2 is Auto.
        final String[] deinterlacingValues = {settings.translate(ResourceKeys.Off), settings.translate(ResourceKeys.On), settings.translate(ResourceKeys.Auto)};
        ((TextView) view.findViewById(R.id.spinner_label)).setText(deinterlacingValues[deinterlacingMode]);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                int deinterlacingMode = appState.getValue(AppPreferences.KEY_DEINTERLACING_MODE, Integer.valueOf(1)).intValue();
                // An out-of-range value is first clamped to 2 and then cycled, so the first click
                // from a stored 7 saves 0.
                if (deinterlacingMode < 0 || deinterlacingMode > 2) {
                    deinterlacingMode = 2;
                }

                // 0 -> 1 -> 2 -> 0 -> ...
                switch (deinterlacingMode) {
                    case 0:
                        deinterlacingMode = 1;
                        break;
                    case 1:
                        deinterlacingMode = 2;
                        break;
                    case 2:
                        deinterlacingMode = 0;
                        break;
                }
                appState.setObject(AppPreferences.KEY_DEINTERLACING_MODE, Integer.valueOf(deinterlacingMode));
                ((TextView) view.findViewById(R.id.spinner_label)).setText(deinterlacingValues[deinterlacingMode]);
            }
        });

        view = (RelativeLayout) findViewById(R.id.refresh_rate_spinner); //Refresh rate setting
        ((TextView) view.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.RefreshRate));
        ((TextView) view.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.RefreshRateDesc));
        // Index 0 is the default label and is used for any negative rate. The label set below shows
        // any non-negative rate other than 50 as "60".
        final String[] refreshRateValues = {settings.translate(ResourceKeys.Default), "50", "60"};
        // Defaults to -1 when nothing is stored, which selects the Default label.
        int refreshRate = appState.getValue(AppPreferences.KEY_REFRESH_RATE, Integer.valueOf(-1)).intValue();
        ((TextView) view.findViewById(R.id.spinner_label)).setText(refreshRate < 0 ? refreshRateValues[0] : refreshRate == 50 ? refreshRateValues[1] : refreshRateValues[2]);
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                int currentRate = appState.getValue(AppPreferences.KEY_REFRESH_RATE, Integer.valueOf(-1)).intValue();

                // -1 -> 50 -> 60 -> -1 -> ...
                switch (currentRate) {
                    case -1:
                        currentRate = 50;
                        break;
                    case 50:
                        currentRate = 60;
                        break;
                    case 60:
                        currentRate = -1;
                        break;
                }
                appState.setObject(AppPreferences.KEY_REFRESH_RATE, Integer.valueOf(currentRate));
                ((TextView) findViewById(R.id.refresh_rate_spinner).findViewById(R.id.spinner_label)).setText(currentRate == 50 ? refreshRateValues[1] : currentRate == 60 ? refreshRateValues[2] : refreshRateValues[0]);
            }
        });

        view = (RelativeLayout) findViewById(R.id.play_last_channel_spinner); //Play last channel on startup
        ((TextView) view.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.PlayLastChannel));
        ((TextView)view.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.PlayLastChannelDesc));
        // Defaults to off when nothing is stored.
        boolean playLastChannelOnStartup = appState.getValue(AppPreferences.KEY_PLAY_LAST_CHANNEL_ON_START, Boolean.valueOf(false)).booleanValue();
        ((TextView) view.findViewById(R.id.spinner_label)).setText(getToggleLabel(playLastChannelOnStartup));
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                boolean playLastChannelOnStartup = !appState.getValue(AppPreferences.KEY_PLAY_LAST_CHANNEL_ON_START, Boolean.valueOf(false))
                        .booleanValue();
                appState.setObject(AppPreferences.KEY_PLAY_LAST_CHANNEL_ON_START, Boolean.valueOf(playLastChannelOnStartup));
                ((TextView) findViewById(R.id.play_last_channel_spinner).findViewById(R.id.spinner_label)).setText(getToggleLabel(playLastChannelOnStartup));
            }
        });
    }

    /**
     * The whole miscellaneous block is shown only when the device-management setting is true and
     * the app is the live flavor. Otherwise it is hidden, and none of its rows get handlers.
     */
    private void initMiscSettings()
    {
        RelativeLayout qView = (RelativeLayout) findViewById(R.id.miscellaneous_settings); //Misc settings
        boolean deviceManagement = appState.getValue(AppSettings.DEVICE_MANAGEMENT_KEY, Boolean.valueOf(false)).booleanValue();
        if (deviceManagement && StoreUtils.isLiveFlavor(this)) {
            RelativeLayout view = (RelativeLayout) qView.findViewById(R.id.miscellaneous_category); //Settings category
            setupCategory(view, ResourceKeys.SettingsMiscellaneous, ResourceKeys.SettingsMiscellaneousDesc);

            // The repair link only forwards to requestRepairDb, which ignores the click unless a
            // client exists and the state is ready.
            setupActionLink(qView, R.id.repair_db_link, ResourceKeys.SettingsRepairDb, ResourceKeys.SettingsRepairDbDesc, new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    AdvancedSettingsActivity.this.requestRepairDb();
                }
            });

            RelativeLayout backupRestore = (RelativeLayout) qView.findViewById(R.id.backup_restore_link);
            // Backup and restore is wired and shown only when the stored file named by
            // LiveFileStore.appName exists; otherwise the row is hidden.
            if (LiveFileStore.storedFileExists(this, LiveFileStore.appName)) {
                setupLink( qView, R.id.backup_restore_link, ResourceKeys.SettingsBackupRestore, ResourceKeys.SettingsBackupRestoreDesc, BackupRestoreActivity.class);
                backupRestore.setVisibility(View.VISIBLE);
            } else {
                backupRestore.setVisibility(View.GONE);
            }

            RelativeLayout serverSelection = (RelativeLayout) qView.findViewById(R.id.show_server_selection_spinner); //Show server selection
            ((TextView) serverSelection.findViewById(R.id.title_text)).setText(settings.translate(ResourceKeys.SettingsShowServerSelection));
            ((TextView) serverSelection.findViewById(R.id.desc_text)).setText(settings.translate(ResourceKeys.SettingsShowServerSelectionDesc));
            // Defaults to off when nothing is stored.
            boolean showServerSelection = appState.getValue(AppPreferences.KEY_SHOW_SERVER_SELECTION, Boolean.valueOf(false)).booleanValue();
            ((TextView) serverSelection.findViewById(R.id.spinner_label)).setText(getToggleLabel(showServerSelection));
            serverSelection.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    boolean bShowServerSelection = !appState.getValue(AppPreferences.KEY_SHOW_SERVER_SELECTION, Boolean.valueOf(false))
                            .booleanValue();
                    appState.setObject(AppPreferences.KEY_SHOW_SERVER_SELECTION, Boolean.valueOf(bShowServerSelection));
                    ((TextView) findViewById(R.id.show_server_selection_spinner).findViewById(R.id.spinner_label)).setText(getToggleLabel(bShowServerSelection));
                }
            });
        } else {
            qView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress and switches to STATE_REPAIR_DB before calling repairDatabase, so a reply
     * that reaches onData finds the state already set. A second click during a repair is ignored
     * because the state is no longer ready. Any exception is logged and not rethrown.
     */
    private void requestRepairDb()
    {
        Log.i(TAG, "requestRepairDB");
        try {
            if ((client != null) && (state == State.STATE_READY))
            {
                showOrHideProgress(true);
                state = State.STATE_REPAIR_DB;
                client.repairDatabase();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "requestRepairDB", e);
        }
    }

    /**
     * Maps a boolean to the translated On or Off label shared by every toggle row.
     */
    private String getToggleLabel(boolean value)
    {
        return settings.translate(value ? ResourceKeys.On : ResourceKeys.Off);
    }


    /**
     * Returns the state to ready and hides progress. The success toast appears only when the
     * stored result is a Boolean true; null, false or any other type ends without a message.
     */
    private void processRepairDb()
    {
        Log.i(TAG, "processRepairDB");
        state = State.STATE_READY;
        showOrHideProgress(false);
        if (pendingResult != null) {
            if (((pendingResult instanceof Boolean))
                    && ((Boolean) pendingResult).booleanValue()) {
                Toast.makeText(AdvancedSettingsActivity.this, settings.translate(ResourceKeys.SettingsRepairDbSuccess), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * The status is stored before the Runnable is posted, so showStatusToast on the UI thread
     * reads it. That call also resets the state to ready and hides progress, so a status report
     * ends a running repair as well.
     */
    @Override
    public void onStatus(String info, StatusCode status)
    {
        lastStatus = status;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                showStatusToast();
            }
        });
    }

    /**
     * The result goes into the shared pendingResult field and is acted on, on the UI thread, only
     * while a repair is in flight. Data arriving in any other state is kept but not processed.
     */
    @Override
    public void onData(String cmd, Object result)
    {
        pendingResult = result;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (state == State.STATE_REPAIR_DB) {
                    processRepairDb();
                }
            }
        });
    }

    /**
     * Stops the client and clears the reference before the base teardown; with client null,
     * requestRepairDb does nothing afterwards.
     */
    @Override
    public void onDestroy() {
        if (client != null)
        {
            client.stop();
        }
        client = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.advanced_settings_activity;
    }

    /**
     * The state stays STATE_NONE until the rows and title are set here, so repair requests made
     * before setup are ignored. The base setupViews runs last.
     */
    @Override
    protected void setupViews()
    {
        initDisplaySettings();
        initPlayerSettings();
        initMiscSettings();

        titleView.setText(settings.translate(ResourceKeys.SettingsAdvancedPageTitle));

        state = State.STATE_READY;

        super.setupViews();
    }

    /**
     * The message comes from settings.getStatusMessage for lastStatus. When settings is null the
     * toast is skipped, but the state and progress are reset either way.
     */
    public void showStatusToast()
    {
        state = State.STATE_READY;
        showOrHideProgress(false);
        if (settings != null) {
            Toast.makeText(AdvancedSettingsActivity.this, String.format("%s", settings.getStatusMessage(lastStatus)), Toast.LENGTH_SHORT).show();
        }
    }

}
