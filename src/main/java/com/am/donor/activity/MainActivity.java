/*
 * Serves as the entry screen. A user already marked as logged in goes straight to the home screen;
 * otherwise the screen offers sign-in, sign-up, Facebook login, Google+ login and a terms/privacy
 * notice. Both social flows first read the device location into the shared userDetails and show
 * the shared pdialog. They then fetch the profile (a Facebook Graph "me" request or the Google+
 * current person), fill userDetails and start a LoginTask on the thread pool. Login results come
 * back through the OnLoginComplete callbacks, which set the ISLOGIN preference and open the home
 * or more-details screen. locationMaster is created in onResume, which always runs before any
 * button can be tapped.
 */
package com.am.donor.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.event.OnLoginComplete;
import com.am.donor.location.LocationMaster;
import com.am.donor.model.UserDetails;
import com.am.donor.task.LoginTask;
import com.crashlytics.android.Crashlytics;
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

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLoginComplete for login results and the GoogleApiClient callbacks for the Google+
 * connection; one userDetails object collects the profile for whichever flow runs.
 */
public class MainActivity extends Activity implements OnLoginComplete, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	
	
	/**
	 * Created only when the Facebook button starts a login, and wired to the same
	 * onSessionStateChanged handler that ensureOpenSession uses.
	 */
	private UiLifecycleHelper lifecycleHelper;
	
	/**
	 * Replaced on every onResume, so location availability is checked again after the user returns
	 * from the system location settings.
	 */
	LocationMaster locationMaster;
	
	ImageButton signinbtn,signupbtn,facebookbtn,googlebtn;
	AlertDialog.Builder alertDialog;
	
	UserDetails userDetails;
	/**
	 * Shared by both social flows and the resolution path; every dismissal checks for null and
	 * isShowing first and then clears the field, so a repeated dismissal does nothing.
	 */
	ProgressDialog pdialog;
	private static final int RC_SIGN_IN = 0;
	private GoogleApiClient mGoogleApiClient;
	SharedPreferences sharedpreferences;
	/**
	 * Request code passed to startResolutionForResult in onConnectionFailed and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Appended to the Google+ image URL in onConnected, replacing the URL's last two characters.
	 */
	private static final int PROFILE_PIC_SIZE = 400;
	
	TextView text_terms;
	/**
	 * The clickable ranges set in viewControlIntitilzeFun are fixed offsets into this exact text,
	 * so any change to the wording must also update those offsets.
	 */
	SpannableString ss=new SpannableString("By logging in you agree to our Terms and Conditions and Privacy Policy");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.main_activity);
		
		signinbtn=(ImageButton)findViewById(R.id.signinbtn);
		signupbtn=(ImageButton)findViewById(R.id.signupbtn);
		facebookbtn=(ImageButton)findViewById(R.id.facebookbtn);
		googlebtn=(ImageButton)findViewById(R.id.googlebtn);
		text_terms=(TextView)findViewById(R.id.text_terms);
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		
		
		// The same preference file is read by MyRequestBloodActivity; the ISLOGIN flag stored here
		// is written by loginComplete and authCheck.
		sharedpreferences = getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
		
		userDetails=new UserDetails();

		boolean islogin=sharedpreferences.getBoolean("ISLOGIN", false);
		
		// A stored login skips this screen entirely, so in that case no listeners are attached and
		// no GCM registration is attempted.
		if(islogin)
		{
			Intent start = new Intent(MainActivity.this,HomeScreenActivity.class);

			// Forwards any extras the activity was launched with, so data delivered to this entry
			// point still reaches the home screen.
			if (getIntent() != null && getIntent().getExtras() != null) {
				
				start.putExtras(getIntent().getExtras());
				
			} 
			
			startActivity(start);
			
			finish();
			
			
		}
		else
		{
			
		
		// Registration is requested only when no registration id is stored yet; if the device or
		// manifest check fails, the error is logged and the screen still initialises.
		try
		{
		GCMRegistrar.checkDevice(this);
		
		GCMRegistrar.checkManifest(this);
		
		if(GCMRegistrar.getRegistrationId(this).equals(""))
		{
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");	
		}
		
		
		}
		catch(Exception ex)
		{
			Log.e("check", ex.getMessage());
			
		}
		
		// Runs only on the not-logged-in path, after the GCM registration attempt.
		viewControlIntitilzeFun(savedInstanceState);
		}
	}
	
	
	/**
	 * Wires the four buttons and the terms text; savedInstanceState is captured here so the
	 * Facebook handler can pass it to the lifecycle helper when the button is pressed later.
	 */
	public void viewControlIntitilzeFun(final Bundle savedInstanceState)
	{
		
		signinbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent signIn=new Intent(MainActivity.this,SignInActivity.class);
				
				MainActivity.this.startActivity(signIn);
							
				MainActivity.this.overridePendingTransition(R.anim.right_to_left, R.anim.stable);
				
				
			}
			
		});
		
		signupbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent signIn=new Intent(MainActivity.this,SignUpActivity.class);
				
				MainActivity.this.startActivity(signIn);
								
				MainActivity.this.overridePendingTransition(R.anim.right_to_left, R.anim.stable);
				
				
			}
			
		});
		
		
		facebookbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 
				// The Facebook flow needs a network first and then a location, because the
				// coordinates are stored on userDetails before the login request is sent.
				if(!isNetworkAvailable()) {
					
					  Toast.makeText(MainActivity.this, "Network unavailable.Try later",Toast.LENGTH_SHORT).show();
					
				}
				else {						
					
										
					if (locationMaster.CanGetLocation()) {
						
						Location location=locationMaster.getLocation();
						
						// Location services can be enabled and still return no fix; that case gets
						// a different dialog from the one for disabled services.
						if(location!=null){
							
							
							userDetails.setLatitude(String.valueOf(location.getLatitude()));
							userDetails.setLongitude(String.valueOf(location.getLongitude()));
							
							// Non-cancellable, so the user cannot start a second login while this
							// one runs; it is dismissed in onSessionStateChanged or in its Graph
							// callback.
							pdialog=new ProgressDialog(MainActivity.this);
		 					pdialog.setCanceledOnTouchOutside(false);
		 					pdialog.setCancelable(false);
		 					pdialog.setMessage("Please Wait...");
		 					pdialog.show();
		 					
		 					lifecycleHelper = new UiLifecycleHelper(MainActivity.this,new Session.StatusCallback() {
		 					
		 					public void call(Session session, SessionState state,Exception exception) {
		    						onSessionStateChanged(session, state, exception);
		    					}
		    				});
		 					
		 			
		    				// Receives the bundle captured when the listeners were wired, not the
		    				// state at the time of the click.
		    				lifecycleHelper.onCreate(savedInstanceState);
		    		
		    				
		    				// Opens the Facebook session with the email permission and with the
		    				// login UI allowed; the outcome arrives in onSessionStateChanged, and
		    				// the login activity's result is forwarded from onActivityResult.
		    				ensureOpenSession();
							
						}else{
							
							
							showLocationErrorAlert();
						}
								
							
					}
					
					else {
						
						showSettingsAlert();
				
					}
					
				}
				
			}
			
		});
		
		googlebtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if (locationMaster.CanGetLocation()) {
					
					Location location=locationMaster.getLocation();
					
					if(location!=null){
						
						userDetails.setLatitude(String.valueOf(location.getLatitude()));
						userDetails.setLongitude(String.valueOf(location.getLongitude()));
						
						pdialog=new ProgressDialog(MainActivity.this);
 					pdialog.setCanceledOnTouchOutside(false);
 					pdialog.setCancelable(false);
 					pdialog.setMessage("Please Wait...");
 					
 					pdialog.show();
 					
 					 // Clearing the default account and disconnecting an already-connected client
 					 // makes the following connect start a fresh connection, so onConnected fires
 					 // again for this click.
 					 if (mGoogleApiClient.isConnected()) {

				            Plus.AccountApi
				                    .clearDefaultAccount(mGoogleApiClient);
				            mGoogleApiClient.disconnect();
				           
				            
				        }
 					
 					// The outcome arrives in onConnected on success or in onConnectionFailed
 					// otherwise.
 					mGoogleApiClient.connect();
						
						
					}else{
						
						
						showLocationErrorAlert();
					}
							
						
				}
				
				else {
					
					showSettingsAlert();
			
				}
			}
			
		});
		
		ClickableSpan termsSpan=new ClickableSpan() {
			
			@Override
			public void onClick(View arg0) {
				
				
				Intent terms=new Intent(MainActivity.this,TermsAndConditionActivity.class);
				
				MainActivity.this.startActivity(terms);
				
				MainActivity.this.overridePendingTransition(R.anim.right_to_left, R.anim.stable);
				
				
			}
			// Draws the link with no underline and a fixed text color; the privacy span uses the
			// same styling.
			public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);
                
                ds.setColor(Color.parseColor("#CD2928"));
                
            }
		};
		
		ClickableSpan privacySpan=new ClickableSpan() {
			
			@Override
			public void onClick(View arg0) {
				
				
				Intent privacy=new Intent(MainActivity.this,PolicyActivity.class);
				
				MainActivity.this.startActivity(privacy);
				
				MainActivity.this.overridePendingTransition(R.anim.right_to_left, R.anim.stable);
				
				
			}
			
			public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);
                
                ds.setColor(Color.parseColor("#CD2928"));
                
            }
		};
		
		// Character ranges of "Terms and Conditions" and "Privacy Policy" in ss
		ss.setSpan(termsSpan,31,51,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// Worked check: "Terms and Conditions" is 20 characters, so it spans 31 to 51; "Privacy
		// Policy" is 14 characters, so 56 to 70 ends exactly at the end of the 70-character text.
		ss.setSpan(privacySpan,56,70,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		text_terms.setText(ss);
		// Without LinkMovementMethod the ClickableSpans would still be drawn but would not respond
		// to taps.
		text_terms.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		locationMaster = new LocationMaster(this);
		
		// Shows the prompt on every resume while location is unavailable, including right after
		// the user returns from the settings screen.
		if (!locationMaster.CanGetLocation()) {
			
			showSettingsAlert();
	
		}
	}

		
	/**
	 * Builds a fresh, non-cancellable dialog on each call; it closes only through Settings, which
	 * opens the system location source settings, or through Cancel.
	 */
	public void showSettingsAlert() {

		if (alertDialog != null) {

			alertDialog = null;
		}

		alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Location settings");

		alertDialog.setCancelable(false);

		// Setting Dialog Message
		alertDialog
				.setMessage("Unable to retrieve location. Please enable location services using Settings.");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	
	/**
	 * Opens or resumes the active Facebook session with the email read permission and allows the
	 * login UI; every state change is routed to onSessionStateChanged.
	 */
	private boolean ensureOpenSession() {
    	
		Session.openActiveSession(this, true, permissions, new Session.StatusCallback() {
    		
    		public void call(Session session, SessionState state, Exception exception) {
    			onSessionStateChanged(session, state, exception);
    			
    		}
    	});
    	
    	return false;
    }
	
	  @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only the Google+ resolution code is handled here; every other result goes to the
	        // active Facebook session so its login activity can complete.
	        switch (requestCode) {
	        
	        case REQUEST_CODE_RESOLVE_ERR:

	            // After a successful resolution the client connects again behind a fresh progress
	            // dialog; a cancelled resolution only removes the dialog.
	            if (resultCode == RESULT_OK) {
	            	
	            	if (pdialog != null && pdialog.isShowing()) {

						pdialog.dismiss();

						pdialog = null;
					}
	            	
	            	
	            	pdialog=new ProgressDialog(MainActivity.this);
                    pdialog.setCanceledOnTouchOutside(false);
                    pdialog.setCancelable(false);
                    pdialog.setMessage("Please Wait...");
		            
		            pdialog.show();   
	               
	                mGoogleApiClient.connect();
	            }
	            
	            else {
					
					if (pdialog != null && pdialog.isShowing()) {

						pdialog.dismiss();

						pdialog = null;
					}
				}
	           
	            break;
	            
	        default:
	        	  Session.getActiveSession()
			            .onActivityResult(this, requestCode, resultCode, data);
		}
	        
	        
	    }
	

	/**
	 * Only email is requested, and onSessionStateChanged reads it only when the Graph user data
	 * actually contains it.
	 */
	List<String> permissions = new ArrayList<String>(Arrays.asList("email"));
	/**
	 * Called on every session state change. Only an opened session triggers the "me" request;
	 * other error-free states, such as opening, are ignored, and any exception ends the flow with
	 * a toast.
	 */
	private void onSessionStateChanged(Session session, SessionState state,Exception exception) {
		if (exception == null) {
			
			
			if (state.isOpened()){

				Request request = Request.newMeRequest(session,new Request.GraphUserCallback() {

					
					public void onCompleted(GraphUser user,	Response response) {
						
												
						if (response.getError() == null) {
							if (user != null) {
								
								if (pdialog != null && pdialog.isShowing()) {
									
									pdialog.dismiss();
									pdialog = null;
									
								}
								
								JSONObject data = user.getInnerJSONObject();
								
								userDetails.setFirstName(user.getFirstName());
								userDetails.setLastName(user.getLastName());
								userDetails.setPhone("");
								
								// Email is optional in the Graph response; when it is missing,
								// userDetails keeps whatever email it already held.
								if (data.has("email")) {
									
									try {
									
										
										userDetails.setEmail(data.getString("email"));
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
								
								// The profile picture URL is built from the Graph user id instead
								// of being read from the response.
								String personPhotoUrl = "https://graph.facebook.com/" + user.getId() + "/picture?type=large";
								
								userDetails.setProfileImage(personPhotoUrl);
								
								// An empty registration id leaves GcmAndroidToken as the empty
								// string set above; the same regId is passed to LoginTask in
								// either case.
								String regId=GCMRegistrar.getRegistrationId(MainActivity.this);
								 
								 if (regId.trim().length() > 0)
								 {
									 userDetails.setGcmAndroidToken(regId);
								 }
								  
								(new LoginTask(MainActivity.this,"","","1",user.getId(),"2",regId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								
																
								
							} else {
								
								if (pdialog != null && pdialog.isShowing()) {

									pdialog.dismiss();

									pdialog = null;
								}

								Toast.makeText(MainActivity.this,"Internal Error.Please Try later", Toast.LENGTH_SHORT).show();
								
							}
						} else {
							
							if (pdialog != null && pdialog.isShowing()) {

								pdialog.dismiss();

								pdialog = null;
							}

							Toast.makeText(MainActivity.this,"Internal Error.Please Try later", Toast.LENGTH_SHORT).show();
							
						}

					}

				});
				request.executeAsync();
				
			}
			
		}
		else
		{
			
			if (pdialog != null && pdialog.isShowing()) {

				pdialog.dismiss();

				pdialog = null;
			}

			Toast.makeText(MainActivity.this,"Internal Error.Please Try later", Toast.LENGTH_SHORT).show();
			
		}
		
	}


	/**
	 * Marks the device as logged in with a synchronous commit before leaving, so the next onCreate
	 * goes straight to HomeScreenActivity.
	 */
	@Override
	public void loginComplete() {
		
		sharedpreferences.edit().putBoolean("ISLOGIN", true).commit();
		
		Toast.makeText(MainActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();
		
		Intent nextScreen=new Intent(MainActivity.this,HomeScreenActivity.class);
		
		startActivity(nextScreen);
		
		MainActivity.this.overridePendingTransition(R.anim.right_to_left, R.anim.stable);
		
		finish();
		
		
	}
	
	/**
	 * Returns true whenever an active network entry exists, without checking whether that network
	 * is actually connected.
	 */
	private boolean isNetworkAvailable() {
		
		 
		boolean netFlag=false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(MainActivity.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		
		if(activeNetworkInfo != null)
			
			netFlag=true;
		
		return netFlag;
	}
	
	AlertDialog.Builder locationErrorDialog;
	
	/**
	 * Follows the same pattern as showSettingsAlert but has only an Ok button; it is shown when
	 * location is enabled yet returns no fix.
	 */
	public void showLocationErrorAlert() {

		if (locationErrorDialog != null) {

			locationErrorDialog = null;
		}

		locationErrorDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		locationErrorDialog.setTitle("Error Dialog");

		locationErrorDialog.setCancelable(false);

		// Setting Dialog Message
		locationErrorDialog
				.setMessage("Unable to retrieve your location at this time.Try Again Later");

		// on pressing Ok button
		locationErrorDialog.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		locationErrorDialog.show();
	}

	/**
	 * When isExist is true this behaves like loginComplete without the toast and animation. When
	 * false, it hands the collected userDetails to MoreDetailActivity as the "userdetails" extra
	 * and leaves ISLOGIN unset.
	 */
	@Override
	public void authCheck(boolean isExist) {
		
		if (isExist)
		{
			sharedpreferences.edit().putBoolean("ISLOGIN", true).commit();
			
			Intent nextScreen=new Intent(MainActivity.this,HomeScreenActivity.class);
			
			startActivity(nextScreen);
			
			finish();
		}
		else
		{
			
			Intent nextScreen=new Intent(MainActivity.this,MoreDetailActivity.class);
			
			nextScreen.putExtra("userdetails",userDetails);
			
			startActivity(nextScreen);
			
			finish();
		}
		
	}

	/**
	 * Builds userDetails from the current Google+ person and then starts LoginTask. The default
	 * account is cleared at the end whatever the outcome, so the next sign-in can choose an
	 * account again.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		
		if (pdialog != null && pdialog.isShowing()) {

			pdialog.dismiss();

			pdialog = null;
		}
		 Person currentPerson = Plus.PeopleApi
                 .getCurrentPerson(mGoogleApiClient);
        
		 if (currentPerson != null) {
			 
			 if (pdialog != null && pdialog.isShowing()) {

					pdialog.dismiss();

					pdialog = null;
				}
			 
			 
			
			 String userName=currentPerson.getDisplayName();
			 
			// The display name is split on whitespace: "Ann Marie Lee" gives first name "Ann" and
			// last name "Lee", while a single word such as "Ann" sets both names to "Ann".
			String[] splitStr = userName.split("\\s+");
			 
			userDetails.setFirstName(splitStr[0]);
			userDetails.setLastName(splitStr[splitStr.length-1]);
			
			 
			 userDetails.setPhone("");
					
			 // The Google account name from AccountApi is stored as the email.
			 String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
			 userDetails.setEmail(email);
				
				userDetails.setPassword("");
				userDetails.setIsSocial("1");
				userDetails.setSocialToken(currentPerson.getId());
				userDetails.setSocialType("Google+");
				userDetails.setIsPhoneAuth("2");
				userDetails.setGcmAndroidToken("");
								
							 
		     String personPhotoUrl = currentPerson.getImage().getUrl();
		     
		     // Drops the last two characters of the image URL and appends 400, so a URL ending in
		     // "=50" would end in "=400".
		     personPhotoUrl = personPhotoUrl.substring(0,
		    		 personPhotoUrl.length() - 2)
                     + PROFILE_PIC_SIZE;
		     
		     userDetails.setProfileImage(personPhotoUrl);
		     
		     
		     String regId=GCMRegistrar.getRegistrationId(MainActivity.this);
			 
			 if (regId.trim().length() > 0)
			 {
				 userDetails.setGcmAndroidToken(regId);
			 }
			  
			(new LoginTask(MainActivity.this,"","","1",currentPerson.getId(),"2",regId)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		 }
		 else
		 {
			 if (pdialog != null && pdialog.isShowing()) {

					pdialog.dismiss();

					pdialog = null;
				}

				Toast.makeText(MainActivity.this,"Internal Error.Please Try later", Toast.LENGTH_SHORT).show();
		 }
		 
		 Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		 			
	}

	@Override
	public void onConnectionSuspended(int i) {
		
		
	}

	/**
	 * If a resolution exists, the user is sent to resolve it, the progress dialog stays up, and
	 * the result returns to onActivityResult with REQUEST_CODE_RESOLVE_ERR. If the resolution
	 * intent cannot be sent, connect is retried. Without a resolution the flow ends with a toast.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
		
		if (result.hasResolution()) {
            try {
                
            	result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                
                
            } catch (IntentSender.SendIntentException e) {
                // Resolution could not be started, retry the connection
            	
            	 mGoogleApiClient.connect();
            }
        }
		else
		{
			if (pdialog != null && pdialog.isShowing()) {

				pdialog.dismiss();

				pdialog = null;
			}

			Toast.makeText(MainActivity.this,"Internal Error.Please Try later", Toast.LENGTH_SHORT).show();
		}
		
		
	}

	
	 @Override
	    protected void onStop() {
	        super.onStop();
	        // The client is disconnected on every stop, and the Google button always starts a new
	        // connect.
	        mGoogleApiClient.disconnect();
	    }
	
	

}
