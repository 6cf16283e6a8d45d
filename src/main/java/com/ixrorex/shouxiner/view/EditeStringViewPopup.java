/*
 * A bottom popup with a title and one text field that passes the user's trimmed input to a
 * SelectInterface callback. Both constructors store the activity, the title, an optional starting
 * text and the callback, then initView inflates the layout and wires the OK button, and initPop
 * configures the window and dims the activity. show() anchors the popup at the bottom and asks for
 * the keyboard 100 ms later. The dismiss override restores the activity's opacity.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class EditeStringViewPopup extends PopupWindow {
	private EditText pe_edit;
	private TextView pe_ok;
	private TextView petext;

	private Activity mActivity;
	private String titleString;
	private String editString;
	private View body;

	private EditeStringViewPopup.SelectInterface selectInterface;

	public EditeStringViewPopup(Activity con, String ctitleString,
			EditeStringViewPopup.SelectInterface selectInterface) {
		mActivity = con;
		titleString = ctitleString;
		this.selectInterface = selectInterface;
		initView();
	}

	public EditeStringViewPopup(Activity con, String ctitleString,
			String editString, EditeStringViewPopup.SelectInterface selectInterface) {
		mActivity = con;
		titleString = ctitleString;
		this.editString = editString;
		this.selectInterface = selectInterface;
		initView();
	}

	private void initView() {
		WindowManager windowManager = (WindowManager) mActivity
				.getSystemService(Service.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		LayoutInflater inflater = mActivity.getLayoutInflater();
		body = inflater.inflate(R.layout.editstringview_popup_layout, null);
		petext = (TextView) body.findViewById(R.id.petext);
		pe_ok = (TextView) body.findViewById(R.id.pe_ok);
		pe_edit = (EditText) body.findViewById(R.id.pe_edit);
		// The field is pre-filled only when a non-empty starting text was given.
		if (editString != null && editString.length() != 0) {
			pe_edit.setText(editString);
		}

		petext.setText(titleString);

		pe_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Input that is empty or only whitespace is not passed to the callback, but the
				// popup closes either way.
				String v = pe_edit.getText().toString().trim();
				if(v != null && v.length()!=0){
					selectInterface.selected(v);
				}
				dismiss();
			}
		});

		initPop(body, mActivity);
	}

	private void initPop(final View mBody, final Activity context) {
		this.setContentView(mBody);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setBackgroundAlpha(0.5f, context);

		// A press above the body's top offset closes the popup, and returning true consumes all
		// touches on the body.
		mBody.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = mBody.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Restoring the alpha here, rather than in a dismiss listener, covers every close that goes
	 * through dismiss(), including the OK button.
	 */
	@Override
	public void dismiss() {
		setBackgroundAlpha(1f, mActivity);
		super.dismiss();
	}

	public void showInput() {
		InputMethodManager imm = (InputMethodManager) pe_edit.getContext()
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.showSoftInput(pe_edit, 0);
	}

	private void setBackgroundAlpha(float bgAlpha, Activity context) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; /** 0.0-1.0 */
		context.getWindow().setAttributes(lp);
	}

	/**
	 * The Handler binds to the calling thread's looper, so show must be called from a looper
	 * thread such as the UI thread. The 100 ms delay lets the window attach before the keyboard is
	 * requested for the field.
	 */
	public void show(View view) {
		this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showInput();
			}
		}, 100);
	}

	public interface SelectInterface {
		void selected(String str);
	}
}
