/*
 * Shows the donor list for the signed-in user and opens a detail screen for a tapped donor. The
 * list is reloaded every time the fragment resumes and on pull-to-refresh. onCreateView builds the
 * views and adapter. onResume, which runs after it, sets the title, shows the progress dialog and
 * starts a UserListTask. The task answers through onRequestComplete, which maps each JSON record
 * onto a UserDetails, replaces the shared list contents and clears both loading indicators.
 * Because the refresh listener starts the identical request, both paths finish in the same
 * callback.
 */
package com.am.donor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.am.donor.adapter.DonorAdapter;
import com.am.donor.event.OnRequestComplete;
import com.am.donor.model.UserDetails;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.UserListTask;
import com.am.donor.view.WaveSwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonorFragment extends Fragment implements OnRequestComplete {

    ListView donor_list;
    static boolean isFirst = true;
    /**
     * The same list instance is shared with DonorAdapter for the fragment's whole life. Updates
     * clear and refill it rather than replacing it.
     */
    ArrayList<UserDetails> list = new ArrayList<UserDetails>();
    DonorAdapter userAdapter;
    ProgressHUD mProgressHUD;
    /**
     * Assigned in onCreateView. onResume reads it and relies on the fragment lifecycle running
     * onCreateView first.
     */
    SharedPreferences sharedpreferences;
    WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set in onResume, not onCreateView, so it is applied again whenever this
        // screen comes back into view, for example after DonorDetailActivity closes.
        HomeScreenActivity.ab.setTitle("Donor List");
        // The check prevents stacking a second dialog while one is still up, for example when the
        // previous load has not answered yet. The stored reference is replaced only when no dialog
        // is showing.
        if (mProgressHUD == null || !mProgressHUD.isShowing())
            mProgressHUD = ProgressHUD.show(getActivity(), "Please wait...", true, false, null);
        // Reloading on every resume means that returning from a detail screen always fetches fresh
        // data. The user id falls back to "0" when none is stored.
        new UserListTask(DonorFragment.this, "http://203.0.113.10/donor_details.php", sharedpreferences.getString("user_id", "0")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_donor, container, false);
        sharedpreferences = getActivity().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
        donor_list = (ListView) rootView.findViewById(R.id.donor_list);
        mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);
        mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
        mWaveSwipeRefreshLayout.setWaveColor(Color.RED);
        mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // A pull-to-refresh sends the same request as onResume but does not show the
                    // blocking dialog. Only the wave spinner shows, and onRequestComplete stops
                    // it.
                    new UserListTask(DonorFragment.this, "http://203.0.113.10/donor_details.php", sharedpreferences.getString("user_id", "0")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        userAdapter = new DonorAdapter(getActivity(), list, true);
        donor_list.setAdapter(userAdapter);
        donor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is sent whole as the "userdetails" extra. Putting an object into
                // an Intent requires UserDetails to be Serializable or Parcelable.
                UserDetails userDetails = (UserDetails) parent.getItemAtPosition(position);
                Intent nextScreen = new Intent(getActivity(), DonorDetailActivity.class);
                nextScreen.putExtra("userdetails", userDetails);
                nextScreen.putExtra("isdonor", true);
                startActivity(nextScreen);
            }
        });
        return rootView;
    }

    @Override
    public void onRequestComplete(boolean isError, String responseData) {

        // On an error flag the old rows stay untouched. Only the indicator cleanup at the end of
        // this method runs.
        if (!isError) {
            try {
                ArrayList<UserDetails> userLists = new ArrayList<UserDetails>();
                JSONObject j = new JSONObject(responseData);
                // Malformed JSON, or a reply without a "list" array, throws a JSONException. It is
                // caught below and leaves the previous rows in place.
                JSONArray jArray = j.getJSONArray("list");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject juser = jArray.getJSONObject(i);
                    UserDetails userDetails = new UserDetails();
                    // Each key is optional, and a missing key just skips its setter. Every value
                    // is read with getString, which turns numbers into text. For example, a record
                    // {"user_id":12,"miles":3.5} yields the strings "12" and "3.5", and all other
                    // properties stay unset.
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
                        userDetails.setLastDonationDate(juser.getString("last_donation_date"));
                    }
                    if (juser.has("allergy")) {
                        userDetails.setAllery(juser.getString("allergy"));
                    }
                    if (juser.has("allergy_dec")) {
                        userDetails.setAllergyDesc(juser.getString("allergy_dec"));
                    }
                    if (juser.has("profile_image")) {
                        userDetails.setProfileImage(juser.getString("profile_image"));
                    }
                    // Coordinates and distance are kept as strings exactly as the server sends
                    // them. Any arithmetic on them has to parse the strings first.
                    if (juser.has("latitude")) {
                        userDetails.setLatitude(juser.getString("latitude"));
                    }
                    if (juser.has("longitude")) {
                        userDetails.setLongitude(juser.getString("longitude"));
                    }
                    if (juser.has("miles")) {
                        userDetails.setMiles(juser.getString("miles"));
                    }
                    if (juser.has("details_visible")) {
                        userDetails.setIsDetailVisible(juser.getString("details_visible"));
                    }
                    if (juser.has("qr_code")) {
                        userDetails.setQRURl(juser.getString("qr_code"));
                    }
                    if (juser.has("blood_proof")) {
                        userDetails.setBloodProofUrl(juser.getString("blood_proof"));
                    }
                    if (juser.has("id_proof_url")) {
                        userDetails.setIdProofUrl(juser.getString("id_proof_url"));
                    }
                    if (juser.has("blood_verified")) {
                        userDetails.setBloodverified(juser.getString("blood_verified"));
                    }
                    if (juser.has("id_verified")) {
                        userDetails.setIdVerified(juser.getString("id_verified"));
                    }
                    if (juser.has("email_verified")) {
                        userDetails.setEmailVerified(juser.getString("email_verified"));
                    }
                    if (juser.has("phone_verified")) {
                        userDetails.setPhoneVerified(juser.getString("phone_verified"));
                    }
                    if(juser.has("is_requested")){
                        userDetails.setIsRequested(juser.getString("is_requested"));
                    }
                    userLists.add(userDetails);
                }

                if (userLists != null) { // an empty answer empties the list too
                    if (list.size() > 0) {
                        list.clear();
                    }
                    // The rows are copied into the existing list so the adapter's reference stays
                    // valid. notifyDataSetChanged then refreshes the ListView.
                    list.addAll(userLists);
                    userAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs for success, error and parse failure alike, so the dialog shown in onResume
        // and the swipe spinner are always cleared.
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
        if(mWaveSwipeRefreshLayout!=null){
            mWaveSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is required for onCreateOptionsMenu below to be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // This is the only screen here that keeps the filter action visible. Both ids must
            // exist in the host's menu, because findItem returns null for a missing id and
            // setVisible would then throw.
            menu.findItem(R.id.action_filter).setVisible(true);
            menu.findItem(R.id.action_notification).setVisible(false);
        }
    }

}
