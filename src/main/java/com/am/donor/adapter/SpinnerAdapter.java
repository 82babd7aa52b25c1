/*
 * Renders string items for a Spinner through one shared row builder. ArrayAdapter holds the list
 * and supplies getItem. getView and getDropDownView both call getRow, which reuses convertView
 * when one is given and sets its single text field.
 */
package com.am.donor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.am.donor.R;

import java.util.ArrayList;

/**
 * Shows plain strings in a Spinner. Both the selected view and the drop-down rows are inflated
 * from spinner_row_view, so the resource ids given to the constructor and to
 * setDropDownViewResource are not used.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
	
	   Activity activity ;
	
	    public SpinnerAdapter(Activity activity,int resource,ArrayList<String> list) {
		super(activity, resource, list);
		this.activity = activity;
	}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRow(position, convertView);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRow(position, convertView);
		}
		
		private View getRow(int position, View convertView) {
			View rowView = convertView;
			
			if (rowView == null) {
				rowView = activity.getLayoutInflater().inflate(R.layout.spinner_row_view, null);
			}
			// The lookup runs on every call because no holder is cached; any row inflated from
			// spinner_row_view has spinner_text.
			TextView spinner_text = (TextView) rowView.findViewById(R.id.spinner_text);
			spinner_text.setText(getItem(position));
			
			return rowView;
		}

}
