/*
 * Tests the registration and login tasks end to end against the backend rule. One user is
 * registered through RegisterTask, including a QR file. The test then checks that a correct login
 * copies the profile into Donor_pref, and that a wrong password shows an error toast and writes
 * nothing.
 */
package com.am.donor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.am.donor.activity.TermsAndConditionActivity;
import com.am.donor.model.UserDetails;
import com.am.donor.task.LoginTask;
import com.am.donor.task.RegisterTask;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void registeredUserSignsInAndWrongPasswordIsRefused() throws Exception {
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        UserDetails user = new UserDetails();
        user.setFirstName("Asha");
        user.setLastName("Rao");
        user.setEmail("asha@example.org");
        user.setPhone("9876543210");
        user.setPassword("secret1");
        user.setCity("Pune");
        user.setBloodGroup("B+");
        // Registration is sent with a QR file, so a three-byte file in the cache directory is
        // enough content for it.
        File qr = new File(terms.getCacheDir(), "qr.jpeg");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            out.write(new byte[] {1, 2, 3});
        }
        user.setQRCodeFile(qr);
        RegisterTask register = new RegisterTask(terms, user);
        register.execute();
        // Waiting for FINISHED means onPostExecute has run, so the user exists before the login is
        // attempted.
        Waiter.waitFor(() -> register.getStatus() == AsyncTask.Status.FINISHED);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
        // Clearing first means every value asserted next can only have come from this login.
        prefs.edit().clear().commit();
        LoginTask login = new LoginTask(activity, "asha@example.org", "secret1", "0", "", "0", "");
        login.execute();
        Waiter.waitFor(() -> login.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Asha", prefs.getString("first_name", ""));
        assertEquals("B+", prefs.getString("blood_type", ""));
        assertEquals("Pune", prefs.getString("city", ""));

        // Cleared again so that the assertFalse below proves the refused login stored no profile.
        prefs.edit().clear().commit();
        LoginTask wrong = new LoginTask(activity, "asha@example.org", "nope", "0", "", "0", "");
        wrong.execute();
        // Also waits for the toast, because the status check alone does not show the toast has
        // appeared yet.
        Waiter.waitFor(() -> wrong.getStatus() == AsyncTask.Status.FINISHED && ShadowToast.getLatestToast() != null);
        assertEquals("Authentication Error", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("first_name"));
        // The task has already finished, so get() returns at once; a true result means
        // registration succeeded.
        assertTrue(register.get());
    }
}
