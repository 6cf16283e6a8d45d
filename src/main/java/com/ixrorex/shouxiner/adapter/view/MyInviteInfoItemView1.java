/*
 * Renders one entry of the user's invite list with the invitee's name, three fixed step labels and
 * two action buttons. bind keeps the latest InviteInfo, and both button handlers read its id at
 * click time to either resend the class-join invitation or claim the reward, reporting the server
 * result in a toast. As bound here, the resend button is always enabled and the reward button
 * always disabled and greyed.
 */
package com.ixrorex.shouxiner.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.IAdapterView;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.MyInviteInfo;

public class MyInviteInfoItemView1 extends RelativeLayout implements IAdapterView<MyInviteInfo.InviteInfo> {

	private TextView mTv_Name;
	private TextView mTv_Status1;
	private TextView mTv_Status2;
	private TextView mTv_Status3;
	private Button mBtn_InviteAgain;
	private Button mBtn_Reward;

	/**
	 * Set by bind and read by both click handlers; it stays null until the first bind with a
	 * non-empty argument.
	 */
	private MyInviteInfo.InviteInfo mInviteInfo;
	private Context mContext;

	public MyInviteInfoItemView1(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_invite_item_line1, this);
		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		mTv_Status1 = (TextView) findViewById(R.id.mTv_Status1);
		mTv_Status2 = (TextView) findViewById(R.id.mTv_Status2);
		mTv_Status3 = (TextView) findViewById(R.id.mTv_Status3);

		mBtn_InviteAgain = (Button) findViewById(R.id.mBtn_InviteAgain);
		mBtn_InviteAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {// 再次邀请

				// The request uses the invite from the most recent bind, so a recycled view acts
				// on the entry it currently shows.
				AppService.getInstance().cmReInviteJoinClassAsync(mInviteInfo.id, new IAsyncCallback<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						// A zero result code means success; any other code shows the server
						// message inside the failure toast.
						if (result.resultCode == 0) {
							Toast.makeText(mContext, R.string.invite_parent_activity_toast_invite_successfully, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getResources().getString(R.string.invite_parent_activity_toast_invite_fail, result.resultMsg), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(ErrorInfo error) {
						// Transport errors use the same failure text with an empty message.
						Toast.makeText(mContext, getResources().getString(R.string.invite_parent_activity_toast_invite_fail, ""), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		mBtn_Reward = (Button) findViewById(R.id.mBtn_Reward);
		mBtn_Reward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {// 领取红包
				AppService.getInstance().cmReceiveRewardAsync(mInviteInfo.id, new IAsyncCallback<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						if (result.resultCode == 0) {
							Toast.makeText(mContext, R.string.my_invite_activity_toast_reward_successfully, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getResources().getString(R.string.my_invite_activity_toast_reward_fail, result.resultMsg), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(ErrorInfo error) {
						Toast.makeText(mContext, getResources().getString(R.string.my_invite_activity_toast_reward_fail, ""), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public void bind(int position, MyInviteInfo.InviteInfo... obj) {
		// Only the first argument is used; an empty call leaves the previous invite and texts in
		// place.
		if (obj.length <= 0) {
			return;
		}
		mInviteInfo = obj[0];

		if (mInviteInfo != null) {
			// The invitee's user object must be present, as its name is read without a check.
			mTv_Name.setText(obj[0].inviteUser.userName);

			mTv_Status1.setText(mContext.getString(R.string.my_invite_activity_invite_step1));
			mTv_Status2.setText(mContext.getString(R.string.my_invite_activity_invite_step2));
			mTv_Status3.setText(mContext.getString(R.string.my_invite_activity_invite_step3));

			mBtn_InviteAgain.setText(mContext.getString(R.string.my_invite_activity_button_invite_again));
			mBtn_Reward.setText(mContext.getString(R.string.my_invite_activity_button_reward));


			// Text colour follows the enabled state: white for the clickable resend button, gray
			// for the disabled reward button.
			mBtn_InviteAgain.setEnabled(true);
			mBtn_InviteAgain.setTextColor(mContext.getResources().getColor(R.color.white1));

			mBtn_Reward.setEnabled(false);
			mBtn_Reward.setTextColor(mContext.getResources().getColor(R.color.gray8));

		}
	}
}
