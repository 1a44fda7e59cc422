/*
 * Wraps a DeviceService client for profile management, recommendations, program rating and
 * mapped-channel lookups, with at most one request in flight. Each request method checks that a
 * client exists and that the state is idle, then records a state, shows progress and sends the
 * call. Replies arrive through onData or onStatus, which both move to the UI thread. onData uses
 * the recorded state to pick the matching process method. That method returns the state to idle,
 * hides progress and calls an empty protected hook, which subclasses override to consume the typed
 * result.
 */
package com.bravara.tvmosaic;

import android.util.Log;
import android.widget.Toast;

import com.bravara.dvblink_common.ChangeProfileNameRequest;
import com.bravara.dvblink_common.CreateProfileRequest;
import com.bravara.dvblink_common.CreateProfileResponse;
import com.bravara.dvblink_common.DataCallback;
import com.bravara.dvblink_common.DeleteProfileRequest;
import com.bravara.dvblink_common.DeviceService;
import com.bravara.dvblink_common.GetMappedChannelsRequest;
import com.bravara.dvblink_common.GetMappedChannelsResponse;
import com.bravara.dvblink_common.GetProfilesRequest;
import com.bravara.dvblink_common.GetProfilesResponse;
import com.bravara.dvblink_common.ProfileList;
import com.bravara.dvblink_common.RateProgramRequest;
import com.bravara.dvblink_common.RecommendByProfilesRequest;
import com.bravara.dvblink_common.RecommendLikeThisRequest;
import com.bravara.dvblink_common.RecommendationsResponse;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;

class AdviserProvider implements DataCallback {
    public static final int MAX_TITLE_LENGTH = 30;
    private static final String TAG = "AdviserProvider";
    private static int STATE_IDLE = 1000;
    private static int STATE_CREATE_PROFILE = 1001;
    private static int STATE_RENAME_PROFILE = 1002;
    private static int STATE_DELETE_PROFILE = 1003;
    private static int STATE_LOAD_PROFILES = 1004;
    private static int STATE_RECOMMEND = 1005;
    private static int STATE_MAPPED_CHANNELS = 1006;
    private static int STATE_RATE = 1007;
    private static int STATE_LIKE_THIS = 1008;
    protected DeviceService client;
    /**
     * Holds the latest reply between two threads: onData sets it on the callback thread, and the
     * UI-thread dispatch reads it and then clears it.
     */
    protected Object result;
    /**
     * Any value other than STATE_IDLE makes every request method return without sending, so a call
     * made while busy is dropped, not queued.
     */
    private int state = STATE_IDLE;
    private StatusCode status = StatusCode.STATUS_OK;
    private BaseActivity activity;

    public AdviserProvider(BaseActivity uiActivity, ServerSettings aConfig, String dataFilter) {
        activity = uiActivity;
        try {
            // If the service cannot be built, client stays null and every request method becomes a
            // no-op.
            client = new DeviceService(aConfig, this);
            client.setDataFilter(dataFilter);
            state = STATE_IDLE;
        } catch (Exception e) {
            client = null;
        }
    }

    private void processMappedChannels() {
        try {
            state = STATE_IDLE;
            activity.showOrHideProgress(false);
            // A reply of another type, or null, is dropped silently once progress is hidden; the
            // recommendation and create-profile processors follow the same rule.
            if ((result != null) && (result instanceof GetMappedChannelsResponse))
                onMappedChannels((GetMappedChannelsResponse) result);
        } catch (Exception e) {
            Log.e(TAG, "processMappedChannels", e);
        }
    }

    public void requestMappedChannels() {
        if ((client != null) && (state == STATE_IDLE)) {
            state = STATE_MAPPED_CHANNELS;

            GetMappedChannelsRequest request = new GetMappedChannelsRequest();
            activity.showOrHideProgress(true);
            client.getMappedChannels(request);
        }
    }

