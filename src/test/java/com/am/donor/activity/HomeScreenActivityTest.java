/*
 * Runs HomeScreenActivity under Robolectric against the Backend rule's server, with the network
 * location provider enabled before each test. The tests cover the drawer, admin-only verify items,
 * location refresh, log-out when UserInfoTask fails, the double back press and the donor filter.
 * Backend's static helpers do the shared work: home builds the activity, shown returns the
 * fragment on screen, tasksDone lets background tasks finish, and post calls a server endpoint.
 * press, distance and donors drive the filter's counter, its distance dialog and the donor list.
 */
package com.am.donor.activity;

import static com.am.donor.Backend.home;
import static com.am.donor.Backend.post;
import static com.am.donor.Backend.shown;
import static com.am.donor.Backend.tasksDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.am.donor.Backend;
import com.am.donor.Fragment.*;
import com.am.donor.R;
import com.am.donor.Waiter;
import com.am.donor.model.UserDetails;
import com.am.donor.task.UserInfoTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

	@Rule
	public Backend backend = new Backend();

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

	@Before
	public void location() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// This gives the location requests the activity makes an enabled provider to use.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		// no city: BloodRequestFragment would look it up with Robolectric's Geocoder, which waits 20 s
		backend.register("Ravi", "ravi@example.org", "9000000001", "pw1234", "O+", "", 18.52, 73.85);
		backend.signIn("ravi@example.org", "pw1234");
		HomeScreenActivity home = home().get();
		// The array holds pairs. Each even index is a view to click and the next index is the
		// fragment class that click must show, which is why the loop below steps by 2.
		Object[] items = {R.id.nav_post_lay, BloodRequestFragment.class, R.id.nav_request_lay, MyRequestFragment.class,
				R.id.nav_donor_lay, DonorFragment.class, R.id.nav_recipient_lay, RecipientFragment.class,
				R.id.nav_notification_lay, NotificationFragment.class, R.id.nav_share, DonorCardFragment.class,
				R.id.nav_upcoming_lay, UpcomingFragment.class, R.id.nav_endorsement_lay, EndorsementsFragment.class,
				R.id.nav_help_lay, HelpFragment.class, R.id.nav_about_lay, AboutUsFragment.class,
				R.id.nav_contact_lay, ContactUsFragment.class, R.id.edit_btn, ProfileFragment.class,
				R.id.nav_home_lay, MainFragment.class};
		for (int i = 0; i < items.length; i += 2) {
			home.findViewById((Integer) items[i]).performClick();
			Fragment f = shown(home);
			assertEquals(items[i + 1], f.getClass());
			assertTrue(f.isResumed());
			// Each fragment's background work finishes before the next click replaces the
			// fragment.
			tasksDone();
		}

		home.findViewById(R.id.nav_invite_lay).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The invite item starts a chooser. The chooser wraps an ACTION_SEND whose text must hold
		// the app's id.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.am.donor"));
	}

	@Test
	public void refreshShowsVerifyItemsToAdminsOnlyAndFailureLogsOut() throws Exception {
		// register returns the new user's id, which is then used to make her an admin and later to
		// read her record back.
		String id = backend.register("Mira", "mira@example.org", "9000000002", "pw1234", "A+", "", 18.52, 73.85);
		backend.server.setAdmin(id, true);
		backend.signIn("mira@example.org", "pw1234");
		ActivityController<HomeScreenActivity> controller = home();
		HomeScreenActivity home = controller.get();
		View verifyBlood = home.findViewById(R.id.nav_verify_blood_lay), verifyId = home.findViewById(R.id.nav_verify_id_lay);
		// The verify items become visible only after the user info loads in the background, hence
		// the wait.
		Waiter.waitFor(() -> verifyBlood.getVisibility() == View.VISIBLE && verifyId.getVisibility() == View.VISIBLE);
		verifyId.performClick();
		Fragment verify = shown(home);
		assertTrue(verify instanceof BloodVerificationFragment);
		// The verify-id item opens the same BloodVerificationFragment as the blood item, with
		// blood_verify set to false.
		assertFalse(verify.getArguments().getBoolean("blood_verify"));
		tasksDone();

		backend.server.setAdmin(id, false);
		// After the admin flag is dropped on the server, a fresh UserInfoTask must hide both
		// verify items again.
		new UserInfoTask(home).execute();
		Waiter.waitFor(() -> verifyBlood.getVisibility() == View.GONE && verifyId.getVisibility() == View.GONE);

		prefs.edit().putString("latitude", "12.97").putString("longitude", "77.59").commit();
		// A new stored latitude and longitude, followed by a resume, must reach the server;
		// user_info.php is read back until it shows 12.97.
		controller.pause().resume();
		Waiter.waitFor(() -> userInfo(id).getString("latitude").equals("12.97"));
		assertEquals("77.59", userInfo(id).getString("longitude"));

		// With an id the server does not know, UserInfoTask fails. The activity then logs out: it
		// finishes, starts SignInActivity and shows a toast.
		prefs.edit().putString("user_id", "404").commit();
		new UserInfoTask(home).execute();
		Waiter.waitFor(() -> home.isFinishing());
		assertEquals(SignInActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The default is true, so this passes only if the app stored false for ISLOGIN.
		assertFalse(prefs.getBoolean("ISLOGIN", true));
		assertEquals("Some error occur.please re-login your account ", ShadowToast.getTextOfLatestToast());
	}

	private static JSONObject userInfo(String id) throws Exception {
		return post("user_info.php", "user_id", id).getJSONObject("detail");
	}

	@Test
	public void backTwiceOnTheDashboardCloses() throws Exception {
		backend.register("Ravi", "ravi@example.org", "9000000001", "pw1234", "O+", "", 18.52, 73.85);
		backend.signIn("ravi@example.org", "pw1234");
		HomeScreenActivity home = home().get();
		assertTrue(shown(home) instanceof MainFragment);
		tasksDone();
		// The first back press only warns; the second finishes the activity and leaves
		// HomeScreenActivity.schedular null.
		home.onBackPressed();
		assertEquals("Press the back key again to close.", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertEquals(null, HomeScreenActivity.schedular);
	}

	@Test
	public void filterIsStoredAndAppliedByTheNextListLoad() throws Exception {
		// Me is at 18.52, 73.85. NearA and NearB are about 1 to 2 km away. FarA is about 0.55°
		// north and 0.98° west, roughly 120 km away: inside a 200 km radius but outside 50 km.
		backend.register("NearA", "a1@example.org", "9000000011", "pw1234", "A+", "", 18.53, 73.86);
		backend.register("FarA", "a2@example.org", "9000000012", "pw1234", "A+", "", 19.07, 72.87);
		backend.register("NearB", "b1@example.org", "9000000013", "pw1234", "B+", "", 18.53, 73.85);
		backend.register("Me", "me@example.org", "9000000014", "pw1234", "O+", "", 18.52, 73.85);
		backend.signIn("me@example.org", "pw1234");
		HomeScreenActivity home = home().get();
		TextView counter = home.findViewById(R.id.counter);
		// The plus button is held until the counter passes 15. The value reached must also be
		// stored as filtermiles.
		press(home.findViewById(R.id.plus_btn), () -> Integer.parseInt(counter.getText().toString()) > 15);
		int up = prefs.getInt("filtermiles", 0);
		assertTrue(up > 15);
		// The minus button is held until the counter drops below the earlier peak. Counter and
		// stored value must then agree.
		press(home.findViewById(R.id.minus_btn), () -> Integer.parseInt(counter.getText().toString()) < up);
		assertEquals(counter.getText().toString(), String.valueOf(prefs.getInt("filtermiles", 0)));

		home.findViewById(R.id.a_blood).performClick();
		// Blood types are stored quoted, as 'A+'.
		assertEquals("'A+'", prefs.getString("filterblood", ""));
		distance(home, "200");
		assertEquals("In 200 KMs Radius", ((TextView) home.findViewById(R.id.filtertext)).getText().toString());
		home.findViewById(R.id.nav_donor_lay).performClick();
		// Filtering on A+ within 200 km yields both A+ donors, nearer first. The O+ user who is
		// signed in is left out.
		assertEquals("[NearA, FarA]", donors(home, 2));

		home.findViewById(R.id.b_blood).performClick();
		distance(home, "50");
		home.findViewById(R.id.apply_btn).performClick();
		// After B+ is also picked and the radius is cut to 50 km, FarA drops out. NearB, about 1.1
		// km away, comes ahead of NearA, about 1.5 km away.
		assertEquals("[NearB, NearA]", donors(home, 2));
	}

	/**
	 * Both touch events use the same time t, so the pair acts as one held press. The counter keeps
	 * changing while the button is down, and the wait ends once until holds.
	 */
	private static void press(View button, java.util.concurrent.Callable<Boolean> until) throws Exception {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Waiter.waitFor(until);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling the main looper runs the work that the release posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void distance(HomeScreenActivity home, String km) {
		// Clicking the counter opens a dialog. Its et_qty field takes the radius in km, and its
		// positive button stores that radius as filtermiles.
		home.findViewById(R.id.counter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_qty)).setText(km);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.parseInt(km), prefs.getInt("filtermiles", 0));
	}

	private static String donors(HomeScreenActivity home, int count) throws Exception {
		shown(home);
		ListView list = home.findViewById(R.id.donor_list);
		// The list loads in the background, so this polls until the adapter holds exactly count
		// rows. The first count first names are then returned in list order.
		Waiter.waitFor(() -> list.getAdapter().getCount() == count);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < count; i++) {
			names.add(((UserDetails) list.getAdapter().getItem(i)).getFirstName());
		}
		return names.toString();
	}
}
