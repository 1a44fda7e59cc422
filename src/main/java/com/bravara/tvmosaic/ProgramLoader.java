/*
 * Feeds a GuideView with EPG data from a loop that polls every 20 ms. Queued requests, each a time
 * range with an optional channel list, are taken when the idleSince timer expires. Without a list
 * the view loads that range; with one, the list is split into chunks in pageQueue. The loop sends
 * one searchEpg per chunk, and onData stores the reply as currentPage. The loop then hands the
 * page's channels to the view, five per UI-thread pass, before taking the next chunk. The loop, UI
 * thread and service callbacks share requested, busy, currentPage, pageIndex and idleSince.
 */
package com.bravara.tvmosaic;

import android.app.Activity;
import android.os.Build;

import com.bravara.dvblink_common.ChannelEpg;
import com.bravara.dvblink_common.ChannelEpgList;
import com.bravara.dvblink_common.ChannelIdList;
import com.bravara.dvblink_common.DataCallback;
import com.bravara.dvblink_common.DateTimeUtils;
import com.bravara.dvblink_common.EpgSearch;
import com.bravara.dvblink_common.ProfileService;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ProgramLoader implements DataCallback{

    public static long NO_TIME = -1;

    private boolean requested;
    private boolean busy;

    private ProfileService dataClient = null;

    private Thread thread = null;
    private GuideView view;
    private AssetLanguageBundle settings;

    private ServerSettings connection;
    private ChannelEpgList currentPage = null;
    private HashMap<String,String> favorites = null;

    private long rangeStart = -1;
    private long rangeEnd = -1;

    private int pageIndex = -1;
    private int timeOffset;
    /**
     * Dispatch timer in seconds. -1 means not waiting; a positive value lets the loop take the
     * next queued request once the current time reaches it.
     */
    private long idleSince = -1;
    private Activity activity;
    private final ArrayList<QueuedRequest> pendingRequests = new ArrayList<>();
    private final ArrayList<ChannelIdList> pageQueue = new ArrayList<>();

    protected long now(){
        // The offset shifts only values stored through now(), while the loop's checks compare
        // against the unshifted clock. So when nothing is queued, an idleSince taken from now()
        // with a positive offset delays the next dispatch by that many seconds.
        return DateTimeUtils.currentTimeSeconds() + timeOffset;
    }

    class QueuedRequest{
        public long rangeStart = -1;
        public long rangeEnd = -1;
        ChannelIdList page = null;
    }

    public ProgramLoader(ServerSettings aConnection, AssetLanguageBundle aSettings, GuideView view, Activity activity, int timeOffset){
        connection = aConnection;
        settings = aSettings;
        this.view = view;
        this.timeOffset = timeOffset;
        this.activity = activity;
        try{
            dataClient = new ProfileService(connection, this);
        }catch(Exception e){
            dataClient = null;
        }
    }

    private int pendingRequestCount(){
        synchronized (pendingRequests) {
            return pendingRequests.size();
        }
    }

    private int pageQueueSize(){
        synchronized (pageQueue) {
            return pageQueue.size();
        }
    }

    private void notifyUiDone(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.notifyDataChanged();
            }
        });
    }

    public void enqueueRequest(long start, long end, ChannelIdList aPage) {
        synchronized (pendingRequests) {
            QueuedRequest request = new QueuedRequest();
            request.rangeStart = start;
            request.rangeEnd = end;
            request.page = aPage;
            pendingRequests.add(request);
        }
    }

    public void enqueueResults(ChannelIdList aPage, HashMap<String,String> aFavorites, long start, long end){
        // An empty or missing list queues nothing and only rearms the dispatch timer.
        if(aPage == null || aPage.getChannelIdCount() <= 0){
            idleSince = now();
            return;
        }
        view.showLoadingState();
        rangeStart = start;
        rangeEnd = end;
        favorites = aFavorites;
        // Each chunk holds 10 channels, or 50 on Lollipop and later.
        int lim = 10;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            lim = 50;
        }
        // Sorting happens only when the list spans more than one chunk and favorites are given.
        // Favorites move to the front and the rest follow in case-insensitive id order. Two
        // favorites compare equal, and Collections.sort is stable, so they keep their incoming
        // order. The list from getXStream is sorted in place.
        if(aPage.getChannelIdCount() > lim && favorites != null) {
            Collections.sort(aPage.getXStream(), new Comparator() {
                public int compareIds(String a, String b) {
                    if (favorites.containsKey(a) && favorites.containsKey(b)) {
                        return 0;
                    } else if (favorites.containsKey(a)) {
                        return -1;
                    } else if (favorites.containsKey(b)) {
                        return 1;
                    } else
                        return a.compareToIgnoreCase(b);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareIds((String) o1, (String) o2);
                }
            });
        }
        synchronized (pageQueue) {
            if(lim > 0) {
                // A new chunk starts every lim ids, and each id is appended to the last chunk. For
                // example, 120 ids with lim 50 add chunks of 50, 50 and 20 behind any chunks
                // already queued.
                for (int a = 0; a < aPage.getChannelIdCount(); a++) {
                    if ((a % lim) == 0)
                        pageQueue.add(new ChannelIdList());
                    pageQueue.get(pageQueue.size() - 1).addChannelId(aPage.getChannelId(a));
                }
            }else{
                pageQueue.add(aPage);
            }
        }
    }

    public void start() {
        if (dataClient != null) {
            dataClient.setDataFilter(settings.getDataFilter());
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                requested = false;
                busy = false;
                // The timer starts at the current second, so the first pass dispatches at once.
                idleSince = DateTimeUtils.currentTimeSeconds();
                while (!done) {
                    try {
                        Thread.sleep(20);
                        if(pendingRequestCount()>0){
                            // With requests waiting and the timer armed, the timer is pulled back
                            // to the current second. A queued request therefore goes out on this
                            // same pass, whatever the offset.
                            if(idleSince > 0) {
                                idleSince = DateTimeUtils.currentTimeSeconds();
                            }
                        }
                        if (idleSince > 0 && idleSince <= DateTimeUtils.currentTimeSeconds()){
                            // Disarming before posting stops later passes from posting a second
                            // dispatch while this one waits on the UI thread. Within this class
                            // the timer is rearmed only by enqueueResults on empty input, by a
                            // finished page, or by onStatus.
                            idleSince = -1;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(dataClient != null) {
                                        if(pendingRequestCount() > 0) {
                                            QueuedRequest request;
                                            synchronized (pendingRequests){
                                                request = pendingRequests.get(0);
                                                pendingRequests.remove(0);
                                            }
                                            if(request.page == null) {
                                                view.loadPrograms(request.rangeStart, request.rangeEnd);
                                            }else{
                                                enqueueResults(request.page, null, request.rangeStart, request.rangeEnd);
                                            }
                                        }else{
                                            // With nothing queued, the view is asked to load with
                                            // NO_TIME for both bounds.
                                            view.loadPrograms(NO_TIME,NO_TIME);
                                        }
                                    }
                                }
                            });
                        }

                        if(currentPage != null){
                            if(!busy) {
                                // pageIndex reaching the channel count means every channel of this
                                // page has gone to the view. Example with 12 channels: the passes
                                // cover indices 0 to 4, then 5 to 9, then 10 and 11. The increment
                                // to 12 breaks the loop, and the next check here matches.
                                if (pageIndex == currentPage.getChannelEpgCount()) {
                                    pageIndex = -1;
                                    currentPage = null;
                                    if (pageQueueSize() == 0) {
                                        // The view is told only after the last queued chunk, and
                                        // the rearmed timer then lets the next queued request
                                        // through.
                                        notifyUiDone();
                                    }
                                    idleSince = now();
                                } else {
                                    // busy stays set until the UI-thread pass finishes, so only
                                    // one pass is posted at a time.
                                    busy = true;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int a = 0; a < 5; a++) {
                                                pageIndex++;
                                                if (pageIndex >= currentPage.getChannelEpgCount())
                                                    break;
                                                view.loadPrograms(currentPage, pageIndex, rangeStart, rangeEnd);
                                            }
                                            busy = false;
                                        }
                                    });
                                }
                            }
                        }else {
                            // requested stays true until a reply (onData or onStatus) clears it,
                            // so only one chunk search is in flight at a time.
                            if (!requested && pageQueueSize() > 0) {
                                requested = true;
                                ChannelIdList page;
                                synchronized (pageQueue) {
                                    page = pageQueue.get(0);
                                    pageQueue.remove(0);
                                }
                                if (dataClient != null) {
                                    // Results arrive in onData or onStatus. The chunk has already
                                    // left the queue, so it is not sent again.
                                    dataClient.searchEpg(new EpgSearch(page, true, rangeStart, rangeEnd));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends the loop, including the InterruptedException raised
                        // when stop() interrupts the sleep; the view is then notified once more.
                        done = true;
                    }
                }
                notifyUiDone();
            }
        });
        thread.start();
    }

    public void stop() {
        if (thread != null) {
            // Interrupting ends the loop at its next sleep. The queues are emptied so that nothing
            // pending carries over into a later start().
            thread.interrupt();
            thread = null;
            synchronized (pendingRequests) {
                pendingRequests.clear();
            }
            synchronized (pageQueue){
                pageQueue.clear();
            }
        }
    }

    @Override
    public void onStatus(String aCommand, StatusCode result) {
        // A status reply clears requested so the loop can send the next chunk; it also refreshes
        // the view and rearms the timer.
        requested = false;
        notifyUiDone();
        idleSince = now();
    }

    @Override
    public void onData(String aCommand, Object aResult) {
        if (aResult != null && aResult instanceof ChannelEpgList) {
            // Only a ChannelEpgList is accepted. It becomes the page the loop feeds to the view,
            // starting after pageIndex -1.
            currentPage = (ChannelEpgList) aResult;
            // Favorites are ordered by the same rule as in enqueueResults, here keyed by each
            // entry's channelId.
            if (favorites != null && currentPage.getXStream() != null) {
                Collections.sort(currentPage.getXStream(), new Comparator() {
                    public int compareChannelEpgs(ChannelEpg a, ChannelEpg b) {
                        if (favorites.containsKey(a.channelId) && favorites.containsKey(b.channelId)) {
                            return 0;
                        } else if (favorites.containsKey(a.channelId)) {
                            return -1;
                        } else if (favorites.containsKey(b.channelId)) {
                            return 1;
                        } else
                            return a.channelId.compareToIgnoreCase(b.channelId);
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareChannelEpgs((ChannelEpg) o1, (ChannelEpg) o2);
                    }
                });
            }
            // Cleared only after currentPage is set, so the loop cannot send another chunk before
            // this page is taken up.
            requested = false;
        }
    }
}
