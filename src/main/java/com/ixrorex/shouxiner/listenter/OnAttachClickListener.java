/*
 * Click listener whose onClick does nothing with the tapped view.
 */
package com.ixrorex.shouxiner.listenter;

import android.view.View;

public class OnAttachClickListener  implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

}
