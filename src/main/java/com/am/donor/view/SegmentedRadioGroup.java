/*
 * Adds no behaviour to RadioGroup; it only supplies the two constructors a view needs, one for
 * code and one for XML inflation.
 */
package com.am.donor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons are laid out as segments of one control.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
