/*
 * Reuses ResendMailTask's whole request flow for resending the SMS code, replacing only the
 * endpoint url and the failure text it reports.
 */
package com.am.donor.task;

import android.app.Activity;

public class ResendSmsTask extends ResendMailTask {

	public ResendSmsTask(Activity activity, String userId) {
		super(activity, userId);
		url = "http://203.0.113.10/resend_sms.php";
		failure = "Could not send the SMS. Please try again";
	}

}
