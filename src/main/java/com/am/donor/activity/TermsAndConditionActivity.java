package com.am.donor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.event.OnRegisterComplete;
import com.am.donor.model.UserDetails;
import com.am.donor.task.RegisterTask;

/**
 * Shows the terms page. Opened from RegFinishActivity with "issignup" = "yes" and the
 * "userdetails", it also shows an Accept button that registers the user through RegisterTask.
 */
public class TermsAndConditionActivity extends AppCompatActivity implements OnRegisterComplete {

    Button accept;
    WebView webview;
    UserDetails userDetails;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_condition_activity);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Terms and Conditions");

        sharedpreferences = getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

        webview = (WebView) findViewById(R.id.webview);
        accept = (Button) findViewById(R.id.accept);

        webview.loadUrl("file:///android_asset/terms_and_conditions.html");

        userDetails = (UserDetails) getIntent().getSerializableExtra("userdetails");

        if ("yes".equalsIgnoreCase(getIntent().getStringExtra("issignup"))) {

            accept.setVisibility(View.VISIBLE);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new RegisterTask(TermsAndConditionActivity.this, userDetails)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            });
        } else {
            accept.setVisibility(View.GONE);
        }
    }

    /**
     * RegisterTask has stored the user's details (user_id and the rest) in Donor_pref.
     */
    @Override
    public void onRegister() {

        sharedpreferences.edit().putBoolean("ISLOGIN", true).commit();

        Toast.makeText(TermsAndConditionActivity.this, "Registration Successful",
                Toast.LENGTH_SHORT).show();
        Intent nextScreen = new Intent(TermsAndConditionActivity.this, SmsVerificationActivity.class);
        startActivity(nextScreen);
        overridePendingTransition(R.anim.right_to_left, R.anim.stable);
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_slide_in_top,
                R.anim.stable);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {

            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
