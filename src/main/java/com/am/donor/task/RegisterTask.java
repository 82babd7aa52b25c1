/*
 * Registers a new user by posting a multipart form built from a UserDetails object, including the
 * QR code file and the optional proof and profile image files. On status "1" it deletes the local
 * QR code file. It then copies each field present in the returned "detail" object into the
 * "Donor_pref" preferences, so later screens read the server's values. onPreExecute shows a dialog
 * unless the activity is finishing. onPostExecute dismisses the dialog, then either calls
 * onRegister on a TermsAndConditionActivity or shows an error toast.
 */
package com.am.donor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.activity.TermsAndConditionActivity;
import com.am.donor.http.HttpConnect;
import com.am.donor.model.UserDetails;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<String, Void, Boolean> {
	private ProgressDialog progressDialog;
	private Activity activity;
	UserDetails userDetails;
	SharedPreferences sharedpreferences;
	public RegisterTask(Activity activity, UserDetails userDetails) {
		this.activity = activity;
		this.userDetails = userDetails;
		sharedpreferences = activity.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
				// When the activity is finishing no dialog is shown and progressDialog stays null,
				// which onPostExecute allows for before dismissing.
				if(!activity.isFinishing())
				{
					progressDialog = ProgressDialog.show(activity, null, "Please wait...");
				}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			String response;
			MultipartEntity mp = new MultipartEntity();
			// Every text part is sent as UTF-8 plain text, with each getter's value passed on as
			// it is.
			mp.addPart("first_name", new StringBody(userDetails.getFirstName(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("last_name", new StringBody(userDetails.getLastName(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("password", new StringBody(userDetails.getPassword(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("email", new StringBody(userDetails.getEmail(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("phone", new StringBody(userDetails.getPhone(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("city", new StringBody(userDetails.getCity(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("is_social", new StringBody(userDetails.getIsSocial(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("social_token", new StringBody(userDetails.getSocialToken(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("user_type", new StringBody(userDetails.getUserType(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("other_contact", new StringBody(userDetails.getOtherContact(), "text/plain", Charset.forName("UTF-8")));
			
			mp.addPart("last_donation_date", new StringBody(userDetails.getLastDonationDate(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("blood_type", new StringBody(userDetails.getBloodGroup(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("allergy", new StringBody(userDetails.getAllery(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("isPhoneAuth", new StringBody(userDetails.getIsPhoneAuth(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("devceType", new StringBody(userDetails.getDevceType(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("socialType", new StringBody(userDetails.getSocialType(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("profileImage", new StringBody(userDetails.getProfileImage(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("gcmAndroidToken", new StringBody(userDetails.getGcmAndroidToken(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("allergyDesc", new StringBody(userDetails.getAllergyDesc(), "text/plain", Charset.forName("UTF-8")));
			
			mp.addPart("latitude", new StringBody(userDetails.getLatitude(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("longitude", new StringBody(userDetails.getLongitude(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("countryCode", new StringBody(userDetails.getCountryCode(), "text/plain", Charset.forName("UTF-8")));
			// The QR code file is always attached. The proof and profile image files below are
			// added only when present or selected.
			FileBody bin = new FileBody(userDetails.getQRCodeFile());
			mp.addPart("qr_code", bin);
			 if(userDetails.getBloodProof()!=null)
			 {
				 FileBody bloodproof = new FileBody(userDetails.getBloodProof());
				 mp.addPart("bloodProof", bloodproof);
			 }
			 // imageProfile is added only when the user picked an image. The profileImage text
			 // part above is sent in every case.
			 if(userDetails.isProfileSelected())
			 {
				 FileBody imageProfile = new FileBody(userDetails.getProfileImageFile());
				 mp.addPart("imageProfile", imageProfile);
			 }
			 // the blood proof doubles as id proof when the user marked them as the same
			 if(userDetails.isSameProof())
			 {
				 if(userDetails.getBloodProof()!=null)
				 {
					 FileBody idproof = new FileBody(userDetails.getBloodProof());
					 mp.addPart("idproof", idproof);
				 }
			 }
			 else
			 {
				 // With separate proofs, idproof is sent only when an id proof file is set, so a
				 // request may carry no idproof part at all.
				 if(userDetails.getIdProof()!=null)
				 {
					 FileBody idproof = new FileBody(userDetails.getIdProof());
					 mp.addPart("idproof", idproof);
				 }
			 }
			
			response = new HttpConnect("http://203.0.113.10/register.php").sendByPOST(mp);
			// Any response that is not a JSON object with status "1" returns false and leaves the
			// preferences and the QR code file untouched.
			if (response != null) {
				JSONObject responseObject = new JSONObject(response);
				if (responseObject.has("status")) {
					if (responseObject.getString("status").equalsIgnoreCase("1")) {
						
						// The local QR code file is deleted only after the server accepted the
						// registration, so it still exists after a failed attempt.
						userDetails.getQRCodeFile().delete();
						// A status "1" reply without a "detail" object throws JSONException here,
						// after the QR file has already been deleted, and the task returns false.
						JSONObject Juser = responseObject.getJSONObject("detail");
						SharedPreferences.Editor e = sharedpreferences.edit();
						// Each key is copied only when present, so a field missing from the reply
						// keeps whatever value the preferences already held.
						if (Juser.has("user_id")) {
							e.putString("user_id", Juser.getString("user_id"));
						}
						if (Juser.has("first_name")) {
							e.putString("first_name", Juser.getString("first_name"));
						}
						if (Juser.has("last_name")) {
							e.putString("last_name", Juser.getString("last_name"));
						}
						if (Juser.has("phone")) {
							e.putString("phone", Juser.getString("phone"));
						}
					
						if (Juser.has("email")) {
							e.putString("email", Juser.getString("email"));
						}
					
						if (Juser.has("user_type")) {
							e.putString("user_type", Juser.getString("user_type"));
						}
						if (Juser.has("city")) {
							e.putString("city", Juser.getString("city"));
						}
						if (Juser.has("blood_type")) {
							e.putString("blood_type", Juser.getString("blood_type"));
						}
						if (Juser.has("last_donation_date")) {
							e.putString("last_donation_date", Juser.getString("last_donation_date"));
						}
						
						if (Juser.has("allergy")) {
							e.putString("allergy", Juser.getString("allergy"));
						}
						
						if (Juser.has("allergy_dec")) {
							e.putString("allergy_dec", Juser.getString("allergy_dec"));
						}
						
						if (Juser.has("profile_image")) {
							e.putString("profile_image", Juser.getString("profile_image"));
						}
						
						if (Juser.has("auth_type")) {
							e.putString("auth_type", Juser.getString("auth_type"));
						}
					
						if (Juser.has("latitude")) {
							e.putString("latitude", Juser.getString("latitude"));
						}
					
						if (Juser.has("longitude")) {
							e.putString("longitude", Juser.getString("longitude"));
						}
						if (Juser.has("qr_code")) {
							e.putString("qr_code", Juser.getString("qr_code"));
						}
						if (Juser.has("is_admin")) {
							e.putString("is_admin", Juser.getString("is_admin"));
						}
						
						if (Juser.has("blood_verified")) {
							e.putString("blood_verified", Juser.getString("blood_verified"));
						}
						if (Juser.has("id_verified")) {
							e.putString("id_verified", Juser.getString("id_verified"));
						}
						if (Juser.has("email_verified")) {
							e.putString("email_verified", Juser.getString("email_verified"));
						}
						if (Juser.has("phone_verified")) {
							e.putString("phone_verified", Juser.getString("phone_verified"));
						}
						if (Juser.has("blood_proof")) {
							e.putString("blood_proof", Juser.getString("blood_proof"));
						}
						if (Juser.has("id_proof_url")) {
							e.putString("id_proof_url", Juser.getString("id_proof_url"));
						}
						
						// commit writes all copied keys on this background thread before success
						// is reported, so onRegister already sees them.
						e.commit();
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
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result) {
			// Success on any other kind of activity only dismisses the dialog.
			if (activity instanceof TermsAndConditionActivity) {
				((TermsAndConditionActivity)activity).onRegister();
			}
		} else {
			Toast.makeText(activity, "Some internal Error occur",Toast.LENGTH_SHORT).show();
		}
	}
}
