/*
 * Callback carrying a flag for whether a request fired, plus message.
 */
package com.am.donor.event;

public interface OnRequestComplete {
	public void onRequestComplete(boolean isRequestFired,String message);

}
