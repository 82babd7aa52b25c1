/*
 * Runs the sign-in screen: login with an email or phone and password, Facebook login, Google+
 * login, and a forgot-password request. Each login path fills the shared userDetails and starts a
 * LoginTask with either the typed credentials or a social id. The result comes back through
 * loginComplete or authCheck, which choose the next screen. Social logins first need a location
 * fix from locationMaster, which onResume rebuilds, and they keep the shared pdialog on screen
 * until the provider answers. GCM registration starts in onCreate so that a registration id can be
 * attached to each login.
 */
package com.am.donor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.event.OnLoginComplete;
import com.am.donor.http.HttpConnect;
import com.am.donor.location.LocationMaster;
import com.am.donor.model.UserDetails;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.LoginTask;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LoginTask listener and as the GoogleApiClient callback target, so results from both
 * arrive on this one instance.
 */
public class SignInActivity extends Activity implements OnLoginComplete,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Assigned in onResume, which runs before any button can be clicked, so the click handlers can
	 * read it directly.
	 */
	LocationMaster locationMaster;
	EditText login_id, password;
	ImageButton signinbtn, facebookbtn, googlebtn;
	TextView text_terms, forgot_password;
	/**
	 * The span offsets set in onCreate match this exact wording, so any change to the text needs
	 * new offsets.
	 */
	SpannableString ss = new SpannableString(
			"By logging in you agree to our Terms and Conditions and Privacy Policy");

	/**
	 * Shared by the Facebook flow, the Google flow and onActivityResult; every finishing path
	 * dismisses it and sets it to null.
	 */
	ProgressDialog pdialog;
	/**
	 * Collects location and profile data during a social login and is passed whole to
	 * MoreDetailActivity by authCheck.
	 */
	UserDetails userDetails;
	AlertDialog.Builder alertDialog, locationErrorDialog;
	SharedPreferences sharedpreferences;

	/**
	 * Built anew on each Facebook click rather than in onCreate.
	 */
	private UiLifecycleHelper lifecycleHelper;

	/**
	 * Only "email" is requested, so onSessionStateChanged copies an email only when the returned
	 * user data contains one.
	 */
	List<String> permissions = new ArrayList<String>(Arrays.asList("email"));
	private GoogleApiClient mGoogleApiClient;
	private static final int PROFILE_PIC_SIZE = 400;

	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;
	/* Request code used to resolve Google API connection failures. */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_activity);
		login_id = (EditText) findViewById(R.id.login_id);
		password = (EditText) findViewById(R.id.password);
		signinbtn = (ImageButton) findViewById(R.id.signinbtn);
		text_terms = (TextView) findViewById(R.id.text_terms);
		forgot_password = (TextView) findViewById(R.id.forgot_password);

		facebookbtn = (ImageButton) findViewById(R.id.facebookbtn);
		googlebtn = (ImageButton) findViewById(R.id.googlebtn);

		userDetails = new UserDetails();
		// The same preferences file later receives the ISLOGIN flag after a successful login.
		sharedpreferences = getSharedPreferences("Donor_pref",
				Context.MODE_PRIVATE);

		/*
		 * GCM Registration
		 */
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// Registers only when no id is stored yet. Registration finishes asynchronously, so the id
		// read at login time can still be empty.
		String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}

		ClickableSpan termsSpan = new ClickableSpan() {
			public void onClick(View textView) {
				Intent termsandcond = new Intent(SignInActivity.this,
						TermsAndConditionActivity.class);
				startActivity(termsandcond);
				overridePendingTransition(R.anim.right_to_left, R.anim.stable);
			}

			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
				ds.setColor(Color.parseColor("#CD2928"));
			}
		};

		ClickableSpan privacySpan = new ClickableSpan() {
			public void onClick(View textView) {
				Intent policy = new Intent(SignInActivity.this,
						PolicyActivity.class);
				startActivity(policy);
				overridePendingTransition(R.anim.right_to_left, R.anim.stable);
			}

			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
				ds.setColor(Color.parseColor("#CD2928"));
			}
		};

		// Offsets index the text above: "Terms and Conditions" runs from 31 up to 51 (20
		// characters) and "Privacy Policy" from 56 up to 70, the end of the text.
		ss.setSpan(termsSpan, 31, 51, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(privacySpan, 56, 70, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		text_terms.setText(ss);
		// Without LinkMovementMethod, taps would not reach the ClickableSpans.
		text_terms.setMovementMethod(LinkMovementMethod.getInstance());

		// Only builds the client. A connection starts later, from the Google button or after an
		// error resolution.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// The bundle is passed on so the Facebook helper, created later in a click handler, can
		// still receive it.
		clickViewListinerImpl(savedInstanceState);
	}

	private void clickViewListinerImpl(final Bundle savedInstanceState) {

		signinbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The trim applies only to this blank check; the untrimmed text is what gets sent.
				if (login_id.getText().toString().trim().length() > 0
						&& password.getText().toString().trim().length() > 0) {

					String authType = "0";

					if (isValidEmail(login_id.getText().toString())) {
						authType = "0";
					} else if (isValidPhone(login_id.getText().toString())) {
						authType = "1";
					}

					String regId = GCMRegistrar.getRegistrationId(SignInActivity.this);
					
					if (regId.trim().length() > 0) {
						
						userDetails.setGcmAndroidToken(regId);
					}
				
					
					// Credential login passes "0" and " " in the third and fourth positions. The
					// social flows pass "1" and the provider's user id instead, with "2" as the
					// auth type.
					new LoginTask(SignInActivity.this, login_id.getText()
							.toString(), password.getText().toString(), "0",
							" ", authType,regId).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);

				} else {
					Toast.makeText(SignInActivity.this,
							"Email & Password can't be blank",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(SignInActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.forgot_dialog_layout);
                // Tapping outside does not close the dialog; only Cancel or a valid Submit does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setTitleColor(getResources().getColor(R.color.app_color));

                final EditText email = (EditText) dialog.findViewById(R.id.email_id);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                Button submit = (Button) dialog.findViewById(R.id.submit);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String email_id = email.getText().toString().trim();
                        // An invalid address leaves the dialog open so the user can correct it.
                        if (isValidEmail(email_id)) {

                            new ForgotPassword(email_id).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            dialog.dismiss();
                        } else {

                            Toast.makeText(SignInActivity.this, "Invalid email id", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Set after setContentView so the dialog window stretches to full width.
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
        });
		

		googlebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Unlike the Facebook path, this path checks location only and not network
				// availability.
				if (locationMaster.CanGetLocation()) {

					Location location = locationMaster.getLocation();

					if (location != null) {

						userDetails.setLatitude(String.valueOf(location
								.getLatitude()));
						userDetails.setLongitude(String.valueOf(location
								.getLongitude()));

						pdialog = new ProgressDialog(SignInActivity.this);
						pdialog.setCanceledOnTouchOutside(false);
						pdialog.setCancelable(false);
						pdialog.setMessage("Please Wait...");
						pdialog.show();

						// Disconnecting first makes connect() open a new connection, so
						// onConnected runs again. Clearing the default account lets the user pick
						// an account again.
						if (mGoogleApiClient.isConnected()) {
							Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
							mGoogleApiClient.disconnect();
						}

						mGoogleApiClient.connect();

					} else {
						showLocationErrorAlert();

					}
				} else {

					showSettingsAlert();
				}
			}
		});

		facebookbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(isNetworkAvailable()){
				if (locationMaster.CanGetLocation()) {

					Location location = locationMaster.getLocation();

					if (location != null) {

						userDetails.setLatitude(String.valueOf(location
								.getLatitude()));
						userDetails.setLongitude(String.valueOf(location
								.getLongitude()));

						pdialog = new ProgressDialog(SignInActivity.this);
						pdialog.setCanceledOnTouchOutside(false);
						pdialog.setCancelable(false);
						pdialog.setMessage("Please Wait...");
						pdialog.show();

						// The helper receives the bundle captured in onCreate and forwards session
						// state changes to onSessionStateChanged.
						lifecycleHelper = new UiLifecycleHelper(
								SignInActivity.this, new Session.StatusCallback() {
									public void call(Session session,
											SessionState state,
											Exception exception) {
										onSessionStateChanged(session, state,
												exception);
									}
								});
						lifecycleHelper.onCreate(savedInstanceState);

						ensureOpenSession();
					} else {
						showLocationErrorAlert();

					}
				} else {

					showSettingsAlert();
				}
				}
				else {
					Toast.makeText(SignInActivity.this, "Network unavailable.Try later", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Opens or reuses the active session with the login UI allowed, so the Facebook login screen
	 * can appear. Its result comes back through the default branch of onActivityResult. The return
	 * value is always false.
	 */
	private boolean ensureOpenSession() {
		Session.openActiveSession(this, true, permissions,
				new Session.StatusCallback() {
					public void call(Session session, SessionState state,
							Exception exception) {
						onSessionStateChanged(session, state, exception);
					}
				});
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_RESOLVE_ERR:

			if (resultCode == RESULT_OK) {

				// Any earlier dialog is closed first, so only one progress dialog shows while
				// reconnecting.
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					pdialog = null;
				}
				pdialog = new ProgressDialog(SignInActivity.this);
				pdialog.setCanceledOnTouchOutside(false);
				pdialog.setCancelable(false);
				pdialog.setMessage("Please Wait...");
				pdialog.show();

				mGoogleApiClient.connect();
			} else {

				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					pdialog = null;
				}

			}
			break;
		default:
			// Every other request code, including the Facebook login result, is passed to the
			// active Facebook session.
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			break;

		}
	}

	/**
	 * Acts only when there is no exception and the session is open: it then requests the user's
	 * profile and starts a social LoginTask. Any exception closes the progress dialog and shows an
	 * error. A state that is not open, with no exception, does nothing here.
	 */
	private void onSessionStateChanged(Session session, SessionState state,
			Exception exception) {
		if (exception == null) {

			if (state.isOpened()) {

				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							public void onCompleted(GraphUser user,
									Response response) {

								if (response.getError() == null) {

									if (user != null) {

										if (pdialog != null
												&& pdialog.isShowing()) {
											pdialog.dismiss();
											pdialog = null;
										}

										JSONObject data = user
												.getInnerJSONObject();

										userDetails.setFirstName(user
												.getFirstName());
										userDetails.setLastName(user
												.getLastName());
										userDetails.setPhone("");

										// The email is present only if the user granted that
										// permission; otherwise userDetails keeps its previous
										// email.
										if (data.has("email")) {

											try {
												userDetails.setEmail(data
														.getString("email"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										userDetails.setPassword("");
										userDetails.setIsSocial("1");
										userDetails.setSocialToken(user.getId());
										userDetails.setSocialType("Facebook");
										userDetails.setIsPhoneAuth("2");
										userDetails.setGcmAndroidToken("");

										// Built from the user's id on the Graph picture endpoint,
										// asking for the large size.
										String personPhotoUrl = "https://graph.facebook.com/"
												+ user.getId()
												+ "/picture?type=large";

										userDetails
												.setProfileImage(personPhotoUrl);

										String regId = GCMRegistrar
												.getRegistrationId(SignInActivity.this);

										if (regId.trim().length() > 0) {

											userDetails
													.setGcmAndroidToken(regId);
										}

										// Empty credentials, "1", the Facebook user id and "2",
										// the same argument shape the Google flow uses.
										new LoginTask(SignInActivity.this,
												"", "", "1", user.getId(), "2",regId)
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										if (pdialog != null
												&& pdialog.isShowing()) {
											pdialog.dismiss();
											pdialog = null;
										}

										Toast.makeText(SignInActivity.this,
												"Internal Error.Please Try later",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (pdialog != null && pdialog.isShowing()) {
										pdialog.dismiss();
										pdialog = null;
									}
									Toast.makeText(SignInActivity.this,
											"Internal Error.Please Try later",
											Toast.LENGTH_SHORT).show();
								}

							}
						});
				request.executeAsync();

			}
		} else {

			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
				pdialog = null;
			}

			Toast.makeText(SignInActivity.this,
					"Internal Error.Please Try later", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void loginComplete() {

		// commit writes the flag synchronously before this activity finishes.
		sharedpreferences.edit().putBoolean("ISLOGIN", true).commit();

		Toast.makeText(SignInActivity.this, "Login Successful",
				Toast.LENGTH_SHORT).show();
		Intent nextScreen = new Intent(SignInActivity.this, HomeScreenActivity.class);
		startActivity(nextScreen);
		overridePendingTransition(R.anim.right_to_left, R.anim.stable);
		// Finishing removes the sign-in screen, so Back from the home screen does not return here.
		finish();

	}
	
	/**
	 * Returns true whenever any active network info exists; it does not check whether that network
	 * is connected.
	 */
	private boolean isNetworkAvailable() {
		boolean netFlag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			netFlag = true;
		}
		return netFlag;
	}

	/**
	 * With isExist true the user goes straight to the home screen with ISLOGIN set. Otherwise the
	 * collected userDetails go to MoreDetailActivity, and no login flag is written.
	 */
	@Override
	public void authCheck(boolean isExist) {

		if (isExist) {
			
			sharedpreferences.edit().putBoolean("ISLOGIN", true).commit();

			Intent nextScreen = new Intent(SignInActivity.this, HomeScreenActivity.class);
			
			startActivity(nextScreen);

			finish();
		}

		else {

			Intent nextScreen = new Intent(SignInActivity.this, MoreDetailActivity.class);
			// Passing userDetails as an extra requires UserDetails to be Serializable or
			// Parcelable.
			nextScreen.putExtra("userdetails", userDetails);
			startActivity(nextScreen);

			finish();

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// A new instance on every resume means that, after returning from location settings, the
		// check runs again and the alert only reappears if location is still off.
		locationMaster = new LocationMaster(this);
		if (!locationMaster.CanGetLocation()) {

			showSettingsAlert();
		}
	}

	public void showLocationErrorAlert() {

		// A fresh builder is made on every call, so each call shows a new dialog.
		if (locationErrorDialog != null) {
			locationErrorDialog = null;
		}
		locationErrorDialog = new AlertDialog.Builder(this);

		locationErrorDialog.setTitle("Error Dialog");
		locationErrorDialog.setCancelable(false);

		locationErrorDialog
				.setMessage("Unable to retrieve your location at this time.Try Again Later");

		locationErrorDialog.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {

						dialog.cancel();
					}
				});

		locationErrorDialog.show();
	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * */
	public void showSettingsAlert() {
		if (alertDialog != null) {
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Location settings");
		alertDialog.setCancelable(false);

		alertDialog
				.setMessage("Unable to retrieve location. Please enable location services using Settings.");

		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Opens the system location settings; when the user comes back, onResume
						// checks again.
						startActivity(intent);
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	/**
	 * Null gives false; otherwise the whole input must match Patterns.EMAIL_ADDRESS, not just part
	 * of it.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Same rule as isValidEmail, using Patterns.PHONE.
	 */
	public final static boolean isValidPhone(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.PHONE.matcher(target).matches();
		}
	}

	/**
	 * Runs when the Google client connects. It builds userDetails from the current Plus person and
	 * the account name, then starts a social LoginTask. A null person gives an error toast
	 * instead.
	 */
	@Override
	public void onConnected(Bundle arg0) {

		if (pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();

			pdialog = null;
		}

		Person user = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

		if (user != null) {

			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();

				pdialog = null;
			}

			// Splits on runs of whitespace. "Ada King Lovelace" gives first "Ada" and last
			// "Lovelace"; a single word such as "Ada" fills both names.
			String[] splitStr = user.getDisplayName().split("\\s+");

			userDetails.setFirstName(splitStr[0]);
			userDetails.setLastName(splitStr[splitStr.length - 1]);
			userDetails.setPhone("");

			String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
			userDetails.setEmail(email);
			userDetails.setPassword("");
			userDetails.setIsSocial("1");
			userDetails.setSocialToken(user.getId());
			userDetails.setSocialType("Google+");
			userDetails.setIsPhoneAuth("2");
			userDetails.setGcmAndroidToken("");
			// The cut below drops the last two characters and appends 400. For example, a URL
			// ending in sz=50 becomes one ending in sz=400.
			String personPhotoUrl = user.getImage().getUrl();

			// Replace the trailing size value of the image URL with the wanted size
			personPhotoUrl = personPhotoUrl.substring(0,
					personPhotoUrl.length() - 2)
					+ PROFILE_PIC_SIZE;

			userDetails.setProfileImage(personPhotoUrl);

			String regId = GCMRegistrar
					.getRegistrationId(SignInActivity.this);

			if (regId.trim().length() > 0) {
				
				userDetails
						.setGcmAndroidToken(regId);
			}

			new LoginTask(SignInActivity.this, "", "", "1", user.getId(), "2",regId)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
				pdialog = null;
			}

			Toast.makeText(SignInActivity.this,
					"Internal Error.Please Try later", Toast.LENGTH_SHORT)
					.show();

		}

		// Runs on both outcomes, so the account is not kept as the default for the next
		// connection.
		Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Resolution starts an activity whose result returns to onActivityResult under
		// REQUEST_CODE_RESOLVE_ERR. If its intent cannot be sent, the client simply tries to
		// connect again.
		if (result.hasResolution()) {
			try {

				result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		} else {
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
				pdialog = null;
			}
			Toast.makeText(SignInActivity.this,
					"Internal Error.Please Try later", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// The connection ends whenever the screen stops, so Google sign-in must be started again
		// from the button.
		mGoogleApiClient.disconnect();
	}
	
	/**
	 * Posts the entered email to the forgot-password endpoint in the background, then shows a
	 * toast chosen by errorStatus.
	 */
	class ForgotPassword extends AsyncTask<String, Void, Boolean> {


        ProgressHUD mProgressHUD;
        String url = "http://203.0.113.10/forgot_password.php";
        /**
         * Starts at 3, the "internal server issue" case. doInBackground changes it only when the
         * reply contains a status.
         */
        int errorStatus = 3;
        String email_id;

        public ForgotPassword(String email_id) {

            this.email_id = email_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(SignInActivity.this, "Please wait...", true, false, null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }

            // Reads errorStatus rather than the Boolean result: 1 means the mail was sent, 2 means
            // any other status, and 3 means no usable reply.
            if (errorStatus == 1) {

                Toast.makeText(SignInActivity.this, "Please check mail for furthur process ", Toast.LENGTH_SHORT).show();
            } else if (errorStatus == 2) {

                Toast.makeText(SignInActivity.this, "Email not exist ", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SignInActivity.this, "Internal server issue ", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected Boolean doInBackground(String... params) {

            MultipartEntity mp;
            try {

                mp = new MultipartEntity();

                // A single UTF-8 plain-text part named email_id.
                mp.addPart("email_id", new StringBody(this.email_id, HTTP.PLAIN_TEXT_TYPE, Charset.forName("UTF-8")));

                String response = new HttpConnect(url).sendByPOST(mp);
                if (response != null) {

                    JSONObject responseobject = new JSONObject(response);

                    if (responseobject.has("status")) {

                        // Compared case-insensitively with "1"; any other status value counts as
                        // an unknown email.
                        if (responseobject.getString("status").equalsIgnoreCase("1")) {
                            errorStatus = 1;
                            return true;
                        } else {
                            errorStatus = 2;
                            return false;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached when the response is null, has no status, or an exception was caught;
            // errorStatus then stays 3.
            return false;
        }

    }


}
