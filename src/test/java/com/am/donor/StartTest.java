/*
 * Covers the two ways MainActivity can start. With empty preferences it shows the welcome buttons
 * and the terms text. With ISLOGIN true in "Donor_pref" it starts HomeScreenActivity and finishes
 * itself; the home screen built from that intent must have its drawer and main buttons shown.
 */
package com.am.donor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void newUserSeesTheWelcomeScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isShown is true only if the view and all its ancestors are visible, so each button must
        // really be on screen.
        for (int id : new int[] {R.id.signinbtn, R.id.signupbtn, R.id.facebookbtn, R.id.googlebtn}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(((TextView) main.findViewById(R.id.text_terms)).getText().toString()
                .contains("Terms and Conditions and Privacy Policy"));
    }

    @Test
    public void signedInUserIsForwardedToHome() throws Exception {
        // commit writes synchronously, so the flag is in place before MainActivity reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("ISLOGIN", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Home is built from the forwarded intent, as the system would launch it, so any extras
        // MainActivity set are kept.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        for (int id : new int[] {R.id.donor_layout, R.id.recipient_layout, R.id.map_layout, R.id.post_request_btn}) {
            View button = home.findViewById(id);
            assertTrue(button.isShown());
        }
    }
}
