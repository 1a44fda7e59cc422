/*
 * Drives recorded-TV requests to a media server and reports the answers through overridable on*
 * hooks. Each request* method records the call in flight in state, shows the progress indicator
 * and sends one call through the DeviceService. The service answers via onData or onStatus, which
 * post to the UI thread and dispatch on state. The process* method chosen there decodes
 * pendingResponse, resets state and calls the hook. Every request method returns without doing
 * anything unless state is STATE_READY, so loading categories runs as a chain: root lookup,
 * recorded-TV container, then one call per top-level category.
 */
package com.bravara.tvmosaic;

import android.util.Log;
import android.widget.Toast;

import com.bravara.dvblink_common.Container;
import com.bravara.dvblink_common.DataCallback;
import com.bravara.dvblink_common.DeviceService;
import com.bravara.dvblink_common.AddItemsRequest;
import com.bravara.dvblink_common.BrowseResult;
import com.bravara.dvblink_common.GetRecordingSettingsRequest;
import com.bravara.dvblink_common.GetResumeInfo;
import com.bravara.dvblink_common.GetTargetsRequest;
import com.bravara.dvblink_common.GetTargetsResponse;
import com.bravara.dvblink_common.ItemToAdd;
import com.bravara.dvblink_common.ObjectRemover;
import com.bravara.dvblink_common.ObjectRequester;
import com.bravara.dvblink_common.RecordingSettings;
import com.bravara.dvblink_common.ResumeInfo;
import com.bravara.dvblink_common.ResumeInfo2;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.StopRecordingRequest;
import com.bravara.dvblink_common.XmlResponse;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses override the empty on* hooks, which run on the UI thread. When a hook is called from
 * a process* method, state is already STATE_READY, so the hook may start the next request.
 */
class RecordsProvider implements DataCallback {

    private static final String LOG_TAG = "TVRecordsProvider";

    /**
     * Values for state; NO_STATE is only the field's initial value and is replaced with
     * STATE_READY by the constructor.
     */
    private static final int NO_STATE = -1;
    private static final int STATE_READY = 1000;
    private static final int STATE_CATEGORY_LOOKUP = 1001;
    private static final int STATE_CATEGORY_GROUP = 1002;
    private static final int STATE_CATEGORY = 1003;
    private static final int STATE_OBJECT = 1004;
    private static final int STATE_REMOVE = 1005;
    private static final int STATE_STOP_RECORDING = 1006;
    private static final int STATE_RECORDING_SETTINGS = 1007;
    private static final int STATE_TARGETS = 1008;
    private static final int STATE_SEND_TO = 1009;
    private static final int STATE_RESUME_INFO = 1010;
    private static final int STATE_SAVE_RESUME_POSITION = 1011;

    /**
     * A category in the recorded-TV tree. Top-level nodes are the values of categoriesById, and
     * children holds their direct sub-containers. level is 4 for every node created here.
     */
    public class CategoryNode {
        public ArrayList<CategoryNode> children = new ArrayList<CategoryNode>();
        String id;
        String name;
        int level;

        public CategoryNode(String id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
        }
    }

    private DeviceService requestSender;
    /**
     * Top-level categories keyed by objectId; processCategoryGroup also uses this map to find the
     * parent of each sub-container.
     */
    private HashMap<String, CategoryNode> categoriesById = new HashMap<String, CategoryNode>();
    /**
     * Queue of top-level ids whose sub-containers are still to be fetched. requestNextCategory
     * asks for the head, and processCategoryGroup removes it once the reply is handled.
     */
    private ArrayList<String> pendingCategoryIds = new ArrayList<String>();

    private String serverAddress;
    private BaseActivity activity;
    /**
     * One call is outstanding at a time, and a request made while this is not STATE_READY is
     * dropped without notice.
     */
    private int state = NO_STATE;
    private StatusCode status = StatusCode.STATUS_OK;
    /**
     * Written by onData on the callback thread, read by the process* method on the UI thread, then
     * set back to null.
     */
    private Object pendingResponse;

