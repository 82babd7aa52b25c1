/*
 * Shows the signed-in user's profile and notification settings, read from the private "Donor_pref"
 * shared preferences. onCreateView fills the text fields and colours four verification badges from
 * stored values. It loads the profile image with Picasso and wires the edit, resend and toggle
 * controls. A change to any of the three toggles sends all three states to the server in one GET
 * request, and writes them back to the preferences only when a response arrives. onCreate must run
 * before onCreateView, because it caches the Activity that the view code uses for preferences and
 * Picasso.
 */
package com.am.donor.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.am.donor.R;
import com.am.donor.activity.EditProfileActivity;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.SmsVerificationActivity;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.ResendMailTask;
import com.am.donor.task.ResendSmsTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * This one instance is the checked-change listener for all three toggles, so onCheckedChanged
 * cannot tell which one fired and always sends the full set.
 */
public class ProfileFragment extends Fragment implements android.widget.CompoundButton.OnCheckedChangeListener{

    ImageView imagedefault,profile_icon_view,blood_id_icon,email_id_icon,phone_id_icon,info_id_icon;
    TextView fname,phone,email,donation_date,blood_v_text,email_v_text,phone_v_text,city,info_v_text;
    TextView spinner,version;
    ProgressBar progress;
    /**
     * Assigned in onCreateView and read later by click handlers and by onCheckedChanged, so those
     * handlers depend on the view having been created first.
     */
    SharedPreferences sharedpreferences;
    Activity activity;
    ToggleButton toggleButton1,toggleButton2,toggleButton3;
    Button resend_mail,resend_phone;
    ImageButton edit_button;
    /**
     * Holds the progress dialog for the request now in flight; a later toggle change overwrites it
     * with a new dialog.
     */
    ProgressHUD mProgressHUD;
    ImageButton homebtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateView uses this field, not getActivity(), to open preferences
        // and to give Picasso its context.
        activity = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_profile, container, false);
        // The same preferences file RecipientFragment reads, including the "user_id" key that
        // every server call here sends.
        sharedpreferences = activity.getSharedPreferences("Donor_pref",
                Context.MODE_PRIVATE);
        // Uses the static action bar held by HomeScreenActivity, so that activity must have set it
        // before this fragment is shown.
        HomeScreenActivity.ab.setTitle("My Profile");
        imagedefault = (ImageView) rootView.findViewById(R.id.imagedefault);
        profile_icon_view = (ImageView) rootView.findViewById(R.id.profile_icon_view);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        fname = (TextView) rootView.findViewById(R.id.fname);
        phone = (TextView) rootView.findViewById(R.id.phone);
        email = (TextView) rootView.findViewById(R.id.email);
        city = (TextView) rootView.findViewById(R.id.city);
        spinner = (TextView) rootView.findViewById(R.id.spinner);
        version = (TextView) rootView.findViewById(R.id.version);
        try {
            // A versionName of "1.2" is shown as "version name : v.1.2"; if the package lookup
            // fails, the label reads N/A instead of leaving the view blank.
            String ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            version.setText("version name : v."+ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version.setText("version name : N/A");
        }
        donation_date = (TextView) rootView.findViewById(R.id.donation_date);
        edit_button = (ImageButton) rootView.findViewById(R.id.edit_button);
        email_v_text = (TextView) rootView.findViewById(R.id.email_v_text);
        phone_v_text = (TextView) rootView.findViewById(R.id.phone_v_text);
        blood_v_text = (TextView) rootView.findViewById(R.id.blood_v_text);
        info_v_text = (TextView) rootView.findViewById(R.id.info_v_text);
        email_id_icon = (ImageView) rootView.findViewById(R.id.email_id_icon);
        phone_id_icon = (ImageView) rootView.findViewById(R.id.phone_id_icon);
        blood_id_icon = (ImageView) rootView.findViewById(R.id.blood_id_icon);
        info_id_icon = (ImageView) rootView.findViewById(R.id.info_id_icon);
        resend_mail = (Button) rootView.findViewById(R.id.resend_mail);
        resend_phone = (Button) rootView.findViewById(R.id.resend_phone);
        toggleButton1 = (ToggleButton) rootView.findViewById(R.id.toggleButton1);
        toggleButton2 = (ToggleButton) rootView.findViewById(R.id.toggleButton2);
        toggleButton3 = (ToggleButton) rootView.findViewById(R.id.toggleButton3);
        // If both name keys are missing, the view shows a single space, because each part defaults
        // to an empty string.
        fname.setText(sharedpreferences.getString("first_name", "")+" "+sharedpreferences.getString("last_name",""));
        phone.setText(sharedpreferences.getString("phone",""));
        email.setText(sharedpreferences.getString("email",""));
        city.setText(sharedpreferences.getString("city",""));
        String blood= sharedpreferences.getString("blood_type","");
        spinner.setText(blood);
        donation_date.setText(sharedpreferences.getString("last_donation_date", ""));
        // Settings are stored as ints and default to 0; only an exact 1 checks a toggle, and any
        // other value leaves the toggle as the layout set it.
        int set_notification = sharedpreferences.getInt("set_notification", 0);
        int set_mail = sharedpreferences.getInt("set_mail", 0);
        int set_sms = sharedpreferences.getInt("set_sms", 0);
        if(set_notification==1){
            toggleButton1.setChecked(true);
        }
        if(set_mail==1){
            toggleButton2.setChecked(true);
        }
        if(set_sms==1){
            toggleButton3.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls, so restoring saved state
        // does not fire a server request.
        toggleButton1.setOnCheckedChangeListener(this);
        toggleButton2.setOnCheckedChangeListener(this);
        toggleButton3.setOnCheckedChangeListener(this);

        // Verification flags are stored as strings; only "1", compared ignoring case, counts as
        // verified, and a missing key falls back to "0", which means not verified.
        if(sharedpreferences.getString("email_verified", "0").equalsIgnoreCase("1")){
            email_v_text.setText("Verified");
            email_v_text.setTextColor(Color.parseColor("#00FF88"));
            email_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            email_id_icon.setImageResource(R.drawable.verified);
            // The resend button is hidden once the email is verified, so it appears only when
            // verification is still pending.
            resend_mail.setVisibility(View.GONE);
        }
        else {
            email_v_text.setText("Not Verified");
            email_v_text.setTextColor(Color.parseColor("#CD2928"));
            email_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            email_id_icon.setImageResource(R.drawable.not_verified);
            resend_mail.setVisibility(View.VISIBLE);
        }
        if(sharedpreferences.getString("phone_verified", "0").equalsIgnoreCase("1")){
            phone_v_text.setText("Verified");
            phone_v_text.setTextColor(Color.parseColor("#00FF88"));
            phone_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            phone_id_icon.setImageResource(R.drawable.verified);
            resend_phone.setVisibility(View.GONE);
        }
        else {
            phone_v_text.setText("Not Verified");
            phone_v_text.setTextColor(Color.parseColor("#CD2928"));
            phone_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            phone_id_icon.setImageResource(R.drawable.not_verified);
            resend_phone.setVisibility(View.VISIBLE);
        }
        // ID and blood verification show a badge only; they have no resend button to toggle.
        if(sharedpreferences.getString("id_verified", "0").equalsIgnoreCase("1")){
            info_v_text.setText("Verified");
            info_v_text.setTextColor(Color.parseColor("#00FF88"));
            info_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            info_id_icon.setImageResource(R.drawable.verified);
        }
        else {
            info_v_text.setText("Not Verified");
            info_v_text.setTextColor(Color.parseColor("#CD2928"));
            info_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            info_id_icon.setImageResource(R.drawable.not_verified);
        }
        if(sharedpreferences.getString("blood_verified", "0").equalsIgnoreCase("1")){
            blood_v_text.setText("Verified");
            blood_v_text.setTextColor(Color.parseColor("#00FF88"));
            blood_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            blood_id_icon.setImageResource(R.drawable.verified);
        }
        else {
            blood_v_text.setText("Not Verified");
            blood_v_text.setTextColor(Color.parseColor("#CD2928"));
            blood_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            blood_id_icon.setImageResource(R.drawable.not_verified);
        }

        // A blank or all-whitespace URL skips both image loads and hides the spinner at once,
        // leaving the layout's default images in place.
        if(sharedpreferences.getString("profile_image", "").trim().length()>0) {
            // Both callbacks hide the spinner, so it is removed whether the load succeeds or
            // fails; on failure, the error drawable fills the image.
            Picasso.with(activity)
                    .load(sharedpreferences.getString("profile_image", ""))
                    .placeholder(R.drawable.defaultprofile)
                    .error(R.drawable.defaultprofile)
                    .into(imagedefault, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progress.setVisibility(View.GONE);
                        }
                    });

            // The same URL is loaded a second time into the small icon, without a callback,
            // because the spinner is tied only to the large image.
            Picasso.with(activity)
                    .load(sharedpreferences.getString("profile_image", ""))
                    .placeholder(R.drawable.defaultprofile)
                    .error(R.drawable.defaultprofile)
                    .into(profile_icon_view);

        }
        else
            progress.setVisibility(View.GONE);

        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editview = new Intent(activity, EditProfileActivity.class);
                startActivity(editview);
            }
        });
        resend_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user_id falls back to "0" when it is missing. The SMS task runs on the
                // shared thread pool, and the verification screen opens straight away without
                // waiting for the task to finish.
                new ResendSmsTask(getActivity(),sharedpreferences.getString("user_id", "0")).executeOnExecutor(AsyncTask
                        .THREAD_POOL_EXECUTOR);
                Intent verifyScreen = new Intent(getActivity(), SmsVerificationActivity.class);
                startActivity(verifyScreen);
            }
        });
        resend_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the phone path, this only starts the resend task and stays on this
                // screen.
                new ResendMailTask(getActivity(),sharedpreferences.getString("user_id", "0")).executeOnExecutor(AsyncTask
                        .THREAD_POOL_EXECUTOR);
            }
        });

        return rootView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the filter and notification actions, which other screens such as RecipientFragment
        // switch back on.
        if (menu != null) {
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_notification).setVisible(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        // A new Volley queue is created on every toggle change rather than kept on the fragment.
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        // Every request carries all three states. For example, toggles on, off, on send
        // set_notification=1, set_mail=0 and set_sms=1, whichever toggle changed.
        String url = "http://203.0.113.10/user_setting.php?userId="+sharedpreferences.getString
                ("user_id", "0")+"&set_notification="+(toggleButton1.isChecked()?1:0)+"&set_mail="+(toggleButton2.isChecked()?1:0)+
                "&set_sms="+(toggleButton3.isChecked()?1:0);
         // Shown for the time the request is in flight; both the success and the error listener
         // dismiss it.
         mProgressHUD = ProgressHUD.show(getActivity(),
                "Please wait...", true, false, null);


        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The body of the response is never inspected, so any JSON reply counts as
                        // success.
                        if (mProgressHUD != null && mProgressHUD.isShowing()) {
                            mProgressHUD.dismiss();
                        }
                        // Values are re-read from the toggles when the response arrives, not
                        // captured when the request was sent. On error nothing is saved, so the
                        // stored values keep their old state until a later success.
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putInt("set_notification", toggleButton1.isChecked()?1:0);
                        editor.putInt("set_mail", toggleButton2.isChecked()?1:0);
                        editor.putInt("set_sms", toggleButton3.isChecked()?1:0);
                        editor.commit();


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressHUD != null && mProgressHUD.isShowing()) {
                            mProgressHUD.dismiss();
                        }

                    }
                });

        // Adding the request starts it asynchronously; the listeners above run later on the main
        // thread.
        queue.add(jsObjRequest);
    }
}
