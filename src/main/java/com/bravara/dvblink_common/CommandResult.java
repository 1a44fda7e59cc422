/*
 * Records the outcome of one asynchronous command. onData stores the result with STATUS_OK, while
 * onStatus stores the given status and clears any earlier value.
 */
package com.bravara.dvblink_common;

public class CommandResult implements DataCallback {
	public Object value;
	public StatusCode status;

    public CommandResult() {
        value = null;
        status = StatusCode.STATUS_OK;
    }

    @Override
	public void onStatus(String id, StatusCode statusCode) {
		value = null;
		status = statusCode;

	}

	@Override
	public void onData(String id, Object result) {
		this.value = result;
		status = StatusCode.STATUS_OK;

	}

}
