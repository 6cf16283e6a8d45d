/*
 * Shows a confirm/cancel prompt over a partly transparent background and reports the choice to a
 * callback set by startSelect. The callback is held in a static field, so only the latest caller
 * is notified, and onDestroy clears it.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratix.shouxiner.R;
import com.ixrorex.shouxiner.util.IntentUtil;

public class SendCircleClassSelectToastActivity extends ActivityBase{
	private static SelectToastBacker listener;
	/**
	 * The listener is read only when a button is clicked, so setting it after starting the
	 * activity still reaches it.
	 */
	public static void startSelect(Activity context, SelectToastBacker interfacess) {
		IntentUtil.newIntent(context, SendCircleClassSelectToastActivity.class);
		SendCircleClassSelectToastActivity.listener = interfacess;
	}
	/** 根布局*/
	private RelativeLayout sendcircle_classselect_toast;
	private TextView title;
	/** 提示内容*/
	private TextView prompt;
	/** 取消*/
	private TextView cancel;
	/** 确定*/
	private TextView ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_circle_classselect_layout);
		initView();
		setOnCliclk();
	}

	private void initView() {
		sendcircle_classselect_toast = (RelativeLayout) this.findViewById(R.id.sendcircle_classselect_toast);
		// mutate limits the alpha change to this view's background instead of drawable state
		// shared with other views; 120 out of 255 leaves it a little under half opaque.
		sendcircle_classselect_toast.getBackground().mutate().setAlpha(120);
		title = (TextView) this.findViewById(R.id.title);
		prompt = (TextView) this.findViewById(R.id.prompt);
		cancel = (TextView) this.findViewById(R.id.cancel);
		ok = (TextView) this.findViewById(R.id.ok);
		
		//初始化
		prompt.setText(getString(R.string.toast_content));
		cancel.setText(getString(R.string.cancel));//取消
		ok.setText(getString(R.string.ok));//确定
	}
	
	private void setOnCliclk(){
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDo();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okDo();
			}
		});
	}
	
	private void cancelDo(){
		if(listener!=null)
			listener.cancel();
		finish();
	}
	
	private void okDo(){
		if(listener!=null)
			listener.ok();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference stops the caller from being held after this screen closes.
		listener = null;
	}
	
	
	public interface SelectToastBacker{
		void cancel();
		void ok();
	}
}
