/*
 * Sends the stored user id, latitude and longitude from the "Donor_pref" preferences to the server
 * in the background. It shows no dialog, handles no result and makes no UI update.
 */
package com.am.donor.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.am.donor.http.HttpConnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class UpdateLocationTask extends AsyncTask<String, Void, Boolean> {
	private Activity activity;
	SharedPreferences sharedpreferences;
	public UpdateLocationTask(Activity activity) {
		this.activity = activity;
		sharedpreferences = activity.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// These defaults apply when nothing is stored: "0.0" for each coordinate and "0" for the
		// user id.
		String latitude=sharedpreferences.getString("latitude", "0.0");
		String longitude=sharedpreferences.getString("longitude", "0.0");
		String user_id=sharedpreferences.getString("user_id", "0");
		
		try {
			MultipartEntity mp = new MultipartEntity();
			
			mp.addPart("user_id", new StringBody(user_id, "text/plain", Charset.forName("UTF-8")));
			
			mp.addPart("latitude", new StringBody(latitude, "text/plain", Charset.forName("UTF-8")));
			mp.addPart("longitude", new StringBody(longitude, "text/plain", Charset.forName("UTF-8")));
			 
			// The reply is ignored and the method returns false in every case, so the result
			// carries no meaning.
			new HttpConnect("http://203.0.113.10/update_location.php").sendByPOST(mp);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
