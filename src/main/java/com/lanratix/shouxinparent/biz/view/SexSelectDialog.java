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
 * 从底部弹出的“男 / 女 / 取消”性别选择对话框；点男、女时回调 listener（按钮 id 为 mBtn_Man、mBtn_Woman）
 */
public class SexSelectDialog extends Dialog implements View.OnClickListener {

	public interface SexDialogListener {
		void onClick(View view);
	}

	private final SexDialogListener mListener;
	private Button mBtn_Man;
	private Button mBtn_Woman;
	private String mButton1_Title = "男";
	private String mButton2_Title = "女";

	public SexSelectDialog(Context context, int theme, SexDialogListener listener) {
		super(context, theme);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		mBtn_Man = addButton(layout, R.id.mBtn_Man, mButton1_Title);
		mBtn_Woman = addButton(layout, R.id.mBtn_Woman, mButton2_Title);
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
