/*
 * Shows a second verification step: a mark button, a status text and a done marker. The host calls
 * updateV2 with whether the previous step is marked and a numeric result. The result decides
 * between the before and after states. Pressing the button asks the listener to open
 * Verification2.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.ui.Verification2;
import com.lanratix.shouxinparent.ui.fragment.OnRequestOpenActivity;

public class MySelfPageItem2 extends LinearLayout implements View.OnClickListener{

	private Button mMarkBtn;
	
	/**
	 * Last result passed to updateV2; isValidated reads it.
	 */
	private int mVerifyResult;

	private OnRequestOpenActivity mOnRequestOpenActivity;
	private TextView mDisplay;
	private View mVerifyDoneView;
	
	public void setOnRequestOpenActivity(OnRequestOpenActivity onRequestOpenActivity) {
		this.mOnRequestOpenActivity = onRequestOpenActivity;
	}

	public MySelfPageItem2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mDisplay = (TextView) findViewById(R.id.v1_page_2_display);
		mMarkBtn = (Button) findViewById(R.id.v1_page_2_mark_v2);
		mVerifyDoneView = findViewById(R.id.v1_page_2_verify_done);
		
		
		mMarkBtn.setText(Html.fromHtml(getContext().getString(R.string.v1_page_mark_v2)));
		mMarkBtn.setOnClickListener(this);
	}
	
	private void updateVerifyStatus(boolean v1IsMark) {
		// If the previous step is not marked, only the button is disabled; the text, visibility
		// and done view stay as they were.
		if (!v1IsMark) {
			mMarkBtn.setEnabled(false);
		} else {
			boolean valid = isValidated();
			if (valid) {
				mDisplay.setText(R.string.v1_page_2_phone_verify_after);
				mMarkBtn.setVisibility(View.GONE);
				mVerifyDoneView.setVisibility(View.VISIBLE);
			} else {
				mMarkBtn.setEnabled(true);
				mDisplay.setText(R.string.v1_page_2_phone_verify_before);
				mMarkBtn.setVisibility(View.VISIBLE);
				mVerifyDoneView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The result is stored before updateVerifyStatus runs, since that call reads it through
	 * isValidated.
	 */
	public void updateV2(boolean v11Ismark, int verifyResult) {
		mVerifyResult = verifyResult;
		updateVerifyStatus(v11Ismark);
	}

	private boolean isValidated() {
		// Results 0 and 3 count as not validated and any other value as validated, so 1 and 2 both
		// show the done state.
		return mVerifyResult == 0 || mVerifyResult == 3 ? false : true;
	}

	@Override
	public void onClick(View v) {
		if (v == mMarkBtn) {
			if (null != mOnRequestOpenActivity) {
				mOnRequestOpenActivity.onOpenActivity(Verification2.class);
			}
		}
	}

}
