/*
 * Home screen fragment whose four image buttons each swap in a new fragment (blood request, map,
 * recipients, donors) through the host's openFragment. On every resume it resets the host action
 * bar title and a BETA subtitle. It also joins the options menu: onCreate opts in, and
 * onCreateOptionsMenu hides the filter item, shows the notification item and draws a badge with
 * the count stored under notify_counter in Donor_pref. The host must be HomeScreenActivity,
 * because each click casts getActivity() to it and onResume reads its static ab field.
 */
package com.am.donor.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.badge.ActionItemBadge;
import com.am.donor.badge.ActionItemBadge.BadgeStyles;

public class MainFragment extends Fragment {
	
	/**
	 * Looked up in onCreateView and used only to attach the click listeners there.
	 */
	ImageButton donor_layout,recipient_layout,map_layout,post_request_btn;

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a child fragment restores the home title over
		// whatever that fragment set.
		HomeScreenActivity.ab.setTitle(getString(R.string.iamdonor_text));
		HomeScreenActivity.ab.setSubtitle(Html.fromHtml("<small>BETA</small>"));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		
		donor_layout=(ImageButton)rootView.findViewById(R.id.donor_layout);
		recipient_layout=(ImageButton)rootView.findViewById(R.id.recipient_layout);
		map_layout=(ImageButton)rootView.findViewById(R.id.map_layout);
		post_request_btn=(ImageButton)rootView.findViewById(R.id.post_request_btn);
		
		// Each click builds a new fragment instance, so nothing carries over between visits. The
		// cast throws ClassCastException if the host is any other activity.
		post_request_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BloodRequestFragment mf = new BloodRequestFragment();
				((HomeScreenActivity) getActivity()).openFragment(mf);
			}
		});
		
		map_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MapViewFragment mapViewFragment = new MapViewFragment();
				((HomeScreenActivity) getActivity()).openFragment(mapViewFragment);
			}
		});
		
		recipient_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecipientFragment recipientFragment = new RecipientFragment();
				((HomeScreenActivity) getActivity()).openFragment(recipientFragment);
			}
		});
		
		donor_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DonorFragment donorFragment = new DonorFragment();
				((HomeScreenActivity) getActivity()).openFragment(donorFragment);
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without this call the framework would never call onCreateOptionsMenu below for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (menu != null) {
			// These ids come from the host's menu. findItem returns null if an id is absent, so
			// both items must exist there.
			MenuItem filterItem = menu.findItem(R.id.action_filter);
			filterItem.setVisible(false);
			MenuItem notificationItem = menu.findItem(R.id.action_notification);
			notificationItem.setVisible(true);
		}
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences("Donor_pref",
				Context.MODE_PRIVATE);
		// Falls back to 0 when no counter has been stored yet.
		int n = sharedpreferences.getInt("notify_counter", 0);

		Drawable myDrawable;
		// Context.getDrawable exists only from API 21 (Lollipop), so older devices go through
		// Resources instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			myDrawable = getActivity().getDrawable(R.drawable.notification_badge);
		} else {
			myDrawable = getActivity().getResources().getDrawable(R.drawable.notification_badge);
		}
		// Badges the notification item with the count n read above, in the white style.
		ActionItemBadge.update(getActivity(), menu.findItem(R.id.action_notification), myDrawable,
				BadgeStyles.WHITE, n);
	}

}
