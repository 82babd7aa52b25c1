/*
 * Checks push handling and the wake lock with the Backend rule and the app's "Donor_pref"
 * preferences. One test feeds two RECEIVE intents straight into GCMIntentService.onHandleIntent
 * and checks the single notification and the counter. It then follows that notification's tap
 * intent through MainActivity into HomeScreenActivity, which must show NotificationFragment. The
 * other test calls CommonUtilities.displayMessage and checks where the broadcast is addressed and
 * that the wake lock ends up released.
 */
package com.am.donor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;

import com.am.donor.Fragment.NotificationFragment;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.MainActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void pushMessageIsNotifiedCountedAndOpensNotifications() throws Exception {
        // The user must be signed in so that MainActivity forwards the tap on to the home screen.
        backend.register("Ravi", "ravi@example.org", "9876500001", "secret1", "O+", "Pune", 18.52, 73.85);
        backend.signIn("ravi@example.org", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

        // onHandleIntent is called directly on the test thread, so each message has been handled
        // before the next line runs.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Blood needed"));
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Second"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two messages leave one notification, showing the second text, yet notify_counter counts
        // both.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Second", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, prefs.getInt("notify_counter", 0));

        // contentIntent is a PendingIntent; of its saved intents, the last one is the activity the
        // tap opens.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // MainActivity, built from the tap intent, has to forward to HomeScreenActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        // Running the main looper lets the posted fragment change take effect before fragment_main
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertTrue(shown instanceof NotificationFragment);
    }

    @Test
    public void displayedMessageTakesAndReleasesTheWakeLock() {
        // The application context is passed in, so the broadcast and wake lock are those of the
        // app itself.
        CommonUtilities.displayMessage(RuntimeEnvironment.getApplication(), "Blood needed");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.am.donor", sent.get(sent.size() - 1).getPackage()); // for this app's receivers only
        // Running the main looper delivers the broadcast; afterwards the latest wake lock, tagged
        // "WakeLock", must no longer be held.
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("WakeLock", shadowOf(lock).getTag());
        assertFalse(lock.isHeld());
    }
}
