/*
 * Reads the code the user types and, when it is not empty, starts VerifiedSmsTask on the thread
 * pool with the stored user id and that code; an empty code only gets a toast.
 */
package com.am.donor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.task.VerifiedSmsTask;

/**
 * Takes the code sent by SMS and checks it through VerifiedSmsTask, which opens
 * HomeScreenActivity when the code is right and toasts otherwise.
 */
public class SmsVerificationActivity extends Activity {

	EditText sms_code;
	Button verify;
	SharedPreferences sharedpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verification_activity);

		sms_code = (EditText) findViewById(R.id.sms_code);
		verify = (Button) findViewById(R.id.verify);

		sharedpreferences = getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

		verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String code = sms_code.getText().toString().trim();

				if (code.length() > 0) {

					// "0" is sent when no user_id is stored yet; RegisterTask saves the real id
					// before this screen opens.
					new VerifiedSmsTask(SmsVerificationActivity.this,
							sharedpreferences.getString("user_id", "0"), code)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toast.makeText(SmsVerificationActivity.this,
							"Please enter the verification code",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
