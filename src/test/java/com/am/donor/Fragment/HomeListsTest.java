/*
 * Covers the home screen's list screens against seeded users: the donor list and donor detail,
 * recipient rows and detail, the map's markers and info windows, the request form, and My
 * requests. A @Before method registers three users close together in one city. Each test posts
 * blood requests or accept pushes straight to the backend, then signs in through open, which
 * starts the home screen and presses one of its buttons. Along the way the tests share controller
 * and home, and use small waits on list rows, toasts and started intents, because every list is
 * loaded by background tasks.
 */
package com.am.donor.Fragment;

import static com.am.donor.Backend.post;
import static com.am.donor.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.am.donor.Backend;
import com.am.donor.R;
import com.am.donor.Waiter;
import com.am.donor.activity.*;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Donor and recipient lists, map, posting a request, My requests: from MainActivity, signed in. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Users' ids from seed: the signed-in user, a plain donor, and a third user who posts or
     * accepts requests.
     */
    String me, donor, friend;
    /**
     * Kept so a test can pause and resume the home screen around a pending request.
     */
    ActivityController<HomeScreenActivity> controller;
    HomeScreenActivity home;

    @Before
    public void seed() throws Exception {
        // GPS is reported as enabled, so the screens that read the location do not stop at a
        // disabled provider.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // All three register in one city with coordinates about 0.01° apart, so each appears in
        // the others' nearby lists and on the map.
        me = backend.register("Mira", "mira@example.org", "9000000001", "pw1234", "B+", "Pune", 18.52, 73.85);
        donor = backend.register("Dev", "dev@example.org", "9000000002", "pw1234", "O+", "Pune", 18.53, 73.86);
        friend = backend.register("Farah", "farah@example.org", "9000000003", "pw1234", "A-", "Pune", 18.54, 73.87);
    }

    private static String bloodRequest(String userId, String patient) throws Exception {
        // Every request asks for 2 bottles of A+ at the same hospital within 24 hours; only the
        // owner and the patient name differ.
        return post("blood_request.php", "user_id", userId, "patient_name", patient, "blood_group", "A+",
                "hospital_loc", "Ruby Hall", "no_of_bottle", "2", "within", "24").getString("request_id");
    }

    private static void accept(String donorId, String ownerId, String requestId) throws Exception {
        // Type "1" records donorId as having accepted ownerId's request, which the detail screens
        // later read as "already working with".
        post("send_push_notification.php", "user_id", ownerId, "from_user_id", donorId, "type", "1", "request_id",
                requestId, "message", "accepted");
    }

    /**
     * Signs in as the given user with the shared seed password, then presses button on the home
     * screen.
     */
    private <T extends Fragment> T open(String email, int button) throws Exception {
        backend.signIn(email, "pw1234");
        controller = Backend.home();
        home = controller.get();
        return show(button);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T show(int button) throws Exception {
        // The current fragment is captured first, so the wait can tell the new fragment apart from
        // the old one.
        Fragment before = shown();
        home.findViewById(button).performClick();
        // The new fragment must be resumed and must not be MainFragment, so a button that first
        // passes through the main screen is not mistaken for done.
        Waiter.waitFor(() -> shown() != before && shown().isResumed() && !(shown() instanceof MainFragment));
        return (T) shown();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    private static View row(ListView list, int position) throws Exception {
        // getChildAt only counts rows already laid out, so the wait makes sure the row at position
        // exists first.
        Waiter.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void click(ListView list, int position) throws Exception {
        // Passes id 0, which the tests do not rely on; the item click reads the row and its
        // position.
        list.performItemClick(row(list, position), position, 0);
    }

    private static int shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Asserts the class of the started activity before building it, so a wrong screen fails
        // with a clear message rather than a cast error.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toastAfterClick(View button) throws Exception {
        // Without the reset, an earlier toast would satisfy the wait at once.
        ShadowToast.reset();
        button.performClick();
        Waiter.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void donorDetailShowsBadgesQrHidesContactAndSendsRequest() throws Exception {
        File qr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This fourth user is registered with a QR image and no city, near the others'
        // coordinates.
        String quinn = post("register.php", "qr_code", qr, "first_name", "Quinn", "email", "q@example.org", "phone",
                "9000000004", "password", "pw", "is_social", "0", "blood_type", "O-", "latitude", "18.521",
                "longitude", "73.851").getJSONObject("detail").getString("user_id");
        // The phone is verified with the code the server issued, so the detail screen shows
        // "Verified" for the phone and not for the email.
        post("verified_phone.php", "userId", quinn, "smsToken", backend.server.smsCode(quinn));
        // The third user accepts the signed-in user's own request, which later makes that user's
        // contact details visible.
        accept(friend, me, bloodRequest(me, "Mira"));
        DonorFragment fragment = open("mira@example.org", R.id.donor_layout);
        // The three other users are expected, with the newly registered user in row 0 and the
        // accepting user in row 2.
        Waiter.waitFor(() -> fragment.list.size() == 3);

        click(fragment.donor_list, 0);
        DonorDetailActivity detail = next(home, DonorDetailActivity.class);
        assertEquals("Verified", text(detail, R.id.phone_v_text));
        assertEquals("Not Verified", text(detail, R.id.email_v_text));
        Waiter.waitFor(() -> shows(detail, R.id.progress) == View.GONE); // the QR code loaded
        // No accepted request links these two users yet, so the phone, email and button rows stay
        // hidden.
        for (int id : new int[] {R.id.phone_layout, R.id.email_layout, R.id.button_layout}) {
            assertEquals(View.GONE, shows(detail, id));
        }
        assertEquals("Please check your mail for further process.",
                toastAfterClick(detail.findViewById(R.id.request_btn)));
        // After sending, the button is replaced by the archive label, so a second request cannot
        // be sent from this screen.
        assertEquals(View.GONE, shows(detail, R.id.request_btn));
        assertEquals(View.VISIBLE, shows(detail, R.id.request_archive));
        // The request must also reach the donor's notification list, under the sender's full name.
        assertTrue(post("notification_list.php", "userId", quinn).toString().contains("Mira Tester sent you a blood request"));

        // Farah accepted Mira's request: her contact shows, and asking her is "already working".
        click(fragment.donor_list, 2);
        DonorDetailActivity farah = next(home, DonorDetailActivity.class);
        // Because of the earlier accept, this donor's contact buttons are shown.
        assertEquals(View.VISIBLE, shows(farah, R.id.button_layout));
        assertEquals(farah.getString(R.string.already_working_with_text_message),
                toastAfterClick(farah.findViewById(R.id.request_btn)));
    }

    @Test
    public void recipientRowActionsAndDetailAcceptAlreadyWorking() throws Exception {
        // Two requests from the same user give two rows, which the test handles separately.
        bloodRequest(friend, "Pat One");
        bloodRequest(friend, "Pat Two");
        // The test signs in as the plain donor, who sees the other user's requests in the
        // recipient list.
        RecipientFragment fragment = open("dev@example.org", R.id.recipient_layout);
        Waiter.waitFor(() -> fragment.list.size() == 2);
        View row = row(fragment.recipient_list, 0);
        // open_details toggles the row's expanded part; the second click near the end collapses it
        // again.
        row.findViewById(R.id.open_details).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.detail_layout).getVisibility());
        row.findViewById(R.id.share_btn).performClick();
        // The share and mail actions start a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("A+ve Blood required for surgery at Ruby Hall within the next 24 hrs."));
        row.findViewById(R.id.call_recipient).performClick();
        // Calling dials the phone number of the user who posted the request.
        assertEquals("tel:9000000003", shadowOf(home).getNextStartedActivity().getDataString());
        row.findViewById(R.id.emil_recipient).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("farah@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        View accept = row.findViewById(R.id.accept_request);
        assertEquals("Please check your mail for further process.", toastAfterClick(accept));
        // A second accept on the same row is refused with a different toast, so pressing twice
        // sends only once.
        assertEquals("You already accepted this request.Check your mail for process", toastAfterClick(accept));
        row.findViewById(R.id.open_details).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.detail_layout).getVisibility());

        // The same recipient's second request, listed before the first was accepted.
        click(fragment.recipient_list, 1);
        // Row 1 is the second request; it was loaded before the first one was accepted, yet its
        // detail must still report "already working".
        RecipientDetailActivity detail = next(home, RecipientDetailActivity.class);
        assertEquals("Pat Two", text(detail, R.id.patient_details));
        detail.findViewById(R.id.request_btn).performClick();
        // The archive text appears only after the detail's background check answers, so the test
        // waits for it.
        Waiter.waitFor(() -> shows(detail, R.id.request_archive) == View.VISIBLE);
        assertEquals(detail.getString(R.string.already_working_with_text_message), text(detail, R.id.request_archive));
        assertEquals(View.GONE, shows(detail, R.id.request_btn));
    }

    @Test
    public void mapMarkersInfoWindowsOpenDetailsAndProfile() throws Exception {
        bloodRequest(friend, "Pat One");
        MapViewFragment fragment = open("mira@example.org", R.id.map_layout);
        GoogleMap map = fragment.mMapView.getMap();
        // Four markers: three users plus the third user's open request.
        Waiter.waitFor(() -> map.getMarkers().size() == 4); // Mira, Dev, Farah, Farah's request
        Marker self = null, dev = null, request = null;
        for (Marker m : map.getMarkers()) {
            // Each marker's title is JSON. A "self" key marks the signed-in user, is_donor "1"
            // marks a request, and any other marker is matched by user_id.
            JSONObject json = new JSONObject(m.getTitle());
            if (json.has("self")) self = m;
            else if (json.getString("is_donor").equals("1")) request = m;
            else if (json.getString("user_id").equals(donor)) dev = m;
        }
        View window = map.renderInfoWindow(dev);
        assertEquals("Dev Tester", text(window, R.id.title_name));
        assertEquals("Request for Blood", text(window, R.id.request));
        assertEquals("Accept Blood Request", text(map.renderInfoWindow(request), R.id.request));
        // The user's own info window hides the request label, so nobody can send a request to
        // themselves.
        assertEquals(View.GONE, map.renderInfoWindow(self).findViewById(R.id.request).getVisibility());

        map.performInfoWindowClick(dev);
        assertEquals("9000000002", text(next(home, DonorDetailActivity.class), R.id.phone));
        map.performInfoWindowClick(request);
        assertEquals("Pat One", text(next(home, RecipientDetailActivity.class), R.id.patient_details));
        map.performInfoWindowClick(self);
        // Clicking the user's own marker opens the profile screen, not a detail activity.
        Waiter.waitFor(() -> shown() instanceof ProfileFragment);
    }

    /** ShadowGeocoder answers only the listener form, per instance: LocationAdapter makes its own Geocoder. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static so the test can set it and the shadow can read it; each test sets it before
         * filtering.
         */
        static List<Address> places;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Ignores both the name and the limit: every lookup gets the same list.
            return places;
        }
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void postRequestNamesMissingFieldsSuggestsPlacesAndListsIt() throws Exception {
        BloodRequestFragment f = open("mira@example.org", R.id.post_request_btn);
        // A new form is prefilled from the profile: the name is first name plus "Tester", and the
        // blood group is B+.
        assertEquals("Mira Tester", f.patient_name.getText().toString());
        assertEquals("B+", f.spinner.getSelectedItem());
        assertEquals(View.GONE, f.relation.getVisibility());
        f.segment_text.check(R.id.button_three); // for someone else: the profile's fields are cleared
        assertEquals(View.VISIBLE, f.relation.getVisibility());
        String[] messages = {"Patient Name", "Hospital Location", "Phone Number", "City", "Description",
                "Mention Relationship", "No of Bottle"};
        TextView[] fields = {f.patient_name, f.hospital, f.phone_number, f.city_name, f.description, f.relation,
                f.no_of_bottle};
        // Each press reports the first empty field, and that field is then filled, so the next
        // press names the next one; messages must follow the form's check order.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(messages[i] + " Required", toastAfterClick(f.send_btn));
            fields[i].setText(new String[] {"Ravi", "Ruby Hall", "9222", "Pune", "surgery", "brother", "3"}[i]);
        }

        Address hospital = new Address(Locale.US);
        hospital.setAddressLine(0, "Ruby Hall Clinic, Pune");
        Address city = new Address(Locale.US);
        city.setLocality("Pune");
        PlacesGeocoder.places = Arrays.asList(hospital, city);
        // The filter runs off the main thread, so the adapter's count is awaited before items are
        // read.
        f.adapter.getFilter().filter("Pu");
        Waiter.waitFor(() -> f.adapter.getCount() == 2);
        // Items come in the list's order: the first address line for the hospital entry, and the
        // locality for the city entry.
        assertEquals("Ruby Hall Clinic, Pune", f.adapter.getItem(0));
        assertEquals("Pune", f.adapter.getItem(1));

        // An id the server does not know makes the post fail, which gives the network toast and
        // keeps the form on screen.
        f.sharedpreferences.edit().putString("user_id", "404").commit(); // an account the server doesn't know
        assertEquals("Network error try again later", toastAfterClick(f.send_btn));
        assertTrue(shown() == f);
        f.sharedpreferences.edit().putString("user_id", me).commit();
        f.send_btn.performClick();
        // A successful post opens My requests, listing exactly this one request.
        Waiter.waitFor(() -> shown() instanceof MyRequestFragment && ((MyRequestFragment) shown()).list.size() == 1);
        View row = row(((MyRequestFragment) shown()).recipient_list, 0);
        assertEquals("Ravi", text(row, R.id.patient_name));
        assertEquals("Pending", text(row, R.id.request_status));

        // Opening the form again from the drawer refills it for the user, so only the empty fields
        // are set.
        BloodRequestFragment self = show(R.id.nav_post_lay); // a new form is for oneself again
        self.hospital.setText("Jehangir");
        self.description.setText("anaemia");
        self.no_of_bottle.setText("1");
        self.send_btn.performClick();
        // The answer arrives while the screen is stopped, and My requests must still open once it
        // is resumed.
        controller.pause().stop(); // the screen is left before the answer, and the list opens on return
        Backend.tasksDone();
        controller.start().resume();
        Waiter.waitFor(() -> shown() instanceof MyRequestFragment && ((MyRequestFragment) shown()).list.size() == 2);
        // Newest first: the self request with the profile's name is row 0.
        assertEquals("Mira Tester", text(row(((MyRequestFragment) shown()).recipient_list, 0), R.id.patient_name));
    }

    @Test
    public void leavingBeforeAListAnswersLeavesNoWaitDialogOnReturn() throws Exception {
        backend.signIn("mira@example.org", "pw1234");
        controller = Backend.home();
        home = controller.get();
        // The map, donors, recipients and notifications each start a list request that the test
        // holds back.
        for (int button : new int[] {R.id.map_layout, R.id.donor_layout, R.id.recipient_layout, R.id.nav_notification_lay}) {
            // Holding the server keeps the list request open, so the pause and resume happen while
            // the wait dialog is showing.
            backend.server.hold(true); // a slow network: the list is still on its way
            show(button);
            controller.pause().resume();
            backend.server.hold(false);
            Backend.tasksDone();
            // After the held answer arrives, no dialog may still be showing on the resumed screen.
            Waiter.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
            home.onBackPressed();
            // Idles the looper so the back navigation finishes before the next button is pressed.
            Backend.shown(home);
        }
    }

    @Test
    public void myRequestsShowAcceptingDonorsOrPending() throws Exception {
        // The accepted request is posted first, so it is the older of the two.
        accept(donor, me, bloodRequest(me, "Pat One"));
        bloodRequest(me, "Pat Two");
        MyRequestFragment fragment = open("mira@example.org", R.id.nav_request_lay);
        Waiter.waitFor(() -> fragment.list.size() == 2);
        // Newest first, so the pending second request is row 0 and the accepted one is row 1.
        assertEquals("Pending", text(row(fragment.recipient_list, 0), R.id.request_status)); // newest first
        assertEquals("Accepted", text(row(fragment.recipient_list, 1), R.id.request_status));

        click(fragment.recipient_list, 0);
        MyRequestBloodActivity pending = next(home, MyRequestBloodActivity.class);
        assertEquals("Pending", text(pending, R.id.request_status));
        // A pending request has no donors yet, so the donor section is hidden.
        assertEquals(View.GONE, shows(pending, R.id.donor_details));

        click(fragment.recipient_list, 1);
        MyRequestBloodActivity accepted = next(home, MyRequestBloodActivity.class);
        ListView donors = (ListView) accepted.findViewById(R.id.donor_list);
        // The accepting donor is listed in capitals inside the accepted request's detail.
        assertEquals("DEV TESTER", text(row(donors, 0), R.id.user_name));
        click(donors, 0);
        DonorDetailActivity detail = next(accepted, DonorDetailActivity.class);
        // The detail's display name has two spaces between first and last name, and the assertion
        // keeps that exact text.
        assertEquals("Dev  Tester", text(detail, R.id.displayName));
        assertEquals(View.VISIBLE, shows(detail, R.id.button_layout));
    }
}
