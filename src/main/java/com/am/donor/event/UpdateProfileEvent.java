/*
 * Callback receiving one boolean for whether a profile update succeeded.
 */
package com.am.donor.event;

public interface UpdateProfileEvent {
	
	public void onUpdateDone(boolean isUpdated);

}