    /**
     * These empty hooks are for subclasses to override. They run on the UI thread after the state
     * is already back to idle.
     */
    protected void onMappedChannels(GetMappedChannelsResponse response) {
    }

    public void requestCreateProfile(CreateProfileRequest request) {
        if ((client != null) && (state == STATE_IDLE)) {
            state = STATE_CREATE_PROFILE;
            activity.showOrHideProgress(true);
            // profileName must not be null. It is cut to its first 30 characters before trimming.
            // A 40-character name keeps characters 0 to 29 and then loses any spaces at either
            // end, so it may end up shorter than 30.
            request.profileName = request.profileName.substring(0, Math.min(request.profileName.length(), MAX_TITLE_LENGTH)).trim();
            client.createProfile(request);
        }
    }

    protected void onCreateProfile(CreateProfileResponse response) {
    }

    protected void onProfiles(GetProfilesResponse response) {
    }

    public void requestRateProgram(RateProgramRequest rateRequest) {
        if ((client != null) && (state == STATE_IDLE)) {
            state = STATE_RATE;
            activity.showOrHideProgress(true);
            client.rateProgram(rateRequest);
        }
    }

    public void requestLikeThis(RecommendLikeThisRequest likeThisRequest) {
        if ((client != null) && (state == STATE_IDLE)) {
            state = STATE_LIKE_THIS;
            activity.showOrHideProgress(true);
            client.recommendLikeThis(likeThisRequest);
        }
    }

    protected void onRecommendByProfiles(RecommendationsResponse response) {
    }

    /**
     * Sends a DeleteProfileRequest for the given id. onData sends the reply to
     * processDeleteProfile, which calls onDeleteProfile.
     */
    protected void requestDeleteProfile(String profileId) {
        if ((client != null) && (state == STATE_IDLE)) {
            state = STATE_DELETE_PROFILE;
            activity.showOrHideProgress(true);
            DeleteProfileRequest profileRequest = new DeleteProfileRequest();
            profileRequest.profileId = profileId;
            client.deleteProfile(profileRequest);
        }
    }

    /**
     * Subclasses get the reply through onRenameProfile, which carries no data.
     */
    public void requestRenameProfile(String profileId, String title) {
        if ((client != null) && (state == STATE_IDLE)) {
            ChangeProfileNameRequest request = new ChangeProfileNameRequest();
            request.profileId = profileId;
            // The title is sent as given, without the MAX_TITLE_LENGTH cut that create applies.
            request.profileName = title;
            state = STATE_RENAME_PROFILE;
            activity.showOrHideProgress(true);
            client.renameProfile(request);
        }
    }

    public void requestRecommendByProfiles(String profileId, long startTime, long endTime) {
        if ((client != null) && (state == STATE_IDLE)) {
            RecommendByProfilesRequest request = new RecommendByProfilesRequest();
            request.startTime = startTime;
            request.endTime = endTime;
            request.extendedEpg = false;
            // The single profile id is wrapped in a new ProfileList, so the recommendations cover
            // just that one profile.
            request.profiles = new ProfileList();
            request.profiles.addProfileId(profileId);

            state = STATE_RECOMMEND;
            activity.showOrHideProgress(true);
            client.recommendByProfiles(request);
        }
    }

    protected void requestProfiles() {
        if ((client != null) && (state == STATE_IDLE)) {
            state = STATE_LOAD_PROFILES;
            activity.showOrHideProgress(true);
            GetProfilesRequest request = new GetProfilesRequest();
            client.getProfiles(request);
        }
    }

    protected void onLikeThis(RecommendationsResponse response) {
    }

