/*
 * Shows users awaiting verification as rows with an upper-cased name, a blood group and one proof
 * image, recycling rows through a ViewHolder stored as the row's tag. A flag given at construction
 * picks which image every row loads: the blood proof URL when true, the ID proof URL otherwise.
 * Null or empty URLs show a default image.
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

public class VerifyAdapter extends BaseAdapter {
	
	     Activity activity ;
	     ArrayList<UserDetails> list;
	     /**
	      * Fixed for the adapter's life; showing the other kind of proof needs a new adapter.
	      */
	     boolean isBloodVerifcation =  false;
	
	    public VerifyAdapter(Activity activity,ArrayList<UserDetails> list,boolean isBloodVerifcation) {
		this.activity = activity;
		this.list =  list;
		this.isBloodVerifcation = isBloodVerifcation;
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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(R.layout.verification_row_view, null);
				ViewHolder viewHolder = new ViewHolder();
		
				viewHolder.user_name = 	(TextView) rowView.findViewById(R.id.user_name);
				viewHolder.user_image = (ImageView) rowView.findViewById(R.id.user_image);
				// In this layout the blood group text has the id bloodgrp and is filled from
				// getBloodGroup.
				viewHolder.bloodType= (TextView) rowView.findViewById(R.id.bloodgrp);
				
				
				rowView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			final UserDetails userdetails = getItem(position);
		
			// First and last names must be non-null, as both are upper-cased.
			holder.user_name.setText(userdetails.getFirstName().toUpperCase()+" "+userdetails.getLastName().toUpperCase());
			holder.bloodType.setText(userdetails.getBloodGroup());
			
			if(isBloodVerifcation){
				 // The image is loaded only when the URL is non-null and non-empty; otherwise a
				 // recycled row drops the previous user's image for the default one.
				 if(userdetails.getBloodProofUrl() != null && userdetails.getBloodProofUrl().length() > 0)
				    	Picasso.with(activity).load(userdetails.getBloodProofUrl()).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.user_image);
				 else{
					 Picasso.with(activity).cancelRequest(holder.user_image);
					 holder.user_image.setImageResource(R.drawable.default_image);
				 }
			}else{
				if(userdetails.getIdProofUrl() != null && userdetails.getIdProofUrl().length() > 0)
			    	Picasso.with(activity).load(userdetails.getIdProofUrl()).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.user_image);
				else{
					Picasso.with(activity).cancelRequest(holder.user_image);
					holder.user_image.setImageResource(R.drawable.default_image);
				}
			}
			
			
			
			return rowView;
		}

		static class ViewHolder {
			
			TextView user_name;
		    TextView bloodType;
		    ImageView user_image;
		}

}
