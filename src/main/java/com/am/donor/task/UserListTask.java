/*
 * Fetches a filtered list for the fragment that launched it. It posts the saved distance and blood
 * filters, the given user id and the stored coordinates to the caller-supplied URL, and returns
 * the JSON reply when its status is "1". onPostExecute then routes the result back by testing the
 * fragment's concrete type. getActivity() supplies the preferences in the constructor, so the
 * fragment must be attached when the task is created.
 */
package com.am.donor.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.am.donor.Fragment.BloodVerificationFragment;
import com.am.donor.Fragment.DonorFragment;
import com.am.donor.Fragment.MapViewFragment;
import com.am.donor.Fragment.MyRequestFragment;
import com.am.donor.Fragment.NotificationFragment;
import com.am.donor.Fragment.RecipientFragment;
import com.am.donor.http.HttpConnect;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UserListTask extends AsyncTask<String, Void, String> {
	/**
	 * Despite its name, this holds the launching fragment, which receives the callback.
	 */
	Fragment context;
	String userId, url;
	SharedPreferences sharedpreferences;

	public UserListTask(Fragment context, String url, String userId) {
		this.context = context;
		this.url = url;
		this.userId = userId;
		sharedpreferences = context.getActivity().getSharedPreferences("Donor_pref",
				Context.MODE_PRIVATE);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			// When nothing has been saved, the defaults are 15 for distance, "All" for blood type
			// and "0.0" for each coordinate.
			int miles = sharedpreferences.getInt("filtermiles", 15);
			mp.addPart("distance_filter", new StringBody(String.valueOf(miles), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("blood_filter",
					new StringBody(sharedpreferences.getString("filterblood", "All"), "text/plain", Charset
							.forName("UTF-8")));
			mp.addPart("userId", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
			mp.addPart("latitude", new StringBody(sharedpreferences.getString("latitude", "0.0"), "text/plain", Charset
					.forName("UTF-8")));
			mp.addPart("longitude", new StringBody(sharedpreferences.getString("longitude", "0.0"), "text/plain", Charset
					.forName("UTF-8")));

			HttpConnect connect = new HttpConnect(url);
			String res = connect.sendByPOST(mp);
			if (res != null) {
				JSONObject jobj = new JSONObject(res);
				// getString throws if status is missing. The broad catch below turns that, and any
				// network or parse error, into a null result.
				String status = jobj.getString("status");
				if (status.equalsIgnoreCase("1")) {
					// The parsed object is serialised again, not the raw res string.
					return jobj.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The first argument tells the fragment whether the request failed
		if (context instanceof RecipientFragment) {
			((RecipientFragment) context).onRequestComplete((result == null), result);
		}
		if (context instanceof DonorFragment) {
			((DonorFragment) context).onRequestComplete((result == null), result);
		}
		if (context instanceof MapViewFragment) {
			((MapViewFragment) context).onRequestComplete((result == null), result);
		}
		if (context instanceof NotificationFragment) {
			((NotificationFragment) context).onRequestComplete((result == null), result);
		}
		if (context instanceof MyRequestFragment) {
			((MyRequestFragment) context).onRequestComplete((result == null), result);
		}
		// A fragment of none of these types receives nothing, and the result is dropped.
		if (context instanceof BloodVerificationFragment) {
			((BloodVerificationFragment) context).onRequestComplete((result == null), result);
		}
	}
}
