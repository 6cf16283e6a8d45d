/*
 * Shows a third verification step whose button and done marker follow a numeric result. updateV3
 * stores the result and redraws, but only when the flag passed in is true. A click asks the
 * listener to open Verification3.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.ui.Verification3;
import com.lanratix.shouxinparent.ui.fragment.OnRequestOpenActivity;

public class MySelfPageItem3 extends LinearLayout implements View.OnClickListener {

	private Button mMark;
	private View mVerifyDoneView;
	
	/**
	 * Last result passed to updateV3; updateVerifyStatus reads it.
	 */
	private int mVerifyResult;

	private OnRequestOpenActivity mOpenActivity;

	public void setOnRequestOpenActivity(OnRequestOpenActivity openActivity) {
		this.mOpenActivity = openActivity;
	}

	public MySelfPageItem3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateV3(boolean v2Ismark, int verifyResult) {
		mVerifyResult = verifyResult;
		updateVerifyStatus(v2Ismark);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mVerifyDoneView = findViewById(R.id.v1_page_3_verify_done);
		mMark = (Button) findViewById(R.id.v1_page_3_mark_v3);
		mMark.setText(Html.fromHtml(getContext().getString(R.string.v1_page_mark_v3)));
		mMark.setOnClickListener(this);
	}

	/**
	 * The parameter receives updateV3's flag; when false only the button is disabled.
	 */
	private void updateVerifyStatus(boolean v1IsMark) {
		if (!v1IsMark) {
			mMark.setEnabled(false);
		} else {
			// Results 0 and 3 show an enabled button with its markup text, 1 shows a disabled
			// button with in-progress text, 2 shows the done view. Any other value changes
			// nothing.
			if (mVerifyResult == 0 || mVerifyResult == 3) {
				// Can mark
				mMark.setVisibility(View.VISIBLE);
				mMark.setEnabled(true);
				mMark.setText(Html.fromHtml(getContext().getString(R.string.v1_page_mark_v3)));
				mVerifyDoneView.setVisibility(View.GONE);
			} else if (mVerifyResult == 1) {
				mMark.setVisibility(View.VISIBLE);
				mMark.setEnabled(false);
				// Verification in progress
				mMark.setText(R.string.v1_page_3_id_verifying);
				mVerifyDoneView.setVisibility(View.GONE);
			} else if (mVerifyResult == 2) {
				mMark.setVisibility(View.GONE);
				mVerifyDoneView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the mark button registers this listener, so a click always opens Verification3 when
		// a listener is set.
		if (mOpenActivity != null) {
			mOpenActivity.onOpenActivity(Verification3.class);
		}
	}

}
