/*
 * Lets the user forward a vote or a question to a group, together with a comment. onCreate reads
 * the id, title and type extras and binds the views only when both id and title are present.
 * bindView preselects the last used group, and setListener wires the group picker (request code
 * 101, answered in onActivityResult) and the send button. send validates the comment and group,
 * then switches on mAskType to call forwardVote or forwardQuestion. On success their callbacks
 * send a topic-created action as a local broadcast, return RESULT_OK and finish, while
 * mBol_IsClick blocks repeat sends during the request.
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
public class ForwardAskActivity extends ActivityBase {
	public static final int REQUEST_FORWARD             	= 0;
	/**
	 * Values of EXTRA_ASK_TYPE that send switches on; 1 is also the default when the extra is
	 * absent.
	 */
	public static final int ASK_TYPE_VOTE              	= 1;
    public static final int ASK_TYPE_QUESTION              	= 2;
	/**
	 * Intent extra keys read in onCreate; the caller must supply both id and title for the screen
	 * to become usable.
	 */
	public static final String EXTRA_ASK_ID = "ask_id";
	public static final String EXTRA_ASK_TITLE = "ask_title";
	public static final String EXTRA_ASK_TYPE = "ask_type";
    public static final String BROADCAST_ACTION_QUESTION_FORWARD = "com.ixrorex.shouxiner.ForwardAsk.forward";
	/**
	 * -1 marks a missing id, and onCreate checks for it before binding views.
	 */
	private long mAskId = -1;
	private int mAskType = 1;
	private String mAskTitle;
	private EditText mMsg_editText;// 发送内容EditText
	private ImageView mShare_image;// 分享的图片
	private TextView mShare_text;// 分享的文本显示控件
	private TextView mShare_affirm;
	private TitleView mMTitleBar;
	private LinearLayoutListItemView mMView_GroupName;
	/**
	 * -1 means no group is chosen; send refuses to forward until the saved group or the picker
	 * sets a real id.
	 */
	private long mGroupId = -1;
	/**
	 * Set while a forward is being sent, so repeated taps on the send button are ignored. It is
	 * cleared on validation or request failure and left set on success, because the screen
	 * finishes.
	 */
	private boolean mBol_IsClick = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_share);
		//接收数据
		Intent intent = getIntent();
		mAskId = intent.getLongExtra(EXTRA_ASK_ID, -1);
		mAskTitle = intent.getStringExtra(EXTRA_ASK_TITLE);
		mAskType = intent.getIntExtra(EXTRA_ASK_TYPE, 1);
		// With a missing id or title only a toast is shown and no listeners are attached, so the
		// send button and group row do nothing.
		if (mAskId != -1 && mAskTitle != null) {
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

		mShare_text.setText(TextUtils.isEmpty(mAskTitle) ? "" : mAskTitle);

		mMTitleBar.setRightButtonText(getString(R.string.send_back_right));
		mMTitleBar.setRightButtonTextSize(25);
		mMTitleBar.setFixRightButtonPadingTop();

		// The group is prefilled only when the saved group has a non-zero memberType; its id is
		// taken from the current user's config, not from the Group object.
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
						// Passes the currently shown group name to SelectGroupActivity under
						// request code 101, which onActivityResult matches.
						HashMap<String, Object> ext = new HashMap<String, Object>();
						ext.put("EXTRA_GROUP_NAME",
								mMView_GroupName.getRightText());
						IntentUtil.newIntent(ForwardAskActivity.this,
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

		// Only a RESULT_OK answer to request 101 that carries data replaces the group; a cancelled
		// pick keeps the earlier selection and mGroupId.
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
		// Guards against double submission while an earlier send is still in flight.
		if (mBol_IsClick) {
			return;
		}
		mBol_IsClick = true;
		String comment = mMsg_editText.getText().toString();
		 // Each validation failure clears the flag before returning, so the user can correct the
		 // input and tap again.
		 if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, 
					getResourceString(R.string.activity_ask_forward_content_prompt), 
					Toast.LENGTH_SHORT).show();
			 mBol_IsClick = false;
			 return;
		}
		 if (mGroupId==-1) {
			Toast.makeText(ForwardAskActivity.this, 
					getString(R.string.send_behavior_activity_no_permission_share), 
					Toast.LENGTH_SHORT).show();
			 mBol_IsClick = false;
			 return;
		}
		 // An mAskType other than 1 or 2 sends nothing and leaves mBol_IsClick set, so later taps
		 // are ignored.
		 switch (mAskType) {
		case ASK_TYPE_VOTE:
			forwardVote(mAskId, mGroupId, comment);
			break;
        case ASK_TYPE_QUESTION:
            forwardQuestion(mAskId,mGroupId,comment);
            break;
		default:
			break;
		}
	}
	/**
     * 转发投票
     */
		private void forwardVote(long voteId, long groupId, final String grades_comment) {
			AppService.getInstance().forwareVoteAsync(voteId, groupId, grades_comment,
					new AsyncCallbackWrapper<ApiDataResult<Long>>() {

						@Override
						public void onComplete(ApiDataResult<Long> t) {
							// resultCode 0 means success and 17 shows the already-forwarded
							// message; any other code shows the generic failure. The last two
							// cases clear the flag so the user can retry.
							if (t.resultCode == 0) {
								// 发送一个本地广播
								Intent intent = new Intent();
								intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
								BroadcastUtil.getLocalBroadcastInstance()
										.sendBroadcast(intent);
								Toast.makeText(
										ForwardAskActivity.this,
										getString(R.string.activity_ask_forward_success),
										Toast.LENGTH_SHORT).show();
								
								//通知调用方，该投票已被转发
								setResult(RESULT_OK);
								finish();
							}else if (t.resultCode == 17) {
								Toast.makeText(
										ForwardAskActivity.this,
										getString(R.string.activity_ask_is_forwarded),
										Toast.LENGTH_SHORT).show();
								 mBol_IsClick = false;
                            } else {
								Toast.makeText(
										ForwardAskActivity.this,
										getString(R.string.activity_ask_forward_fail),
										Toast.LENGTH_SHORT).show();
								 mBol_IsClick = false;
							}
							super.onComplete(t);
						}

						@Override
						public void onError(IAsyncCallback.ErrorInfo errorInfo) {
							finish();
							Toast.makeText(ForwardAskActivity.this,
											getString(R.string.activity_ask_forward_fail),
											Toast.LENGTH_SHORT).show();
							 mBol_IsClick = false;
						}

					});
		}
        /**
         * 转发问题
         */
		private void forwardQuestion(long questionId, long groupId, final String grades_comment) {
			AppService.getInstance().forwardQuestionAsync(questionId, groupId, grades_comment,
					new AsyncCallbackWrapper<ApiDataResult<Long>>() {

						@Override
						public void onComplete(ApiDataResult<Long> t) {
							if (t.resultCode == 0) {
								// 发送一个本地广播
								Intent intent = new Intent();
								intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
								BroadcastUtil.getLocalBroadcastInstance()
										.sendBroadcast(intent);
								Toast.makeText(
										ForwardAskActivity.this,
										getString(R.string.activity_ask_forward_success),
										Toast.LENGTH_SHORT).show();
								//通知调用方，该问题已被转发
								setResult(RESULT_OK);
								finish();
							}else if(t.resultCode==17){
								Toast.makeText(
										ForwardAskActivity.this,
										getString(R.string.activity_ask_is_forwarded),
										Toast.LENGTH_SHORT).show();
								 mBol_IsClick = false;
							} else {
								Toast.makeText(
										ForwardAskActivity.this,
										getString(R.string.activity_ask_forward_fail),
										Toast.LENGTH_SHORT).show();
								 mBol_IsClick = false;
							}
							super.onComplete(t);
						}

						@Override
						public void onError(IAsyncCallback.ErrorInfo errorInfo) {
							finish();
							Toast.makeText(ForwardAskActivity.this,
									getString(R.string.activity_ask_forward_fail),
									Toast.LENGTH_SHORT).show();
							 mBol_IsClick = false;
						}

					});
		}
}
