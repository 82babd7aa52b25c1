/*
 * Refreshes the signed-in user's profile in the background. It posts the stored user id as a
 * multipart form, and when the reply's login_status is "1" it copies each field of the reply's
 * detail object into the shared preferences. onPostExecute then runs on the UI thread, clears the
 * ISLOGIN flag if the refresh failed, and passes the outcome to the home screen when that is the
 * launching activity. The preferences are opened in the constructor, so the task must be built
 * with a live activity.
 */
package com.am.donor.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.http.HttpConnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends AsyncTask<String, Void, Boolean> {
	Activity activity;
	SharedPreferences sharedpreferences;

	public UserInfoTask(Activity activity) {
		this.activity = activity;
		// UserListTask opens this same "Donor_pref" file, so the latitude and longitude saved here
		// are the coordinates it later sends.
		sharedpreferences = activity.getSharedPreferences("Donor_pref",
				Context.MODE_PRIVATE);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			// When no id has been stored, the literal "0" is sent as the user id.
			mp.addPart("user_id", new StringBody(sharedpreferences.getString("user_id",
					"0"), "text/plain", Charset.forName("UTF-8")));
			HttpConnect connect = new HttpConnect("http://203.0.113.10/user_info.php");
			String res = connect.sendByPOST(mp);
			Log.e("check", "res " + res);
			// A null reply, a missing login_status, or a status other than "1" (compared ignoring
			// case) all fall through to the final return false.
			if (res != null) {
				JSONObject jparent = new JSONObject(res);
				if (jparent.has("login_status")) {
					if (jparent.getString("login_status").equalsIgnoreCase("1")) {
						// getJSONObject throws JSONException if detail is absent or is not an
						// object, and the catch below turns that into false.
						JSONObject Juser = jparent.getJSONObject("detail");
						SharedPreferences.Editor editor = sharedpreferences.edit();
						// Each key is written only when present, so a field missing from the reply
						// keeps its earlier stored value instead of being cleared. Every value is
						// stored as a string through getString, numeric ones included.
						if (Juser.has("user_id")) {
							editor.putString("user_id", Juser.getString("user_id"));
						}
						if (Juser.has("first_name")) {
							editor.putString("first_name", Juser.getString("first_name"));
						}
						if (Juser.has("last_name")) {
							editor.putString("last_name", Juser.getString("last_name"));
						}
						if (Juser.has("phone")) {
							editor.putString("phone", Juser.getString("phone"));
						}
						if (Juser.has("email")) {
							editor.putString("email", Juser.getString("email"));
						}
						if (Juser.has("user_type")) {
							editor.putString("user_type", Juser.getString("user_type"));
						}
						if (Juser.has("city")) {
							editor.putString("city", Juser.getString("city"));
						}
						if (Juser.has("blood_type")) {
							editor.putString("blood_type", Juser.getString("blood_type"));
						}
						if (Juser.has("last_donation_date")) {
							editor.putString("last_donation_date", Juser
									.getString("last_donation_date"));
						}
						if (Juser.has("allergy")) {
							editor.putString("allergy", Juser.getString("allergy"));
						}
						if (Juser.has("allergy_dec")) {
							editor.putString("allergy_dec", Juser.getString("allergy_dec"));
						}
						if (Juser.has("profile_image")) {
							editor.putString("profile_image", Juser.getString("profile_image"));
						}
						if (Juser.has("auth_type")) {
							editor.putString("auth_type", Juser.getString("auth_type"));
						}
						if (Juser.has("latitude")) {
							editor.putString("latitude", Juser.getString("latitude"));
						}
						if (Juser.has("longitude")) {
							editor.putString("longitude", Juser.getString("longitude"));
						}
						if (Juser.has("qr_code")) {
							editor.putString("qr_code", Juser.getString("qr_code"));
						}
						if (Juser.has("is_admin")) {
							editor.putString("is_admin", Juser.getString("is_admin"));
						}
						if (Juser.has("blood_verified")) {
							editor.putString("blood_verified", Juser.getString("blood_verified"));
						}
						if (Juser.has("id_verified")) {
							editor.putString("id_verified", Juser.getString("id_verified"));
						}
						if (Juser.has("email_verified")) {
							editor.putString("email_verified", Juser.getString("email_verified"));
						}
						if (Juser.has("phone_verified")) {
							editor.putString("phone_verified", Juser.getString("phone_verified"));
						}
						if (Juser.has("blood_proof")) {
							editor.putString("blood_proof", Juser.getString("blood_proof"));
						}
						if (Juser.has("id_proof_url")) {
							editor.putString("id_proof_url", Juser.getString("id_proof_url"));
						}
						// commit writes synchronously, which is acceptable on this background
						// thread, and true is returned only after the write has finished.
						editor.commit();
						return true;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// result is never null here, because doInBackground returns only true or false.
		if (!result) {
			// Failed to load the user's details: treat the session as logged out
			sharedpreferences.edit().putBoolean("ISLOGIN", false).commit();
		}
		// Any other launching activity gets no callback, only the flag update above.
		if (activity instanceof HomeScreenActivity) {
			((HomeScreenActivity)activity).userDetailCallback(result);
		}
	}
}
