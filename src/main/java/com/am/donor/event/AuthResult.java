/*
 * Callback receiving an authentication outcome and a string naming its type.
 */
package com.am.donor.event;

public interface AuthResult {
	public void isAuthSuccess(boolean isAuthenticated , String authType);
}
