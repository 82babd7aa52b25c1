/*
 * Callback receiving one int giving a total number of requests.
 */
package com.am.donor.event;

public interface RequestStatus {
	
	public void requestSent(int totalRequest);

}
