/*
 * Shows the update state of the software components reported by a device service and lets the user
 * start an update. A nested controller sends one service request at a time, records it in a state
 * field, and handles each reply on the UI thread according to that state. The first check is
 * followed by a status query, and the returned state decides what the screen shows. While an
 * update is in progress, a Timer queries the status again after each delay until the update
 * finishes. Starting an update from the link row also leads into status polling, and onDestroy
 * cancels the timer.
 */
package com.bravara.tvmosaic;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.dvblink_common.DataCallback;
import com.bravara.dvblink_common.DeviceService;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.UpdaterStatus;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateActivity extends BaseActivity {

    private static final String TAG = "UpdateActivity";

    private static final long POLL_DELAY_MS = 1000;

    public UpdateActivity()
    {
        confirmExit = false;
    }

    /**
     * Runs on the Timer's thread after POLL_DELAY_MS and only asks for a fresh status;
     * requestStatus drops the call if another request is still pending.
     */
    private class RefreshTask extends TimerTask {
        public RefreshTask() { }
        @Override
        public void run() {
            controller.requestStatus();
        }
    }

    private class UpdateController implements DataCallback {

        private static final String TAG = "UpdateSettingsProvider";

        /**
         * STATE_IDLE means no request is outstanding; the other states name the single request
         * awaiting a reply, and STATE_NONE remains only when the service could not be created.
         */
        private static final int STATE_NONE = -1;
        private static final int STATE_IDLE = 1000;
        private static final int STATE_CHECKING = 1001;
        private static final int STATE_STATUS_QUERY = 1002;
        private static final int STATE_START_UPDATE = 1003;

        private BaseActivity activity;
        private DeviceService updater;
        private int state = STATE_NONE;
        private StatusCode lastStatus = StatusCode.STATUS_OK;
        /**
         * Reply from the latest onData, held until the UI-thread runnable has processed it.
         */
        private Object pendingResult;

        public UpdateController(final BaseActivity activity, ServerSettings serverSettings, final String xlat)
        {
            this.activity = activity;
            // If the service cannot be created, updater stays null and state stays STATE_NONE, so
            // every request method does nothing.
            try {
                updater = new DeviceService(serverSettings, this);
                updater.setDataFilter(xlat);
                state = STATE_IDLE;
            }
            catch (Exception ex) {
                updater = null;
                Log.e(TAG, "Init", ex);
            }
        }

        /**
         * A finished check is followed by a status query, which supplies the actual update state.
         */
        private void processCheckUpdate() {
            try {
                state = STATE_IDLE;
                activity.showOrHideProgress(false);
                retryCheck();
            } catch (Exception ex) {
                Log.e(TAG, "processCheckUpdate", ex);
            }
        }

        /**
         * Any exception while applying the status is logged; state is already back to IDLE, so
         * later requests can still run.
         */
        private void processUpdateStatus() {
            try {
                state = STATE_IDLE;
                UpdaterStatus update = null;
                if (pendingResult instanceof UpdaterStatus) {
                    update = (UpdaterStatus)pendingResult;
                }
                applyUpdateInfo(update);
            } catch (Exception ex) {
                Log.e(TAG, "processUpdateStatus", ex);
            }
        }

        /**
         * After the start request is answered, the status is queried so the screen moves on to the
         * in-progress view.
         */
        private void processStartUpdate() {
            try {
                state = STATE_IDLE;

                //start polling for status
                activity.showOrHideProgress(false);
                pollStatus();
            } catch (Exception ex) {
                Log.e(TAG, "processStartUpdate", ex);
            }
        }

        protected void retryCheck() {
            requestStatus();
        }

        protected void pollStatus() {
            UpdateActivity.this.controller.requestStatus();
        }

        protected void startCheck() {
            // Each request method runs only from IDLE, so a call made while a reply is pending is
            // dropped, not queued.
            if( updater != null && state == STATE_IDLE ) {
                activity.showOrHideProgress(true);
                state = STATE_CHECKING;
                updater.updaterCheckUpdate();
            }
        }

        protected void applyUpdateInfo( UpdaterStatus status) {

            UpdaterStatus.UpdateState us = status.getXStream();

            // NEEDS_UPDATE stops polling and shows the update link, UP_TO_DATE stops polling and
            // hides it, and a state outside the three handled here leaves the screen unchanged.
            if(us == UpdaterStatus.UpdateState.NEEDS_UPDATE ){

                cancelRefresh();

                String detail = describeUpdates(status);
                showPairWithDetail(needsUpdatePair, detail);

                activity.showOrHideProgress(false);

                linkLayout.setVisibility(View.VISIBLE);
                statusIdle = true;
            }
            else if( us ==  UpdaterStatus.UpdateState.UPDATE_IN_PROGRESS ){

                // statusIdle marks the first in-progress reply: only then are a new Timer, the
                // in-progress text and the progress indicator set up; later replies just schedule
                // the next poll on that timer.
                if(statusIdle) {
                    timer = new Timer();

                    showPair(inProgressPair);
                    activity.showOrHideProgress(true);

                    linkLayout.setVisibility(View.GONE);

                    statusIdle = false;
                }

                // query the status again after a delay
                scheduleRefresh();
            }
            else if( us == UpdaterStatus.UpdateState.UP_TO_DATE ){
                cancelRefresh();

                String detail = describeUpdates(status);
                showPairWithDetail(upToDatePair, detail);
                activity.showOrHideProgress(false);

                linkLayout.setVisibility(View.GONE);
                statusIdle = true;
            }

        }

        protected void requestStatus() {
            if( updater != null && state == STATE_IDLE ) {
                activity.showOrHideProgress(true);
                state = STATE_STATUS_QUERY;
                updater.updaterGetStatus();
            }
        }

        protected void requestStart() {
            if( updater != null && state == STATE_IDLE ) {
                activity.showOrHideProgress(true);
                state = STATE_START_UPDATE;
                updater.updaterStartUpdate();
            }
        }

        @Override
        public void onStatus(String key, StatusCode status) {
            // Stored before posting because the runnable reads it later on the UI thread.
            lastStatus = status;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A status reply ends the pending request: state returns to IDLE, progress is
                    // hidden, and the translated message for the code is shown as a toast.
                    state = STATE_IDLE;
                    activity.showOrHideProgress(false);
                    if (activity.settings != null) {
                        String message = String.format("%s", activity.settings.getStatusMessage(lastStatus));
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onData(String key, Object result) {
            pendingResult = result;
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // Dispatch uses the state set by the request that produced this reply; a reply
                    // arriving while IDLE or NONE throws.
                    if (state == STATE_CHECKING) {
                        processCheckUpdate();
                    } else if (state == STATE_STATUS_QUERY) {
                        processUpdateStatus();
                    } else if (state == STATE_START_UPDATE) {
                        processStartUpdate();
                    } else  {
                        throw new RuntimeException("unknown state");
                    }
                    pendingResult = null;
                }
            });
        }

    }

    private Pair<String, String> idlePair;
    private Pair<String, String> inProgressPair;
    private Pair<String, String> upToDatePair;
    private Pair<String, String> needsUpdatePair;

    private UpdateActivity.UpdateController controller;
    private Timer timer;
    private TextView titleText;
    private TextView descText;
    private RelativeLayout linkLayout;
    /**
     * True while no in-progress view is shown; it starts true so that the first in-progress reply
     * sets up the timer.
     */
    private boolean statusIdle = true;

    /**
     * Builds "Name: version" entries joined by ", ", where a version of "0" counts as unknown.
     * Example: server 1.2/1.2 and client 0/2.0 give "Server: 1.2, Client: ?/2.0", while a
     * component at 0/0 gives only its capitalised name. Each name must be non-empty.
     */
    private String describeUpdates(UpdaterStatus status){
        if(status.components.size()<1)
            return "";

        String detail = "";
        for (UpdaterStatus.ComponentStatus component : status.components){
            detail += component.name.substring(0,1).toUpperCase() + component.name.substring(1);

            if(component.local.equalsIgnoreCase(component.remote)){
                if(!component.local.equalsIgnoreCase("0"))
                    detail += ": " + component.local;
            }
            else {
                detail += ": ";
                detail += component.local.equalsIgnoreCase("0")?"?":component.local;
                detail += "/";
                detail += component.remote.equalsIgnoreCase("0")?"?":component.remote;
            }

            detail += ", ";

        }
        // Cuts the ", " added after the last entry; the empty-list check above keeps lastIndexOf
        // from returning -1.
        return detail.substring(0, detail.lastIndexOf(", "));
    }

    private void showPair(Pair<String, String> pair){
        showPairWithDetail(pair,"");
    }

    private void showPairWithDetail(Pair<String, String> pair, String detail){
        titleText.setText(pair.first);
        // The detail is added in parentheses only when present, as in "description (Server: 1.2)";
        // with an empty detail, the "%s" format ignores the extra argument.
        descText.setText(String.format(Locale.getDefault(), detail.isEmpty()?"%s":"%s (%s)", pair.second, detail));
    }

    private void scheduleRefresh() {
        // Each RefreshTask fires only once; the next one is scheduled when the next in-progress
        // reply arrives, and the in-progress branch makes sure timer is set first.
        timer.schedule(new RefreshTask(), POLL_DELAY_MS);
    }

    private void cancelRefresh() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and a new Timer is
            // made on the next in-progress reply.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);

        // Title and description pairs for the four screen states, each translated once here.
        idlePair = new Pair<>(settings.translate(ResourceKeys.SettingsUpdateCheck), settings.translate(ResourceKeys.SettingsUpdateCheckDesc));
        upToDatePair = new Pair<>(settings.translate(ResourceKeys.SettingsUpdateActual), settings.translate(ResourceKeys.SettingsUpdateActualDesc));
        inProgressPair = new Pair<>(settings.translate(ResourceKeys.SettingsUpdateInProgress), settings.translate(ResourceKeys.SettingsUpdateInProgressDesc));
        needsUpdatePair = new Pair<>(settings.translate(ResourceKeys.SettingsUpdateNeedsUpdate), settings.translate(ResourceKeys.SettingsUpdateNeedsUpdateDesc));

        TextView headText = (TextView) findViewById(R.id.head_bar);
        headText.setText(settings.translate(ResourceKeys.SettingsPageTitle));

        RelativeLayout cat = (RelativeLayout) findViewById(R.id.update_category);
        TextView title = (TextView) cat.findViewById(R.id.category_text);
        title.setText(settings.translate(ResourceKeys.SettingsUpdateLink));
        TextView category_desc =  (TextView) cat.findViewById(R.id.category_desc);
        category_desc.setText(settings.translate(ResourceKeys.SettingsUpdateDesc));

        RelativeLayout desc = (RelativeLayout) findViewById(R.id.update_description);
        titleText = (TextView) desc.findViewById(R.id.title_text);
        descText = (TextView) desc.findViewById(R.id.desc_text);

        linkLayout = (RelativeLayout) findViewById(R.id.update_link);
        TextView link_title = (TextView) linkLayout.findViewById(R.id.title_text);
        link_title.setText(settings.translate(ResourceKeys.SettingsUpdateUpdate));

        TextView link_desc = (TextView) linkLayout.findViewById(R.id.desc_text);
        link_desc.setText(settings.translate(ResourceKeys.SettingsUpdateUpdateDesc));

        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.requestStart();
            }
        });

        // The idle text stays on screen until the first check returns.
        showPair(idlePair);

        // The controller is created after the views that its replies update; the selected language
        // code from settings becomes its data filter.
        controller = new UpdateActivity.UpdateController(this, UpdateActivity.this.config, settings.getDataFilter());

        // Posted so the first check starts on the UI thread once onCreate has finished.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                controller.startCheck();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Stops any pending refresh so that no RefreshTask fires after the activity is
            // destroyed.
            cancelRefresh();
        }
        catch (Exception ex)
        {
            Log.e(TAG,"onDestroy",ex);
        }

        super.onDestroy();
    }

}
