/*
 * Runs browse, search, item and resume requests against a DeviceService as a small state machine
 * that tracks one outstanding request. Each request method sets state, shows progress and sends
 * the call. onRequestResult and onRequestFailed store the reply, move to the UI thread and choose
 * a handler by the current state. That handler parses the XML reply, returns to idle and calls one
 * of the empty protected hooks. loadContainers starts a chained walk that fetches each top-level
 * container's children in turn before delivering a ChannelResult.
 */
package com.bravara.tvmosaic;

import android.util.Log;
import android.widget.Toast;

import com.bravara.dvblink_common.BrowseResult;
import com.bravara.dvblink_common.Container;
import com.bravara.dvblink_common.Containers;
import com.bravara.dvblink_common.DeviceService;
import com.bravara.dvblink_common.GetResumeInfo;
import com.bravara.dvblink_common.ItemList;
import com.bravara.dvblink_common.ObjectRequester;
import com.bravara.dvblink_common.ObjectSearcher;
import com.bravara.dvblink_common.ResumeInfo;
import com.bravara.dvblink_common.ResumeInfo2;
import com.bravara.dvblink_common.StatusCode;
import com.bravara.dvblink_common.XmlSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class MediaLibraryController
{
    /**
     * Id and name pair built by loadChannelList for each container outside the recorded TV source.
     */
    public class ChannelItem{
        String channelId = null;
        String channelName = null;
    }

    /**
     * A top-level container that had children, with those children as its channels.
     */
    public class ChannelGroup {
        public Container header = null;
        public ArrayList<Container> channels = new ArrayList<Container>();
    }

    /**
     * Outcome of the loadContainers walk: childless top-level containers go into channels, and the
     * rest become groups.
     */
    public class ChannelResult {
        public ArrayList<Container> channels = new ArrayList<Container>();
        public ArrayList<ChannelGroup> groups = new ArrayList<ChannelGroup>();

        /**
         * Orders the flat list and each group's channels by name, case-insensitively; group order
         * and headers stay as received.
         */
        public void sortChannels() {
            if (channels != null) {
                Collections.sort(channels, new Comparator() {
                    public int compareByName(Container a1, Container a2) {
                        return a1.name.compareToIgnoreCase(a2.name);
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByName((Container) o1, (Container) o2);
                    }
                });
            }
            if (groups != null) {
                for (ChannelGroup cg: groups) {
                    Collections.sort(cg.channels, new Comparator() {
                        public int compareByName(Container a1, Container a2) {
                            return a1.name.compareToIgnoreCase(a2.name);
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByName((Container) o1, (Container) o2);
                        }
                    });
                }
            }
        }
    }

    private static final String logTag = "MediaLibraryProvider";

    /**
     * STATE_NONE holds only until the constructor sets idle. onRequestResult throws in any state
     * that has no handler, idle included.
     */
    private final static int STATE_NONE = -1;
    private final static int STATE_IDLE = 1000;
    private final static int STATE_LIST_CHANNELS = 1001;
    private final static int STATE_LIST_CONTAINERS = 1002;
    private final static int STATE_NEXT_CHANNEL = 1003;
    private final static int STATE_ITEMS = 1004;
    private final static int STATE_SEARCH = 1005;
    private final static int STATE_ITEM = 1006;
    private final static int STATE_RESUME = 1007;
    private final static int STATE_STOP = 1008;

    private int state = STATE_NONE;
    private String serverAddress;
    /**
     * Status of the last failure, read by the UI-thread runnable in onRequestFailed to build the
     * toast text.
     */
    private StatusCode lastStatus = StatusCode.STATUS_OK;

    /**
     * Reply passed from onRequestResult to the UI-thread handler, which casts it (to String for
     * XML, to ResumeInfo for resume) and clears it afterwards.
     */
    private Object pendingResult = null;
    /**
     * Queue of top-level containers still to visit in the walk; processNextChannel works on index
     * 0 and then removes it.
     */
    private Containers channelGroups = null;

    /**
     * Result being filled by the walk; loadContainers creates it fresh.
     */
    private ChannelResult resultSet = null;

    private DeviceService connection;
    private BaseActivity host = null;

    /**
     * Takes the host's client and configured server address, and leaves the controller idle and
     * ready for requests.
     */
    public MediaLibraryController(BaseActivity parent_activity){
        host = parent_activity;
        connection = parent_activity.client;
        serverAddress = parent_activity.config.serverAddress;

        state = STATE_IDLE;
    }

    /**
     * Handles the refreshLibrary reply. Containers from the recorded TV source are skipped, and
     * the rest become ChannelItems. A reply that fails to parse or has no containers delivers an
     * empty list instead of failing.
     */
    private void loadChannelList(){
        state = STATE_IDLE;
        host.showOrHideProgress(false);

        BrowseResult res = null;
        ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
        try {
            res = (BrowseResult)XmlSerializer.fromXml((String)pendingResult, BrowseResult.class);
        } catch (Exception ex) {
        }
        if (res != null && res.containers != null) {

            for (Container container: res.containers.getXStream()) {
            	if(container.sourceId.equalsIgnoreCase(ObjectRequester.RECORDED_TV_SOURCE_ID))
            		continue;
                ChannelItem item = new ChannelItem();
                item.channelId = container.objectId;
                item.channelName = container.name;
                list.add(item);
            }
        }
        onChannelsLoaded(list);
    }

    /**
     * Asks for one container's children; STATE_NEXT_CHANNEL routes the reply to
     * processNextChannel.
     */
    private void requestContainers(final String objectId){
        state = STATE_NEXT_CHANNEL;
        host.showOrHideProgress(true);
        ObjectRequester requester = new ObjectRequester(objectId, serverAddress);
        requester.objectType = 0;
        connection.getObject(requester);
    }

    /**
     * Keeps the top-level containers as the walk queue. With none, or with an unparseable reply on
     * a fresh walk, the still-empty result is delivered at once; otherwise the walk starts at the
     * first container.
     */
    private void processContainerList(){
        state = STATE_IDLE;
        host.showOrHideProgress(false);

        BrowseResult res = null;

        try {
            res = (BrowseResult)XmlSerializer.fromXml((String)pendingResult, BrowseResult.class);
        } catch (Exception ex) {
        }

        if (res != null) {
            channelGroups = res.containers;
        }

        if (channelGroups == null || channelGroups.getContainerCount() == 0) {
            onResultPrepared(resultSet);
            return;
        }

        //walk from the first container
        requestContainers(channelGroups.getContainer(0).objectId);
    }

    /**
     * Classifies the head container: with no children it becomes a plain channel, and with
     * children it heads a group. An unparseable reply adds nothing, but the head is still removed,
     * so the walk advances. Example: with a queue of A, B and C where only B has children, the
     * walk ends with channels [A, C] and one group headed by B. The result is delivered after C's
     * reply empties the queue.
     */
    private void processNextChannel(){
        state = STATE_IDLE;
        host.showOrHideProgress(false);

        BrowseResult res = null;

        try {
            res = (BrowseResult)XmlSerializer.fromXml((String)pendingResult, BrowseResult.class);
        } catch (Exception ex) {
        }

        if (res != null) {
            if (res.containers == null || res.containers.getContainerCount() == 0) {
                resultSet.channels.add(channelGroups.getContainer(0));
            } else {
                ChannelGroup group = new ChannelGroup();
                group.header = channelGroups.getContainer(0);
                group.channels = res.containers.getXStream();
                resultSet.groups.add(group);
            }
        }

        channelGroups.removeContainer(0);

        if (channelGroups.getContainerCount() == 0) {
            onResultPrepared(resultSet);
        } else {
            requestContainers(channelGroups.getContainer(0).objectId);
        }
    }

    private void handleItemResult(){
        state = STATE_IDLE;
        host.showOrHideProgress(false);

        BrowseResult res = null;

        try {
            res = (BrowseResult)XmlSerializer.fromXml((String)pendingResult, BrowseResult.class);
        } catch (Exception ex) {
        }

        onItemLoaded(res);
    }

    private void handleItemsResult(){
        state = STATE_IDLE;
        host.showOrHideProgress(false);

        BrowseResult res = null;

        try {
            res = (BrowseResult)XmlSerializer.fromXml((String)pendingResult, BrowseResult.class);
        } catch (Exception ex) {
        }

        onItemsLoaded(res);
    }

    private void handleSearchResult(){
        state = STATE_IDLE;
        host.showOrHideProgress(false);

        BrowseResult res = null;

        try {
            res = (BrowseResult)XmlSerializer.fromXml((String)pendingResult, BrowseResult.class);
        } catch (Exception ex) {
        }

        onSearchResultsLoaded((res != null) ? res.items : null);
    }

    /**
     * A reply that is not a ResumeInfo fails the cast, is logged and is replaced by an empty
     * ResumeInfo, so onResumeInfoLoaded still runs. A null reply passes the cast as null.
     */
    private void handleResumeResult(){
        try {
            state = STATE_IDLE;
            host.showOrHideProgress(false);
            onResumeInfoLoaded((ResumeInfo)pendingResult);
        } catch (Exception ex) {
            Log.e(logTag, "processResumeInfo", ex);
            onResumeInfoLoaded(new ResumeInfo());
        }
    }

    private void handleStopResult(){
        state = STATE_IDLE;

        host.showOrHideProgress(false);
        onStopped();
    }

    /**
     * Starts a fresh walk without checking state, discarding any earlier queue and result.
     */
    public void loadContainers(String sourceId) {
        state = STATE_LIST_CONTAINERS;
        host.showOrHideProgress(true);

        channelGroups = null;
        resultSet = new ChannelResult();

        ObjectRequester requester = new ObjectRequester(sourceId, serverAddress);
        requester.objectType = 0;
        connection.getObject(requester);
    }

    /**
     * Lists the root with an empty object id; it is ignored unless a connection exists and the
     * state is idle.
     */
    public void refreshLibrary() {
        if ((connection != null) &&
            (state == STATE_IDLE)) {
            state = STATE_LIST_CHANNELS;
            host.showOrHideProgress(true);

            ObjectRequester or = new ObjectRequester("", serverAddress);
            connection.getObject(or);
        }
    }

    /**
     * Pages count items of the container from start. Like requestItem and searchItems, it does not
     * check the current state.
     */
    public void requestItems(final String containerId, int start, int count) {
        state = STATE_ITEMS;
        host.showOrHideProgress(true);

        ObjectRequester or = new ObjectRequester(containerId, serverAddress);
        or.objectType = 1;
        or.startPosition = start;
        or.requestedCount = count;
        connection.getObject(or);
    }

    /**
     * With childrenRequest false, the object itself is requested; the reply goes to onItemLoaded.
     */
    public void requestItem(String objectId) {
        state = STATE_ITEM;
        host.showOrHideProgress(true);

        ObjectRequester or = new ObjectRequester(objectId, serverAddress);
        or.objectType = 1;
        or.childrenRequest = false;
        connection.getObject(or);
    }

    public void requestResumeInfo(final String objectId) {
        if ((connection != null) &&
            (state == STATE_IDLE)) {
            host.showOrHideProgress(true);
            state = STATE_RESUME;
            connection.getObjectResumeInfo(new GetResumeInfo(objectId));
        }
    }

    public void searchItems(final String containerId, final String searchText) {
        state = STATE_SEARCH;
        host.showOrHideProgress(true);
        ObjectSearcher os = new ObjectSearcher(containerId, serverAddress, searchText);
        os.objectType = 1;
        connection.searchObjects(os);
    }

    /**
     * Sends the playback position. Completion arrives as onStopped whether the request succeeds or
     * fails.
     */
    public void saveResumePosition(final String objectId, int position) {
        if ((connection != null) &&
            (state == STATE_IDLE)) {
            host.showOrHideProgress(true);
            state = STATE_STOP;
            connection.setObjectResumeInfo(new ResumeInfo2(objectId, position));
        }
    }

    /**
     * Empty hooks that a subclass overrides to receive results; the UI-thread runnables call them.
     */
    protected void onChannelsLoaded(ArrayList<ChannelItem> channels) {}

    protected void onItemsLoaded(BrowseResult result) {}

    protected void onResumeInfoLoaded(ResumeInfo resumeInfo) {}

    protected void onResultPrepared(ChannelResult results) {}

    protected void onOperationFailed() {}

    protected  void onSearchResultsLoaded(ItemList results) {}

    protected void onItemLoaded(BrowseResult result) {}

    protected void onStopped() {}

    /**
     * Resume and save requests still complete, through an empty ResumeInfo or onStopped. Other
     * states show the status message and call onOperationFailed, but only when host.settings is
     * set. State returns to idle last in every case.
     */
    public void onRequestFailed(String cookie, com.bravara.dvblink_common.StatusCode status) {
        lastStatus = status;
        host.runOnUiThread(new Runnable() {
            @Override public void run() {
                host.showOrHideProgress(false);
                if (state == STATE_RESUME) {
                    onResumeInfoLoaded(new ResumeInfo());
                } else if (state == STATE_STOP) {
                    onStopped();
                } else if (host.settings != null){
                    Toast.makeText(host,String.format("%s", host.settings.getStatusMessage(lastStatus)),Toast.LENGTH_SHORT).show();
                    onOperationFailed();
                }
                state = STATE_IDLE;
            }
        });
    }

    /**
     * The runnable reads pendingResult when it runs, after this method has returned. A result that
     * arrives while idle throws on the UI thread.
     */
    public void onRequestResult(String cookie, Object result) {
        pendingResult = result;
        host.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(state == STATE_LIST_CHANNELS){
                    loadChannelList();
                } else if (state == STATE_LIST_CONTAINERS) {
                    processContainerList();
                } else if (state == STATE_NEXT_CHANNEL) {
                    processNextChannel();
                } else if (state == STATE_ITEMS) {
                    handleItemsResult();
                } else if (state == STATE_SEARCH) {
                    handleSearchResult();
                } else if (state == STATE_ITEM) {
                    handleItemResult();
                } else  if (state == STATE_RESUME) {
                    handleResumeResult();
                } else  if (state == STATE_STOP) {
                    handleStopResult();
                } else {
                    throw new RuntimeException("unknown state");
                }
                pendingResult = null;
            }
        });
    }
}
