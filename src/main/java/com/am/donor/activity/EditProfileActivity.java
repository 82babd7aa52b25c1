/*
 * Lets the user change the profile stored in Donor_pref and upload three images. onCreate prefills
 * the form from the preferences; save checks first name, email and phone, then sends a UserDetails
 * through UpdateProfileTask, whose result comes back in onUpdateDone. An image button records
 * which image it is for in select and opens the system picker. onActivityResult copies the chosen
 * image into the cache and hands it to doCrop, which either uploads it at once or starts a crop
 * app whose bitmap comes back as a second result. uploadImage sends the file to the server through
 * ProfilePic and shows the same local file in the matching ImageView.
 */
package com.am.donor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.event.UpdateProfileEvent;
import com.am.donor.model.UserDetails;
import com.am.donor.task.ProfilePic;
import com.am.donor.task.UpdateProfileTask;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Edits the profile fields UpdateProfileTask sends, prefilled from Donor_pref, and uploads a
 * profile picture, blood proof or id proof (ProfilePic select 1, 2, 3), cropped first when the
 * device has a crop app.
 */
public class EditProfileActivity extends AppCompatActivity implements UpdateProfileEvent {

	/**
	 * Request codes let onActivityResult tell a picker result from a crop result; CROP_FROM_CAMERA
	 * is used for crops of picked files too.
	 */
	private static final int PICK_FROM_FILE = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final String UPLOAD_URL = "http://203.0.113.10/upload_image.php";

	EditText first_name, last_name, email, phone, city, donation_date;
	Spinner blood_type;
	ImageView profile_image, blood_proof_image, id_proof_image;
	Button profile_pic_btn, blood_proof_btn, id_proof_btn, save_btn;
	SharedPreferences sharedpreferences;
	DatePickerDialog datePickerDialog;

