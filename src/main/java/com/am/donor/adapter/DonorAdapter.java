/*
 * Feeds a ListView with donor rows built from a shared UserDetails list. getView reuses recycled
 * rows through the ViewHolder stored in each row's tag, so findViewById runs once per inflated
 * row. Each call then rebinds every field from the item at that position. Changes to the list
 * appear only after the adapter is notified.
 */
package com.am.donor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.model.UserDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds donors into donor_row_view rows: name, blood group, city with distance, and picture. The
 * list is kept by reference; row clicks are handled by the caller's list.
 */
public class DonorAdapter extends BaseAdapter {
	
	   Activity activity ;
	   ArrayList<UserDetails> list;
	
	    public DonorAdapter(Activity activity,ArrayList<UserDetails> list,boolean isDonor) {
		this.activity = activity;
		this.list =  list;
	}
	
	
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public UserDetails getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever items are inserted or removed.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(R.layout.donor_row_view, null);
				ViewHolder viewHolder = new ViewHolder();
		
				viewHolder.user_name = 	(TextView) rowView.findViewById(R.id.user_name);
				viewHolder.user_image = (ImageView) rowView.findViewById(R.id.user_image);
				viewHolder.bloodgrp= (TextView) rowView.findViewById(R.id.bloodgrp);
				viewHolder.locationdetail = (TextView) rowView.findViewById(R.id.locationdetail);
				
				// The holder rides in the tag so a recycled convertView skips the lookups; every
				// row this adapter inflates carries one.
				rowView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			final UserDetails userdetails = getItem(position);
			
			// Names are upper-cased in the default locale, e.g. "ann" and "lee" show as "ANN LEE".
			holder.user_name.setText(userdetails.getFirstName().toUpperCase()+" "+userdetails.getLastName().toUpperCase());
			holder.bloodgrp.setText(userdetails.getBloodGroup());
			// E.g. city "Pune" and a getMiles value of 3 read "Pune, 3 KM away from you...".
			holder.locationdetail.setText(userdetails.getCity()+", "+userdetails.getMiles()+" KM away from you...");
			
			// Picasso refuses an empty path, so an empty picture shows the default one.
			if(userdetails.getProfileImage().trim().length() > 0)
				Picasso.with(activity).load(userdetails.getProfileImage()).placeholder(R.drawable.defaultprofile).error(R.drawable.defaultprofile).into(holder.user_image);
			else{
				// A recycled row may still have a load pending for its previous donor; cancelling
				// it stops that picture from landing here after the default is set.
				Picasso.with(activity).cancelRequest(holder.user_image);
				holder.user_image.setImageResource(R.drawable.defaultprofile);
			}
			
			return rowView;
		}

		static class ViewHolder {
			
			TextView user_name;
		    TextView bloodgrp;
		    TextView locationdetail;
		    ImageView user_image;
		}

}
