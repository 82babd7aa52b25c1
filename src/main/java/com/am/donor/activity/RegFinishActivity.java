/*
 * Final registration step: takes the UserDetails passed under "userdetails", lets the user pick a
 * last donation date and toggle an allergy switch, and keeps both choices in fields that the
 * listeners update. On save it copies those into UserDetails, builds a JSON summary of the user,
 * and encodes it as a QR image saved as a JPEG in the cache directory. It then attaches the file
 * and the allergy description and opens TermsAndConditionActivity with "issignup" set to "yes".
 */
package com.am.donor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.model.UserDetails;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegFinishActivity extends Activity{

    private EditText donation_date,allergydesc;
    private DatePicker datePicker;
    private Calendar calendar;
    private TextView dateView;
    private int year, month, day;
    private Switch allergy;
    private Button save;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private TextView mention, lastDateText, anyallergytext;

    /**
     * Sent as is when no date is picked. The picker replaces it with a value in the same
     * yyyy-MM-dd shape.
     */
    private String lastDonationDate = "0000-00-00";
    /**
     * String flag kept in step with the allergy switch: "1" when checked, "0" otherwise.
     */
    private String isAllergy = "0";

    UserDetails usrDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fin_register_activity);
        final Calendar newCalendar = Calendar.getInstance();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        usrDetails = (UserDetails)getIntent().getSerializableExtra("userdetails");

        donation_date = (EditText)findViewById(R.id.donation_date);
        allergy = (Switch)findViewById(R.id.allergy);
        save = (Button)findViewById(R.id.save);
        mention = (TextView)findViewById(R.id.mention);
        allergydesc = (EditText)findViewById(R.id.allergydesc);
        lastDateText = (TextView)findViewById(R.id.lastDateText);
        anyallergytext=(TextView)findViewById(R.id.anyallergytext);

        // Locale.US keeps the digits ASCII whatever the device locale is, matching the default's
        // yyyy-MM-dd form.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // TYPE_NULL keeps the soft keyboard from opening, so the date can only come from the
        // dialog.
        donation_date.setInputType(InputType.TYPE_NULL);

        // The dialog opens on today's date. monthOfYear is zero-based, as Calendar.set expects, so
        // it is passed through unchanged: the third month arrives as 2 and formats as "03".
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                donation_date.setText(dateFormatter.format(newDate.getTime()));
                lastDonationDate = dateFormatter.format(newDate.getTime());
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        donation_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                fromDatePickerDialog.show();
            }
        });

        // Showing or hiding the prompt and description field follows the flag, so the description
        // box is only visible while the switch is on.
        allergy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){

                    isAllergy = "1";

                    mention.setVisibility(View.VISIBLE);
                    allergydesc.setVisibility(View.VISIBLE);

                }else{

                    isAllergy = "0";

                    mention.setVisibility(View.GONE);
                    allergydesc.setVisibility(View.GONE);
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the date and flag into the shared UserDetails before the JSON is built,
                // so the object passed on carries them even if QR generation fails.
                if(lastDonationDate != null && lastDonationDate.length() > 0)
                usrDetails.setLastDonationDate(lastDonationDate);

                if(isAllergy != null){

                    usrDetails.setAllery(isAllergy);
                }

                JSONObject jsonObject = new JSONObject();
                try {


                    jsonObject.put("name", usrDetails.getFirstName()+" "+usrDetails.getLastName());
                    jsonObject.put("phone",usrDetails.getPhone());
                    jsonObject.put("email",usrDetails.getEmail());
                    jsonObject.put("blood_type",usrDetails.getBloodGroup());
                    jsonObject.put("city",usrDetails.getCity());

                    QRCodeWriter writer = new QRCodeWriter();

                    try {
                        // The matrix is 512 by 512 modules. Width and height are read back from it
                        // rather than assumed.
                        BitMatrix bitMatrix = writer.encode(jsonObject.toString(), BarcodeFormat.QR_CODE, 512, 512);
                        int width = bitMatrix.getWidth();
                        int height = bitMatrix.getHeight();
                        // RGB_565 has no alpha channel, which is enough for the pure black and
                        // white pixels written below.
                        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                        // One setPixel per module: 512 × 512 = 262,144 calls on the UI thread.
                        for (int x = 0; x < width; x++) {
                            for (int y = 0; y < height; y++) {
                                bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                            }
                        }

                        // The file name comes from the user's first and last names, so two users
                        // with the same names share one file. The FileOutputStream below truncates
                        // it, and the result of createNewFile is ignored.
                        File f = new File(getCacheDir(), usrDetails.getFirstName()+"_"+usrDetails.getLastName()+"_qrcode.jpeg");

                        f.createNewFile();

                        //Convert bitmap to byte array
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // JPEG at quality 100. The whole image is buffered in memory before it is
                        // written.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] bitmapdata = bos.toByteArray();

                        //write the bytes in file
                        FileOutputStream fos = new FileOutputStream(f);
                        try {
                            fos.write(bitmapdata);

                            fos.flush();
                        } finally {
                            // Closes the stream even if write or flush throws; the exception still
                            // reaches the outer catch.
                            fos.close();
                        }
                        // The description and QR file are set only when every step above succeeds.
                        // Any exception skips both, yet the screen still moves on below.
                        usrDetails.setAllergyDesc(allergydesc.getText().toString().trim());
                        usrDetails.setQRCodeFile(f);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // Runs whatever the try blocks did. finish removes this screen, so back from the
                // terms screen does not return here.
                Intent next_screen = new Intent(RegFinishActivity.this, TermsAndConditionActivity.class);
                next_screen.putExtra("userdetails", usrDetails);
                next_screen.putExtra("issignup", "yes");
                startActivity(next_screen);
                finish();
            }

        });
    }
}
