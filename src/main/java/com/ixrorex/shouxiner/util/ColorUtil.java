/*
 * Maps a tag type from 1 through 6 to one of six color resource ids. Any other value, including 0
 * or a negative, gets the platform's white color resource.
 */
package com.ixrorex.shouxiner.util;

import com.ixrorex.shouxiner.R;

public class ColorUtil {
	public static int getTagIconColor(long iType) {

		if (iType == 1) {
			return R.color.impress_orange_icon;
		} else if (iType == 2) {
			return R.color.impress_green_icon;
		} else if (iType == 3) {
			return R.color.impress_pale_green_icon;
		} else if (iType == 4) {
			return R.color.impress_blue_icon;
		} else if (iType == 5) {
			return R.color.impress_yellow_icon;
		} else if (iType == 6) {
			return R.color.impress_purple_icon;
		} else {
			return android.R.color.white;
		}

	}

}
