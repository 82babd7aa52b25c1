/*
 * Hosts the signed-in home screen. It has a left navigation drawer whose items swap fragments into
 * one container, and a right filter drawer with blood-group checkboxes and a distance counter
 * whose values persist in the "Donor_pref" shared preferences. onCreate wires every view and
 * listener, shows MainFragment and starts UserInfoTask; userDetailCallback then either sends the
 * user back to sign-in or shows admin-only items. Every screen change goes through openFragment,
 * which records the fragment and its class name in currentFragment and TAG so the back key and the
 * filter's apply button can act on what is showing. onResume refreshes the header, follows
 * one-shot static flags set from outside, and starts a location update or asks for location
 * settings.
 */
package com.am.donor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.am.donor.Fragment.AboutUsFragment;
import com.am.donor.Fragment.BloodRequestFragment;
import com.am.donor.Fragment.BloodVerificationFragment;
import com.am.donor.Fragment.ContactUsFragment;
import com.am.donor.Fragment.DonorCardFragment;
import com.am.donor.Fragment.DonorFragment;
import com.am.donor.Fragment.EndorsementsFragment;
import com.am.donor.Fragment.HelpFragment;
import com.am.donor.Fragment.MainFragment;
import com.am.donor.Fragment.MapViewFragment;
import com.am.donor.Fragment.MyRequestFragment;
import com.am.donor.Fragment.NotificationFragment;
import com.am.donor.Fragment.ProfileFragment;
import com.am.donor.Fragment.RecipientFragment;
import com.am.donor.Fragment.UpcomingFragment;
import com.am.donor.R;
import com.am.donor.event.UserDetailResult;
import com.am.donor.location.LocationMaster;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.UpdateLocationTask;
import com.am.donor.task.UserInfoTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeScreenActivity extends
		AppCompatActivity implements CompoundButton.OnCheckedChangeListener, UserDetailResult {

	/**
	 * Timer that resets pressCount 2.5 s after the first back press on the home fragment; it is
	 * cancelled and cleared when a second press finishes the activity.
	 */
	public static Timer schedular;

	private int mSelectedFragment;

	private DrawerLayout mDrawerLayout;
	private static String BUNDLE_SELECTEDFRAGMENT = "BDL_SELFRG";

	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Static handle to this activity's action bar, set in onCreate, so changeTitle can be called
	 * without a reference to the activity.
	 */
	public static ActionBar ab;
	
	

	/**
	 * Canonical class name of the fragment last passed to openFragment; onBackPressed compares it
	 * with MainFragment's name to choose between exiting and going home.
	 */
	public static String TAG = "";
	/**
	 * Either 0 or 1: counts back presses on the home fragment within the 2.5 s window.
	 */
	public static int pressCount = 0;
	/**
	 * One-shot flag: when another screen sets it true, the next onResume clears it and opens
	 * MyRequestFragment.
	 */
	public static boolean lastActivity=false;
	
	ProgressHUD mProgressHUD;
	
	public static String lastFragmentName="";

	SharedPreferences sharedpreferences;

	ImageView imagedefault;

	CheckBox a_blood, a_bloodnev, ab_blood, b_blood, o_blood, all_blood,
			ab_bloodnev, b_bloodnev, o_bloodnev;
	ImageButton minus_btn, plus_btn,edit_btn;

	/**
	 * Current blood-group filter, each entry a checkbox label wrapped in single quotes, or the
	 * single entry "All" when nothing is ticked; onCheckedChanged rebuilds it in full.
	 */
	List<String> selected = new ArrayList<String>();


	TextView filtertext;
	/**
	 * Gate for the filter menu action; while false, the toolbar button does not open the
	 * right-hand drawer.
	 */
	public static boolean isSlide=true;

	TextView displayName;


	private CoordinatorLayout main_content;

	TextView counter;

	LinearLayout nav_home_lay, nav_request_lay,nav_about_lay,nav_contact_lay,nav_help_lay,nav_logout_lay,nav_post_lay,nav_notification_lay,nav_recipient_lay,nav_donor_lay,nav_upcoming_lay,nav_invite_lay,nav_sendcard_lay;
	
	
	LinearLayout nav_verify_id_lay,nav_verify_blood_lay,nav_share,nav_endorsement_lay;
	View mid_view;
	
	/**
	 * Last fragment passed to openFragment; the apply button checks its class to decide which
	 * screen to rebuild.
	 */
	Fragment currentFragment;
	ImageButton apply_btn;

	LocationMaster locationMaster;
	AlertDialog.Builder alertDialog;
	 
	AdView mAdView;

	
	

	private static final int CASE_RECIPIENT = 0, CASE_DONOR = 1, CASE_MAP = 2;
	
	
	
	/**
	 * Result hook of the UserDetailResult interface. On false the user sees a toast,
	 * SignInActivity starts and this activity closes. On true the "is_admin" preference decides
	 * the verification items: only "1" (case-insensitive) shows both items and their divider, and
	 * anything else hides them, including a missing key that defaults to "0".
	 */
	@Override
	public void userDetailCallback(boolean res) {
		if (res == false) {
			Toast.makeText(getApplicationContext(),
					"Some error occur.please re-login your account ",
					Toast.LENGTH_LONG).show();
			Intent i = new Intent(this, SignInActivity.class);
			startActivity(i);
			finish();
			finish();
		}
		
		else
		{
			if(sharedpreferences.getString("is_admin", "0").equalsIgnoreCase("1"))
			{
				nav_verify_blood_lay.setVisibility(View.VISIBLE);
				nav_verify_id_lay.setVisibility(View.VISIBLE);
				mid_view.setVisibility(View.VISIBLE);
			}
			
			else
			{
				nav_verify_blood_lay.setVisibility(View.GONE);
				nav_verify_id_lay.setVisibility(View.GONE);
				mid_view.setVisibility(View.GONE);
			}
		}

	}

	

	/**
	 * Stores mSelectedFragment under BUNDLE_SELECTEDFRAGMENT after the superclass has written its
	 * own state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_SELECTEDFRAGMENT, mSelectedFragment);
	}

	/**
	 * One-shot flag like lastActivity: the next onResume clears it and opens ProfileFragment.
	 */
	public static boolean FragmentProfile = false;

	@Override
	protected void onResume() {

		super.onResume();
		
		
		// Each flag is reset before its fragment opens, so a request routes only once; when both
		// are set, ProfileFragment is committed second and ends up on screen.
		if(lastActivity)
		{
			lastActivity=false;
			MyRequestFragment mf = new MyRequestFragment();
			openFragment(mf);
		}
		mAdView.resume();
		
		if (FragmentProfile) {
			FragmentProfile = false;
			ProfileFragment mf = new ProfileFragment();
			openFragment(mf);
		}
		// Rebuilt on every resume so changes to the stored name or blood type show on return. The
		// name is upper-cased and the blood type wrapped in red font markup for Html.fromHtml; a
		// missing first name shows as UNKNOWN.
		displayName = (TextView) findViewById(R.id.displayName);
		String bloodCode = "<font color='#FF0000'>"
				+ sharedpreferences
						.getString("blood_type", "") + "</font>";
		String name = sharedpreferences.getString("first_name", "Unknown").toUpperCase() + " "+sharedpreferences.getString("last_name", "").toUpperCase();
		displayName.setText(Html.fromHtml(name+", "+bloodCode));

		// The image loads only when the stored URL is non-blank after trimming. Picasso shows
		// defaultprofile while loading and again if loading fails.
		if (sharedpreferences.getString("profile_image", "").trim()
				.length() > 0) {

			Picasso.with(this)
					.load(sharedpreferences.getString("profile_image", ""))
					.placeholder(R.drawable.defaultprofile)
					.error(R.drawable.defaultprofile).into(imagedefault);
		}
		
		
		
		 // A new LocationMaster is made on every resume. When it reports that a location can be
		 // obtained, UpdateLocationTask runs on the shared thread pool so this call does not wait
		 // for it; otherwise the settings dialog is shown.
		 locationMaster = new LocationMaster (this);
			 
	       // check if GPS enabled     
	        if(locationMaster. CanGetLocation()){
	            new UpdateLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
	        else{
	            // can't get location
	            // GPS or Network is not enabled
	            // Ask user to enable GPS/network in settings
	        	showSettingsAlert();
	        }

	}
	
	
	
	
	/**
	 * Builds a fresh non-cancelable dialog on each call, so the user must pick a button. Settings
	 * opens the system location-source screen and leaves this activity running; on return,
	 * onResume checks again and may show the dialog again. Cancel finishes the activity.
	 */
	public  void showSettingsAlert(){
		if (alertDialog != null) {
			alertDialog= null;
		}
			
				alertDialog= new AlertDialog.Builder(this);
		 
		       // Setting Dialog Title
		        alertDialog.setTitle("Location settings");
		        alertDialog.setCancelable(false);
		 
		       // Setting Dialog Message
		        alertDialog.setMessage("Unable to retrieve location. Please enable location services using Settings.");
		 
		       // On pressing Settings button
		        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int which) {
		                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		                HomeScreenActivity.this. startActivity(intent);
		            }
		        });
		 
		       // on pressing cancel button
		        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	finish();
		            dialog.cancel();
		            }
		        });
		 
		       // Showing Alert Message
		        alertDialog.show();
		   
        
    }

	/**
	 * Static so fragments can set the toolbar title; it does nothing while ab is still null, that
	 * is, before any onCreate.
	 */
	public static void changeTitle(String str) {
		if (ab != null) {
			ab.setTitle(str);
		}
	}

	/**
	 * Wires views in a fixed order. The filter checkboxes are restored before their listener is
	 * attached, and the drawer toggle is installed. Then MainFragment is shown and the user-info
	 * task started. Last, a notification extra can replace the home fragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		lastActivity= false;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// All persisted state of this screen lives in this private "Donor_pref" file: filter,
		// distance, profile fields and login flag.
		sharedpreferences = getSharedPreferences("Donor_pref",
				Context.MODE_PRIVATE);

		// The starting state says the home fragment is showing and no back press is pending, which
		// matches the MainFragment opened further down.
		TAG = MainFragment.class.getCanonicalName();
		pressCount = 0;

		setSupportActionBar(toolbar);

		ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_menu); // set a custom icon for
														// the default home
														// button
		ab.setDisplayHomeAsUpEnabled(true); // show or hide the default home
											// button
		ab.setTitle(Html.fromHtml(getString(R.string.iamdonor_text)+"<sup>BETA</sup>"));

		main_content = (CoordinatorLayout) findViewById(R.id.main_content);

		a_blood = (CheckBox) findViewById(R.id.a_blood);
		a_bloodnev = (CheckBox) findViewById(R.id.a_bloodnev);
		ab_blood = (CheckBox) findViewById(R.id.ab_blood);
		b_blood = (CheckBox) findViewById(R.id.b_blood);
		o_blood = (CheckBox) findViewById(R.id.o_blood);
		ab_bloodnev = (CheckBox) findViewById(R.id.ab_bloodnev);
		b_bloodnev = (CheckBox) findViewById(R.id.b_bloodnev);
		o_bloodnev = (CheckBox) findViewById(R.id.o_bloodnev);

		apply_btn = (ImageButton) findViewById(R.id.apply_btn);
		
		nav_verify_id_lay=(LinearLayout) findViewById(R.id.nav_verify_id_lay);
		nav_verify_blood_lay=(LinearLayout) findViewById(R.id.nav_verify_blood_lay);
		mid_view=findViewById(R.id.mid_view);
		// Google Ad
		
		mAdView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        super.onAdClosed();
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		        super.onAdFailedToLoad(errorCode);
		    }

		    @Override
		    public void onAdLeftApplication() {
		        super.onAdLeftApplication();
		    }

		    @Override
		    public void onAdOpened() {
		        super.onAdOpened();
		    }

		    @Override
		    public void onAdLoaded() {
		    	
		        super.onAdLoaded();
		    }
		});
		
		// Both verification items open the same fragment; the "blood_verify" argument picks the
		// mode, true here for blood and false in the next listener for ID.
		nav_verify_blood_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				BloodVerificationFragment fm = new BloodVerificationFragment();
				Bundle b = new Bundle();
				b.putBoolean("blood_verify", true);
				fm.setArguments(b);
				openFragment(fm);
			}
		});
		
		nav_verify_id_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				BloodVerificationFragment fm = new BloodVerificationFragment();
				Bundle b = new Bundle();
				b.putBoolean("blood_verify", false);
				fm.setArguments(b);
				openFragment(fm);
			}
		});
		
		


		// The filter is stored as one comma-joined string, and the regex also drops spaces around
		// each comma. Example: "'A+', 'O-'" splits into "'A+'" and "'O-'", which ticks a_blood and
		// o_bloodnev. The default "All" matches no box, so all stay clear.
		String filterBlood = sharedpreferences.getString("filterblood", "All");

		selected = new ArrayList<String>(Arrays.asList(filterBlood.split("\\s*,\\s*")));

		// Boxes are ticked here, before the listener is attached below, so restoring them does not
		// run onCheckedChanged and rewrite the stored filter.
		if(selected.contains("'A+'"))
		{
			a_blood.setChecked(true);
		}

		if(selected.contains("'A-'"))
		{
			a_bloodnev.setChecked(true);
		}

		if(selected.contains("'B+'"))
		{
			b_blood.setChecked(true);
		}
		if(selected.contains("'B-'"))
		{
			b_bloodnev.setChecked(true);
		}
		
		if(selected.contains("'AB+'"))
		{
			ab_blood.setChecked(true);
		}
		if(selected.contains("'AB-'"))
		{
			ab_bloodnev.setChecked(true);
		}
		if(selected.contains("'O+'"))
		{
			o_blood.setChecked(true);
		}
		if(selected.contains("'O-'"))
		{
			o_bloodnev.setChecked(true);
		}



		imagedefault = (ImageView) findViewById(R.id.imagedefault);

		// All eight boxes share one listener, this activity's onCheckedChanged.
		a_blood.setOnCheckedChangeListener(this);
		a_bloodnev.setOnCheckedChangeListener(this);
		ab_blood.setOnCheckedChangeListener(this);
		b_blood.setOnCheckedChangeListener(this);
		o_blood.setOnCheckedChangeListener(this);
		ab_bloodnev.setOnCheckedChangeListener(this);
		b_bloodnev.setOnCheckedChangeListener(this);
		o_bloodnev.setOnCheckedChangeListener(this);

		minus_btn = (ImageButton) findViewById(R.id.minus_btn);
		plus_btn = (ImageButton) findViewById(R.id.plus_btn);
		filtertext = (TextView) findViewById(R.id.filtertext);
		counter = (TextView) findViewById(R.id.counter);

		// Distance defaults to 15 when never saved; the same value feeds both the radius text and
		// the counter.
		milesCounter = sharedpreferences
				.getInt("filtermiles", 15);

		filtertext.setText(Html.fromHtml("In <font color='#FF0000'>"+milesCounter+" KMs</font> Radius"));

		counter.setText(String.valueOf(milesCounter));
		
		// Tapping the number opens a dialog for typing a distance. Empty input changes nothing.
		// Otherwise the parsed value replaces milesCounter, both texts update, and the value is
		// committed to "filtermiles".
		counter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);

				builder.setTitle("Change Distance");
				View view = LayoutInflater.from(HomeScreenActivity.this).inflate(R.layout.distance_dialog_layout, null, false);
				final EditText et = (EditText) view.findViewById(R.id.et_qty);
				et.setText(String.valueOf(milesCounter));

				builder.setView(view);
				builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String newQuantity = et.getText().toString();
						if (!TextUtils.isEmpty(newQuantity)) {
							milesCounter=Integer.parseInt(newQuantity);

							filtertext.setText(Html.fromHtml("In <font color='#FF0000'>"+milesCounter+" KMs</font> Radius"));

							counter.setText(String.valueOf(milesCounter));
							sharedpreferences.edit()
									.putInt("filtermiles",
											milesCounter).commit();
							counter.invalidate();
							filtertext.invalidate();
						}

					}
				}).setNegativeButton("Cancel", null);

				builder.show();
			}
		});
		// Press-and-hold decrement. ACTION_DOWN cancels any repeat still running, then starts a
		// new Timer whose task fires at once and then every REPEAT_DELAY ms; ACTION_UP or
		// ACTION_CANCEL stops it. Returning true on ACTION_DOWN consumes the gesture, so later
		// events of the same press still reach this listener.
		minus_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (timer != null) {
						timer.cancel();
						timer = null;
						if (handler != null) {
							handler = null;
						}
					}

					if (task != null) {
						task.cancel();
						task = null;
					}

					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}
					if (handler != null) {
						handler = null;
					}

					timer = new Timer();
					task = new CounterTask(false);
					// The CounterHandler is created here on the UI thread, so its messages are
					// handled there even though the task runs on the Timer's own thread.
					handler = new CounterHandler();
					timer.scheduleAtFixedRate(task, 0, REPEAT_DELAY);

					result = true;
				}

				return result;
			}
		});

		// Same scheme as minus_btn, with an incrementing task.
		plus_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (timer != null) {
						timer.cancel();
						timer = null;
						if (handler != null) {
							handler = null;
						}
					}

					if (task != null) {
						task.cancel();
						task = null;
					}

					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// stop any repeat that is still running
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}
					if (handler != null) {
						handler = null;
					}

					timer = new Timer();
					task = new CounterTask(true);
					handler = new CounterHandler();
					timer.scheduleAtFixedRate(task, 0, REPEAT_DELAY);

					result = true;
				}

				return result;
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		nav_about_lay=(LinearLayout)findViewById(R.id.nav_about_lay);
		nav_home_lay=(LinearLayout)findViewById(R.id.nav_home_lay);
		nav_contact_lay=(LinearLayout) findViewById(R.id.nav_contact_lay);
		nav_help_lay=(LinearLayout)findViewById(R.id.nav_help_lay);
		nav_request_lay=(LinearLayout) findViewById(R.id.nav_request_lay);
		nav_logout_lay=(LinearLayout) findViewById(R.id.nav_logout_lay);
		nav_post_lay=(LinearLayout)findViewById(R.id.nav_post_lay);
		
		edit_btn=(ImageButton) findViewById(R.id.edit_btn);
		
		nav_notification_lay=(LinearLayout)findViewById(R.id.nav_notification_lay);
		nav_recipient_lay=(LinearLayout) findViewById(R.id.nav_recipient_lay);
		nav_donor_lay=(LinearLayout)findViewById(R.id.nav_donor_lay);
		nav_upcoming_lay=(LinearLayout)findViewById(R.id.nav_upcoming_lay);
		
		nav_endorsement_lay=(LinearLayout) findViewById(R.id.nav_endorsement_lay);
		
		nav_invite_lay=(LinearLayout)findViewById(R.id.nav_invite_lay);
		
		
		// Each navigation item below first closes both drawers, then passes a new fragment
		// instance to openFragment, so the screen always starts from a fresh fragment.
		nav_upcoming_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				  UpcomingFragment mf= new UpcomingFragment();
				  openFragment(mf);
				
			}
		});
		
		// Invite opens no fragment; it sends plain text through the system chooser. The flag
		// clears the chosen app's activity from this task when the task is reset.
		nav_invite_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_SUBJECT, "I am Donor");
				share.putExtra(Intent.EXTRA_TEXT, "Check this out and save "
						+ "lives!" + "\nhttps://play.google.com/store/apps/details?id=com.am.donor" +

						"\n\nAlso do give us a like on Facebook and support this noble cause\nhttps://www.facebook.com/example.page");
				startActivity(Intent.createChooser(share, "Share link!"));
			}
		});
		
		nav_endorsement_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				EndorsementsFragment mf = new EndorsementsFragment();
				openFragment(mf);
			}
		});
		
		
		nav_donor_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				DonorFragment mf = new DonorFragment();
				openFragment(mf);
			}
		});
		
		nav_recipient_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				RecipientFragment mf = new RecipientFragment();
				openFragment(mf);
			}
		});
		
		nav_share=(LinearLayout) findViewById(R.id.nav_share);
		
		nav_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				DonorCardFragment mf= new DonorCardFragment();
				openFragment(mf);
			}
		});
		
		nav_notification_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				NotificationFragment mf = new NotificationFragment();
				openFragment(mf);
			}
		});
		nav_home_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				MainFragment mf = new MainFragment();
				openFragment(mf);
			}
		});
		
		nav_about_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				AboutUsFragment mf = new AboutUsFragment();
				openFragment(mf);
			}
		});
		
		nav_contact_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				ContactUsFragment mf = new ContactUsFragment();
				openFragment(mf);
			}
		});
		
		nav_help_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				HelpFragment mf= new HelpFragment();
				openFragment(mf);
			}
		});
		
		nav_request_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				MyRequestFragment mf = new MyRequestFragment();
				openFragment(mf);
			}
		});
		
		// Logout does not leave at once; logOut first asks for confirmation.
		nav_logout_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				logOut();
			}
		});
		
		edit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				ProfileFragment mf = new ProfileFragment();
				openFragment(mf);
			}
		});
		
		nav_post_lay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				BloodRequestFragment mf= new BloodRequestFragment();
				openFragment(mf);
			}
		});

		// The toggle receives both drawers' events, so the slide handler below must tell the left
		// drawer from the right one by view id.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /*
							 * nav drawer icon to replace 'Up' caret
							 */
		R.string.app_name, /* "open drawer" description */
		R.string.app_name /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				// Rebuilds the options menu whenever a drawer settles open or closed.
				supportInvalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				// Moves the main content along with the drawer: the left drawer pushes it right by
				// width × offset, and the right drawer pushes it left. Example: a 300 px drawer at
				// offset 0.5 shifts content by +150 px for nav_view or −150 px for nav_right.
				// Bringing the drawer to the front and requesting layout keeps it drawn above the
				// shifted content.
				if (drawerView.getId() == R.id.nav_view) {

					main_content.setTranslationX(drawerView.getWidth()
							* slideOffset);
					mDrawerLayout.bringChildToFront(drawerView);
					mDrawerLayout.requestLayout();
				}

				else if (drawerView.getId() == R.id.nav_right) {

					main_content
							.setTranslationX(drawerView.getWidth() * (-1)
									* slideOffset);
					mDrawerLayout.bringChildToFront(drawerView);
					mDrawerLayout.requestLayout();
				}

			}

		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		
		
		
		// Apply closes the drawers and re-creates the current fragment only when it is a
		// RecipientFragment, DonorFragment or MapViewFragment. The filter values were already
		// saved by the checkbox listener and the counter, so this step only swaps in a new
		// instance of the same class. On any other fragment, or with none, only the drawers close.
		apply_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				
				
				if(currentFragment!=null)
				{
				if(currentFragment instanceof RecipientFragment)
				{
					RecipientFragment mf = new RecipientFragment();
					openFragment(mf);
				}
				
				else if(currentFragment instanceof DonorFragment)
				{
					DonorFragment mf = new DonorFragment();
					openFragment(mf);
				}
				
				else if(currentFragment instanceof MapViewFragment)
				{
					MapViewFragment mf = new MapViewFragment();
					openFragment(mf);
				}
				
				
				}
				
				
			}
		});

		
		// Extras are read first. MainFragment is always committed and UserInfoTask started before
		// a "notification" extra can replace the home fragment.
		Bundle b= getIntent().getExtras();
		
		MainFragment mf = new MainFragment();
		openFragment(mf);
		
		
		new UserInfoTask(HomeScreenActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 		
		
		if (b != null) {
			if (b.getString("notification","")
					.equalsIgnoreCase("notification")) {
				NotificationFragment mnf = new NotificationFragment();
				openFragment(mnf);
				// Removing the extra means later reads of getIntent() no longer see it and do not
				// reopen notifications.
				getIntent().removeExtra("notification");
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	/**
	 * Milliseconds between repeats while a +/− button is held; holding for one second runs the
	 * task about 13 times (at 0, 80, …, 960 ms).
	 */
	private static final long REPEAT_DELAY = 80;
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;
	private Handler repeatUpdateHandler = new Handler();

	/**
	 * State of the running press-and-hold repeat, all null when no button is held; only the two
	 * touch listeners set and clear these.
	 */
	CounterTask task = null;
	CounterHandler handler;
	Timer timer = null;

	/**
	 * Runs on the Timer's background thread: it changes milesCounter, then posts an empty message
	 * so the display update happens on the handler's thread. Increment goes on without a cap.
	 * Decrement stops at 0 and sends no message there, so holding minus at 0 leaves the display
	 * unchanged.
	 */
	class CounterTask extends TimerTask {

		boolean isAdd = false;

		public CounterTask(boolean isAdd) {
			this.isAdd = isAdd;
		}

		@Override
		public void run() {
			// the UI thread may drop the handler meanwhile: checked and used once
			CounterHandler handler = HomeScreenActivity.this.handler;
			if (isAdd) {
				// increment
				milesCounter++;
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}

			else {
				// decrement
				if (milesCounter > 0) {
					milesCounter--;
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}

	}

	/**
	 * Handles messages on the thread that created it, which is the UI thread in the touch
	 * listeners. It redraws the radius text and counter from milesCounter and commits the value to
	 * "filtermiles", so every step of a hold is written.
	 */
	class CounterHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			filtertext.setText(Html.fromHtml("In <font color='#FF0000'>"+milesCounter+" KMs</font> Radius"));
			counter.setText(String.valueOf(milesCounter));
			sharedpreferences
					.edit()
					.putInt("filtermiles",
							milesCounter).commit();
			counter.invalidate();
			filtertext.invalidate();

		}

	}

	/**
	 * Hides the keyboard for whichever view has focus, and does nothing when no view has focus.
	 */
	public void closeOpenSoftKey() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * An open drawer takes priority and is simply closed. Otherwise, on any fragment but
	 * MainFragment, back returns home instead of leaving. On MainFragment the first press shows a
	 * toast and starts a 2500 ms timer that resets pressCount; a second press before then cancels
	 * the timer and finishes.
	 */
	@Override
	public void onBackPressed() {
		closeOpenSoftKey();

		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT) ||
				mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawers();
			
		}

		else {
			if (TAG.equalsIgnoreCase(MainFragment.class.getCanonicalName())) {
				if (pressCount == 0) {
					pressCount = 1;
					Toast.makeText(this, "Press the back key again to close.",
							Toast.LENGTH_SHORT).show();

					// The scheduled task runs on the Timer's thread; it resets the counter and
					// cancels its own Timer so that thread ends.
					schedular = new Timer();
					schedular.schedule(new TimerTask() {

						@Override
						public void run() {
							pressCount = 0;
							schedular.cancel();

						}
					}, 2500);
				} else if (pressCount == 1) {
					if (schedular != null) {
						schedular.cancel();
						schedular = null;
					}

					finish();
				}
			}

			else {
				MainFragment mf = new MainFragment();
				openFragment(mf);

			}
		}
	}

	/**
	 * Static reference to the last inflated options menu, kept for code outside this class.
	 */
	public static Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sample_actions, menu);
		this.menu = menu;

		return true;
	}

	/**
	 * The home icon opens the left drawer and the filter icon the right one, each after hiding the
	 * keyboard. START and END match the LEFT and RIGHT checks in onBackPressed for left-to-right
	 * layouts.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean status = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			closeOpenSoftKey();
			mDrawerLayout.openDrawer(Gravity.START);
			break;

		case R.id.action_filter:
			if(isSlide)
			{
				closeOpenSoftKey();
				mDrawerLayout.openDrawer(Gravity.END);
			}
			
			break;

		case R.id.action_notification:
			closeOpenSoftKey();
			NotificationFragment fg = new NotificationFragment();
			openFragment(fg);
		default:
			status = super.onOptionsItemSelected(item);
		}

		return status;
	}

	/**
	 * Drives navigation from a NavigationView menu: the tapped item is marked checked, the
	 * matching fragment is opened and the drawers close. openFragment ignores null, so logout,
	 * which yields no fragment, only triggers its dialog.
	 */
	private void setupDrawerContent(NavigationView navigationView) {
		navigationView
				.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						menuItem.setChecked(true);

						openFragment(selectFragment(menuItem.getItemId()));

						mDrawerLayout.closeDrawers();
						return true;
					}
				});
	}

	/**
	 * Maps a menu id to a new fragment. Unknown ids return null, and so does nav_logout, after it
	 * starts logOut.
	 */
	private Fragment selectFragment(int viewId) {

		Fragment fg = null;
		switch (viewId) {


		case R.id.nav_home:
			fg = new MainFragment();
			break;

		case R.id.nav_about:
			fg = new AboutUsFragment();
			break;

		case R.id.nav_help:
			fg = new HelpFragment();
			break;

		case R.id.nav_contact:
			fg = new ContactUsFragment();
			break;
		case R.id.nav_logout:
			logOut();
			break;
		case R.id.nav_notification:
			fg = new NotificationFragment();
			break;

		}

		return fg;
	}


	/**
	 * Asks for confirmation in a non-cancelable dialog. "Yes" sends a GET to the logout endpoint
	 * with the stored user_id (falling back to "0") and shows a progress HUD. On a JSON response
	 * the HUD closes, ISLOGIN is committed false, MainActivity starts and this activity finishes.
	 * On error only the HUD closes and the user stays here, still marked logged in.
	 */
	public void logOut() {
		closeOpenSoftKey();
		
		
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle("Log Out");
		alert.setMessage("Are you sure you want to Logout?");
		alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
						RequestQueue queue = Volley.newRequestQueue(HomeScreenActivity.this);
						
						String url = "http://203.0.113.10/user_logout.php?userId="+sharedpreferences.getString("user_id","0");
						mProgressHUD = ProgressHUD.show(HomeScreenActivity.this, "Please wait...", true, false,null);
						JsonObjectRequest jsObjRequest = new JsonObjectRequest
								(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {

										if (mProgressHUD != null && mProgressHUD.isShowing()) {
											mProgressHUD.dismiss();
										}
										SharedPreferences.Editor e = sharedpreferences.edit();
										e.putBoolean("ISLOGIN", false);
										e.commit();
										Intent main = new Intent(HomeScreenActivity.this,
												MainActivity.class);
										startActivity(main);
										finish();
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										if (mProgressHUD != null && mProgressHUD.isShowing()) {
											mProgressHUD.dismiss();
										}
									}
								});

						queue.add(jsObjRequest);
			
						
						
					}
				});
		alert.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();

					}
				});
		alert.show();
	}

	



	/**
	 * Single entry point for switching screens: it hides the keyboard, records the fragment in
	 * currentFragment and its class name in TAG, then replaces whatever is in fragment_main. Null
	 * is ignored and leaves both fields unchanged. The transaction is not added to the back stack,
	 * so back navigation relies on onBackPressed reading TAG.
	 */
	public void openFragment(final Fragment baseFragment) {
		// closing SoftKey
		closeOpenSoftKey();
		if (baseFragment != null) {
			currentFragment=baseFragment;
			TAG = baseFragment.getClass().getCanonicalName();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_main, baseFragment);
			fragmentTransaction.commit();
		}
	}
	

	/**
	 * Ignores which box changed and rebuilds the list from all eight, quoting each label and
	 * joining them with commas in a fixed box order. Example: with boxes labelled A+ and O-
	 * ticked, the stored value is "'A+','O-'"; with none ticked it is "All". The parser in
	 * onCreate reads the same format back.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {



		selected.clear();
		if(a_blood.isChecked())
		{
			selected.add("'"+a_blood.getText().toString()+"'");
		}

		if(a_bloodnev.isChecked())
		{
			selected.add("'"+a_bloodnev.getText().toString()+"'");
		}

		if(ab_blood.isChecked())
		{
			selected.add("'"+ab_blood.getText().toString()+"'");
		}
		if(b_blood.isChecked())
		{
			selected.add("'"+b_blood.getText().toString()+"'");
		}
		if(o_blood.isChecked())
		{
			selected.add("'"+o_blood.getText().toString()+"'");
		}
		if(ab_bloodnev.isChecked())
		{
			selected.add("'"+ab_bloodnev.getText().toString()+"'");
		}
		if(b_bloodnev.isChecked())
		{
			selected.add("'"+b_bloodnev.getText().toString()+"'");
		}
		if(o_bloodnev.isChecked())
		{
			selected.add("'"+o_bloodnev.getText().toString()+"'");
		}
		if(selected.size()==0)
		{
			selected.add("All");
		}

		String ids=  TextUtils.join(",", selected);
		sharedpreferences.edit()
		.putString("filterblood",
				ids).commit();
	}

	
	/**
	 * Search radius in KMs. It is loaded from "filtermiles" in onCreate and changed by the dialog
	 * on the UI thread and by the hold buttons on the Timer thread.
	 */
	private int milesCounter=0;
}
