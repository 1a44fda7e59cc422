package com.bravara.tvmosaic;

import com.bravara.dvblink_common.ChannelEpgList;

/**
 * The screen ProgramLoader feeds; every call comes on the UI thread.
 */
public interface GuideView {
    /**
     * All queued pages have been drawn.
     */
    void notifyDataChanged();

    /**
     * A page of channels is about to be searched.
     */
    void showLoadingState();

    /**
     * The loader is idle: the view hands it the next channels to load for [start, end], or
     * ProgramLoader.NO_TIME twice when no range was queued.
     */
    void loadPrograms(long start, long end);

    /**
     * Channel index of a result page, searched over [start, end], is ready to be shown.
     */
    void loadPrograms(ChannelEpgList page, int index, long start, long end);
}
