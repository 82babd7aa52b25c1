/*
 * Provides a JUnit rule that gives every test a fresh BackendServer and waits for the test's
 * AsyncTasks before stopping it. It also holds static helpers that drive the app the way a device
 * would: multipart posts to the backend endpoints, registering and signing in a user, and starting
 * the signed-in home screen. The helpers then read back the shown fragment and view texts. The
 * order matters: a test registers, then calls signIn, and only then calls home, which depends on
 * the Donor_pref values that signIn leaves behind.
 */
package com.am.donor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.MainActivity;
import com.am.donor.http.HttpConnect;
import com.am.donor.task.LoginTask;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

/**
 * Test support: runs the backend stand-in for one test on the port the JVM's http.proxyPort points at, and
 * registers and signs in users through it.
 */
public class Backend extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(Integer.getInteger("backend.port"));
    }

    /** Lets the test's last AsyncTasks finish first, so none reaches the next test's server (ids restart at 1). */
    @Override
    protected void after() {
        // after() cannot throw checked exceptions, so a failed wait is rethrown as an
        // AssertionError, which still fails the test.
        try {
            tasksDone();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // Runs in finally so the port is freed even when the wait fails, and the next test's
            // server can start on it.
            server.stop();
        }
    }

    /** Waits until AsyncTask's pool has no running and no queued task. */
    public static void tasksDone() throws Exception {
        // The cast only works because AsyncTask's shared pool is a ThreadPoolExecutor; both
        // getActiveCount and getQueue come from that class.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both checks are needed: a task still queued behind a finishing one leaves the active
        // count briefly at 0.
        Waiter.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Registers a user through register.php and returns its user_id. */
    public String register(String firstName, String email, String phone, String password, String bloodType,
            String city, double latitude, double longitude) throws Exception {
        // last_name is always "Tester", is_social is "0" and user_type is "1"; the caller only
        // gets the id from the answer's detail object.
        return post("register.php", "first_name", firstName, "last_name", "Tester", "email", email, "phone", phone,
                "password", password, "city", city, "blood_type", bloodType, "is_social", "0", "user_type", "1",
                "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude))
                .getJSONObject("detail").getString("user_id");
    }

    /** Posts the fields (name, value, name, value...) as multipart to http://203.0.113.10/endpoint; its JSON answer. */
    public static JSONObject post(String endpoint, String... nameValuePairs) throws Exception {
        // A null file makes the full overload skip the file part, so only the text fields are
        // sent.
        return post(endpoint, null, null, nameValuePairs);
    }

    /** As post(endpoint, nameValuePairs), with file sent as the part filePart too. */
    public static JSONObject post(String endpoint, String filePart, File file, String... nameValuePairs)
            throws Exception {
        MultipartEntity mp = new MultipartEntity();
        // The array is read in pairs, so it must have an even length; an odd final name would
        // index past the end.
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            // Each value goes as a UTF-8 text/plain part, so non-ASCII names reach the server
            // unchanged.
            mp.addPart(nameValuePairs[i], new StringBody(nameValuePairs[i + 1], "text/plain", Charset.forName("UTF-8")));
        }
        if (file != null) {
            mp.addPart(filePart, new FileBody(file));
        }
        // Whatever sendByPOST returns is parsed as a JSON object; an answer that is not JSON
        // throws JSONException out to the test.
        return new JSONObject(new HttpConnect("http://203.0.113.10/" + endpoint).sendByPOST(mp));
    }

    /**
     * Signs in as the app does, with the device's GCM registration id ("" before registration): LoginTask fills
     * Donor_pref, then ISLOGIN is set as loginComplete does.
     */
    public void signIn(String email, String password) throws Exception {
        // A bare Activity is enough here: it only serves as the Context whose Donor_pref the task
        // writes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LoginTask task = new LoginTask(activity, email, password, "0", "", "0",
                GCMRegistrar.getRegistrationId(activity));
        task.execute();
        // Polls until onPostExecute has run, so Donor_pref is filled before ISLOGIN is set below.
        Waiter.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // commit() writes synchronously, so an activity started right after sees the signed-in
        // flag.
        activity.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE).edit().putBoolean("ISLOGIN", true).commit();
    }

    /** Starts the app at MainActivity (signed in: on to HomeScreenActivity) and waits for its tasks. */
    public static ActivityController<HomeScreenActivity> home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds the next screen from the intent MainActivity started; this needs signIn to have
        // run, or the intent will not lead to the home screen.
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // First the background tasks finish, then idle() runs the results they posted to the main
        // thread, so the returned screen is already filled in.
        tasksDone();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The fragment HomeScreenActivity shows, once the main looper ran. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F shown(HomeScreenActivity home) {
        // Idling first commits any pending fragment transaction, so the lookup finds the fragment
        // the last click asked for.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked: choosing the wrong F only fails later with a ClassCastException
        // at the caller.
        return (F) home.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searches from the decor view, so any view in the activity's window can be read by id;
        // the view must be a TextView.
        return text(activity.getWindow().getDecorView(), id);
    }
}
