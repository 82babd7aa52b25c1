/*
 * Callback with no arguments, through the single method onRegister.
 */
package com.am.donor.event;

public interface OnRegisterComplete {
	public void onRegister();
}
