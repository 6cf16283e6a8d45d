/*
 * Lets the user forward a vote, given by id and title extras, to a group with a comment. It
 * follows the same flow as ForwardAskActivity: onCreate checks the extras and binds views,
 * bindView preselects the last used group, and the group row opens SelectGroupActivity under
 * request code 101. send validates the input before calling forwardVote. On success the activity
 * sends a local topic-created broadcast carrying a CircleType extra, returns RESULT_OK and
 * finishes, while mBol_IsClick blocks repeat sends in the meantime.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;

/**
 * 转发
 * */
public class ForwardVoteActivity extends ActivityBase {
	public static final int REQUEST_FORWARD             	= 0;
	/**
	 * Both extras are required; if either is missing, onCreate only shows a toast and attaches no
	 * listeners.
	 */
	public static final String EXTRA_VOTE_ID = "vote_id";
	public static final String EXTRA_VOTE_TITLE = "vote_title";
	private long mVoteId = -1;
	private String mVoteTitle;
	private EditText mMsg_editText;// 发送内容EditText
	private ImageView mShare_image;// 分享的图片
	private TextView mShare_text;// 分享的文本显示控件
	private TextView mShare_affirm;
	private TitleView mMTitleBar;
	private LinearLayoutListItemView mMView_GroupName;
	/**
	 * -1 means no group is chosen; send rejects the forward until a group id is set by the saved
	 * selection or the picker.
	 */
	private long mGroupId = -1;
	/**
	 * True while a forward is pending; it is reset on every failure path and left set on success,
	 * since the screen closes.
	 */
	private boolean mBol_IsClick = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_share);
		//接收数据
		Intent intent = getIntent();
		mVoteId = intent.getLongExtra(EXTRA_VOTE_ID, -1);
		mVoteTitle = intent.getStringExtra(EXTRA_VOTE_TITLE);
		if (mVoteId != -1 && mVoteTitle != null) {
			bindView();
		}else{
			Toast.makeText(this, getString(R.string.common_text_unknow), Toast.LENGTH_SHORT).show();
		}

	}

	private void bindView() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mMsg_editText = (EditText) findViewById(R.id.msg_edittext);// 发送内容EditText
		mShare_image = (ImageView) findViewById(R.id.share_image);// 分享的图片
		mShare_text = (TextView) findViewById(R.id.share_text);// 分享的文本显示控件
		// 设置左侧返回按钮
		mMTitleBar.setLeftButtonAsFinish(this);
		// 设置中间标题
		mMTitleBar.setTitle(R.string.activity_ask_forward_title);
		// 内容
		mShare_image.setImageResource(R.drawable.share);

		mShare_text.setText(TextUtils.isEmpty(mVoteTitle) ? "" : mVoteTitle);

		mMTitleBar.setRightButtonText(getString(R.string.send_back_right));
		mMTitleBar.setRightButtonTextSize(25);
		mMTitleBar.setFixRightButtonPadingTop();

		// The saved group is used only when its memberType is non-zero, and its id comes from the
		// current user's config rather than from the Group.
		Group g = RuntimeConfig.getInstance().getLastSelectedGroup();

		// 默认选中最后一次发送话题时选择的组
		if (g != null && g.memberType != 0) {
			mMView_GroupName.setRightText(g.nickName);
			mGroupId = UserConfig.getCurrentUserInstance()
					.getLastSelectedGroupId();
		}

		setListener();
	}

	private void setListener() {
		// 小组选择
		mMView_GroupName
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object key) {
						HashMap<String, Object> ext = new HashMap<String, Object>();
						// The current group name goes to the picker, whose reply arrives in
						// onActivityResult under the same request code 101.
						ext.put("EXTRA_GROUP_NAME",
								mMView_GroupName.getRightText());
						IntentUtil.newIntent(ForwardVoteActivity.this,
								SelectGroupActivity.class, ext,
								101, true);
					}
				});
		mMTitleBar
		.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();

			}
		});
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply with data replaces the group; cancelling keeps the earlier
		// choice.
		if (requestCode == 101
				&& data != null) {

			// 只接受选择的小组
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				long groupId = extras
						.getLong("RESULT_GROUP_ID");
				String groupName = extras
						.getString("RESULT_GROUP_NAME");
				mMView_GroupName.setRightText(groupName);
				mGroupId = groupId;
			}
		}
    };
	@Override
	protected void onDestroy() {
		mBol_IsClick = false;
		super.onDestroy();
	}
	private void send(){
		// Ignores taps while a previous send is still in flight.
		if (mBol_IsClick) {
			return;
		}
		mBol_IsClick = true;
		String comment = mMsg_editText.getText().toString();
		 // Each rejection clears the flag before returning, so the user can fix the input and tap
		 // again.
		 if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, 
					getResourceString(R.string.activity_ask_forward_content_prompt), 
					Toast.LENGTH_SHORT).show();
			 mBol_IsClick = false;
			 return;
		}
		 if (mGroupId==-1) {
			Toast.makeText(ForwardVoteActivity.this, 
					getString(R.string.send_behavior_activity_no_permission_share), 
					Toast.LENGTH_SHORT).show();
			 mBol_IsClick = false;
			 return;
		}
		 forwardVote(mVoteId, mGroupId, comment);
	}
	/**
     * 转发投票
     */
		private void forwardVote(long voteId, long groupId, final String grades_comment) {
			AppService.getInstance().forwareVoteAsync(voteId, groupId, grades_comment,
					new AsyncCallbackWrapper<ApiDataResult<Long>>() {

						@Override
						public void onComplete(ApiDataResult<Long> t) {
							// resultCode 0 means success; 17 shows the already-forwarded message
							// and any other code the generic failure, both clearing the flag for a
							// retry.
							if (t.resultCode == 0) {
								// 发送一个本地广播
								Intent intent = new Intent();
								intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
								// Unlike ForwardAskActivity, this broadcast carries a CircleType
								// extra of 3 for its receivers.
								intent.putExtra("CircleType",3);
								BroadcastUtil.getLocalBroadcastInstance()
										.sendBroadcast(intent);
								Toast.makeText(
										ForwardVoteActivity.this,
										getString(R.string.activity_ask_forward_success),
										Toast.LENGTH_SHORT).show();
								
								//通知调用方，该投票已被转发
								setResult(RESULT_OK);
								finish();
							}else if (t.resultCode == 17) {
								Toast.makeText(
										ForwardVoteActivity.this,
										getString(R.string.activity_ask_is_forwarded),
										Toast.LENGTH_SHORT).show();
								 mBol_IsClick = false;
                            } else {
								Toast.makeText(
										ForwardVoteActivity.this,
										getString(R.string.activity_ask_forward_fail),
										Toast.LENGTH_SHORT).show();
								 mBol_IsClick = false;
							}
							super.onComplete(t);
						}

						@Override
						public void onError(IAsyncCallback.ErrorInfo errorInfo) {
							finish();
							Toast.makeText(ForwardVoteActivity.this,
											getString(R.string.activity_ask_forward_fail),
											Toast.LENGTH_SHORT).show();
							 mBol_IsClick = false;
						}

					});
		}
}
