/*
 * Shows a message dialog, built from the login dialog layout, in the transparent frame style. With
 * no OK listener it has one button, labelled with the confirm string, that only cancels the
 * dialog. When a listener is passed, that button is relabelled as cancel, and the divider and OK
 * button are shown. The OK button runs the listener and then cancels the dialog.
 */
package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class DialogUtil {
	
	public static void shouLoginNotifyDialog(final Activity act,String content,final View.OnClickListener okOnClickListenter){
		final Dialog dialog = new Dialog(act, R.style.transparentFrameWindowStyle);
		LayoutInflater inflater =LayoutInflater.from(act); 
		View contentView = inflater.inflate(R.layout.view_login_dialog, null);
		TextView cancelView = (TextView) contentView.findViewById(R.id.update_cancel);
		cancelView.setText(R.string.activity_ask_answer_sure);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// The OK button and divider are made visible only here, so in the one-button case the
		// layout's own settings decide how they appear.
		if(okOnClickListenter!=null){
			TextView okView = (TextView) contentView.findViewById(R.id.update_ok);
			TextView lineView = (TextView) contentView.findViewById(R.id.center_view_line);
			lineView.setVisibility(View.VISIBLE);
			cancelView.setText(R.string.cancel);
			okView.setVisibility(View.VISIBLE);
			okView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okOnClickListenter.onClick(v);
					dialog.cancel();
				}
			});
		}
		
		TextView contentTextView = (TextView) contentView.findViewById(R.id.update_content);
		contentTextView.setText(content);
		dialog.setContentView(contentView);
		dialog.show();
	}
	
	public static void shouLoginNotifyDialog(final Activity act,String content){
		shouLoginNotifyDialog(act, content, null);
	}



}
