/*
 * Shows a full-width popup that gives feedback while a voice message is being recorded. Callers
 * switch it between three states: recording, release to cancel, and too short. Each state sets the
 * visibility, icon and label of the same four views, and during recording callers feed volume
 * levels to updateVoiceLevel. The view fields are bound only in onCreate, so these methods work
 * only once the dialog has been created, which happens on its first show.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * 录音提示弹出框
 *
 */
public class SendVoiceDialog extends Dialog {
	private ImageView mVoice, mIcon;
	private TextView mLabel;
	private LinearLayout mVoice_layout;
	private Activity mActivity;
	
	public SendVoiceDialog(Activity activity) {
		super(activity, R.style.dialog);
		mActivity = activity;
		// Neither the back key nor a touch outside closes it, so the caller must dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_chat_voice);

		bindViews();
		
		// Widens the window to the full screen width after the content is set;
		// onWindowAttributesChanged applies the edited attributes.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		onWindowAttributesChanged(params);
	}
	
	private void bindViews() {		
		mVoice_layout = (LinearLayout) findViewById(R.id.voice_layout);
		mIcon = (ImageView) findViewById(R.id.id_recorder_dialog_icon);
		mVoice = (ImageView) findViewById(R.id.id_recorder_dialog_voice);
		mLabel = (TextView) findViewById(R.id.id_recorder_dialog_label);
	}

	/**
	 * 显示想要取消录音的提示
	 */
	public void showWantToCancelPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.GONE);
		mLabel.setVisibility(View.VISIBLE);
		mIcon.setImageResource(R.drawable.cancel);
		mLabel.setText(R.string.chat_voice_want_to_cancel);
		mLabel.setBackgroundResource(R.drawable.btn_want_to_cancel);
	}

	/**
	 * 显示正在录音的提示
	 */
	public void showRecordingPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.VISIBLE);
		mLabel.setVisibility(View.VISIBLE);

		mIcon.setImageResource(R.drawable.recorder);
		mLabel.setText(R.string.chat_voice_want_to_cancel_tip);
		// Clears the background that the cancel state may have set on the label.
		mLabel.setBackgroundDrawable(null);
	}

	/**
	 * 更新音量
	 * 
	 * @param level 音量等级
	 */
	public void updateVoiceLevel(int level) {
		// Looks up the drawable named "v" plus the level in the app package, e.g. level 3 uses
		// drawable v3. Levels must therefore match the drawables the app ships.
		int resId = mActivity.getResources()
				.getIdentifier("v" + level, "drawable", mActivity.getPackageName());
		mVoice.setImageResource(resId);
	}
	
	/**
	 * 录音时间过短的提示
	 */
	public void showTooShortPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.GONE);
		mLabel.setVisibility(View.VISIBLE);
		mIcon.setImageResource(R.drawable.voice_to_short);
		mLabel.setText(R.string.chat_voice_too_short);
		mLabel.setBackgroundDrawable(null);
	}
}
