/*
 * Replaces a menu item's icon with a badged version on each call to update, so callers call it
 * again after every count change. BadgeDrawable wraps the given icon and passes its bounds, size,
 * alpha and colour filter on to that icon. In draw it paints the icon first, then the badge circle
 * and text over it, sized from the current bounds and the measured text.
 */
package com.am.donor.badge;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.am.donor.badge.utils.NumberUtils;

/**
 * Shows a count on a menu item's icon. The item gets a BadgeDrawable: the icon
 * with a filled circle holding the count as NumberUtils formats it. At 0 the
 * plain icon is set.
 */
public class ActionItemBadge {

	public enum BadgeStyles {
		/**
		 * Badge fill colour first, then text colour.
		 */
		WHITE(Color.WHITE, Color.BLACK);

		private final int color;
		private final int textColor;

		BadgeStyles(int color, int textColor) {
			this.color = color;
			this.textColor = textColor;
		}
	}

	public static void update(Activity activity, MenuItem menu, Drawable icon, BadgeStyles style,
			int badgeCount) {
		// Only exactly 0 restores the plain icon; a negative count still gets a badge.
		if (badgeCount == 0) {
			menu.setIcon(icon);
		} else {
			// Density turns the badge's text size of 10 into pixels, e.g. 10 × 2.0 = 20 px on a
			// density-2 screen.
			float density = activity.getResources().getDisplayMetrics().density;
			menu.setIcon(new BadgeDrawable(icon, NumberUtils.formatNumber(badgeCount), style, density));
		}
	}

	/**
	 * The icon with the badge drawn over its top right corner.
	 */
	public static class BadgeDrawable extends Drawable {
		private final Drawable icon;
		private final String text;
		private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Rect textBounds = new Rect();

		BadgeDrawable(Drawable icon, String text, BadgeStyles style, float density) {
			this.icon = icon;
			this.text = text;
			circlePaint.setColor(style.color);
			textPaint.setColor(style.textColor);
			textPaint.setTextSize(10 * density);
			textPaint.setFakeBoldText(true);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		/** The count as shown on the badge. */
		public String getText() {
			return text;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			icon.setBounds(bounds);
		}

		@Override
		public int getIntrinsicWidth() {
			return icon.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return icon.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas) {
			icon.draw(canvas);
			Rect bounds = getBounds();
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			// The radius is a quarter of the shorter side, grown when the text needs more room.
			// For a 96×96 icon it is 24, unless the text is wider than 44 px; then it becomes half
			// the text width plus 2.
			float radius = Math.max(Math.min(bounds.width(), bounds.height()) / 4f,
					textBounds.width() / 2f + 2);
			// The centre sits one radius in from the top-right corner, so the circle touches the
			// top and right edges.
			float cx = bounds.right - radius;
			float cy = bounds.top + radius;
			canvas.drawCircle(cx, cy, radius, circlePaint);
			// Align.CENTER centres the text on cx; adding half the text height to cy puts the
			// baseline low enough that the glyphs sit about centred vertically.
			canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			icon.setAlpha(alpha);
			circlePaint.setAlpha(alpha);
			textPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			// Only the icon takes the filter, so a tint leaves the badge colours unchanged.
			icon.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			// TRANSLUCENT because the anti-aliased circle and text have partly transparent edges
			// over the icon.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
