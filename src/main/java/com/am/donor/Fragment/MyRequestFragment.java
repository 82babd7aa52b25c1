/*
 * Shows the signed-in user's own blood requests in a list that is fetched from the server as JSON
 * by UserListTask and can be refreshed by a swipe. onCreateView builds the list and adapter around
 * the field list. It shows a progress HUD only while list is still empty, then starts the first
 * fetch, and the swipe listener starts the same fetch again. Both fetches report back through
 * onRequestComplete, which parses each request and its nested donor list into UserDetails, swaps
 * them into list, tells the adapter, and then hides the HUD and the swipe spinner. Tapping a row
 * hands that request's UserDetails to MyRequestBloodActivity.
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
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.MyRequestBloodActivity;
import com.am.donor.adapter.RequestAdapter;
import com.am.donor.event.OnRequestComplete;
import com.am.donor.model.UserDetails;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.UserListTask;
import com.am.donor.view.WaveSwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestFragment extends Fragment implements OnRequestComplete {
    ListView recipient_list;
    /**
     * Backing rows handed to userAdapter once, so results are cleared and refilled into this same
     * instance rather than assigned anew. The field lives as long as the fragment object, so a
     * view rebuilt later starts with the previously loaded rows.
     */
    ArrayList<UserDetails> list = new ArrayList<UserDetails>();
    RequestAdapter userAdapter;
    SharedPreferences sharedpreferences;
    /**
     * Set only when the view is built with an empty list, so it may still be null when
     * onRequestComplete runs; that method checks for null before dismissing.
     */
    ProgressHUD mProgressHUD;
    WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
    static boolean isFirst = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // HomeScreenActivity.ab is a static reference, and NotificationFragment sets its own title
        // on it, so the title is reset every time this screen comes back to the front.
        HomeScreenActivity.ab.setTitle("My Requests");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipient, container,
                false);
        // The same preference file NotificationFragment uses; here only user_id is read, and "0"
        // is sent when none is stored.
        sharedpreferences = getActivity().getSharedPreferences("Donor_pref",
                Context.MODE_PRIVATE);

        recipient_list = (ListView) rootView
                .findViewById(R.id.recipient_list);
        userAdapter = new RequestAdapter(getActivity(), list, false);
        recipient_list.setAdapter(userAdapter);
        // The blocking HUD appears only for an empty first load; if the view is rebuilt with rows
        // already in list, those rows show at once and the refetch runs without covering the
        // screen.
        if (list.size() == 0) {
            isFirst = false;
            mProgressHUD = ProgressHUD.show(getActivity(),
                    "Fetching List...", true, false, null);
        }
        // A white spinner on a red wave; onRequestComplete stops it whether the fetch succeeded or
        // failed.
        mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);
        mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE,
                Color.WHITE, Color.WHITE, Color.WHITE);
        mWaveSwipeRefreshLayout.setWaveColor(Color.RED);
        mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh repeats the initial request on AsyncTask's thread-pool executor, so
                // it does not wait behind other tasks on the serial default executor. user_id is
                // read again on every swipe, so a changed stored id is picked up.
                new UserListTask(MyRequestFragment.this,
                        "http://203.0.113.10/my_request.php",
                        sharedpreferences.getString("user_id", "0")).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        recipient_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Before leaving, this writes a static field on HomeScreenActivity; the name it
                // stores is RecipientFragment's class name.
                HomeScreenActivity.lastFragmentName = RecipientFragment.class
                        .getName();
                UserDetails userDetails = (UserDetails) parent.getItemAtPosition(position);
                Intent nextScreen = new Intent(MyRequestFragment.this
                        .getActivity(), MyRequestBloodActivity.class);
                // The whole row, including any nested donor list, travels as one extra under
                // "userdetails", which Intent.putExtra accepts only if UserDetails is Serializable
                // or Parcelable.
                nextScreen.putExtra("userdetails", userDetails);
                startActivity(nextScreen);
            }
        });
        // The initial fetch runs on every view creation, so returning to this screen always
        // reloads from the server even when rows are already present.
        new UserListTask(MyRequestFragment.this,
                "http://203.0.113.10/my_request.php",
                sharedpreferences.getString("user_id", "0")).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /**
     * UserListTask calls this with the raw response body. On success it expects an object whose
     * "list" array holds one request per element, and each element becomes a UserDetails; only
     * keys that are present are copied, so an absent key leaves its setter uncalled. On isError
     * nothing is parsed and the current rows stay as they are.
     */
    @Override
    public void onRequestComplete(boolean isError, String string) {
        if (!isError) {
            try {
                // Rows are collected into a fresh list first, so a JSONException partway through
                // leaves the shown list untouched. For example, if the third of five entries has a
                // malformed donor_list, the catch is reached before list is cleared.
                ArrayList<UserDetails> userLists = new ArrayList<UserDetails>();
                JSONObject object = new JSONObject(string);
                // getJSONArray throws if "list" is absent or is not an array, which also lands in
                // the catch and keeps the old rows.
                JSONArray jArray = object.getJSONArray("list");
                // Array order is kept, so rows appear in the order the response lists them.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject juser = jArray.getJSONObject(i);
                    UserDetails userDetails = new UserDetails();
                    if (juser.has("user_id")) {
                        userDetails.setUser_id(juser.getString("user_id"));
                    }
                    if (juser.has("first_name")) {
                        userDetails.setFirstName(juser.getString("first_name"));
                    }
                    if (juser.has("last_name")) {
                        userDetails.setLastName(juser.getString("last_name"));
                    }
                    if (juser.has("phone")) {
                        userDetails.setPhone(juser.getString("phone"));
                    }
                    if (juser.has("email")) {
                        userDetails.setEmail(juser.getString("email"));
                    }
                    if (juser.has("user_type")) {
                        userDetails.setUserType(juser.getString("user_type"));
                    }
                    if (juser.has("city")) {
                        userDetails.setCity(juser.getString("city"));
                    }
                    if (juser.has("blood_type")) {
                        userDetails.setBloodGroup(juser.getString("blood_type"));
                    }
                    if (juser.has("last_donation_date")) {
                        userDetails.setLastDonationDate(juser
                                .getString("last_donation_date"));
                    }
                    if (juser.has("allergy")) {
                        userDetails.setAllery(juser.getString("allergy"));
                    }
                    if (juser.has("allergy_dec")) {
                        userDetails.setAllergyDesc(juser.getString("allergy_dec"));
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

                    // Request fields follow; the same UserDetails type carries both the person
                    // fields above and these request fields.
                    if (juser.has("blood_group")) {
                        userDetails.setBlood_group(juser.getString("blood_group"));
                    }
                    if (juser.has("patient_name")) {
                        userDetails.setPatient_name(juser.getString("patient_name"));
                    }
                    if (juser.has("blood_req_type")) {
                        userDetails.setBlood_req_type(juser.getString("blood_req_type"));
                    }
                    if (juser.has("phone_no")) {
                        userDetails.setPhone_no(juser.getString("phone_no"));
                    }
                    if (juser.has("description")) {
                        userDetails.setDescription(juser.getString("description"));
                    }
                    if (juser.has("hospital_loc")) {
                        userDetails.setHospital_loc(juser.getString("hospital_loc"));
                    }
                    if (juser.has("req_city")) {
                        userDetails.setReq_city(juser.getString("req_city"));
                    }
                    if (juser.has("date_request")) {
                        userDetails.setBloodRequest(juser.getString("date_request"));
                    }
                    // The request id is read from the key "requset_id" here, while
                    // NotificationFragment reads "request_id" into the same setter, so the two
                    // payloads use different keys.
                    if (juser.has("requset_id")) {
                        userDetails.setRequestId(juser.getString("requset_id"));
                    }
                    // A request may carry its donors, and each is parsed into its own UserDetails.
                    // These include the visibility, proof and verification fields that the request
                    // level does not read. When the key is absent, no donor list is set on the
                    // request here.
                    if (juser.has("donor_list")) {
                        JSONArray donorDetails = juser.getJSONArray("donor_list");
                        ArrayList<UserDetails> userDetailses = new ArrayList<UserDetails>();
                        for (int k = 0; k < donorDetails.length(); k++) {
                            JSONObject jsonDetails = donorDetails.getJSONObject(k);
                            UserDetails donor = new UserDetails();

                            if (jsonDetails.has("user_id")) {
                                donor.setUser_id(jsonDetails.getString("user_id"));
                            }
                            if (jsonDetails.has("first_name")) {
                                donor.setFirstName(jsonDetails.getString("first_name"));
                            }
                            if (jsonDetails.has("last_name")) {
                                donor.setLastName(jsonDetails.getString("last_name"));
                            }
                            if (jsonDetails.has("phone")) {
                                donor.setPhone(jsonDetails.getString("phone"));
                            }
                            if (jsonDetails.has("email")) {
                                donor.setEmail(jsonDetails.getString("email"));
                            }
                            if (jsonDetails.has("user_type")) {
                                donor.setUserType(jsonDetails.getString("user_type"));
                            }
                            if (jsonDetails.has("city")) {
                                donor.setCity(jsonDetails.getString("city"));
                            }
                            if (jsonDetails.has("blood_type")) {
                                donor.setBloodGroup(jsonDetails.getString("blood_type"));
                            }
                            if (jsonDetails.has("last_donation_date")) {
                                donor.setLastDonationDate(jsonDetails
                                        .getString("last_donation_date"));
                            }

                            if (jsonDetails.has("allergy")) {
                                donor.setAllery(jsonDetails.getString("allergy"));
                            }
                            if (jsonDetails.has("allergy_dec")) {
                                donor.setAllergyDesc(jsonDetails.getString("allergy_dec"));
                            }
                            if (jsonDetails.has("profile_image")) {
                                donor.setProfileImage(jsonDetails
                                        .getString("profile_image"));
                            }
                            if (jsonDetails.has("latitude")) {
                                donor.setLatitude(jsonDetails
                                        .getString("latitude"));
                            }
                            if (jsonDetails.has("longitude")) {
                                donor.setLongitude(jsonDetails
                                        .getString("longitude"));
                            }
                            if (jsonDetails.has("miles")) {
                                donor.setMiles(jsonDetails
                                        .getString("miles"));
                            }
                            if (jsonDetails.has("details_visible")) {
                                donor.setIsDetailVisible(jsonDetails
                                        .getString("details_visible"));
                            }
                            if (jsonDetails.has("qr_code")) {
                                donor.setQRURl(jsonDetails.getString("qr_code"));
                            }
                            if (jsonDetails.has("blood_proof")) {
                                donor.setBloodProofUrl(jsonDetails.getString("blood_proof"));
                            }
                            if (jsonDetails.has("id_proof_url")) {
                                donor.setIdProofUrl(jsonDetails.getString("id_proof_url"));
                            }
                            if (jsonDetails.has("blood_verified")) {
                                donor.setBloodverified(jsonDetails.getString("blood_verified"));
                            }
                            if (jsonDetails.has("id_verified")) {
                                donor.setIdVerified(jsonDetails.getString("id_verified"));
                            }
                            if (jsonDetails.has("email_verified")) {
                                donor.setEmailVerified(jsonDetails.getString("email_verified"));
                            }
                            if (jsonDetails.has("phone_verified")) {
                                donor.setPhoneVerified(jsonDetails.getString("phone_verified"));
                            }
                            if (jsonDetails.has("is_requested")) {
                                donor.setIsRequested(jsonDetails.getString("is_requested"));
                            }

                            userDetailses.add(donor);
                        }
                        // Each request gets a fresh list, so donors never carry over between
                        // requests; an empty donor_list array yields an empty list rather than
                        // none.
                        userDetails.setDonorUser(userDetailses);
                    }
                    userLists.add(userDetails);
                }

                if (userLists != null) { // an empty answer empties the list too
                    if (list.size() > 0)
                        list.clear();
                    list.addAll(userLists);
                    userAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                // A parse failure is only logged, and execution falls through to the cleanup below
                // so the HUD and spinner still close.
                e.printStackTrace();
            }
        }
        // This runs after success, an error flag or a parse failure alike, so a finished fetch
        // does not leave the HUD or the refresh spinner showing.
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
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the menu items
        // below would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Hides the activity's filter and notification actions while this screen is shown.
            // findItem results are not null-checked, so both items must exist in the menu the
            // activity inflates.
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_notification).setVisible(false);
        }
    }

}
