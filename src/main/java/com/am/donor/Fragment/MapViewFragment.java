/*
 * Shows a map centred on the current user's stored location, with one marker for the user and one
 * for each entry a background list request returns. onCreate keeps the activity in mContext,
 * onCreateView uses it and Donor_pref to set up the map, and each onResume starts a UserListTask
 * that reports back to onRequestComplete on this fragment. That callback clears the map, re-adds
 * the user's own marker, installs an info window adapter and a click listener, then adds a marker
 * per list entry. Every marker's title holds that user's whole JSON, which the info window and the
 * click handler both parse back.
 */
package com.am.donor.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.activity.DonorDetailActivity;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.RecipientDetailActivity;
import com.am.donor.event.OnRequestComplete;
import com.am.donor.location.LocationMaster;
import com.am.donor.model.UserDetails;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.UserListTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewFragment extends Fragment implements OnRequestComplete {
	private GoogleMap googleMap;
	MapView mMapView;
	/**
	 * Set from getActivity() in onCreate, which runs before onCreateView and all of the map
	 * callbacks that use it.
	 */
	Activity mContext;
	LocationMaster locationMaster;
	/**
	 * Progress spinner shown in onResume and dismissed at the end of onRequestComplete, whether or
	 * not the request failed.
	 */
	ProgressHUD mProgressHUD;
	/**
	 * Assigned in onCreateView, which runs before onResume reads user_id from it.
	 */
	SharedPreferences sharedpreferences;

	
	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the fragment's lifecycle calls passed on to it, here and in the three
		// overrides below.
		mMapView.onResume();
		// A new spinner is created only if none is showing, so repeated resumes don't stack them.
		if (mProgressHUD == null || !mProgressHUD.isShowing())
			mProgressHUD = ProgressHUD.show(getActivity(), "Please wait...",
					true, false, null);
		// The list is fetched again on every resume, with user id "0" when none is stored. The
		// result arrives in onRequestComplete.
		new UserListTask(MapViewFragment.this,
				"http://203.0.113.10/map_view_list.php",
				sharedpreferences.getString("user_id", "0")).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_view, container, false);

		mMapView = (MapView) view.findViewById(R.id.mapView);
		// Handing over the saved state lets MapView restore itself. The onResume call right after
		// makes the map render straight away.
		mMapView.onCreate(savedInstanceState);

		mMapView.onResume();

		try {
			// A failure here is only printed, and the map setup below still runs.
			MapsInitializer.initialize(mContext.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		sharedpreferences = mContext.getSharedPreferences("Donor_pref",
				Context.MODE_PRIVATE);

		googleMap = mMapView.getMap();
		googleMap.setMyLocationEnabled(true);
		// Coordinates are stored as strings, and missing ones give 0.0, 0.0. A stored value that
		// isn't a number throws NumberFormatException.
		double latitude = Double.parseDouble(sharedpreferences.getString(
				"latitude", "0.0"));
		double longitude = Double.parseDouble(sharedpreferences.getString(
				"longitude", "0.0"));

		LatLng latLng = new LatLng(latitude, longitude);

		// This first own marker has a plain-text title, not JSON. onRequestComplete clears it and
		// adds a JSON-titled one in its place.
		googleMap
				.addMarker(new MarkerOptions()
						.position(latLng)
						.title("Me, Blood-Group("
								+ sharedpreferences
										.getString("blood_type", "-")
								+ ")")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.me)));
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		// Jumps to the user's position first, then animates to zoom level 10.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));
		return view;
	}

	@Override
	public void onRequestComplete(boolean isError, String responseData) {
		String user_id = "";
		// On error the map keeps its current markers and only the spinner is dismissed.
		if (!isError) {
			// Clearing first removes the markers from an earlier fetch, so each response redraws
			// the full set.
			googleMap.clear();
			double latitude = Double.parseDouble(sharedpreferences.getString(
					"latitude", "0.0"));
			double longitude = Double.parseDouble(sharedpreferences.getString(
					"longitude", "0.0"));

			LatLng latLng = new LatLng(latitude, longitude);
			// The own marker gets a JSON title carrying a self key. Both listeners below test for
			// that key to tell it apart from other users.
			JSONObject jsnoMe = new JSONObject();
			try {
				jsnoMe.put("self", true);
				jsnoMe.put("first_name", "Me");
				jsnoMe.put("blood_group",
						sharedpreferences.getString("blood_type", "-"));
				jsnoMe.put("profile_image",
						sharedpreferences.getString("profile_image", "-"));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			googleMap.addMarker(new MarkerOptions().position(latLng)
					.title(jsnoMe.toString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.me)));

			googleMap
					.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

						// One view is inflated per adapter and refilled for every marker shown.
						// Any field a marker doesn't set keeps the previous marker's value.
						private final View window = mContext
								.getLayoutInflater().inflate(
										R.layout.map_marker, null);

						@Override
						public View getInfoWindow(Marker marker) {

							CircleImageView default_image = (CircleImageView) window
									.findViewById(R.id.default_image);
							TextView title_name = (TextView) window
									.findViewById(R.id.title_name);
							TextView bloodtype = (TextView) window
									.findViewById(R.id.bloodtype);
							TextView request = (TextView) window
									.findViewById(R.id.request);
							// These defaults stay when a key is missing. For example, a marker
							// without last_name shows its first name followed by a trailing space.
							String fname = "";
							String lname = "";
							String blood_group = "";
							String imageProfile = "default.jpeg";

							try {

								// Each marker title holds the user's JSON
								String jsonString = marker.getTitle();
								JSONObject juser = new JSONObject(jsonString);

								if (juser.has("first_name")) {
									fname = juser.getString("first_name");
								}
								if (juser.has("last_name")) {
									lname = juser.getString("last_name");
								}
								if (juser.has("blood_group")) {
									blood_group = juser.getString("blood_group");
								}
								if (juser.has("profile_image")) {
									imageProfile = juser
											.getString("profile_image");
								}
								// The own marker hides the request label. For others, is_donor "1"
								// reads Accept Blood Request unless is_accepted is "1", and any
								// other is_donor value reads Request for Blood unless is_requested
								// is "1". Either "1" case reads Request is Achieved. With no
								// is_donor key, the label keeps its earlier text.
								if (juser.has("self")) {

									request.setVisibility(View.GONE);

								} else {
									request.setVisibility(View.VISIBLE);
									if (juser.has("is_donor")) {
										if (juser.getString("is_donor")
												.equalsIgnoreCase("1")) {
											if (juser.has("is_accepted")) {
												if (juser
														.getString("is_accepted")
														.equalsIgnoreCase("1")) {
													request.setText("Request is Achieved");
												} else {
													request.setText("Accept Blood Request");
												}
											} else {
												request.setText("Accept Blood Request");
											}

										} else {
											if (juser.has("is_requested")) {
												if (juser
														.getString("is_requested")
														.equalsIgnoreCase("1")) {
													request.setText("Request is Achieved");
												} else {
													request.setText("Request for Blood");
												}

											} else {
												request.setText("Request for Blood");
											}
										}
									}

								}
								title_name.setText(fname
										+ " "
										+ lname);

								bloodtype.setText(blood_group);

								// A blank image string skips loading entirely. Otherwise the
								// default profile image shows while loading and on failure.
								if (imageProfile.trim().length() > 0)
									Picasso.with(mContext)
											.load(imageProfile)
											.placeholder(R.drawable.defaultprofile)
											.error(R.drawable.defaultprofile)
											.into(default_image);

							} catch (JSONException e) {
								// A title that doesn't parse leaves the window showing whatever
								// was set before the failure, or the previous marker's values.
								e.printStackTrace();
							}

							return window;
						}

						@Override
						public View getInfoContents(Marker marker) {
							// Because getInfoWindow always returns a view, the map never falls
							// back to this method.
							return null;
						}
					});
			googleMap
					.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {

							try {
								String jsonString = marker.getTitle();
								JSONObject juser = new JSONObject(jsonString);
								boolean isDonor;
								// Tapping the own marker opens ProfileFragment. Any other marker
								// is copied into UserDetails and opens a detail activity.
								if (juser.has("self")) {

									ProfileFragment mf = new ProfileFragment();
									((HomeScreenActivity) mContext)
											.openFragment(mf);

								} else {

									// Each setter runs only when its key is present, so absent
									// keys leave those fields unset.
									UserDetails userDetails = new UserDetails();

									if (juser.has("user_id")) {
										userDetails.setUser_id(juser
												.getString("user_id"));
									}
									if (juser.has("first_name")) {
										userDetails.setFirstName(juser
												.getString("first_name"));
									}
									if (juser.has("last_name")) {
										userDetails.setLastName(juser
												.getString("last_name"));
									}
									if (juser.has("phone")) {
										userDetails.setPhone(juser
												.getString("phone"));
									}
									if (juser.has("email")) {
										userDetails.setEmail(juser
												.getString("email"));
									}
									if (juser.has("user_type")) {
										userDetails.setUserType(juser
												.getString("user_type"));
									}
									if (juser.has("city")) {
										userDetails.setCity(juser
												.getString("city"));
									}
									// blood_type and blood_group are both copied, into separate
									// setters.
									if (juser.has("blood_type")) {
										userDetails.setBloodGroup(juser
												.getString("blood_type"));
									}
									if (juser.has("last_donation_date")) {
										userDetails.setLastDonationDate(juser
												.getString("last_donation_date"));
									}
									if (juser.has("allergy")) {
										userDetails.setAllery(juser
												.getString("allergy"));
									}

									if (juser.has("allergy_dec")) {
										userDetails.setAllergyDesc(juser
												.getString("allergy_dec"));
									}

									if (juser.has("profile_image")) {
										userDetails.setProfileImage(juser
												.getString("profile_image"));
									}

									if (juser.has("latitude")) {
										userDetails.setLatitude(juser
												.getString("latitude"));
									}
									if (juser.has("longitude")) {
										userDetails.setLongitude(juser
												.getString("longitude"));
									}

									if (juser.has("miles")) {
										userDetails.setMiles(juser
												.getString("miles"));
									}
									
									if (juser.has("blood_group")) {
										userDetails.setBlood_group(juser
												.getString("blood_group"));
									}
									
									if (juser.has("patient_name")) {
										userDetails.setPatient_name(juser
												.getString("patient_name"));
									}
									
									if (juser.has("blood_req_type")) {
										userDetails.setBlood_req_type(juser
												.getString("blood_req_type"));
									}
									
									if (juser.has("phone_no")) {
										userDetails.setPhone_no(juser
												.getString("phone_no"));
									}
									
									if (juser.has("description")) {
										userDetails.setDescription(juser
												.getString("description"));
									}
									
									if (juser.has("hospital_loc")) {
										userDetails.setHospital_loc(juser
												.getString("hospital_loc"));
									}
									
									if (juser.has("req_city")) {
										userDetails.setReq_city(juser
												.getString("req_city"));
									}

									if (juser.has("qr_code")) {
										userDetails.setQRURl(juser
												.getString("qr_code"));
									}

									if (juser.has("blood_proof")) {
										userDetails.setBloodProofUrl(juser
												.getString("blood_proof"));
									}

									if (juser.has("details_visible")) {
										userDetails.setIsDetailVisible(juser
												.getString("details_visible"));
									}
									
									if (juser.has("request_id")) {
										userDetails.setRequestId(juser
												.getString("request_id"));
									}
									if (juser.has("is_accepted")) {
										userDetails.setIsAccept(juser
												.getString("is_accepted"));
									}
									if (juser.has("is_requested")) {
										userDetails.setIsRequested(juser
												.getString("is_requested"));
									}
									if (juser
											.has("no_of_bottle")) {
										userDetails.setNoOfBottle(juser
												.getString("no_of_bottle"));
									}
									

									// is_donor "1" opens RecipientDetailActivity with isdonor
									// false, and any other value opens DonorDetailActivity with
									// isdonor true. If is_donor is absent, nothing opens. Passing
									// userDetails through putExtra requires UserDetails to be
									// Serializable or Parcelable.
									if (juser.has("is_donor")) {
										if (juser.getString("is_donor")
												.equalsIgnoreCase("1")) {
											isDonor = false;
											Intent nextScreen = new Intent(
													mContext,
													RecipientDetailActivity.class);
											nextScreen
													.putExtra("userdetails",
															userDetails);
											nextScreen.putExtra("isdonor",
													isDonor);
											startActivity(nextScreen);

										} else {
											isDonor = true;
											Intent nextScreen = new Intent(
													mContext,
													DonorDetailActivity.class);
											nextScreen
													.putExtra("userdetails",
															userDetails);
											nextScreen.putExtra("isdonor",
													isDonor);
											startActivity(nextScreen);
										}
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

			// Re-centres on the user's own position after the clear, at zoom 10 as in
			// onCreateView.
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10));

			try {
				JSONObject json = null;
				JSONObject jsonData = new JSONObject(responseData);
				// The response must be an object holding a list array. Bad JSON or a missing key
				// throws into the catch below, leaving only the own marker.
				JSONArray jArray = jsonData.getJSONArray("list");

				for (int i = 0; i < jArray.length(); i++) {
					// An entry without is_donor counts as "1". Missing coordinates become 0.0,
					// which places that marker at latitude 0, longitude 0.
					String is_donor = "1";
					json = jArray.getJSONObject(i);
					String longitudeS = "0.0";
					String latitudeS = "0.0";
					if (json.has("user_id"))
						user_id = json.getString("user_id");
					if (json.has("latitude"))
						latitudeS = json.getString("latitude");
					if (json.has("longitude"))
						longitudeS = json.getString("longitude");
					if (json.has("is_donor"))
						is_donor = json.getString("is_donor");

					Double latd = Double.parseDouble(latitudeS);
					Double lond = Double.parseDouble(longitudeS);

					// is_donor "1" gets the reciver icon and any other value the donor icon. In
					// both cases the title is the entry's full JSON for the info window.
					if (is_donor.equalsIgnoreCase("1")) {

						latLng = new LatLng(latd, lond);

						googleMap
								.addMarker(new MarkerOptions()
										.position(latLng)
										.title(json.toString())
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.reciver)));
					} else {
						latLng = new LatLng(latd, lond);

						googleMap
								.addMarker(new MarkerOptions()
										.position(latLng)
										.title(json.toString())
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.donor)));
					}
				}
			} catch (Exception e) {

				// Any failure on one entry ends the loop, and the markers added before it stay on
				// the map.
				e.printStackTrace();
			}

		}
		// Runs on both success and error, so the spinner always closes once the task reports back.
		if (mProgressHUD != null && mProgressHUD.isShowing()) {
			mProgressHUD.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Captured here so mContext is already set when onCreateView and onResume use it.
		mContext = getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The reverse of the home screen: the filter item is shown and the notification item is
		// hidden.
		if (menu != null) {
			MenuItem filterItem = menu.findItem(R.id.action_filter);
			filterItem.setVisible(true);
			MenuItem notificationItem = menu.findItem(R.id.action_notification);
			notificationItem.setVisible(false);
		}

	}

}
