/*
 * Shows one user's profile, taken from the launching intent's "userdetails" extra, and lets the
 * viewer call, text, email or send a request to that user. onCreate binds every view, fills in
 * names, contact fields, verification badges and images, then wires the click listeners that read
 * the same UserDetails object. The request button builds a message from the signed-in user's name
 * stored in "Donor_pref" and runs NotifyTask on the thread pool. requestSent, the RequestStatus
 * callback, swaps the button for the archive label, which is the same change onCreate makes when
 * the user is already marked as requested.
 */
package com.am.donor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.event.RequestStatus;
import com.am.donor.model.UserDetails;
import com.am.donor.task.NotifyTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class DonorDetailActivity extends AppCompatActivity implements RequestStatus{
    /**
     * displayName1 gets the upper-cased first name, or "Unknown" when both names are empty;
     * request_archive replaces the request button once a request exists.
     */
    TextView displayName, displayName1,request_archive;
    TextView emailId;
    TextView contactNo;
    ImageButton contactBtn,email_id;
    ImageButton message;
    TextView donor_name;
    /**
     * This screen's own action bar.
     */
    public ActionBar ab;
    TextView bloodtype;
    TextView phone, email, lastname, bloodtext;
    /**
     * imagedefault and imagedefault1 both load the same profile image; each *_id_icon shows a
     * verified or not-verified badge for one check.
     */
    ImageView imagedefault, imagedefault1,email_id_icon,phone_id_icon,blood_id_icon,info_id_icon;
    /**
     * The first four layouts are hidden together when detail visibility is "2".
     */
    LinearLayout card_email_layout, card_phone_layout,email_layout,phone_layout,button_layout;
    TextView email_v_text,phone_v_text,blood_v_text,info_v_text;
    TextView bloodGroup;
    Button request_btn;
    /**
     * Set once in onCreate and read later by every click listener.
     */
    UserDetails usrDetails;
    SharedPreferences sharedpreferences;
    ImageView qrcode;
    /**
     * Chooses the message text and msg_type that the request button sends.
     */
    boolean isDonor;
    TextView bloodgrptext;
    /**
     * Stays visible until the QR load ends, or is hidden at once when there is no QR URL.
     */
    ProgressBar progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donor_detail_page);


        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The request button reads first_name, last_name and user_id from here.
        sharedpreferences = getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
        email_v_text = (TextView)findViewById(R.id.email_v_text);
        phone_v_text = (TextView)findViewById(R.id.phone_v_text);
        blood_v_text = (TextView)findViewById(R.id.blood_v_text);
        info_v_text = (TextView)findViewById(R.id.info_v_text);
        request_archive = (TextView)findViewById(R.id.request_archive);
        email_id_icon = (ImageView)findViewById(R.id.email_id_icon);
        phone_id_icon = (ImageView)findViewById(R.id.phone_id_icon);
        blood_id_icon = (ImageView)findViewById(R.id.blood_id_icon);
        info_id_icon = (ImageView)findViewById(R.id.info_id_icon);
        bloodGroup = (TextView) findViewById(R.id.bloodGroup);
        progress = (ProgressBar)findViewById(R.id.progress);
        button_layout = (LinearLayout)findViewById(R.id.button_layout);
        email_layout = (LinearLayout)findViewById(R.id.email_layout);
        phone_layout = (LinearLayout)findViewById(R.id.phone_layout);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        lastname = (TextView) findViewById(R.id.lastname);
        bloodtext = (TextView) findViewById(R.id.bloodtext);
        bloodtype = (TextView) findViewById(R.id.bloodtype);
        donor_name = (TextView) findViewById(R.id.donor_name);
        displayName = (TextView)findViewById(R.id.displayName);
        displayName1 = (TextView)findViewById(R.id.displayName1);
        contactNo = (TextView)findViewById(R.id.contactNo);
        contactBtn = (ImageButton) findViewById(R.id.contactBtn);
        emailId = (TextView)findViewById(R.id.emailId);
        message = (ImageButton) findViewById(R.id.message);
        email_id = (ImageButton) findViewById(R.id.email_id);
        imagedefault = (ImageView) findViewById(R.id.imagedefault);
        imagedefault1 = (ImageView) findViewById(R.id.imagedefault1);
        card_email_layout = (LinearLayout) findViewById(R.id.card_email_layout);
        card_phone_layout = (LinearLayout) findViewById(R.id.card_phone_layout);
        qrcode = (ImageView) findViewById(R.id.qrcode);
        request_btn = (Button) findViewById(R.id.request_btn);
        bloodgrptext = (TextView) findViewById(R.id.bloodgrptext);
        // Every later step reads this object, so the launching intent is expected to carry a
        // UserDetails under "userdetails".
        usrDetails = (UserDetails) getIntent().getSerializableExtra("userdetails");
        // false when the extra is absent.
        isDonor = getIntent().getBooleanExtra("isdonor", false);
        // A single non-empty name picks this branch. For example, a first name with an empty last
        // name shows the first name followed by the two-space separator.
        if(usrDetails.getFirstName().length()>0 || usrDetails.getLastName().length()>0)
        {
            displayName.setText(usrDetails.getFirstName() + "  " + usrDetails.getLastName());
            displayName1.setText(usrDetails.getFirstName().toUpperCase());
            donor_name.setText(usrDetails.getFirstName() + "  " + usrDetails.getLastName());
            lastname.setText(usrDetails.getLastName().toUpperCase());
            ab.setTitle(usrDetails.getFirstName() + "  " + usrDetails.getLastName());
        }
        else
        {
            // Only displayName1 and the title are set here; the other name views keep their layout
            // text.
            displayName1.setText("Unknown");
            ab.setTitle("Donor Detail");
        }

        contactNo.setText(usrDetails.getPhone());
        phone.setText(usrDetails.getPhone());
        bloodtype.setText(usrDetails.getBloodGroup());
        // A null or empty email shows "N/A" in both email views.
        if(usrDetails.getEmail()!=null && usrDetails.getEmail().length() > 0) {
            emailId.setText(usrDetails.getEmail());
            email.setText(usrDetails.getEmail());
        }
        else
        {
            emailId.setText("N/A");
            email.setText("N/A");
        }


        // "1" (case ignored) means a request already exists, so the button is replaced by the
        // archive label, as requestSent does.
        if(usrDetails.getIsRequested().equalsIgnoreCase("1"))
        {
            request_btn.setVisibility(View.GONE);
            request_archive.setVisibility(View.VISIBLE);
        }
        // A blank or whitespace-only URL skips loading, and both views keep their layout image;
        // otherwise defaultprofile shows while loading and on failure.
        if (usrDetails.getProfileImage().trim().length() > 0) {


            Picasso.with(this).load(usrDetails.getProfileImage()).
                    placeholder(R.drawable.defaultprofile).
                    error(R.drawable.defaultprofile).
                    into(imagedefault);
            // The same URL is loaded again for the second profile view.
            Picasso.with(this).load(usrDetails.getProfileImage()).
                    placeholder(R.drawable.defaultprofile).
                    error(R.drawable.defaultprofile).
                    into(imagedefault1);

        }
        // Visibility "2" hides the email and phone rows and cards plus button_layout; any other
        // value leaves them shown.
        if(usrDetails.getIsDetailVisible().equalsIgnoreCase("2")) {
            email_layout.setVisibility(View.GONE);
            phone_layout.setVisibility(View.GONE);
            button_layout.setVisibility(View.GONE);
            card_email_layout.setVisibility(View.GONE);
            card_phone_layout.setVisibility(View.GONE);
        }

        // Each of the four flags counts as verified only when it equals "1" ignoring case. Any
        // other value, including empty, gets the "Not Verified" text, the #CD2928 tint and the
        // not_verified icon.
        if(usrDetails.getEmailVerified().equalsIgnoreCase("1"))
        {
            email_v_text.setText("Verified");
            email_v_text.setTextColor(Color.parseColor("#00FF88"));
            email_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            email_id_icon.setImageResource(R.drawable.verified);
        }
        else
        {
            email_v_text.setText("Not Verified");
            email_v_text.setTextColor(Color.parseColor("#CD2928"));
            email_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            email_id_icon.setImageResource(R.drawable.not_verified);
        }

        // Same pattern for the phone flag.
        if(usrDetails.getPhoneVerified().equalsIgnoreCase("1"))
        {
            phone_v_text.setText("Verified");
            phone_v_text.setTextColor(Color.parseColor("#00FF88"));
            phone_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            phone_id_icon.setImageResource(R.drawable.verified);
        }
        else
        {
            phone_v_text.setText("Not Verified");
            phone_v_text.setTextColor(Color.parseColor("#CD2928"));
            phone_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            phone_id_icon.setImageResource(R.drawable.not_verified);
        }

        // Same pattern for the ID flag, shown in the info row.
        if(usrDetails.getIdVerified().equalsIgnoreCase("1"))
        {
            info_v_text.setText("Verified");
            info_v_text.setTextColor(Color.parseColor("#00FF88"));
            info_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            info_id_icon.setImageResource(R.drawable.verified);
        }
        else
        {
            info_v_text.setText("Not Verified");
            info_v_text.setTextColor(Color.parseColor("#CD2928"));
            info_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            info_id_icon.setImageResource(R.drawable.not_verified);
        }


        // Same pattern for the blood-group flag.
        if(usrDetails.getBloodverified().equalsIgnoreCase("1"))
        {
            blood_v_text.setText("Verified");
            blood_v_text.setTextColor(Color.parseColor("#00FF88"));
            blood_id_icon.setColorFilter(Color.parseColor("#00FF88"));
            blood_id_icon.setImageResource(R.drawable.verified);
        }
        else
        {
            blood_v_text.setText("Not Verified");
            blood_v_text.setTextColor(Color.parseColor("#CD2928"));
            blood_id_icon.setColorFilter(Color.parseColor("#CD2928"));
            blood_id_icon.setImageResource(R.drawable.not_verified);
        }

        // The blood group is shown in both bloodtype and bloodgrptext.
        bloodgrptext.setText(usrDetails.getBloodGroup());
        // The QR image loads only for a non-blank URL. The spinner is hidden once the load ends,
        // or at once when no URL is given.
        if (usrDetails.getQRURl() != null && usrDetails.getQRURl().trim().length() > 0) {

            // The callback exists only to hide the spinner; success and error both hide it, and
            // the error drawable is shown on failure.
            Picasso.with(this).load(usrDetails.getQRURl())
                    .placeholder(R.drawable.default_image) // optional
                    .error(R.drawable.default_image)         // optional
                    .into(qrcode, new Callback() {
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
        // SENDTO with an smsto: URI opens a messaging app addressed to the trimmed phone number,
        // with "sms_body" prefilling the text.
        message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("smsto:"+usrDetails.getPhone().trim());
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "Donor App Request");
                startActivity(it);
            }
        });
        request_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Missing preference keys default to "", so with no stored name the message starts
                // with a single space.
                String name  = sharedpreferences.getString("first_name", "").trim()+" "+
                        sharedpreferences.getString("last_name", "").trim();
                String message = null;
                String msg_type;
                // The viewer's role picks the message. When isDonor is true, type "2" sends "sent
                // you a blood request"; otherwise type "1" sends "accepted your blood request".
                if(isDonor)
                {
                    msg_type = "2";
                    message = name + " sent you a blood request";
                }
                else
                {
                    msg_type = "1";
                    message = name + " accepted your blood request";
                }
                // The arguments are this activity, the shown user's id, the message, the sender's
                // id from preferences ("" if absent), msg_type, "0" and the UserDetails.
                NotifyTask notifyTask = new NotifyTask(DonorDetailActivity.this,
                        usrDetails.getUser_id(),message,
                        sharedpreferences.getString("user_id",""),msg_type,"0",usrDetails
                );
                // The thread pool executor lets this task run in parallel instead of queuing
                // behind other AsyncTasks on the default serial executor.
                notifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        contactBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in but places no call.
                // Uri.encode escapes characters such as '#' that would otherwise break the tel:
                // URI.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + Uri.encode(usrDetails.getPhone().trim())));
                // NEW_TASK starts the dialer in its own task.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(callIntent);
            }
        });
        email_id.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null or blank email does nothing, even though the screen shows "N/A" for it.
                if(usrDetails.getEmail()!=null && usrDetails.getEmail().trim().length() > 0) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{usrDetails.getEmail()});
                    email.putExtra(Intent.EXTRA_SUBJECT, "Donor App Request");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    //need this to prompt email clients only
                    email.setType("message/rfc822");
                    // The chooser lists only apps that handle the rfc822 type, titled "Choose an
                    // Email client :".
                    startActivity(Intent.createChooser(email, "Choose an Email client :"));
                }
            }
        });
    }

    /**
     * Returning true makes the inflated action_menu items show in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        switch (item.getItemId()){
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up simply finishes this screen and returns to whatever launched it; other items
                // fall through to the superclass.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The result value is ignored; hiding the button stops a second request from being sent from
     * this screen.
     */
    @Override
    public void requestSent(int result) {
        request_btn.setVisibility(View.GONE);
        request_archive.setVisibility(View.VISIBLE);
    }
}
