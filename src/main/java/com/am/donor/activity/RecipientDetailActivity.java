/*
 * Shows one blood request's details, read from a serialized UserDetails passed under
 * "userdetails", plus an "isdonor" flag that decides which notification the request button sends.
 * onCreate binds every view, fills the texts, loads the profile and QR images with Picasso, and
 * wires buttons for SMS, dialing, email and a NotifyTask notification. The signed-in user's name
 * and id come from the "Donor_pref" shared preferences. Through the RequestStatus interface,
 * requestSent hides the request button and shows the archive text, the same two states onCreate
 * shows when isAccept is "1" or "2".
 */
package com.am.donor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.event.RequestStatus;
import com.am.donor.model.UserDetails;
import com.am.donor.task.NotifyTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RecipientDetailActivity extends AppCompatActivity implements RequestStatus{

    Button request_btn;
    TextView no_of_bottle;
    ImageButton message,email_id;
    ImageView qrcode,imagedefault,imagedefault1;
    TextView  bloodtext,bloodGroup,patient_details;
    TextView contactNo,displayName,emailId,description,displayName1,lastname
            ,bloodtype,hospital_loc,description_text,bloodgrptext,email,phone,request_archive;


    ProgressBar progress;
    UserDetails usrDetails;

    /**
     * Read from the "isdonor" extra and false when it is absent; it picks request_type "2" or "1"
     * and the notification wording.
     */
    boolean isDonor;

    /**
     * Static and reset in each onCreate, so it refers to the action bar of the most recently
     * created instance.
     */
    public static ActionBar ab;
    ImageButton contactBtn;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recipient_detail_page);

        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        sharedpreferences = getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

        bloodGroup = (TextView)findViewById(R.id.bloodGroup);
        progress = (ProgressBar)findViewById(R.id.progress);

        description_text = (TextView)findViewById(R.id.description_text);
        bloodtext = (TextView)findViewById(R.id.bloodtext);

        displayName = (TextView)findViewById(R.id.displayName);
        displayName1 = (TextView)findViewById(R.id.displayName1);
        lastname = (TextView)findViewById(R.id.lastname);

        contactNo = (TextView)findViewById(R.id.contactNo);
        contactBtn = (ImageButton)findViewById(R.id.contactBtn);

        emailId = (TextView)findViewById(R.id.emailId);

        no_of_bottle = (TextView)findViewById(R.id.no_of_bottle);
        message = (ImageButton)findViewById(R.id.message);
        email_id = (ImageButton)findViewById(R.id.email_id);

        imagedefault = (ImageView)findViewById(R.id.imagedefault);
        imagedefault1 = (ImageView)findViewById(R.id.imagedefault1);

        qrcode = (ImageView)findViewById(R.id.qrcode);

        patient_details = (TextView)findViewById(R.id.patient_details);
        bloodtype = (TextView)findViewById(R.id.bloodtype);
        hospital_loc = (TextView)findViewById(R.id.hospital_loc);
        description = (TextView)findViewById(R.id.description);
        request_btn = (Button)findViewById(R.id.request_btn);
        bloodgrptext = (TextView)findViewById(R.id.bloodgrptext);
        email = (TextView)findViewById(R.id.email);
        phone = (TextView)findViewById(R.id.phone);
        request_archive = (TextView)findViewById(R.id.request_archive);


        // The code below calls methods on this object and on its name, phone, isAccept and profile
        // image strings without null checks, so the extra and those values must be non-null.
        usrDetails = (UserDetails)getIntent().getSerializableExtra("userdetails");
        isDonor = getIntent().getBooleanExtra("isdonor", false);

        // Only both names empty gives "Unknown". If just one is empty the else branch still runs,
        // so a first name "Ann" with an empty last name gives the title "Ann  ", with the
        // two-space separator left at the end.
        if(usrDetails.getFirstName().length() <= 0 && usrDetails.getLastName().length() <= 0){

            displayName1.setText("Unknown");
            ab.setTitle("Recipient Detail");

        }else{

            displayName.setText(usrDetails.getFirstName()+"  "+usrDetails.getLastName());
            displayName1.setText(usrDetails.getFirstName().toUpperCase());
            lastname.setText(usrDetails.getLastName().toUpperCase());

            ab.setTitle(usrDetails.getFirstName()+"  "+usrDetails.getLastName());

        }


        contactNo.setText(usrDetails.getPhone());

        no_of_bottle.setText(usrDetails.getNoOfBottle());

        phone.setText(usrDetails.getPhone());

        // When the email is null or empty, both email fields show "N/A" rather than staying blank.
        if(usrDetails.getEmail() != null && usrDetails.getEmail().length() > 0) {

            emailId.setText(usrDetails.getEmail());
            email.setText(usrDetails.getEmail());

        }else{

            emailId.setText("N/A");
            email.setText("N/A");
        }

        // The label is set for every request. For isAccept "1" or "2" the button is hidden anyway,
        // and only "2" replaces the archive text; "1" keeps the text from the layout. Any other
        // value leaves the button visible.
        request_btn.setText("Accept Blood Request");

        if(usrDetails.getIsAccept().equalsIgnoreCase("1")){

            request_btn.setVisibility(View.GONE);
            request_archive.setVisibility(View.VISIBLE);

        }else if(usrDetails.getIsAccept().equalsIgnoreCase("2")){

            request_btn.setVisibility(View.GONE);
            request_archive.setVisibility(View.VISIBLE);

            request_archive.setText(getString(R.string.already_working_with_text_message));
        }

        bloodGroup.setText(usrDetails.getBlood_group());
        patient_details.setText(usrDetails.getPatient_name());
        bloodtype.setText(usrDetails.getBlood_req_type());
        hospital_loc.setText(usrDetails.getHospital_loc());
        description.setText(usrDetails.getDescription());


        // Both profile views load the same URL, and only when it is non-blank. Otherwise they keep
        // their layout images. The default profile drawable shows while loading and if loading
        // fails.
        if(usrDetails.getProfileImage().trim().length() > 0){

            Picasso.with(this).load(usrDetails.getProfileImage())
                    .placeholder(R.drawable.defaultprofile)
                    .error(R.drawable.defaultprofile).into(imagedefault);

            Picasso.with(this).load(usrDetails.getProfileImage())
                    .placeholder(R.drawable.defaultprofile)
                    .error(R.drawable.defaultprofile).into(imagedefault1);

        }
        // This view is filled from getBloodGroup, while bloodGroup above is filled from the
        // separate getter getBlood_group.
        bloodgrptext.setText(usrDetails.getBloodGroup());



        // The progress bar hides once the QR load ends, or at once with no QR URL.
        if(usrDetails.getQRURl() != null && usrDetails.getQRURl().trim().length() > 0) {

            Picasso.with(this).load(usrDetails.getQRURl())
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).into(qrcode, new Callback() {
                @Override
                public void onSuccess() {

                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progress.setVisibility(View.GONE);
                }
            });
        }
        else
            progress.setVisibility(View.GONE);

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The smsto: URI opens a messaging app addressed to the trimmed phone number, with
                // the body prefilled through the "sms_body" extra.
                Uri uri = Uri.parse("smsto:"+usrDetails.getPhone().trim());
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "Donor App Request");
                startActivity(it);
            }
        });

        request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Missing preference keys fall back to "". With both names missing, name is a
                // single space and the message reads " sent you a blood request".
                String name = sharedpreferences.getString("first_name", "").trim()+" "+sharedpreferences.getString("last_name", "").trim();

                String request_type;
                String message;

                // A donor sends type "2", "sent you a blood request"; anyone else sends type "1",
                // "accepted your blood request". The notice goes to the request owner's user id,
                // with the signed-in user's id from preferences as sender.
                if(isDonor){

                    request_type = "2";
                    message = name+" sent you a blood request";
                }else{

                    request_type = "1";
                    message = name+" accepted your blood request";

                }

                NotifyTask task = new NotifyTask(RecipientDetailActivity.this, usrDetails.getUser_id(),message, sharedpreferences.getString("user_id", ""), request_type, usrDetails.getRequestId(), usrDetails);
                // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                // waiting on the serial default executor. Each tap starts a new task, since the
                // button stays visible until requestSent hides it.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
                // Uri.encode escapes characters such as '#' and '+' so they stay part of the
                // number rather than the URI structure.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + Uri.encode(usrDetails.getPhone().trim())));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);

            }
        });

        email_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank email does nothing. The message/rfc822 type limits the chooser to apps
                // that handle email.
                if(usrDetails.getEmail() != null && usrDetails.getEmail().trim().length() > 0){

                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{usrDetails.getEmail()});

                    email.putExtra(Intent.EXTRA_SUBJECT, "Donor App Request");
                    email.putExtra(Intent.EXTRA_TEXT, "");

                    email.setType("message/rfc822");

                    startActivity(Intent.createChooser(email, "Choose an Email client :"));

                }

            }
        });

    }

    /**
     * Only the home item is handled in onOptionsItemSelected; any item from action_menu goes to
     * the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }


    /**
     * Type 2 matches the isAccept "2" state from onCreate and shows the already-working text. Any
     * other type just hides the button and reveals the archive view with its current text, as for
     * isAccept "1".
     */
    @Override
    public void requestSent(int type) {

        if(type == 2){

            request_btn.setVisibility(View.GONE);
            request_archive.setVisibility(View.VISIBLE);

            request_archive.setText(getString(R.string.already_working_with_text_message));

        }else{

            request_btn.setVisibility(View.GONE);
            request_archive.setVisibility(View.VISIBLE);
        }
    }

}
