package com.am.donor;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.am.donor.http.HttpConnect;
import com.am.donor.task.LoginTask;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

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

    @Override
    protected void after() {
        server.stop();
    }

    /** Registers a user through register.php and returns its user_id. */
    public String register(String firstName, String email, String phone, String password, String bloodType,
            String city, double latitude, double longitude) throws Exception {
        MultipartEntity mp = new MultipartEntity();
        String[] fields = {"first_name", firstName, "last_name", "Tester", "email", email, "phone", phone,
                "password", password, "city", city, "blood_type", bloodType, "is_social", "0", "user_type", "1",
                "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude)};
        for (int i = 0; i < fields.length; i += 2) {
            mp.addPart(fields[i], new StringBody(fields[i + 1], "text/plain", Charset.forName("UTF-8")));
        }
        String response = new HttpConnect("http://203.0.113.10/register.php").sendByPOST(mp);
        return new JSONObject(response).getJSONObject("detail").getString("user_id");
    }

    /** Signs in as the app does: LoginTask fills Donor_pref, then ISLOGIN is set as loginComplete does. */
    public void signIn(String email, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LoginTask task = new LoginTask(activity, email, password, "0", "", "0", "");
        task.execute();
        Waiter.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        activity.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE).edit().putBoolean("ISLOGIN", true).commit();
    }
}
