/*
 * Drives the profile screen and the admin's proof-verification lists through HomeScreenActivity,
 * with the Backend rule answering the app's requests. Each test registers users on the server,
 * signs one in, and opens a fragment by clicking its drawer item through open. It then waits on
 * Waiter for the asynchronous results (toasts, list loads, saved settings) before asserting. The
 * "Donor_pref" preferences are shared with the app: the test writes verification flags into them,
 * and clears them so that a later sign-in has to read its state back from the server.
 */
package com.am.donor.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.donor.Backend;
import com.am.donor.R;
import com.am.donor.Waiter;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.SmsVerificationActivity;
import com.am.donor.activity.VerificationActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ProfileFragment, and the admin's verification lists (BloodVerificationFragment, VerificationActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * JUnit requires a rule field to be public; every server call in these tests goes through this
     * rule.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * This is the file the app writes its settings into and reads its verification flags from, so
     * writes made here change what the profile shows.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

    /** Opens the fragment behind a drawer item (the edit button: ProfileFragment). */
    public static <F extends Fragment> F open(HomeScreenActivity home, int item) {
        // The click must come first so that the drawer item has replaced the shown fragment;
        // Backend.shown's result is then typed as whatever F the caller assigns it to.
        home.findViewById(item).performClick();
        return Backend.shown(home);
    }

    @Test
    public void profileShowsDetailsBadgesAndKeepsSettings() throws Exception {
        // The returned id is kept because the server's SMS code is looked up by user id, not by
        // email.
        String id = backend.register("Asha", "asha@example.org", "9876543210", "secret1", "B+", "Pune", 18.5, 73.8);
        backend.signIn("asha@example.org", "secret1");
        HomeScreenActivity home = Backend.home().get();
        // For a user who is not an admin, both verify entries in the drawer stay hidden.
        assertEquals(View.GONE, home.findViewById(R.id.nav_verify_blood_lay).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nav_verify_id_lay).getVisibility());
        // The flags are written after sign-in but before the fragment opens, so the profile sees
        // blood and ID as verified while email and phone stay unverified.
        prefs.edit().putString("blood_verified", "1").putString("id_verified", "1").commit();
        ProfileFragment p = open(home, R.id.edit_btn);
        // register was given only the first name, yet the name field must read "Asha Tester", as
        // the account holds it; joining all five fields into one string checks them in a single
        // assert.
        assertEquals("Asha Tester 9876543210 asha@example.org Pune B+", p.fname.getText() + " " + p.phone.getText()
                + " " + p.email.getText() + " " + p.city.getText() + " " + p.spinner.getText());
        assertEquals("Not Verified Not Verified Verified Verified", p.email_v_text.getText() + " "
                + p.phone_v_text.getText() + " " + p.blood_v_text.getText() + " " + p.info_v_text.getText());

        // The current mail and SMS code are captured before resending, so the assertNotEquals
        // checks below prove that a new one was issued.
        String mail = backend.server.lastMail("asha@example.org"), code = backend.server.smsCode(id);
        p.resend_mail.performClick();
        Waiter.waitFor(() -> "Verification mail sent to asha@example.org".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(mail, backend.server.lastMail("asha@example.org"));
        // Resending the phone code also starts SmsVerificationActivity; that intent is taken here,
        // and then the toast is awaited.
        p.resend_phone.performClick();
        assertEquals(SmsVerificationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Waiter.waitFor(() -> "Verification code sent to 9876543210".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(code, backend.server.smsCode(id));

        // a setting switched off is saved on the server (a new sign-in reads it) and kept after a restart
        assertTrue(p.toggleButton1.isChecked() && p.toggleButton2.isChecked() && p.toggleButton3.isChecked());
        // Switching off the first toggle must store 0 under set_notification; waiting for that
        // value shows the change went through.
        p.toggleButton1.performClick();
        Waiter.waitFor(() -> prefs.getInt("set_notification", 1) == 0);
        // Clearing the preferences drops the local copy, so the toggle state seen after the next
        // sign-in can only have come back from the server.
        prefs.edit().clear().commit();
        backend.signIn("asha@example.org", "secret1");
        // signIn yields a new HomeScreenActivity, so the fragment is opened again from
        // Backend.home() rather than from the old activity.
        p = open(Backend.home().get(), R.id.edit_btn);
        assertFalse(p.toggleButton1.isChecked());
        assertTrue(p.toggleButton2.isChecked() && p.toggleButton3.isChecked());
    }

    /**
     * Registers a user whose email is built from the lowercased name and whose phone is the name's
     * hashCode written as text. With a proofType, it also uploads a three-byte proof.jpg as that
     * proof type; a null proofType leaves the user with no proof to verify.
     */
    private String user(String name, String proofType) throws Exception {
        String id = backend.register(name, name.toLowerCase() + "@example.org", "" + name.hashCode(), "secret1", "A+", "Pune", 18.5, 73.8);
        if (proofType != null) {
            // The same cache file is rewritten for each upload and posted under the "image" field,
            // together with the user id and the type.
            File proof = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.jpg");
            Files.write(proof.toPath(), new byte[] {1, 2, 3});
            Backend.post("upload_image.php", "image", proof, "userId", id, "type", proofType);
        }
        return id;
    }

    /** A verify list after its UserListTask answered: count and first row. */
    private static String list(BloodVerificationFragment f) throws Exception {
        // Waits until the progress dialog is gone and the swipe layout has stopped refreshing,
        // which marks the end of the list load. Returns "0" for an empty list; otherwise it
        // returns the count and the first row's name, e.g. "1 BINA TESTER". That row view is built
        // straight from the adapter, with no recycled view.
        Waiter.waitFor(() -> !f.mProgressHUD.isShowing() && !f.mWaveSwipeRefreshLayout.isRefreshing());
        return f.pending.getCount() == 0 ? "0" : f.pending.getCount() + " " + ((TextView) f.verifyAdapter
                .getView(0, null, f.pending).findViewById(R.id.user_name)).getText();
    }

    @Test
    public void adminVerifiesPendingBloodProof() throws Exception {
        // Only the first user becomes admin, and he uploads no proof, so he appears in neither
        // list.
        backend.server.setAdmin(user("Ravi", null), true);
        user("Bina", "2");
        user("Chitra", "3");
        backend.signIn("ravi@example.org", "secret1");
        HomeScreenActivity home = Backend.home().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_verify_blood_lay).getVisibility());
        // The ID drawer item's fragment is typed as BloodVerificationFragment here because list
        // takes that type; it lists only the user with proof type "3", and names show in capitals.
        assertEquals("1 CHITRA TESTER", list(open(home, R.id.nav_verify_id_lay)));
        BloodVerificationFragment blood = open(home, R.id.nav_verify_blood_lay);
        assertEquals("1 BINA TESTER", list(blood));

        // Tapping row 0 starts VerificationActivity; Robolectric does not launch it on its own, so
        // it is built from the started intent.
        blood.pending.performItemClick(null, 0, 0);
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Bina Tester", ((TextView) verify.findViewById(R.id.verify_user_name)).getText().toString());
        ImageView proof = (ImageView) verify.findViewById(R.id.verify_proof_image);
        // The proof image arrives asynchronously through Picasso; the drawable turns into a
        // PicassoDrawable only after Waiter has let Picasso's delayed work run.
        Waiter.waitFor(() -> proof.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        verify.findViewById(R.id.verify_btn).performClick();
        // Verifying finishes the activity once the server has answered, and only then is the toast
        // checked.
        Waiter.waitFor(verify::isFinishing);
        assertEquals("Verified Done", ShadowToast.getTextOfLatestToast());

        // back on the list, a pull to refresh drops her
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reflection reads SwipeRefreshLayout's private mListener so that the test can call the
        // list's refresh handler the way a pull would.
        pull.setAccessible(true);
        // Refreshing is switched on first, as a real pull would do; list then waits until the
        // reload switches it off again.
        blood.mWaveSwipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(blood.mWaveSwipeRefreshLayout)).onRefresh();
        // After her proof is verified, the blood list is empty, so list returns "0".
        assertEquals("0", list(blood));
        // Signing in as the verified user reloads her flags; blood_verified "1" shows the admin's
        // verification reached the server.
        backend.signIn("bina@example.org", "secret1");
        assertEquals("1", prefs.getString("blood_verified", ""));
    }
}
