/*
 * Dispatches a contact entry's three action buttons by view id. One calls the user's mobile
 * number. One opens a chat with the user and closes this screen. One sends a text message to the
 * user's mobile made of the current user's name followed by a resource string. Other ids do
 * nothing.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.IntentUtil;

public class ContactListListenter implements View.OnClickListener {

	private User mUser;
	private Activity mActivity;

	public ContactListListenter(User user, Activity activity) {
		this.mUser = user;
		this.mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_phone:
			IntentUtil.call(mActivity, mUser.mobile);
			break;

		case R.id.contact_message:

			// Chat type "0", the User object, its uid as a string and its name as title are passed
			// as extras.
			Intent intent = new Intent(mActivity, ChatActivity.class);
			intent.putExtra("chat_type", "0");
			intent.putExtra("chat_user", mUser);
			intent.putExtra("chatid", mUser.uid + "");
			intent.putExtra("chat_title", mUser.userName);
			mActivity.startActivity(intent);

			// Result code 100 is set before finish so the calling screen receives it when this one
			// closes.
			mActivity.setResult(100);
			mActivity.finish();
			break;

		case R.id.contact_add:

			LoginUser loginUser = AppService.getInstance()
					.getCurrentUser();
			IntentUtil.sendMessage(
					mActivity,
					mUser.mobile,
					loginUser.userName+ Resource.getResourceString(R.string.message_welcome));
			break;
		}

	}

}