    @Override
    public void onStatus(String key, StatusCode result) {
        // Stored before posting so that the UI-thread runnable can build its message from this
        // code.
        status = result;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showOrHideProgress(false);
                // The state is read here before it is reset below. A failed mapped-channels
                // request hides progress without a toast, and without loaded settings no message
                // can be built.
                if ((state != STATE_MAPPED_CHANNELS) && (activity.settings != null)) {
                    String message = String.format("%s", activity.settings.getStatusMessage(status));
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                // Any status reply ends the current request, whatever its kind, so the next
                // request can be sent.
                state = STATE_IDLE;
            }
        });
    }

    @Override
    public void onData(String key, Object aResult) {
        result = aResult;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Dispatch relies on the state set by the request method. A reply that arrives
                // while the state is idle falls through to the last branch and throws on the UI
                // thread.
                if (state == STATE_LOAD_PROFILES)
                    processProfiles();
                else if (state == STATE_MAPPED_CHANNELS)
                    processMappedChannels();
                else if (state == STATE_DELETE_PROFILE)
                    processDeleteProfile();
                else if (state == STATE_RENAME_PROFILE)
                    processRenameProfile();
                else if (state == STATE_RECOMMEND)
                    processRecommendByProfiles();
                else if (state == STATE_RATE)
                    processRateProgram();
                else if (state == STATE_CREATE_PROFILE)
                    processCreateProfile();
                else if (state == STATE_LIKE_THIS)
                    processLikeThis();
                else
                    throw new RuntimeException("unknown state");

                // Cleared after dispatch so that a later reply's processing never sees this
                // result.
                result = null;
            }
        });
    }

    protected void processProfiles() {
        try {
            // Each process method returns to idle before calling its hook, so a hook may start
            // another request at once; the request methods would refuse it otherwise.
            state = STATE_IDLE;
            activity.showOrHideProgress(false);
            // Unlike the other process methods, this one still calls its hook when the result has
            // another type, passing null, so onProfiles must handle null.
            onProfiles((result instanceof GetProfilesResponse) ? (GetProfilesResponse) result : null);
        } catch (Exception ex) {
            Log.e(TAG, "processProfiles", ex);
        }
    }

    protected void processDeleteProfile() {
        // The reply content is ignored and only its arrival is reported. There is no try block
        // here, so an exception from the hook propagates out of the UI-thread runnable.
        state = STATE_IDLE;
        activity.showOrHideProgress(false);
        onDeleteProfile();
    }

    protected void processRenameProfile() {
        state = STATE_IDLE;
        activity.showOrHideProgress(false);
        onRenameProfile();
    }

    protected void processRecommendByProfiles() {
        try {
            state = STATE_IDLE;
            activity.showOrHideProgress(false);
            if ((result != null) && (result instanceof RecommendationsResponse))
                onRecommendByProfiles((RecommendationsResponse) result);
        } catch (Exception ex) {
            Log.e(TAG, "processRecommendByProfiles", ex);
        }
    }

    protected void processRateProgram() {
        try {
            state = STATE_IDLE;
            activity.showOrHideProgress(false);
            // Any non-null result triggers the hook; its type is not checked.
            if (result != null)
                onRateProgram();
        } catch (Exception ex) {
            Log.e(TAG, "processRateProgram", ex);
        }
    }

    protected void processCreateProfile() {
        try {
            state = STATE_IDLE;
            activity.showOrHideProgress(false);
            if ((result != null) && (result instanceof CreateProfileResponse))
                onCreateProfile((CreateProfileResponse) result);
        } catch (Exception ex) {
            Log.e(TAG, "processCreateProfile", ex);
        }
    }

    protected void processLikeThis() {
        try {
            state = STATE_IDLE;
            activity.showOrHideProgress(false);
            // Both recommendation kinds deliver a RecommendationsResponse. The recorded state
            // decides whether it reaches onLikeThis or onRecommendByProfiles.
            if ((result != null) && (result instanceof RecommendationsResponse))
                onLikeThis((RecommendationsResponse) result);
        } catch (Exception ex) {
            Log.e(TAG, "processLikeThis", ex);
        }
    }

    protected void onDeleteProfile() {
    }

    protected void onRenameProfile() {
    }

    protected void onRateProgram() {
    }
}
