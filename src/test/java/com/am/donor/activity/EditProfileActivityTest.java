/*
 * Runs EditProfileActivity under Robolectric against the Backend rule's server, with Asha
 * registered and signed in before each test. openEdit reaches the editor the way a user does: it
 * clicks through ProfileFragment and builds the activity from the intent that fragment started.
 * One test saves a taken email, then valid changes, and reads the profile again after the home
 * screen resumes. The other uses pick to answer the activity's ACTION_GET_CONTENT request with a
 * content Uri, then reads the uploaded file back through uploaded. With two crop apps installed,
 * it also goes through the crop chooser and the crop result.
 */
package com.am.donor.activity;

import static com.am.donor.Backend.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.am.donor.Backend;
import com.am.donor.Fragment.ProfileFragment;
import com.am.donor.Fragment.ProfileFragmentTest;
import com.am.donor.R;
import com.am.donor.Waiter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * These are the app's preferences. The upload URLs that uploaded waits for are read from them,
     * and the crop test clears one key here.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

    @Before
    public void signIn() throws Exception {
        // Asha's city is Pune, which the first test expects to find prefilled in the editor's city
        // field.
        backend.register("Asha", "asha@example.org", "9876543210", "secret1", "B+", "Pune", 18.5, 73.8);
        backend.signIn("asha@example.org", "secret1");
    }

    /** The profile's edit button, as the user reaches it from MainActivity. */
    private static EditProfileActivity openEdit(HomeScreenActivity home) throws Exception {
        // The edit_btn click shows ProfileFragment, whose edit_button starts EditProfileActivity.
        // Building from that started intent hands the activity the same extras the app would pass.
        ProfileFragmentTest.<ProfileFragment>open(home, R.id.edit_btn).getView().findViewById(R.id.edit_button).performClick();
        return Robolectric.buildActivity(EditProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Picks an image as the gallery would return it: a content Uri holding bytes. */
    private static void pick(EditProfileActivity edit, int button, Uri uri, byte[] bytes) {
        // The stream is registered before the click, so it is already in place when the activity
        // opens the Uri it gets back.
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        edit.findViewById(button).performClick();
        Intent get = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The reply mimics a gallery: RESULT_OK with the Uri as the result intent's data.
        shadowOf(edit).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Waits for the URL ProfilePic stores under key and reads the file the server keeps there. */
    private byte[] uploaded(String key) throws Exception {
        // The upload runs in the background, so this polls until the key holds a URL under the
        // server's uploads path.
        Waiter.waitFor(() -> prefs.getString(key, "").startsWith("http://203.0.113.10/uploads/"));
        // The stored URL is opened and copied byte by byte. The caller can then compare the result
        // with the bytes it registered.
        try (InputStream in = new URL(prefs.getString(key, "")).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void savedChangesAreShownOnReturnToProfileAndFailedSaveShowsItsMessage() throws Exception {
        // Bina is registered so that her email is taken. Saving Asha's profile with that email
        // must be refused.
        backend.register("Bina", "bina@example.org", "9123456780", "secret2", "A+", "Pune", 18.5, 73.8);
        ActivityController<HomeScreenActivity> home = Backend.home();
        EditProfileActivity edit = openEdit(home.get());
        assertEquals("Pune", edit.city.getText().toString());
        edit.email.setText("bina@example.org"); // another user's: refused
        edit.save_btn.performClick();
        Waiter.waitFor(() -> "Some internal Error occur".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save must leave the editor open so the user can correct the form.
        assertFalse(edit.isFinishing());
        edit.email.setText("asha@example.org");
        edit.first_name.setText("Meera");
        edit.city.setText("Mumbai");
        // Spinner position 7 is expected to read back as O- on the profile (see the assertion
        // below).
        edit.blood_type.setSelection(7);
        edit.save_btn.performClick();
        Waiter.waitFor(edit::isFinishing);
        // Pausing and resuming the home screen makes the profile reload. Idling the main looper
        // then runs the work that reload posted.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View profile = home.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main).getView();
        assertEquals("Meera Tester Mumbai O-", text(profile, R.id.fname) + " " + text(profile, R.id.city) + " "
                + text(profile, R.id.spinner));
    }

    @Test
    public void picturesAndProofsAreUploadedCroppedWhenACropAppIsInstalled() throws Exception {
        EditProfileActivity edit = openEdit(Backend.home().get());
        // The two arrays are parallel: the button at index i stores its upload URL under keys[i].
        int[] buttons = {R.id.edit_profile_pic_btn, R.id.edit_blood_proof_btn, R.id.edit_id_proof_btn};
        String[] keys = {"profile_image", "blood_proof", "id_proof_url"};
        for (int i = 0; i < 3; i++) {
            // Each image gets a different first byte (0, 1, 2), so each upload can be told apart
            // from the others.
            byte[] image = {(byte) i, 1, 2, 3};
            pick(edit, buttons[i], Uri.parse("content://media/external/images/media/" + i), image);
            assertArrayEquals(image, uploaded(keys[i]));
        }
        // The first loop left a URL under this key. Removing it makes uploaded wait for the new
        // cropped upload instead of returning the old file at once.
        prefs.edit().remove("blood_proof").commit();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        for (String app : new String[] {"crop.one", "crop.two"}) { // two crop apps installed
            ComponentName crop = new ComponentName(app, app + ".CropActivity");
            IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
            filter.addDataType("image/*");
            shadowOf(edit.getPackageManager()).addActivityIfNotPresent(crop);
            shadowOf(edit.getPackageManager()).addIntentFilterForActivity(crop, filter);
        }
        byte[] picked = {9, 9, 9};
        pick(edit, R.id.edit_blood_proof_btn, uri, picked);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("crop.two", ((CropOption) shadowOf(chooser).getAdapter().getItem(1)).title.toString());
        shadowOf(chooser).clickOnItem(1);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("crop.two.CropActivity", crop.getComponent().getClassName());
        assertEquals(uri, crop.getData());
        // The crop result carries a 40×40 bitmap in the "data" extra. The app uploads this bitmap,
        // not the three picked bytes.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        assertFalse(Arrays.equals(picked, uploaded("blood_proof"))); // the cropped image
    }
}
