/*
 * Receives request outcomes, each tagged with the command: onStatus for a failure code, onData for
 * a parsed reply.
 */
package com.bravara.dvblink_common;

public interface DataCallback {
	public void onStatus(String command, StatusCode status);

	public void onData(String command, Object data);
}
