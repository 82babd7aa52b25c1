/*
 * Feeds a ListView with request rows from a shared list of UserDetails, each read as one blood
 * request. getView reuses recycled rows through the ViewHolder in each row's tag. It rebinds all
 * five fields on every call, including the status colour, so a recycled row never keeps the
 * previous request's state. getItemId returns the position.
 */
package com.am.donor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.model.UserDetails;

import java.util.ArrayList;

/**
 * Binds the user's own blood requests into request_row_view rows: patient, blood group, hospital,
 * date and status. A request is "Pending" until a donor has accepted it (its donor list is
 * empty), as MyRequestBloodActivity shows it.
 */
public class RequestAdapter extends BaseAdapter {
	
	   Activity activity ;
	   ArrayList<UserDetails> list;
	
	    public RequestAdapter(Activity activity,ArrayList<UserDetails> list,boolean isDonor) {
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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(R.layout.request_row_view, null);
				ViewHolder viewHolder = new ViewHolder();
		
				viewHolder.patient_name = (TextView) rowView.findViewById(R.id.patient_name);
				viewHolder.bloodgrp= (TextView) rowView.findViewById(R.id.bloodgrp);
				viewHolder.hospital_loc= (TextView) rowView.findViewById(R.id.hospital_loc);
				viewHolder.request_date= (TextView) rowView.findViewById(R.id.request_date);
				viewHolder.request_status= (TextView) rowView.findViewById(R.id.request_status);
				
				rowView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			final UserDetails userdetails = getItem(position);
			
			holder.patient_name.setText(userdetails.getPatient_name());
			holder.bloodgrp.setText(userdetails.getBlood_group());
			holder.hospital_loc.setText(userdetails.getHospital_loc());
			// The date column shows getBloodRequest as it stands.
			holder.request_date.setText(userdetails.getBloodRequest());
			
			// Both branches set text and colour, so a recycled row never keeps the other state's
			// colour. A null donor list counts as empty and shows Pending.
			if(userdetails.getDonorUser() != null && userdetails.getDonorUser().size() > 0){
				holder.request_status.setText("Accepted");
				holder.request_status.setTextColor(Color.parseColor("#008000"));
			}else{
				holder.request_status.setText("Pending");
				holder.request_status.setTextColor(Color.parseColor("#FF0000"));
			}
			
			return rowView;
		}

		static class ViewHolder {
			
			TextView patient_name;
		    TextView bloodgrp;
		    TextView hospital_loc;
		    TextView request_date;
		    TextView request_status;
		}

}
