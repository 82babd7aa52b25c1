/*
 * Adapts the notification list for a ListView. ArrayAdapter holds the list and supplies getCount
 * and getItem. getView only binds the message and date text through a ViewHolder kept in each
 * row's tag.
 */
package com.am.donor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.model.Notification;

import java.util.ArrayList;

/**
 * Binds notifications into notification_row_view rows: message and date. The list is kept by
 * reference; the resource id is not used, each row is inflated from notification_row_view.
 */
public class NotificationAdapter extends ArrayAdapter<Notification> {
	
	   Activity activity ;
	
	    public NotificationAdapter(Activity activity,int resource,ArrayList<Notification> list) {
		super(activity, resource, list);
		this.activity = activity;
	}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(R.layout.notification_row_view, null);
				ViewHolder viewHolder = new ViewHolder();
		
				viewHolder.message = (TextView) rowView.findViewById(R.id.message);
				viewHolder.not_date = (TextView) rowView.findViewById(R.id.not_date);
				
				rowView.setTag(viewHolder);
			}
			// Every row this adapter inflates gets a holder, so a recycled convertView always has
			// one to cast.
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			
			final Notification notification = getItem(position);
			
			holder.message.setText(notification.getMessage());
			// The date string is shown as stored, with no formatting. Notification fields start as
			// empty strings, so a field that was never set shows blank.
			holder.not_date.setText(notification.getNotDate());
			
			return rowView;
		}

		static class ViewHolder {
			
			TextView message;
		    TextView not_date;
		}

}
