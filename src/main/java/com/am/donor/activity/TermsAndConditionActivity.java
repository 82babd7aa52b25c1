/*
 * Reuses PolicyActivity's action bar and WebView to show the bundled terms page. When opened for
 * sign-up, the accept button is shown and runs RegisterTask with the passed details; on success
 * onRegister marks the user logged in and moves on to SMS verification.
 */
package com.am.donor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.event.OnRegisterComplete;
import com.am.donor.model.UserDetails;
import com.am.donor.task.RegisterTask;

/**
 * Shows the terms page the way PolicyActivity shows the policy. Opened from RegFinishActivity with
 * "issignup" = "yes" and the "userdetails", it also shows the accept button that registers the user
 * through RegisterTask.
 */
public class TermsAndConditionActivity extends PolicyActivity implements OnRegisterComplete {

    Button accept;
    UserDetails userDetails;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ab and webview are set up by PolicyActivity's onCreate, so super has to run before they
        // are used.
        ab.setTitle("Terms and Conditions");
        webview.loadUrl("file:///android_asset/terms_and_conditions.html");

        sharedpreferences = getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
        accept = (Button) findViewById(R.id.accept_Continue);
        userDetails = (UserDetails) getIntent().getSerializableExtra("userdetails");

        // Calling equalsIgnoreCase on the literal handles a missing extra; without the flag the
        // button keeps the visibility the layout gives it.
        if ("yes".equalsIgnoreCase(getIntent().getStringExtra("issignup"))) {

            accept.setVisibility(View.VISIBLE);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A successful registration calls back to onRegister below.
                    new RegisterTask(TermsAndConditionActivity.this, userDetails)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    /**
     * RegisterTask has stored the user's details (user_id and the rest) in Donor_pref.
     */
    @Override
    public void onRegister() {

        // commit writes at once, so the next screen already sees the user as logged in.
        sharedpreferences.edit().putBoolean("ISLOGIN", true).commit();

        Toast.makeText(TermsAndConditionActivity.this, "Registration Successful",
                Toast.LENGTH_SHORT).show();
        Intent nextScreen = new Intent(TermsAndConditionActivity.this, SmsVerificationActivity.class);
        startActivity(nextScreen);
        overridePendingTransition(R.anim.right_to_left, R.anim.stable);
        // Finishing keeps back from the verification screen from returning to the terms.
        finish();
    }
}
