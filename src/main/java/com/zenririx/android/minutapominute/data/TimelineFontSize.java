package com.zenririx.android.minutapominute.data;

import com.zenririx.android.minutapominute.R;

/**
 * Class defining font sizes for texts in timeline
 */

public enum TimelineFontSize {

	SMALL(14, 0, R.string.font_size_small),
	NORMAL(16, 1, R.string.font_size_normal),
	BIG(18, 2, R.string.font_size_big);

	public int size; // text size in sp for textviews
	public int position; // position in settings
	public int stringResource; // string resource with the name

	TimelineFontSize(int size, int position, int stringResource) {
		this.size = size;
		this.position = position;
		this.stringResource = stringResource;
	}

	// get static font size enum
	public static TimelineFontSize getFontSize(int position) {
		// Unknown positions fall back to NORMAL, so a stale or out-of-range saved setting never
		// yields null.
		for (TimelineFontSize fontSize :
				TimelineFontSize.values()) {

			if (fontSize.position == position) {
				return fontSize;
			}
		}

		return NORMAL;
	}

	// get html class according to text size
	public static String getHtmlClassValue(int size) {

		// Thresholds are inclusive upper bounds: 14 gives "w__smaller", 15 and 16 give
		// "w__normal", and anything above 18 gives "w__largest".
		if (size <= 12) {
			return "w__smallest"; // smallest
		} else if (size <= 14) {
			return "w__smaller"; // smaller
		} else if (size <= 16) {
			return "w__normal"; // normal
		} else if (size <= 18) {
			return "w__larger"; // larger
		} else {
			return "w__largest"; // largest
		}
	}
}
