/*
 * Emails a file as an attachment to one address through the Mail class and reports the result with
 * a toast. onPreExecute shows a blocking dialog. doInBackground builds the message, attaches the
 * file and sends it. onPostExecute dismisses the dialog and shows a success or failure message.
 */
package com.am.donor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.am.donor.mail.Mail;

import java.io.File;

import org.apache.http.entity.mime.MultipartEntity;

public class QrCodeSentTask extends AsyncTask<Object, Void, Boolean> {
	private MultipartEntity postContainer;
	Context callingActivity;
	Activity doneInterface;
	File f;
	SharedPreferences sharedpreferences;
	String loggedInUserId,profilePic;
	String status, errorMsg;
	String emailID;
	String name;

	private String Url="";
	private ProgressDialog progressDialog;
	public QrCodeSentTask(MultipartEntity reqEntity, String url, String filename, String user_id,Activity done) {
		postContainer = reqEntity;
		this.Url = url;
		profilePic = filename;
		loggedInUserId = user_id;
		doneInterface = done;
		sharedpreferences = done.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
	}

	/**
	 * Only this constructor sets the file, address and name that doInBackground reads. With the
	 * other constructor f is null, so f.getAbsolutePath throws inside the try and the task reports
	 * failure.
	 */
	public QrCodeSentTask(Activity viewQr, File f,String email,String name) {
		doneInterface = viewQr;
		this.f=f;
		this.emailID =email;
		this.name =name;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(doneInterface, null, "Sending Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result) {
			Toast.makeText(doneInterface, "Mail Sent. Please check your register mail id.", Toast.LENGTH_SHORT).show();
		}		
		else
		{
			Toast.makeText(doneInterface, "Getting some Error. Please Try again Later", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		Boolean result;
		Mail m = new Mail("mailer@app.example", "YOUR_MAIL_PASSWORD");

		 String[] toArr = {emailID}; // recipients

		  m.setTo(toArr);
		  m.setFrom("mailer@app.example"); // who is sending the email
		  m.setSubject("I am Donor Detail Card");
		  
		  // The name is placed unchanged inside an H1 heading at the top of the HTML body, ahead
		  // of the fixed welcome text.
		  m.setBody("<br/><br/><H1>"+name+"</H1><br/>We welcome you to our growing community of users who share our dream of a better world.<br/><br/>With us, you will be able to seek blood donations for your loved ones and also help others in their need of hour. You can also look out for nearby blood donation camps and help volunteer for these events."); // email body

		  // Any exception from attaching or sending is logged and turned into false, so the
		  // failure toast shows rather than a crash.
		  try {
			  
			m.addAttachment(f.getAbsolutePath());
			  if(m.send()) { // we send the email
				  result=true;
			  } else {
				  result=false;
			  }
			} catch(Exception e) {
			  result=false;
			  Log.e("MailApp", "Could not send email", e);
			}
				return result;
	}
	
}
