/*
 * Opens a new ShowAnswerDialog on each click. It shows a fixed title, the chosen option formatted
 * into a string resource and the answer text. The dialog closes on its button or on a touch
 * outside it.
 */
package com.ixrorex.shouxiner.listenter;

import android.content.Context;
import android.view.View;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.ShowAnswerDialog;

public class LookAnswerListenter implements View.OnClickListener {

	private String mOpt;
	private String mAnswer;
	private Context mContext;

	public LookAnswerListenter(Context context, String opt, String answer) {
		this.mOpt = opt;
		this.mAnswer = answer;
		this.mContext = context;
	}

	@Override
	public void onClick(View v) {

		showDialog(mOpt, mAnswer);
	}

	private void showDialog(final String opt, final String answer) {

		final ShowAnswerDialog dialog = new ShowAnswerDialog(mContext);
		dialog.setCanceledOnTouchOutside(true);
		// Title, messages and button text are set on the dialog after it is shown.
		dialog.show();
		dialog.setTitle(R.string.activity_ask_answer_title);
		dialog.setMsg1(mContext.getString(R.string.activity_ask_answer_choose,
				opt));
		dialog.setMsg2(answer);
		dialog.setButtonText(R.string.activity_ask_answer_sure);
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

}
