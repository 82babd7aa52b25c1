/*
 * Shows a pull-to-refresh list of users who are waiting for blood verification or for identity
 * verification, and opens the verification screen for a tapped row. The "blood_verify" argument
 * selects the mode. onCreateView picks the endpoint, connects the adapter to the shared list and
 * starts a UserListTask. The task reports back through onRequestComplete, which parses the JSON
 * reply, refills the list in place, and then hides the progress dialog and the refresh spinner.
 * The swipe listener starts the same task with the same endpoint and stored user id, so a first
 * load and a refresh both end in that one callback.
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
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.VerificationActivity;
import com.am.donor.adapter.VerifyAdapter;
import com.am.donor.event.OnRequestComplete;
import com.am.donor.model.UserDetails;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.UserListTask;
import com.am.donor.view.WaveSwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodVerificationFragment extends Fragment implements OnRequestComplete {

    ListView pending;
    /**
     * Backing list owned by this fragment and handed to VerifyAdapter. It is only cleared and
     * refilled, never reassigned, so the adapter always reads the object it was given.
     */
    ArrayList<UserDetails> list = new ArrayList<UserDetails>();

    VerifyAdapter verifyAdapter;
    ProgressHUD mProgressHUD;
    SharedPreferences sharedpreferences;
    WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
    /**
     * Read from the arguments on every onCreateView. It is passed to the adapter and forwarded to
     * VerificationActivity, so both screens work in the same mode.
     */
    boolean isBloodVerification = false;
    /**
     * Chosen in onCreateView and read later by the refresh listener, so it is always set before a
     * refresh can fire.
     */
    String url = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.verify_fragment, container, false);

        // getArguments() must return a Bundle here, or this line throws a NullPointerException. A
        // Bundle without the "blood_verify" key yields false, which selects the info-verification
        // mode below.
        isBloodVerification = getArguments().getBoolean("blood_verify");
        if(isBloodVerification){
            HomeScreenActivity.ab.setTitle("Blood Verification");
            url= "http://203.0.113.10/pending_blood_verification.php";
        }else{
            HomeScreenActivity.ab.setTitle("Info Verification");
            url= "http://203.0.113.10/pending_id_verification.php";
        }

        sharedpreferences = getActivity().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
        pending = (ListView) rootView.findViewById(R.id.pending);
        verifyAdapter = new VerifyAdapter(getActivity(), list, isBloodVerification);
        pending.setAdapter(verifyAdapter);
        mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);
        mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
        mWaveSwipeRefreshLayout.setWaveColor(Color.RED);
        mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // The user id is read fresh on each refresh and falls back to "0" when none is
                    // stored. Running on the thread pool lets this task overlap other AsyncTasks
                    // instead of queuing behind them.
                    new UserListTask(BloodVerificationFragment.this, url, sharedpreferences.getString("user_id","0")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The blocking dialog appears only when there is nothing to show yet. When the view is
        // recreated while the list is still filled, the old rows stay visible and interactive
        // while the reload runs.
        if (list.size() == 0) {
            mProgressHUD = ProgressHUD.show(getActivity(), "Please wait...", true, false, null);
        }
        new UserListTask(BloodVerificationFragment.this, url, sharedpreferences.getString("user_id", "0")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        pending.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes straight from the adapter and is sent whole as the
                // "userdetails" extra. Putting an object into an Intent requires UserDetails to be
                // Serializable or Parcelable.
                UserDetails userDetails = (UserDetails) parent.getItemAtPosition(position);
                Intent nextScreen = new Intent(getActivity(), VerificationActivity.class);
                nextScreen.putExtra("userdetails", userDetails);
                nextScreen.putExtra("isBloodVerification", isBloodVerification);
                startActivity(nextScreen);
            }
        });

        return rootView;
    }

    @Override
    public void onRequestComplete(boolean isError, String responseData) {

        // When the task reports an error, nothing is parsed and the current rows stay as they are,
        // but the dialog and spinner below are still cleared.
        if (!isError) {
            try {
                ArrayList<UserDetails> userLists = new ArrayList<UserDetails>();
                JSONObject j = new JSONObject(responseData);
                // A reply that is not JSON, or that has no "list" array, throws a JSONException.
                // The catch below logs it and leaves the previous rows unchanged.
                JSONArray jArray = j.getJSONArray("list");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject juser = jArray.getJSONObject(i);
                    UserDetails userDetails = new UserDetails();
                    // Every field is optional, and a missing key simply leaves that property
                    // unset. For example, {"list":[{"user_id":"7","blood_type":"B+"}]} produces
                    // one row with only the id and blood group filled in.
                    if(juser.has("user_id")){
                        userDetails.setUser_id(juser.getString("user_id"));
                    }
                    if(juser.has("first_name")){
                        userDetails.setFirstName(juser.getString("first_name"));
                    }
                    if(juser.has("last_name")){
                        userDetails.setLastName(juser.getString("last_name"));
                    }
                    if(juser.has("blood_type")){
                        userDetails.setBloodGroup(juser.getString("blood_type"));
                    }
                    if(juser.has("blood_proof")){
                        userDetails.setBloodProofUrl(juser.getString("blood_proof"));
                    }
                    if(juser.has("id_proof_url")){
                        userDetails.setIdProofUrl(juser.getString("id_proof_url"));
                    }
                    userLists.add(userDetails);
                }

                if (userLists != null) { // an empty answer empties the list too
                    if (list.size() > 0) {
                        list.clear();
                    }
                    // The parsed rows are copied into the existing list rather than assigning
                    // userLists to it, which keeps the adapter's reference valid.
                    // notifyDataSetChanged then redraws the ListView.
                    list.addAll(userLists);
                    verifyAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs after success, error and parse failure alike, so neither loading indicator is
        // left spinning.
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
        if(mWaveSwipeRefreshLayout!=null){
            mWaveSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Both ids must exist in the menu the host activity inflates. findItem returns null
            // for an unknown id, and setVisible would then throw.
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_notification).setVisible(false);
        }
    }

}