	// which image is being picked: 1 profile picture, 2 blood proof, 3 id proof
	int select = 1;
	/**
	 * The content Uri of the last picked image; doCrop hands it to the crop app.
	 */
	Uri mImageCaptureUri;
	/**
	 * Cache copy of the picked image, uploaded as it is when no crop app exists or the crop yields
	 * no usable bitmap.
	 */
	File pickedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_activity);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Edit Profile");

		// The same preferences file the other screens read and write, so the form opens with the
		// values saved last.
		sharedpreferences = getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

		first_name = (EditText) findViewById(R.id.edit_first_name);
		last_name = (EditText) findViewById(R.id.edit_last_name);
		email = (EditText) findViewById(R.id.edit_email);
		phone = (EditText) findViewById(R.id.edit_phone);
		city = (EditText) findViewById(R.id.edit_city);
		donation_date = (EditText) findViewById(R.id.edit_donation_date);
		blood_type = (Spinner) findViewById(R.id.edit_blood_type);
		profile_image = (ImageView) findViewById(R.id.edit_profile_image);
		blood_proof_image = (ImageView) findViewById(R.id.edit_blood_proof_image);
		id_proof_image = (ImageView) findViewById(R.id.edit_id_proof_image);
		profile_pic_btn = (Button) findViewById(R.id.edit_profile_pic_btn);
		blood_proof_btn = (Button) findViewById(R.id.edit_blood_proof_btn);
		id_proof_btn = (Button) findViewById(R.id.edit_id_proof_btn);
		save_btn = (Button) findViewById(R.id.edit_save_btn);

		first_name.setText(sharedpreferences.getString("first_name", ""));
		last_name.setText(sharedpreferences.getString("last_name", ""));
		email.setText(sharedpreferences.getString("email", ""));
		phone.setText(sharedpreferences.getString("phone", ""));
		city.setText(sharedpreferences.getString("city", ""));
		donation_date.setText(sharedpreferences.getString("last_donation_date", ""));

		ArrayAdapter<String> bloodAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SignUpActivity.BLOOD_GROUPS);
		bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blood_type.setAdapter(bloodAdapter);
		// indexOf gives -1 for an empty or unknown stored group, which leaves the spinner on "A+",
		// and a save would send that; stored "AB+" gives index 4.
		int bloodIndex = Arrays.asList(SignUpActivity.BLOOD_GROUPS).indexOf(sharedpreferences.getString("blood_type", ""));
		if (bloodIndex >= 0) {
			blood_type.setSelection(bloodIndex);
		}

		// An empty URL leaves the layout's own image; otherwise the placeholder shows while
		// loading and again if loading fails.
		loadInto(sharedpreferences.getString("profile_image", ""), profile_image, R.drawable.defaultprofile);
		loadInto(sharedpreferences.getString("blood_proof", ""), blood_proof_image, R.drawable.default_image);
		loadInto(sharedpreferences.getString("id_proof_url", ""), id_proof_image, R.drawable.default_image);

		// the date is set through the dialog only, as in RegFinishActivity
		final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// TYPE_NULL keeps the soft keyboard from opening when the field is tapped.
		donation_date.setInputType(InputType.TYPE_NULL);
		// The dialog opens on today's date, not on the stored donation date.
		Calendar newCalendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// monthOfYear is zero-based, like Calendar.MONTH, so it is passed straight in; the
				// formatter writes it as 1 to 12.
				newDate.set(year, monthOfYear, dayOfMonth);
				donation_date.setText(dateFormatter.format(newDate.getTime()));
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		donation_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.show();
			}
		});

		profile_pic_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(1);
			}
		});
		blood_proof_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(2);
			}
		});
		id_proof_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(3);
			}
		});

		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure and toast it; last name, city and date may be
				// left empty.
				if (first_name.getText().toString().trim().length() == 0) {
					Toast.makeText(EditProfileActivity.this, "Please enter your first name", Toast.LENGTH_SHORT).show();
				} else if (!SignInActivity.isValidEmail(email.getText().toString().trim())) {
					Toast.makeText(EditProfileActivity.this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
				} else if (!SignInActivity.isValidPhone(phone.getText().toString().trim())) {
					Toast.makeText(EditProfileActivity.this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
				} else {
					UserDetails userDetails = new UserDetails();
					userDetails.setFirstName(first_name.getText().toString().trim());
					userDetails.setLastName(last_name.getText().toString().trim());
					userDetails.setEmail(email.getText().toString().trim());
					userDetails.setPhone(phone.getText().toString().trim());
					userDetails.setCity(city.getText().toString().trim());
					userDetails.setLastDonationDate(donation_date.getText().toString().trim());
					// UpdateProfileTask sends and stores getBlood_group() as blood_type
					userDetails.setBlood_group(blood_type.getSelectedItem().toString());
					// not edited here: sent back as stored
					userDetails.setUserType(sharedpreferences.getString("user_type", ""));
					// The result arrives later in onUpdateDone; nothing here waits for it.
					new UpdateProfileTask(EditProfileActivity.this, userDetails).execute();
				}
			}
		});
	}

	private void loadInto(String url, ImageView view, int placeholder) {
		if (url.trim().length() > 0) {
			Picasso.with(this).load(url).placeholder(placeholder).error(placeholder).into(view);
		}
	}

	private void pickImage(int which) {
		// select must be set before the picker opens, because onActivityResult and uploadImage
		// read it once the result arrives.
		select = which;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_FROM_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop leaves everything as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PICK_FROM_FILE:
			mImageCaptureUri = data != null ? data.getData() : null;
			if (mImageCaptureUri == null) {
				return;
			}
			// One cache file per image kind, for example picked_2.jpg for the blood proof,
			// rewritten on every pick.
			pickedFile = new File(getCacheDir(), "picked_" + select + ".jpg");
			try {
				// The copy gives a real File, which the multipart FileBody upload needs.
				copyToFile(mImageCaptureUri, pickedFile);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "Could not read the image", Toast.LENGTH_SHORT).show();
				return;
			}
			// doCrop either uploads right away or starts a crop that comes back as
			// CROP_FROM_CAMERA.
			doCrop();
			break;

		case CROP_FROM_CAMERA:
			Bundle extras = data != null ? data.getExtras() : null;
			// The crop intent asks for return-data, so the cropped image comes back as a Bitmap in
			// the "data" extra.
			Bitmap cropped = extras != null ? (Bitmap) extras.getParcelable("data") : null;
			if (cropped != null) {
				File croppedFile = new File(getCacheDir(), "cropped_" + select + ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(croppedFile);
					cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					uploadImage(croppedFile);
				} catch (IOException e) {
					e.printStackTrace();
					// If the cropped bitmap cannot be written, the uncropped copy is uploaded
					// instead.
					uploadImage(pickedFile);
				}
			} else {
				// the crop app gave no image back: send the picked one as it is
				uploadImage(pickedFile);
			}
			break;
		}
	}

	/**
	 * Copies the stream in 8192-byte chunks until read returns -1; a resolver that gives no stream
	 * is reported as an IOException.
	 */
	private void copyToFile(Uri uri, File file) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream for " + uri);
		}
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.close();
		in.close();
	}

	private void doCrop() {
		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

		// The crop action string is resolved against the installed apps; an empty match list means
		// no crop app.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageCaptureUri, "image/*");

		final PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		if (list.size() == 0) {
			uploadImage(pickedFile);
			return;
		}

		// Lets the crop app read the picked content Uri, which it could not open otherwise.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Asks for a square 400 by 400 result, scaled to fit, and for the bitmap to be returned in
		// the result intent.
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		// With a single crop app it is launched directly and no chooser is shown.
		if (list.size() == 1) {
			Intent i = new Intent(intent);
			ResolveInfo res = list.get(0);
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			startActivityForResult(i, CROP_FROM_CAMERA);
			return;
		}

		for (ResolveInfo res : list) {
			CropOption co = new CropOption();
			co.title = pm.getApplicationLabel(res.activityInfo.applicationInfo);
			co.icon = pm.getApplicationIcon(res.activityInfo.applicationInfo);
			// Each option gets its own copy of the intent, pinned to that app's activity, so
			// choices don't overwrite each other.
			co.appIntent = new Intent(intent);
			co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			cropOptions.add(co);
		}

		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(this,
				android.R.layout.select_dialog_item, cropOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// select_dialog_item rows are TextViews, so the app name and its icon are set on
				// the row directly.
				TextView row = (TextView) super.getView(position, convertView, parent);
				CropOption co = getItem(position);
				row.setText(co.title);
				row.setCompoundDrawablesWithIntrinsicBounds(co.icon, null, null, null);
				return row;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Crop App");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The clicked row's index matches cropOptions, which the adapter lists in the same
				// order.
				startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
			}
		});
		builder.show();
	}

	private void uploadImage(File file) {
		String userId = sharedpreferences.getString("user_id", "");
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("userId", new StringBody(userId, "text/plain", Charset.forName("UTF-8")));
			// The type part carries select as 1, 2 or 3, so the server knows which image this is.
			entity.addPart("type", new StringBody(String.valueOf(select), "text/plain", Charset.forName("UTF-8")));
			entity.addPart("image", new FileBody(file));
			new ProfilePic(entity, UPLOAD_URL, file.getName(), userId, this, select).execute(null, this);
			ImageView shown = select == 1 ? profile_image : select == 2 ? blood_proof_image : id_proof_image;
			// Cache file names are reused for each image kind, so Picasso's memory cache is
			// bypassed to avoid showing an earlier image saved under the same name.
			Picasso.with(this).load(file).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit().centerCrop().into(shown);
		} catch (IOException e) {
			// If building a part fails, nothing is uploaded and the view keeps its old image.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpdateDone(boolean isUpdated) {
		// UpdateProfileTask shows its own message on failure
		if (isUpdated) {
			// HomeScreenActivity.onResume opens ProfileFragment when this is set
			HomeScreenActivity.FragmentProfile = true;
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen without saving.
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
