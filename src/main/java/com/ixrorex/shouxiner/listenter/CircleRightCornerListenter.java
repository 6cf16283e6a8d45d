/*
 * Records which of the two popup entries was tapped in the static CirclePopupWindowView.clickId,
 * then closes the popup; an unmatched view id leaves clickId unchanged.
 */
package com.ixrorex.shouxiner.listenter;

import android.view.View;
import android.widget.PopupWindow;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.CirclePopupWindowView;

public class CircleRightCornerListenter implements View.OnClickListener {

	private PopupWindow mPpupWindow;

	public CircleRightCornerListenter(PopupWindow mPpupWindow) {
		this.mPpupWindow = mPpupWindow;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.pop_all_view:

			CirclePopupWindowView.clickId = R.id.pop_all_view;
			break;

		case R.id.pop_homework_view:

			CirclePopupWindowView.clickId = R.id.pop_homework_view;
			break;

		default:
			break;
		}

		// Dismissal runs after every click, matched id or not.
		mPpupWindow.dismiss();

	}

}