    /**
     * The client and server address are copied once; a null client makes every request method a
     * no-op.
     */
    public RecordsProvider(BaseActivity activity) {
        this.activity = activity;
        requestSender = activity.client;
        serverAddress = activity.config.serverAddress;
        state = STATE_READY;
    }

    private void processObject() {
        try {
            state = STATE_READY;
            activity.showOrHideProgress(false);

            // The reply must be XML text; any other type or unparsable XML is logged, and onObject
            // is not called.
            BrowseResult browseResult = XmlSerializer.fromXml((String)pendingResponse, BrowseResult.class);
            onObject(browseResult);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processObject", ex);
        }
    }

    private void processCategory() {
        Log.i(LOG_TAG, "processCategory");
        try {
            BrowseResult browseResult = XmlSerializer.fromXml((String)pendingResponse, BrowseResult.class);

            // The incoming state is kept because state must be STATE_READY again before
            // requestCategory or requestNextCategory will send the follow-up call.
            int fromState = state;
            state = STATE_READY;
            //LOOK-UP state
            if (fromState == STATE_CATEGORY_LOOKUP) {
                // This is the first step of requestRoot: the first container whose sourceId
                // matches RECORDED_TV_SOURCE_ID, ignoring case, is browsed next as a category.
                for (Container container : browseResult.containers.getXStream()) {
                    if (container.sourceId.equalsIgnoreCase(ObjectRequester.RECORDED_TV_SOURCE_ID)) {
                        requestCategory(container.objectId);
                        return;
                    }
                }
            }
            //CATEGORIES state
            if (fromState == STATE_CATEGORY) {
                onCategory(browseResult);
                //collect next categories
                for (Container container : browseResult.containers.getXStream()) {
                    // Only containers of type 4 become tree nodes and are queued. For example,
                    // containers A and B of type 4 plus C of another type queue A, then B. A is
                    // fetched now, and B after A's reply.
                    if (container.containerType == 4) {
                        CategoryNode node = new CategoryNode(container.objectId, container.name, 4);
                        categoriesById.put(container.objectId, node);
                        pendingCategoryIds.add(container.objectId);
                    }
                }
                // With no type-4 containers there is nothing to fetch, so the tree is reported now.
                if (pendingCategoryIds.size() > 0) {
                    requestNextCategory();
                }
                else {
                    activity.showOrHideProgress(false);
                    onCategoriesLoaded();
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processCategory", ex);
        }
    }

    private void processCategoryGroup() {
        try {
            state = STATE_READY;
            BrowseResult browseResult = XmlSerializer.fromXml((String)pendingResponse, BrowseResult.class);
            if (browseResult != null && browseResult.containers != null) {
                for (Container container : browseResult.containers.getXStream()) {
                    // Only sub-containers whose parentId is a top-level category are attached, so
                    // the tree has at most two levels.
                    String parentId = container.parentId;
                    if (!categoriesById.containsKey(parentId))
                        continue;
                    CategoryNode parentNode = categoriesById.get(parentId);
                    parentNode.children.add( new CategoryNode(container.objectId, container.name, 4) );
                }
            }
            //remove current category from the pending set
            if (pendingCategoryIds.size() > 0) {
                // The head is the id just answered, and removing it before the size check moves
                // the queue forward.
                pendingCategoryIds.remove(pendingCategoryIds.get(0));
            }
            if (pendingCategoryIds.size() > 0) {
                //load next category
                requestNextCategory();
            }
            else {
                activity.showOrHideProgress(false);
                onCategoriesLoaded();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processCategoryGroup", ex);
        }
    }

    private void processRecordingSettings() {
        try {
            state = STATE_READY;
            activity.showOrHideProgress(false);
            // The reply is cast directly; a reply of another type is logged, and the hook is
            // skipped.
            onRecordingSettings((RecordingSettings) pendingResponse);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processRecordingSettings", ex);
        }
    }

    private void processResumeInfo() {
        try {
            state = STATE_READY;
            activity.showOrHideProgress(false);
            onResumeInfo((ResumeInfo)pendingResponse);
        }
        catch (Exception ex) {
            Log.e(LOG_TAG, "processResumeInfo", ex);
            // A failed conversion still reaches the hook, with an empty ResumeInfo, so the caller
            // gets an answer either way.
            onResumeInfo(new ResumeInfo());
        }
    }

    private void processSendTo() {
        try {
            state = STATE_READY;
            activity.showOrHideProgress(false);
            onSendTo();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processDoSendToObject", ex);
        }
    }

    private void processTargets() {
        try {
            state = STATE_READY;
            activity.showOrHideProgress(false);
            // response stays null when the reply is not an XmlResponse, when its getXStream check
            // is false, or when parsing throws; onTargets is then called with null.
            GetTargetsResponse response = null;
            try {
                if (pendingResponse != null && pendingResponse instanceof XmlResponse) {
                    XmlResponse xmlResponse = (XmlResponse)pendingResponse;
                    if (xmlResponse.getXStream()) {
                        response = XmlSerializer.fromXml(xmlResponse.param, GetTargetsResponse.class);
                    }
                }
            }
            catch (Exception ex) {}
            onTargets(response);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processTargets", ex);
        }
    }

    private void processRemoveObject() {
        try {
            state = STATE_READY;
            activity.showOrHideProgress(false);
            onRemove();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processRemoveObject", ex);
        }
    }

    private void processStopRecording() {
        try {
            state = STATE_READY;
            activity.showOrHideProgress(false);
            onStopRecording();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "processStopRecording", ex);
        }
    }

    /**
     * Unlike the other handlers, an exception from onResumePositionSaved is not caught here.
     */
    private void processSaveResumePosition() {
        state = STATE_READY;
        activity.showOrHideProgress(false);
        onResumePositionSaved();
    }

    protected void onRecordingSettings(RecordingSettings settings) {    }

    protected void onTargets(GetTargetsResponse targets) {    }

    protected void onObject(BrowseResult object) { }

    protected void onCategory(BrowseResult category) {    }

    protected void onCategoriesLoaded() { }

    protected void onResumeInfo(ResumeInfo result) {  }

    protected void onSendTo() { }

    protected void onRemove() { }

    protected void onStopRecording() { }

    protected void onResumePositionSaved() { }

    /**
     * Returns a fresh list of the top-level nodes only, in HashMap order, which is unspecified;
     * sub-categories are reached through each node's children.
     */
    protected ArrayList<CategoryNode> getCategories() {
        return new ArrayList<CategoryNode>(categoriesById.values());
    }

    /**
     * The empty id makes requestCategory start with the lookup step instead of browsing a category
     * directly.
     */
    public void requestRoot() {
        requestCategory("");
    }

    protected void requestCategory(String id) {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        if (id.isEmpty()) {
            state = STATE_CATEGORY_LOOKUP;
            id = "";
        }
        else {
            state = STATE_CATEGORY;
        }
        requestSender.getObject(new ObjectRequester(id, serverAddress));
    }

    /**
     * Fetches the head of pendingCategoryIds without removing it and without touching the progress
     * indicator, which stays on from requestCategory until the queue empties.
     */
    public void requestNextCategory() {
        if (requestSender == null || (state != STATE_READY)) {
            return;
        }
        String id;
        state = STATE_CATEGORY_GROUP;
        if (pendingCategoryIds.size() < 1) {
            return;
        }
        id = pendingCategoryIds.get(0);
        requestSender.getObject(new ObjectRequester(id, serverAddress));
    }

    public void requestObject(String objectId) {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        state = STATE_OBJECT;
        requestSender.getObject(new ObjectRequester(objectId, serverAddress));
    }

    public void requestResumeInfo(String objectId) {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        state = STATE_RESUME_INFO;
        requestSender.getObjectResumeInfo(new GetResumeInfo(objectId));
    }

    public void requestSaveResumePosition(String objectId, int position) {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        state = STATE_SAVE_RESUME_POSITION;
        // Stores the position as the object's resume point.
        requestSender.setObjectResumeInfo(new ResumeInfo2(objectId, position));
    }

    public void requestRecordingSettings() {
         if (requestSender == null || state != STATE_READY)
             return;
         activity.showOrHideProgress(true);
         state = STATE_RECORDING_SETTINGS;
         requestSender.getRecordingSettings(new GetRecordingSettingsRequest());
    }

    /**
     * Sends a single ItemToAdd that carries objectId and target unchanged, with an empty
     * description.
     */
    public void requestSendTo(String objectId, String target) {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        state = STATE_SEND_TO;

        AddItemsRequest request = new AddItemsRequest();
        ItemToAdd item = new ItemToAdd();
        item.description = "";
        item.objectId = objectId;
        item.target = target;
        request.addItem(item);
        requestSender.sendToAddItem(request);
    }

    public void requestTargets() {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        state = STATE_TARGETS;
        requestSender.getTargets(new GetTargetsRequest());
    }

    public void requestRemoveObject(String objectId) {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        state = STATE_REMOVE;
        requestSender.removeObject(new ObjectRemover(objectId));
    }

    public void requestStopRecording(String objectId) {
        if (requestSender == null || state != STATE_READY)
            return;
        activity.showOrHideProgress(true);
        state = STATE_STOP_RECORDING;
        requestSender.stopRecording(new StopRecordingRequest(objectId));
    }

    @Override
    public void onStatus(String opName, StatusCode result) {
        // Errors for resume info and resume position requests end as normal results; all others
        // show a toast with the status text.
        status = result;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showOrHideProgress(false);
                if (state == STATE_RESUME_INFO) {
                    onResumeInfo(new ResumeInfo());
                }
                else if (state == STATE_SAVE_RESUME_POSITION) {
                    onResumePositionSaved();
                }
                else {
                    if (activity.settings != null) {
                        // status is the field written above on the callback thread;
                        // getStatusMessage turns it into the toast text.
                        String text = String.format("%s", activity.settings.getStatusMessage(status));
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                }
                // state returns to STATE_READY only after the hook has run. A request started from
                // onResumeInfo or onResumePositionSaved on this path therefore fails its READY
                // check and is dropped.
                state = STATE_READY;
            }
        });
    }


