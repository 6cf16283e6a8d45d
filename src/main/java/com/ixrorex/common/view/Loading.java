/*
 * Shows a cancelable loading dialog in one of two layouts. In the logo layout a background thread
 * animates the progress bar by posting a tick to a Handler every SLEEPTIME ms. The thread shares
 * isLoadingShow and mProgressThread with the UI side: showLoading starts the thread, and dismissal
 * clears the flag and the views so that it stops.
 */
package com.ixrorex.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrorex.common.R;

import java.lang.ref.WeakReference;

public class Loading {
	private TextView mLoadingText;
	private ProgressBar mProgressBar;
	private Dialog mDialog;

	public static final String LOGOSTYLE = "logo";
	public static final String CIRCLESTYLE = "circle";

	private volatile Boolean isLoadingShow = true;

	private volatile ProgressThread mProgressThread;
	
	public static final int SLEEPTIME = 160;

	private OnDismissListener mDismissListner;
	
	/**
	 * Bound to the looper of the thread that creates this Loading. Each tick adds 4 and the bar
	 * wraps at 100, so one sweep takes 25 ticks, about 4000 ms at 160 ms per tick.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(mProgressBar != null){
				if (mProgressBar.getProgress() >= 100) {
					mProgressBar.setProgress(0);
				}
				mProgressBar.incrementProgressBy(4);
			}
		};
	};
	/**
	 * 显示加载框
	 * 
	 * @param context
	 * @param text
	 * @param lislenter
	 * @param style LOGOSTYLE 或 CIRCLESTYLE
	 */
	public Dialog showLoading(final Context context, final String text,
			OnReturnListenter lislenter, final String style) {
		// region 验证重复窗口实例化创建
		if (mDialog != null) {
			// While a dialog is still showing, another call returns it unchanged and ignores the
			// new text, listener and style.
			if (mDialog.isShowing()) {
				return mDialog;
			}
		}
		// endregion
		// region 获取loadView
		WeakReference<Context> mContext = new WeakReference<>(context);
		LayoutInflater inflater = LayoutInflater.from(mContext.get());
		mDialog = new Dialog(mContext.get(),R.style.loadingstyle);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(true);
		View loadView = null;
		if (LOGOSTYLE.equals(style)) {
			loadView = inflater.inflate(R.layout.hkcomm_view_logoloading,null);
			mProgressBar = (ProgressBar)loadView.findViewById(R.id.view_loading);
			// Both the flag and mProgressThread must be set before the thread runs; otherwise its
			// loop condition fails at once and the bar never moves.
			isLoadingShow = true;
			startProgress();
		} else if (CIRCLESTYLE.equals(style)) {
			loadView = inflater.inflate(R.layout.hkcomm_view_circleloading,null);
		}
		mLoadingText = (TextView) loadView.findViewById(R.id.loading_text);
		setDialogText(text);
		setListenter(lislenter, text);
		mDialog.setContentView(loadView);
		mDialog.show();
		isLoadingShow = true;

		return mDialog;
		// endregion
	}
	
	public void setOnDismissListener(OnDismissListener mDismissListner){
		this.mDismissListner = mDismissListner;
	}

	private void setListenter(final OnReturnListenter listecner,
			final String text) {
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false lets the dialog still handle Back. Because the dialog is
				// cancelable, it is then cancelled and dismissed after the listener runs.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (!TextUtils.isEmpty(text)) {
						setDialogText(text);
					}
					if (listecner != null)
						listecner.back();
				}
				return false;
			}
		});
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mDismissListner != null){
					mDismissListner.onDismiss();
				}
				// A dialog that a newer one has replaced leaves the newer one's thread and views alone.
				if (dialog != mDialog)
					return;
				// Clearing the flag ends the progress thread's loop, and any queued ticks are
				// dropped.
				isLoadingShow = false;
				mProgressBar = null;
				mLoadingText = null;
				handler.removeCallbacksAndMessages(null);
			}
		});
	}

	private class ProgressThread extends Thread {

		@Override
		public void run() {
			// The thread also stops once a newer showLoading replaces mProgressThread, so only one
			// thread drives the bar. An interrupt is logged and the loop goes on.
			while(isLoadingShow && mProgressThread == this){
				try {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					Thread.sleep(SLEEPTIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void startProgress(){
		ProgressThread progressThread = new ProgressThread();
		mProgressThread = progressThread;
		progressThread.start();
	}
	
	private void setDialogText(String text) {
		if (mLoadingText != null) {
			mLoadingText.setText(text);
		}
	}

	public void dialogDismiss(Dialog dialog) {
		// The flag is cleared first so the progress thread stops even when the given dialog is
		// already hidden.
		isLoadingShow = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface OnReturnListenter {
		void back();
	}
	
	public interface OnDismissListener{
		void onDismiss();
	}
}
