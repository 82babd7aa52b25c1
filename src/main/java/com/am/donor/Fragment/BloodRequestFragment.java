/*
 * Collects a blood request form, checks its required fields in a fixed order, and passes the
 * values to a BloodRequestTask run on the thread pool, with the fragment itself as the
 * OnRequestComplete callback that then switches the home screen to MyRequestFragment. onCreateView
 * wires each spinner to a field (bloodGrp, bloodType, bloodRequiredText) that keeps the latest
 * selection, and the send handler reads those fields rather than the spinners. The segmented
 * control toggles between a request for the user, prefilled from the "Donor_pref" preferences, and
 * one for someone else, which clears that data and shows the relation field.
 */
package com.am.donor.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.adapter.LocationAdapter;
import com.am.donor.adapter.SpinnerAdapter;
import com.am.donor.event.OnRequestComplete;
import com.am.donor.task.BloodRequestTask;
import com.am.donor.view.SegmentedRadioGroup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class BloodRequestFragment extends Fragment
		implements OnRequestComplete, AdapterView.OnItemSelectedListener, GoogleApiClient.OnConnectionFailedListener,
		RadioGroup.OnCheckedChangeListener {

	Spinner req_type, spinner, require_time;
	SharedPreferences sharedpreferences;
	SpinnerAdapter spinnerAdapter;
	private Typeface Xpressive_bold;
	TextView bloodtype;
	TextView request_blood;
	TextView bloodRequired;
	EditText relation;
	EditText patient_name;
	EditText phone_number;
	EditText no_of_bottle;
	AutoCompleteTextView hospital, city_name;
	ImageButton send_btn, homebtn;
	EditText description;
	ScrollView scroll;
	/**
	 * These lists are filled in onCreateView, and their order fixes the positions used elsewhere:
	 * bloodGroupList indices 0 to 7 match the setSelection calls for the stored blood type, and
	 * bloodTypetime indices 0 to 5 match the hour strings set in the require_time listener.
	 */
	ArrayList<String> bloodGroupList = new ArrayList<>();
	ArrayList<String> bloodTypeList = new ArrayList<>();
	SpinnerAdapter bloodreq;
	ArrayList<String> bloodTypetime = new ArrayList<>();

	SpinnerAdapter bloodreqtime;

	/**
	 * These three hold the current spinner choices and are what the send handler passes on; the
	 * initial values apply until a spinner reports a selection, and bloodRequiredText "2"
	 * corresponds to require_time position 0.
	 */
	String bloodGrp = "A+";
	String bloodType = "Red Blood Cell";
	String bloodRequiredText = "2";
	private AutoCompleteTextView mAutocompleteView;
	private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
			new LatLng(11.680000, 92.770000), new LatLng(30.790000, 76.780000));
	RadioButton button_three, button_one;
	SegmentedRadioGroup segment_text;
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * One LocationAdapter instance is set on both city_name and hospital.
	 */
	LocationAdapter adapter;
	/**
	 * True means the request is for the user themself, as the segment a new form starts with.
	 */
	private boolean bloodPostType = true;

	public BloodRequestFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.request_blood_view, container,
				false);
		bloodtype = (TextView) rootView.findViewById(R.id.bloodtype);
		relation = (EditText) rootView.findViewById(R.id.relation);
		no_of_bottle = (EditText) rootView.findViewById(R.id.no_of_bottle);
		send_btn = (ImageButton) rootView.findViewById(R.id.send_btn);
		spinner = (Spinner) rootView.findViewById(R.id.spinner);
		req_type = (Spinner) rootView.findViewById(R.id.req_type);
		require_time = (Spinner) rootView.findViewById(R.id.require_time);
		patient_name = (EditText) rootView.findViewById(R.id.patient_name);
		hospital = (AutoCompleteTextView) rootView.findViewById(R.id.hospital);
		phone_number = (EditText) rootView.findViewById(R.id.phone_number);
		scroll = (ScrollView) rootView.findViewById(R.id.scroll);
		city_name = (AutoCompleteTextView) rootView
				.findViewById(R.id.city_name);
		description = (EditText) rootView.findViewById(R.id.description);
		// Same preferences file GCMIntentService updates its notification counter in; here it
		// supplies the user id, blood type, name, phone and city.
		sharedpreferences = getActivity().getSharedPreferences(
                "Donor_pref", Context.MODE_PRIVATE);
		segment_text = (SegmentedRadioGroup) rootView
				.findViewById(R.id.segment_text);
		// The listener fires only when the checked button changes, so the self-request prefill for
		// the initial state is done separately at the end of this method.
		segment_text.setOnCheckedChangeListener(this);

		adapter = new LocationAdapter(getActivity(),
				android.R.layout.simple_list_item_1, null);
		city_name.setAdapter(adapter);
		hospital.setAdapter(adapter);

		button_three = (RadioButton) rootView.findViewById(R.id.button_three);
		button_one = (RadioButton) rootView.findViewById(R.id.button_one);

		bloodGroupList.add("A+");
		bloodGroupList.add("A-");
		bloodGroupList.add("B+");
		bloodGroupList.add("B-");
		bloodGroupList.add("AB+");
		bloodGroupList.add("AB-");
		bloodGroupList.add("O+");
		bloodGroupList.add("O-");
		bloodTypeList.add("Red Blood Cells");
		bloodTypeList.add("Whole Blood");
		bloodTypeList.add("Plasma");
		bloodTypeList.add("Platelets");

		bloodTypetime.add("Within 2 Hours");
		bloodTypetime.add("Within 6 Hours");
		bloodTypetime.add("Within 12 Hours");
		bloodTypetime.add("Within 24 Hours");
		bloodTypetime.add("Within 48 Hours");
		bloodTypetime.add("Within 72 Hours");
		// Focusing the description scrolls to the send button's bottom edge; posting through a
		// Handler defers scrollTo to a later pass of the main looper instead of running it inside
		// the focus callback.
		description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							scroll.scrollTo(0, send_btn.getBottom());
						}
					});


				}
			}
		});
		// The click listener covers a tap on a description field that already has focus, which
		// produces no focus change.
		description.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(0, send_btn.getBottom());
					}
				});

			}

		});

		// bloodGrp takes the adapter's item at the chosen position, so it is the label text, not
		// an index.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				bloodGrp = (String) spinner.getAdapter().getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		spinnerAdapter = new SpinnerAdapter(getActivity(), 0, bloodGroupList);

		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);

		bloodreqtime = new SpinnerAdapter(getActivity(), 0, bloodTypetime);

		bloodreqtime
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		require_time.setAdapter(bloodreqtime);
		// Each of the three spinners hides the soft keyboard on touch and returns false, so the
		// touch is not consumed and the spinner still opens its dropdown.
		require_time.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeOpenSoftKey();
				return false;
			}
		});

		req_type.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeOpenSoftKey();
				return false;
			}
		});

		spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeOpenSoftKey();
				return false;
			}
		});

		// For example position 3 ("Within 24 Hours") sets "24"; a position outside 0 to 5 leaves
		// the previous value in place.
		require_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
									   int position, long id) {
				// hours matching the selected "Within N Hours" entry
				if (position == 0) {
					bloodRequiredText = "2";
				} else if (position == 1) {
					bloodRequiredText = "6";
				} else if (position == 2) {
					bloodRequiredText = "12";
				} else if (position == 3) {
					bloodRequiredText = "24";
				} else if (position == 4) {
					bloodRequiredText = "48";
				} else if (position == 5) {
					bloodRequiredText = "72";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		bloodreq = new SpinnerAdapter(getActivity(), 0, bloodTypeList);

		bloodreq
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		req_type.setAdapter(bloodreq);

		req_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View container,
					int position, long id) {
				bloodType = (String) spinner.getAdapter().getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Checks run in the order patient, hospital, phone, city, description, relation, bottles;
		// only the first failing check shows a toast and nothing is sent until all pass. Trimming
		// is used only for the emptiness tests, and the task receives each field's text as typed.
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view){
			String rel = relation.getText().toString().trim();
			if (patient_name.getText().toString().trim().length() <= 0)
				Toast.makeText(getActivity(), "Patient Name Required",
						Toast.LENGTH_SHORT).show();
			else if (hospital.getText().toString().trim().length() <= 0)
				Toast.makeText(getActivity(), "Hospital Location Required",
						Toast.LENGTH_SHORT).show();
			else if (phone_number.getText().toString().trim().length() <= 0)
				Toast.makeText(getActivity(), "Phone Number Required",
						Toast.LENGTH_SHORT).show();
			else if (city_name.getText().toString().trim().length() <= 0)
				Toast.makeText(getActivity(), "City Required",
						Toast.LENGTH_SHORT).show();
			else if (description.getText().toString().trim().length() <= 0)
				Toast.makeText(getActivity(), "Description Required",
						Toast.LENGTH_SHORT).show();
			else if ((rel.length() <= 0) && (bloodPostType != true))
				Toast.makeText(getActivity(), "Mention Relationship Required",
						Toast.LENGTH_SHORT).show();
			else {
				// For a self request any typed relation is replaced by "myself", which is why the
				// relation check above applies only when bloodPostType is false.
				if (bloodPostType)
					rel = "myself";
				// The bottle count is checked only for being non-empty, not parsed as a number
				// here.
				if (no_of_bottle.getText().toString().trim().length() <= 0)
					Toast.makeText(getActivity(),
							"No of Bottle Required",
							Toast.LENGTH_SHORT).show();
				else {

					// THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind
					// other AsyncTasks on the serial default; a missing "user_id" preference is
					// sent as "0".
					new BloodRequestTask(BloodRequestFragment.this,
							getActivity(), sharedpreferences.getString(
							"user_id", "0"), patient_name.getText()
							.toString(), bloodGrp, bloodType,
							hospital.getText().toString(), city_name
							.getText().toString(), phone_number
							.getText().toString(), description
							.getText().toString(), rel,
							no_of_bottle.getText()
									.toString(),
							bloodRequiredText)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	});

		// Preselects the stored blood group with a case-insensitive match, e.g. "ab-" selects
		// position 5; an empty or unrecognised value leaves the spinner where it is. The choice
		// reaches bloodGrp through the spinner's item-selected listener.
		String blood = sharedpreferences.getString("blood_type", "");
		if (blood.equalsIgnoreCase("A+"))
			spinner.setSelection(0);
		else if (blood.equalsIgnoreCase("A-"))
			spinner.setSelection(1);
		else if (blood.equalsIgnoreCase("B+"))
			spinner.setSelection(2);
		else if (blood.equalsIgnoreCase("B-"))
			spinner.setSelection(3);
		else if (blood.equalsIgnoreCase("AB+"))
			spinner.setSelection(4);
		else if (blood.equalsIgnoreCase("AB-"))
			spinner.setSelection(5);
		else if (blood.equalsIgnoreCase("O+"))
			spinner.setSelection(6);
		else if (blood.equalsIgnoreCase("O-"))
			spinner.setSelection(7);

		// First and last name are joined by a space, so with neither stored the field holds " ",
		// which trims to empty and triggers "Patient Name Required" on send.
		String name = sharedpreferences.getString("first_name", "") + " "
				+ sharedpreferences.getString("last_name", "");
		patient_name.setText(name);
		phone_number.setText(sharedpreferences.getString("phone", ""));
		city_name.setText(sharedpreferences.getString("city", ""));
		return rootView;
	}

	@Override
	public void onRequestComplete(boolean isError, String responseData) {
		// Assumes the host activity is a HomeScreenActivity, since the cast fails otherwise. When the
		// screen was left before the answer, HomeScreenActivity opens the list on its next onResume.
		HomeScreenActivity.lastActivity = true;
		MyRequestFragment myRequestFragment = new MyRequestFragment();
		if (isResumed())
			((HomeScreenActivity) getActivity()).openFragment(myRequestFragment);

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Hides the keyboard from whichever view holds focus in the activity window; nothing happens
	 * when the fragment has no activity or no view has focus.
	 */
	public void closeOpenSoftKey() {
		if (getActivity() != null) {
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.button_one) {
			// request for the user themself
			relation.setVisibility(View.GONE);
			bloodPostType = true;


			// Same prefill as at the end of onCreateView, so switching back to the self request
			// overwrites anything typed in these fields with the stored values.
			String blood = sharedpreferences.getString("blood_type", "");
			if (blood.equalsIgnoreCase("A+"))
				spinner.setSelection(0);
			else if (blood.equalsIgnoreCase("A-"))
				spinner.setSelection(1);
			else if (blood.equalsIgnoreCase("B+"))
				spinner.setSelection(2);
			else if (blood.equalsIgnoreCase("B-"))
				spinner.setSelection(3);
			else if (blood.equalsIgnoreCase("AB+"))
				spinner.setSelection(4);
			else if (blood.equalsIgnoreCase("AB-"))
				spinner.setSelection(5);
			else if (blood.equalsIgnoreCase("O+"))
				spinner.setSelection(6);
			else if (blood.equalsIgnoreCase("O-"))
				spinner.setSelection(7);

			String name = sharedpreferences.getString("first_name", "") + " "
					+ sharedpreferences.getString("last_name", "");
			patient_name.setText(name);
			phone_number.setText(sharedpreferences.getString("phone", ""));
			city_name.setText(sharedpreferences.getString("city", ""));
		} else if (checkedId == R.id.button_three) {

			// For someone else the relation field is shown and the prefilled patient, phone and
			// city are cleared, while hospital, description and bottles keep their text and the
			// group returns to position 0; any other checkedId changes nothing.
			relation.setVisibility(View.VISIBLE);
			bloodPostType = false;
			patient_name.setText("");
			phone_number.setText("");
			city_name.setText("");
			spinner.setSelection(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is not invoked for the fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Hides the filter and notification actions while this form is shown.
		if (menu != null) {
			menu.findItem(R.id.action_filter).setVisible(false);
			menu.findItem(R.id.action_notification).setVisible(false);
		}
	}
}