    @Override
    public void onData(String opName, Object result) {
        // Stored before posting so the runnable can find it; the dispatch below relies on the
        // state set by whichever request method sent this call.
        pendingResponse = result;
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(state == STATE_CATEGORY_LOOKUP || state == STATE_CATEGORY) {
                            processCategory();
                        }
                        else if(state == STATE_CATEGORY_GROUP) {
                            processCategoryGroup();
                        }
                        else if(state == STATE_OBJECT) {
                            processObject();
                        }
                        else if(state == STATE_REMOVE) {
                            processRemoveObject();
                        }
                        else if(state == STATE_RECORDING_SETTINGS) {
                            processRecordingSettings();
                        }
                        else if(state == STATE_TARGETS) {
                            processTargets();
                        }
                        else if(state == STATE_SEND_TO) {
                            processSendTo();
                        }
                        else if(state == STATE_RESUME_INFO) {
                            processResumeInfo();
                        }
                        else if(state == STATE_SAVE_RESUME_POSITION) {
                            processSaveResumePosition();
                        }
                        else if(state == STATE_STOP_RECORDING) {
                            processStopRecording();
                        }
                        else  throw new RuntimeException("unknown state");
                        // Cleared after dispatch so a handled reply cannot be read again by a
                        // later handler.
                        pendingResponse = null;
                    }
                } );
    }
}
