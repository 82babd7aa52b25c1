/*
 * Lists the signed-in user's notifications, each of which may carry the details of the person it
 * concerns, and opens a detail screen for the one tapped. Unlike the request list, the fetch
 * starts in onResume, so it runs whenever the screen returns to the front; the progress HUD is
 * shown unless one is already up, and a swipe repeats the same call. UserListTask hands the JSON
 * response to onRequestComplete, which rebuilds list, refreshes notifyAdapter, and then closes the
 * HUD and spinner. onStop sets the stored notify_counter to zero each time the screen is left.
 */
package com.am.donor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.am.donor.R;
import com.am.donor.activity.DonorDetailActivity;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.RecipientDetailActivity;
import com.am.donor.adapter.NotificationAdapter;
import com.am.donor.event.OnRequestComplete;
import com.am.donor.model.Notification;
import com.am.donor.model.UserDetails;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.UserListTask;
import com.am.donor.view.WaveSwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements OnRequestComplete {
    ListView donor_list;
    /**
     * Backing rows handed to notifyAdapter once; later results replace the contents of this same
     * instance.
     */
    ArrayList<Notification> list = new ArrayList<Notification>();
    NotificationAdapter notifyAdapter;
    SharedPreferences sharedpreferences;
    ProgressHUD mProgressHUD;
    WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;

    static boolean isFirst = true;


    @Override
    public void onResume() {
        super.onResume();

        // The fetch starts here and not in onCreateView, so every resume reloads.
        // sharedpreferences is already set because the fragment lifecycle runs onCreateView before
        // onResume.
        HomeScreenActivity.ab.setTitle("Notifications");
        // This check avoids stacking a second HUD over one that is still showing, for example when
        // the screen resumes before the previous response has arrived.
        if (mProgressHUD == null || !mProgressHUD.isShowing())
            mProgressHUD = ProgressHUD.show(getActivity(),
                    "Fetching List...", true, false, null);
        new UserListTask(NotificationFragment.this,
                "http://203.0.113.10/notification_list.php",
                sharedpreferences.getString("user_id", "0")).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sets the stored notify_counter to zero on every stop, whether or not a fetch completed.
        // commit writes before returning, unlike apply.
        SharedPreferences s=getActivity().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
        s.edit().putInt("notify_counter", 0).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container,
                false);
        sharedpreferences = getActivity().getSharedPreferences("Donor_pref",
                Context.MODE_PRIVATE);

        donor_list = (ListView) rootView
                .findViewById(R.id.donor_list);

        notifyAdapter = new NotificationAdapter(getActivity(), 0, list);
        donor_list.setAdapter(notifyAdapter);

        mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);
        mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE,
                Color.WHITE, Color.WHITE, Color.WHITE);
        mWaveSwipeRefreshLayout.setWaveColor(Color.RED);
        // The swipe path opens no HUD; only the wave spinner shows progress, and onRequestComplete
        // stops it.
        mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new UserListTask(NotificationFragment.this,
                        "http://203.0.113.10/notification_list.php",
                        sharedpreferences.getString("user_id", "0")).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        donor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A type other than "1" or "2" makes the tap do nothing. equalsIgnoreCase is
                // called on getType(), so an entry whose JSON had no "type" key depends on what
                // Notification returns when setType was never called.
                Notification notificationDetails = (Notification) parent.getItemAtPosition(position);
                // type "2" opens the recipient details, type "1" the donor details
                if(notificationDetails.getType().equalsIgnoreCase("2")){
                    Intent nextScreen = new Intent(NotificationFragment.this
                            .getActivity(), RecipientDetailActivity.class);
                    nextScreen.putExtra("userdetails", notificationDetails.getUsrDetails());
                    // The isdonor extra is false for the recipient screen and true for the donor
                    // screen, and both screens receive the same nested user object under
                    // "userdetails".
                    nextScreen.putExtra("isdonor", false);
                    startActivity(nextScreen);
                } else if(notificationDetails.getType().equalsIgnoreCase("1")){
                    Intent nextScreen = new Intent(NotificationFragment.this
                            .getActivity(), DonorDetailActivity.class);
                    nextScreen.putExtra("userdetails", notificationDetails.getUsrDetails());
                    nextScreen.putExtra("isdonor", true);
                    startActivity(nextScreen);
                }

            }
        });



        return rootView;
    }

    /**
     * Parses the same way as the request list: a successful response must hold a "list" array with
     * one notification per element, and only keys that are present are copied. The nested
     * "user_details" object becomes a single UserDetails, not a list, and the tap handler forwards
     * it to the detail screens.
     */
    @Override
    public void onRequestComplete(boolean isError, String string) {
        if (!isError) {
            try {
                // Collected separately and swapped in only after the whole array parses, so one
                // malformed entry leaves the previously shown notifications in place.
                ArrayList<Notification> Lists = new ArrayList<Notification>();
                JSONObject object = new JSONObject(string);
                JSONArray jArray = object.getJSONArray("list");
                for (int i = 0; i < jArray.length(); i++) {
                    Notification notification = new Notification();
                    JSONObject juser = jArray.getJSONObject(i);
                    if (juser.has("user_id")) {
                        notification.setUser_id(juser.getString("user_id"));
                    }
                    if (juser.has("from_user_id")) {
                        notification.setFrom_user_id(juser.getString("from_user_id"));
                    }
                    if (juser.has("type")) {
                        notification.setType(juser.getString("type"));
                    }
                    if (juser.has("message")) {
                        notification.setMessage(juser.getString("message"));
                    }
                    if (juser.has("not_date")) {
                        notification.setNotDate(juser.getString("not_date"));
                    }
                    // Without "user_details" no UsrDetails is set, and a tap forwards whatever
                    // getUsrDetails returns for that notification.
                    if (juser.has("user_details")) {
                        JSONObject jsonDetails=  juser.getJSONObject("user_details");
                        UserDetails userDetails = new UserDetails();
                        if (jsonDetails.has("user_id")) {
                            userDetails.setUser_id(jsonDetails.getString("user_id"));
                        }
                        if (jsonDetails.has("first_name")) {
                            userDetails.setFirstName(jsonDetails.getString("first_name"));
                        }
                        if (jsonDetails.has("last_name")) {
                            userDetails.setLastName(jsonDetails.getString("last_name"));
                        }
                        if (jsonDetails.has("phone")) {
                            userDetails.setPhone(jsonDetails.getString("phone"));
                        }
                        if (jsonDetails.has("email")) {
                            userDetails.setEmail(jsonDetails.getString("email"));
                        }
                        if (jsonDetails.has("user_type")) {
                            userDetails.setUserType(jsonDetails.getString("user_type"));
                        }
                        if (jsonDetails.has("city")) {
                            userDetails.setCity(jsonDetails.getString("city"));
                        }
                        if (jsonDetails.has("blood_type")) {
                            userDetails.setBloodGroup(jsonDetails.getString("blood_type"));
                        }
                        if (jsonDetails.has("last_donation_date")) {
                            userDetails.setLastDonationDate(jsonDetails
                                    .getString("last_donation_date"));
                        }
                        if (jsonDetails.has("allergy")) {
                            userDetails.setAllery(jsonDetails.getString("allergy"));
                        }
                        if (jsonDetails.has("allergy_dec")) {
                            userDetails.setAllergyDesc(jsonDetails.getString("allergy_dec"));
                        }
                        if (jsonDetails.has("profile_image")) {
                            userDetails.setProfileImage(jsonDetails
                                    .getString("profile_image"));
                        }
                        if (jsonDetails.has("latitude")) {
                            userDetails.setLatitude(jsonDetails
                                    .getString("latitude"));
                        }
                        if (jsonDetails.has("longitude")) {
                            userDetails.setLongitude(jsonDetails
                                    .getString("longitude"));
                        }
                        if (jsonDetails.has("miles")) {
                            userDetails.setMiles(jsonDetails
                                    .getString("miles"));
                        }

                        // Request fields share UserDetails with the person fields above, so one
                        // object can carry either kind of data.
                        if (jsonDetails.has("blood_group")) {
                            userDetails.setBlood_group(jsonDetails.getString("blood_group"));
                        }
                        if (jsonDetails.has("patient_name")) {
                            userDetails.setPatient_name(jsonDetails.getString("patient_name"));
                        }
                        if (jsonDetails.has("blood_req_type")) {
                            userDetails.setBlood_req_type(jsonDetails.getString("blood_req_type"));
                        }
                        if (jsonDetails.has("phone_no")) {
                            userDetails.setPhone_no(jsonDetails.getString("phone_no"));
                        }
                        if (jsonDetails.has("description")) {
                            userDetails.setDescription(jsonDetails.getString("description"));
                        }
                        if (jsonDetails.has("hospital_loc")) {
                            userDetails.setHospital_loc(jsonDetails.getString("hospital_loc"));
                        }
                        if (jsonDetails.has("req_city")) {
                            userDetails.setReq_city(jsonDetails.getString("req_city"));
                        }
                        if (jsonDetails.has("details_visible")) {
                            userDetails.setIsDetailVisible(jsonDetails
                                    .getString("details_visible"));
                        }
                        if (jsonDetails.has("id_proof_url")) {
                            userDetails.setIdProofUrl(jsonDetails
                                    .getString("id_proof_url"));
                        }
                        if (jsonDetails.has("blood_verified")) {
                            userDetails.setBloodverified(jsonDetails.getString("blood_verified"));
                        }
                        if (jsonDetails.has("id_verified")) {
                            userDetails.setIdVerified(jsonDetails.getString("id_verified"));
                        }
                        if (jsonDetails.has("email_verified")) {
                            userDetails.setEmailVerified(jsonDetails.getString("email_verified"));
                        }
                        if (jsonDetails.has("phone_verified")) {
                            userDetails.setPhoneVerified(jsonDetails.getString("phone_verified"));
                        }
                        if (jsonDetails.has("qr_code")) {
                            userDetails.setQRURl(jsonDetails.getString("qr_code"));
                        }
                        if (jsonDetails.has("blood_proof")) {
                            userDetails.setBloodProofUrl(jsonDetails.getString("blood_proof"));
                        }
                        // Read from "request_id", while MyRequestFragment reads "requset_id" into
                        // the same setter.
                        if (jsonDetails.has("request_id")) {
                            userDetails.setRequestId(jsonDetails.getString("request_id"));
                        }
                        // The acceptance, requested and bottle-count fields are read only here,
                        // not by the request list parser.
                        if (jsonDetails.has("is_accepted")) {
                            userDetails.setIsAccept(jsonDetails.getString("is_accepted"));
                        }
                        if (jsonDetails.has("is_requested")) {
                            userDetails.setIsRequested(jsonDetails.getString("is_requested"));
                        }
                        if (jsonDetails.has("no_of_bottle")) {
                            userDetails.setNoOfBottle(jsonDetails.getString("no_of_bottle"));
                        }
                        notification.setUsrDetails(userDetails);
                    }
                    Lists.add(notification);
                }

                if (Lists != null) { // an empty answer empties the list too
                    if (list.size() > 0)
                        list.clear();
                    list.addAll(Lists);
                    notifyAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                // Parse errors are only logged; the cleanup below still runs, so the screen does
                // not stay blocked.
                e.printStackTrace();
            }
        }
        // This is reached on every outcome, so the HUD opened in onResume is closed even when the
        // fetch fails or the body does not parse.
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
        if (mWaveSwipeRefreshLayout != null) {

            mWaveSwipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is required for onCreateOptionsMenu to be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Both items are looked up without null checks, so the activity's menu must define
            // action_filter and action_notification.
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_notification).setVisible(false);
        }
    }

}
