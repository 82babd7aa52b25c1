/*
 * Shows the privacy policy HTML bundled in the app's assets inside a WebView, under an action bar
 * with an up arrow. The up arrow and the back button both close the screen, and the back button
 * also sets a slide-in exit animation.
 */
package com.am.donor.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.am.donor.R;

public class PolicyActivity extends AppCompatActivity {

    ImageButton accept_Continue;
    WebView webview;

    /**
     * Static and reassigned in every onCreate, so it holds the action bar of whichever instance
     * was created last.
     */
    public static ActionBar ab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_activity);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Privacy Policy");
        webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/privacy_policy.html");
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so this pair replaces the
        // default animation for that exit.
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
        // Returning true marks the home press as handled so it is not passed on.
        return true;
    }
}
