package com.lanratix.shouxinparent.biz.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanratix.shouxinparent.R;

/**
 * 从底部弹出的“拍照 / 从相册选择 / 取消”对话框；点前两个按钮时回调 listener（按钮 id 为 mBtn_Camera、mBtn_Photo）
 */
public class PhotoSelectDialog extends Dialog implements View.OnClickListener {

	public interface PhotoDialogListener {
		void onClick(View view);
	}

	private final PhotoDialogListener mListener;
	private Button mBtn_Camera;
	private Button mBtn_Photo;
	private String mButton1_Title = "拍照";
	private String mButton2_Title = "从相册选择";

	public PhotoSelectDialog(Context context, int theme, PhotoDialogListener listener) {
		super(context, theme);
		mListener = listener;
	}

	public void setButton1_Title(String title) {
		mButton1_Title = title;
		if (mBtn_Camera != null) {
			mBtn_Camera.setText(title);
		}
	}

	public void setButton2_Title(String title) {
		mButton2_Title = title;
		if (mBtn_Photo != null) {
			mBtn_Photo.setText(title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		mBtn_Camera = addButton(layout, R.id.mBtn_Camera, mButton1_Title);
		mBtn_Photo = addButton(layout, R.id.mBtn_Photo, mButton2_Title);
		addButton(layout, R.id.mBtn_Cancel, "取消");
		setContentView(layout);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		setCanceledOnTouchOutside(true);
	}

	private Button addButton(LinearLayout layout, int id, String text) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setOnClickListener(this);
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.mBtn_Cancel && mListener != null) {
			mListener.onClick(v);
		}
		dismiss();
	}
}
