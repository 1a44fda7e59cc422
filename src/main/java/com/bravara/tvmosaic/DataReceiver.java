package com.bravara.tvmosaic;

/**
 * Receives a scroll view's scroll changes: the view, its new left/top offsets and the previous
 * ones (ObservableScrollView, ObservableVertScrollView).
 */
public interface DataReceiver {
        public void onDataReceived(Object view, int left, int top, int oldLeft, int oldTop);
}
