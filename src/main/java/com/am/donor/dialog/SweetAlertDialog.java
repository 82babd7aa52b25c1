/*
 * Builds a rounded white dialog in code: a vertical layout holding an indeterminate ProgressBar
 * and a centred title. The window gets a transparent background so only the rounded panel shows.
 * The alert type only decides whether the bar is visible. setTitleText returns the dialog so calls
 * can chain, and getProgressHelper gives the one ProgressHelper that wraps the bar.
 */
package com.am.donor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a title; of the progress type it also shows a spinner whose
 * colour is set through getProgressHelper().
 */
public class SweetAlertDialog extends Dialog {

	/**
	 * This is the only alert type the class acts on; any other value hides the bar.
	 */
	public static final int PROGRESS_TYPE = 5;

	private TextView titleText;
	private ProgressHelper progressHelper;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// Must run before setContentView below, since window features can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = context.getResources().getDisplayMetrics().density;
		// 24 scaled by density, e.g. 72 px on a density-3 screen; the title's top padding is half
		// of that.
		int padding = (int) (24 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(6 * density);
		layout.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		layout.addView(progressBar);
		progressHelper = new ProgressHelper(progressBar);

		titleText = new TextView(context);
		titleText.setTextColor(0xFF575757);
		titleText.setTextSize(19);
		titleText.setGravity(Gravity.CENTER);
		titleText.setPadding(0, padding / 2, 0, 0);
		layout.addView(titleText);

		setContentView(layout);
		// Without a clear window background, the default dialog frame would show around the
		// rounded corners.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public ProgressHelper getProgressHelper() {
		return progressHelper;
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText.setText(text);
		return this;
	}

	public static class ProgressHelper {
		private ProgressBar progressBar;

		ProgressHelper(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void setBarColor(int color) {
			// SRC_IN keeps the drawable's shape and alpha and replaces its colour with the given
			// one.
			progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
}
