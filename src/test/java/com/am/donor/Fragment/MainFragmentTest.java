/*
 * Tests the home screen's main fragment: its buttons, and the notification badge in the toolbar.
 * signIn registers a user and starts MainActivity signed out, so the device registers for pushes
 * before logging in. runStartedServices then hands every intent started for GCMIntentService to a
 * real service instance. That is how pushes posted through the backend reach the device and raise
 * notify_counter, which the badge shows. Leaving the notification screen must reset the counter
 * and remove the badge.
 */
package com.am.donor.Fragment;

import static com.am.donor.Backend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.am.donor.Backend;
import com.am.donor.GCMIntentService;
import com.am.donor.R;
import com.am.donor.Waiter;
import com.am.donor.activity.DonorDetailActivity;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.MainActivity;
import com.am.donor.activity.RecipientDetailActivity;
import com.am.donor.badge.ActionItemBadge.BadgeDrawable;
import com.am.donor.model.UserDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * The same Donor_pref file the app uses, so the test can preset and read notify_counter.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

	/**
	 * Registers a new user (no city: BloodRequestFragment would wait 20 s on Robolectric's Geocoder) and signs in on
	 * a device that registered for pushes first, as the signed-out start does; returns the user's id.
	 */
	private String signIn() throws Exception {
		String me = backend.register("Me", "me@example.org", "9000000001", "pw1234", "O+", "", 18.52, 73.85);
		// Run before logging in, so the push registration it starts is the id that signIn then
		// sends.
		Robolectric.buildActivity(MainActivity.class).setup();
		backend.signIn("me@example.org", "pw1234");
		return me;
	}

	/** The device's host runs GCMIntentService with each intent started for it (registration, then pushes). */
	private static void runStartedServices() {
		// Idles first, so services started from main-thread callbacks are already queued.
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every queued start. onHandleIntent is called directly on the test thread, so each
		// push is handled before the loop goes on.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		}
	}

	private static Menu menu(HomeScreenActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
	}

	@Test
	public void buttonsOpenTheirScreensAndTheBadgeShowsTheCounter() throws Exception {
		signIn();
		// 1500 checks the short form: the badge shows thousands with one decimal, "1.5k".
		prefs.edit().putInt("notify_counter", 1500).commit();
		HomeScreenActivity home = Backend.home().get();
		assertEquals("1.5k", ((BadgeDrawable) menu(home).findItem(R.id.action_notification).getIcon()).getText());
		// Each button id is followed by the fragment class it must open, and the loop steps
		// through the pairs two at a time.
		Object[] buttons = {R.id.donor_layout, DonorFragment.class, R.id.recipient_layout, RecipientFragment.class,
				R.id.map_layout, MapViewFragment.class, R.id.post_request_btn, BloodRequestFragment.class};
		for (int i = 0; i < buttons.length; i += 2) {
			assertTrue(shown(home) instanceof MainFragment);
			home.findViewById((Integer) buttons[i]).performClick();
			assertEquals(buttons[i + 1], shown(home).getClass());
			// Back returns to MainFragment, and the next iteration asserts this before pressing
			// its button.
			home.onBackPressed();
		}
	}

	@Test
	public void pushesFromOthersCountOnTheBadgeOpenTheDetailTheirTypeNamesAndLeavingResetsIt() throws Exception {
		String other = backend.register("Kiran", "kiran@example.org", "9000000002", "pw1234", "A+", "", 18.53, 73.86);
		String me = signIn();
		notify(me, other, "1", "Kiran accepted your request");
		notify(me, other, "2", "Kiran needs your blood");
		// Both pushes go through the service, so the badge shows exactly 2 when the home screen
		// starts.
		runStartedServices();
		HomeScreenActivity home = Backend.home().get();
		assertEquals("2", ((BadgeDrawable) menu(home).findItem(R.id.action_notification).getIcon()).getText());

		shadowOf(home).clickMenuItem(R.id.action_notification);
		assertTrue(shown(home) instanceof NotificationFragment);
		ListView list = home.findViewById(R.id.donor_list);
		Waiter.waitFor(() -> list.getAdapter().getCount() == 2);
		// Newest first: the type 2 push opens the recipient detail, and the type 1 push opens the
		// donor detail.
		String[] opens = {RecipientDetailActivity.class.getName(), DonorDetailActivity.class.getName()};
		String[] messages = {"Kiran needs your blood", "Kiran accepted your request"};
		for (int i = 0; i < 2; i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.message);
			assertEquals(messages[i], row.getText().toString());
			list.performItemClick(row, i, i);
			Intent detail = shadowOf(home).getNextStartedActivity();
			assertEquals(opens[i], detail.getComponent().getClassName());
			assertEquals("Kiran", ((UserDetails) detail.getSerializableExtra("userdetails")).getFirstName());
			// The default is the opposite of the expected value: for i = 0 the expected value is
			// false and the default is true, so a missing extra fails the check instead of
			// passing.
			assertEquals(i == 1, detail.getBooleanExtra("isdonor", i != 1));
		}

		home.onBackPressed();
		assertTrue(shown(home) instanceof MainFragment);
		// Leaving the notification screen sets the counter to 0; the default of -1 would show a
		// missing key.
		assertEquals(0, prefs.getInt("notify_counter", -1));
		assertFalse(menu(home).findItem(R.id.action_notification).getIcon() instanceof BadgeDrawable);
	}

	/** Posts what the app's NotifyTask posts when from accepts to's request (type 1) or asks to for blood (2). */
	private static void notify(String to, String from, String type, String message) throws Exception {
		// request_id is always "0", since these pushes only need to reach the device and name
		// their type.
		Backend.post("send_push_notification.php", "user_id", to, "from_user_id", from, "type", type, "message", message,
				"request_id", "0");
	}
}
