/*
 * Row view for one invite list entry. It works like the line-2 row but enables the reward button
 * for invites whose reward has not been received. bind sets the name, the step labels and the
 * button states from the item's isReceived flag. A reward click captures the current item. On
 * success it marks that item as received and updates the button only if the row still shows the
 * same item. Re-invite and reward requests go through AppService and report success or failure
 * with toasts.
 */
package com.ixrorex.shouxiner.adapter.view;

import android.annotation.SuppressLint;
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
import com.ixrorex.shouxiner.model.MyInviteInfo.InviteInfo;

public class MyInviteInfoItemView3 extends RelativeLayout implements IAdapterView<InviteInfo> {
	private Context mContext;
	/**
	 * Item from the latest bind; the re-invite listener reads it when clicked, while the reward
	 * listener copies it first.
	 */
	private InviteInfo mInviteInfo;

	private TextView mTv_Name;
	private TextView mTv_Status1;
	private TextView mTv_Status2;
	private TextView mTv_Status3;
	private Button mBtn_InviteAgain;
	private Button mBtn_Reward;

	public MyInviteInfoItemView3(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// This row uses the line-3 layout and the same view ids as the line-2 row.
		View.inflate(getContext(), R.layout.view_invite_item_line3, this);
		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		mTv_Status1 = (TextView) findViewById(R.id.mTv_Status1);
		mTv_Status2 = (TextView) findViewById(R.id.mTv_Status2);
		mTv_Status3 = (TextView) findViewById(R.id.mTv_Status3);
		mBtn_InviteAgain = (Button) findViewById(R.id.mBtn_InviteAgain);
		mBtn_InviteAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppService.getInstance().cmReInviteJoinClassAsync(mInviteInfo.id, new IAsyncCallback<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						if (result.resultCode == 0) {
							Toast.makeText(mContext, R.string.invite_parent_activity_toast_invite_successfully, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getResources().getString(R.string.invite_parent_activity_toast_invite_fail, result.resultMsg), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(ErrorInfo error) {
					}
				});
			}
		});
		mBtn_Reward = (Button) findViewById(R.id.mBtn_Reward);
		mBtn_Reward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capturing the item means the callback updates the item that was clicked, even if
				// the row is rebound before the response arrives.
				final InviteInfo info = mInviteInfo;
				AppService.getInstance().cmReceiveRewardAsync(info.id, new IAsyncCallback<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						if (result.resultCode == 0) {
							Toast.makeText(mContext, R.string.my_invite_activity_toast_reward_successfully, Toast.LENGTH_SHORT).show();
							// Setting the flag on the model makes any later bind of this item show
							// the received state.
							info.isReceived = true;
							// This is a reference check. If the row was recycled to another item
							// while the request ran, only the model changes and the other item's
							// button is left alone.
							if (info == mInviteInfo) {
								mBtn_Reward.setEnabled(false);
								mBtn_Reward.setTextColor(mContext.getResources().getColor(R.color.gray8));
								mBtn_Reward.setText(R.string.my_invite_activity_button_reward2);
							}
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

	@SuppressLint("ResourceAsColor")
	@Override
	public void bind(int position, InviteInfo... cardInfo) {
		if (cardInfo.length <= 0) {
			return ;
		}
		mInviteInfo = cardInfo[0];
		if (mInviteInfo != null) {
			mTv_Name.setText(mInviteInfo.inviteUser.userName);
			mTv_Status1.setText(mContext.getString(R.string.my_invite_activity_invite_step1));
			mTv_Status2.setText(mContext.getString(R.string.my_invite_activity_invite_step2));
			mTv_Status3.setText(mContext.getString(R.string.my_invite_activity_invite_step3));
			mBtn_InviteAgain.setText(mContext.getString(R.string.my_invite_activity_button_invite_again));
			// The default label is set before the isReceived check, so a recycled row that showed
			// the received label gets it back when the new item is not received.
			mBtn_Reward.setText(mContext.getString(R.string.my_invite_activity_button_reward));
			mBtn_InviteAgain.setEnabled(false);
			mBtn_InviteAgain.setTextColor(mContext.getResources().getColor(R.color.gray8));
			// Both branches set enabled state and color explicitly, because a recycled view keeps
			// whatever the previous item left.
			if (mInviteInfo.isReceived) {
				mBtn_Reward.setEnabled(false);
				mBtn_Reward.setTextColor(mContext.getResources().getColor(R.color.gray8));
				mBtn_Reward.setText(R.string.my_invite_activity_button_reward2);
			}
			else {
				mBtn_Reward.setEnabled(true);
				mBtn_Reward.setTextColor(mContext.getResources().getColor(R.color.white1));
			}
		}
	}
}
