/*
 * Callback receiving one boolean for whether user details were obtained.
 */
package com.am.donor.event;

public interface UserDetailResult {
	public void userDetailCallback(boolean isSuccess);
}
