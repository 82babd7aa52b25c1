/*
 * Binds a list of UserDetails blood-request records to card rows, recycling inflated rows through
 * a ViewHolder kept in each row's tag. getView fills the text fields from the record at the
 * position and wires the row's buttons: toggling details, sharing a plain-text summary, opening
 * the dialer, accepting the request through NotifyTask, and composing an email. The expanded state
 * and the accepted flag live on the UserDetails object, not on the row, so they survive recycling
 * and are reapplied on every bind. Accepting sets the record's accept value to "1", so a later tap
 * shows a toast and does not send again.
 */
package com.am.donor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.model.UserDetails;
import com.am.donor.task.NotifyTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	
	   /**
	    * Used to inflate rows, launch intents, show toasts, read shared preferences and give
	    * Picasso its context.
	    */
	   Activity activity ;
	   /**
	    * Held by reference; getCount and getItem read it directly on each call.
	    */
	   ArrayList<UserDetails> list;
	   boolean isDonor = false;
	
	    public UserAdapter(Activity activity,ArrayList<UserDetails> list,boolean isDonor) {
		this.activity = activity;
		this.list =  list;
		this.isDonor = isDonor;
	}
	
	
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public UserDetails getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			// Only a new row is inflated and its views looked up once; a recycled row reuses the
			// holder from its tag, which saves the findViewById calls on scroll.
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(R.layout.card_header, null);
				ViewHolder viewHolder = new ViewHolder();
		
				viewHolder.user_name = 	(TextView) rowView.findViewById(R.id.user_name);
				viewHolder.user_image = (ImageView) rowView.findViewById(R.id.user_image);
				viewHolder.locationdetail = (TextView) rowView.findViewById(R.id.locationdetail);
				viewHolder.bloodgrp= (TextView) rowView.findViewById(R.id.bloodgrp);
				viewHolder.bottle_number= (TextView) rowView.findViewById(R.id.bottle_number);
				viewHolder.within_hours= (TextView) rowView.findViewById(R.id.within_hours);
				viewHolder.bloodType= (TextView) rowView.findViewById(R.id.bloodType);
				viewHolder.hostpital= (TextView) rowView.findViewById(R.id.hostpital);
				viewHolder.descriptiontxt= (TextView) rowView.findViewById(R.id.descriptiontxt);
				viewHolder.open_details = (ImageButton) rowView.findViewById(R.id.open_details);
				viewHolder.detail_layout = (LinearLayout) rowView.findViewById(R.id.detail_layout);
				viewHolder.share_btn = (ImageButton) rowView.findViewById(R.id.share_btn);
				viewHolder.call_recipient = (ImageButton) rowView.findViewById(R.id.call_recipient);
				viewHolder.accept_request = (ImageButton) rowView.findViewById(R.id.accept_request);
				viewHolder.emil_recipient = (ImageButton) rowView.findViewById(R.id.emil_recipient);
				
				
				rowView.setTag(viewHolder);
			}
			// Final so the click listeners below can reach this row's views.
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			final UserDetails userdetails = getItem(position);
			// First and last names must be non-null here, since both are upper-cased before
			// joining with a space.
			holder.user_name.setText(userdetails.getFirstName().toUpperCase()+" "+userdetails.getLastName().toUpperCase());
			// For example, city "Pune" and miles 5 give "Pune, 5 KM away from you...".
			holder.locationdetail.setText(userdetails.getCity()+", "+userdetails.getMiles()+" KM away from you...");
			holder.bloodgrp.setText(userdetails.getBlood_group());
			holder.bottle_number.setText(userdetails.getNoOfBottle()+" Bottle");
			holder.within_hours.setText("Within " + userdetails.getWithInHours()+" Hours");
			holder.bloodType.setText(userdetails.getBlood_req_type());
			holder.hostpital.setText(userdetails.getHospital_loc());
			holder.descriptiontxt.setText(userdetails.getDescription());
			
			// Reapplied on every bind because a recycled row may still show the previous record's
			// expanded or collapsed layout.
			if(userdetails.isDetailOpen()){
				holder.detail_layout.setVisibility(View.VISIBLE);
				holder.open_details.setBackgroundResource(R.drawable.ic_up);
			}else{
				holder.detail_layout.setVisibility(View.GONE);
				holder.open_details.setBackgroundResource(R.drawable.ic_down);
			}
			
			// Listeners are set again on each bind, replacing the previous record's, and capture
			// this position's record and holder.
			holder.open_details.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Changes both the visible layout and the record's flag, so the next getView
					// for this record draws the same state.
					if(!userdetails.isDetailOpen()){
						holder.detail_layout.setVisibility(View.VISIBLE);
						userdetails.setIsDetailOpen(true);
						holder.open_details.setBackgroundResource(R.drawable.ic_up);
					}else{
						holder.detail_layout.setVisibility(View.GONE);
						userdetails.setIsDetailOpen(false);
						holder.open_details.setBackgroundResource(R.drawable.ic_down);
					}
				}
			});
			
			holder.share_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT,"I Am Donor");
					// For a blood group of "A+", the text starts "A+ve Blood required for surgery
					// at".
					String shareBody = userdetails.getBlood_group()+"ve" +" Blood required for surgery at "+userdetails.getHospital_loc()+" within the next "+userdetails.getWithInHours()+" hrs.\n Contact "+ userdetails.getFirstName() +" "+userdetails.getLastName() +": "+userdetails.getPhone_no()+" or email: "+userdetails.getEmail() ;
					shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
					activity.startActivity(Intent.createChooser(shareIntent, "Share Blood Info"));
				}
			});
			
			holder.call_recipient.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call; the trimmed phone is URI-encoded so characters such as + stay part
					// of the tel URI.
					Intent callIntent = new Intent(Intent.ACTION_DIAL); 
					callIntent.setData(Uri.parse("tel:"+Uri.encode(userdetails.getPhone().trim())));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);          
					activity.startActivity(callIntent);
				}
			});
			
			holder.accept_request.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The accept value must be non-null; "1" is matched regardless of case and
					// blocks a second notification.
					if(userdetails.getIsAccept().equalsIgnoreCase("1")){
						Toast.makeText(activity, "You already accepted this request.Check your mail for process", Toast.LENGTH_LONG).show();
					}else{
							// The sender's name comes from the "Donor_pref" file; missing keys
							// give empty strings, so the name can be just a space.
							SharedPreferences sharedpreferences = activity.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
				        
					       	String name = sharedpreferences.getString("first_name", "").trim()+" "+sharedpreferences.getString("last_name", "").trim();
					       	String type = "1";
					        String message = name +" accepted your blood request";  
					        
					        // Sends the record's user id, the message, this user's own stored id,
					        // type "1" and the request id; the thread-pool executor runs it
					        // alongside other tasks instead of queueing it behind them.
					        new NotifyTask(activity, userdetails.getUser_id(), message, sharedpreferences.getString("user_id", ""), type, userdetails.getRequestId() ,userdetails).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					        // Set right after the task starts, not when it finishes, so a quick
					        // second tap already sees "1".
					        userdetails.setIsAccept("1");
					}
				       
				}
			});			
			holder.emil_recipient.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A null or blank address shows a toast instead of opening a chooser.
					if(userdetails.getEmail() != null && userdetails.getEmail().trim().length() >0){
						Intent email = new Intent(android.content.Intent.ACTION_SEND);
						email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ userdetails.getEmail()});
						email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Donor App Request");
						email.putExtra(android.content.Intent.EXTRA_TEXT, "");
						// The message/rfc822 type steers the chooser toward email apps.
						email.setType("message/rfc822");
						activity.startActivity(Intent.createChooser(email, "Choose an Email client :"));
					}else{
						Toast.makeText(activity, "No Email id found", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Picasso cancels any earlier load into this ImageView, so a recycled row does not
			// receive the previous item's picture late. Picasso refuses an empty path: no picture shows
			// the default one.
			if(userdetails.getProfileImage().trim().length() > 0)
				Picasso.with(activity).load(userdetails.getProfileImage()).placeholder(R.drawable.defaultprofile).error(R.drawable.defaultprofile).into(holder.user_image);
			else{
				// With no load started, a pending request from the row's previous record could
				// still land, so it is cancelled before the default picture is set; the image path
				// must be non-null for the trim above.
				Picasso.with(activity).cancelRequest(holder.user_image);
				holder.user_image.setImageResource(R.drawable.defaultprofile);
			}
				
			return rowView;
		}

		/**
		 * One per inflated row, stored as its tag; fields must match ids present in the
		 * card_header layout.
		 */
		static class ViewHolder {
			ImageButton share_btn;
			ImageButton call_recipient;
			ImageButton emil_recipient;
			ImageButton accept_request;
			TextView user_name;
		    TextView locationdetail;
		    TextView bloodgrp;
		    TextView bottle_number;
		    TextView within_hours;
		    TextView bloodType;
		    TextView hostpital;
		    TextView descriptiontxt;
		    ImageButton open_details;
		    LinearLayout detail_layout;
		    ImageView user_image;
		    
		}
		private Typeface Xpressive_bold;
}
