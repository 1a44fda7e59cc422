package com.bravara.tvmosaic;

/**
 * Receives one page of data; start and count locate it within total for the given requestId.
 */
public interface DataReceiver {
        public void onDataReceived(Object data, int requestId, int total, int start, int count);
}
