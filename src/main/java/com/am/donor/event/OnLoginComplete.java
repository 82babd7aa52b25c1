/*
 * Two callbacks: one takes an authentication check result, one takes none.
 */
package com.am.donor.event;

public interface OnLoginComplete {
	public void authCheck(boolean isAuthenticated);
	public void loginComplete();
}
