/*
 * Shows the message history of one service account, passed in as a User extra. onCreate reads that
 * user and binds the title bar. It then shows a loading indicator and starts an asynchronous fetch
 * of the account's service messages. The callback sorts the messages by createTime, oldest first,
 * and gives them to ServiceListAdapter. The title bar's right button opens ServiceDetailsActivity
 * for the same user. onDestroy cancels any pending fetch, then broadcasts a chat action and resets
 * the contact's new-message count.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ServiceListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ServiceListActivity extends ActivityBase {
	/**
	 * Intent extra key for the serializable User to show; onCreate reads its userName and uid
	 * directly, so the extra must hold a User.
	 */
	public static final String EXTRA_DATA = "ServiceListData";
	private TitleView mMTitleBar;

	private User mUser;
	private LinearLayout mServiceListLayout;
	private String lastChatMsg = "";
	/**
	 * Handle of the message fetch started in onCreate, kept so onDestroy can cancel it.
	 */
	private IAsyncResult mIAsyncResult;
	private ScrollView scrollView;
	private ListView mServiceListView;
	/**
	 * Copied from the user's name before bindViews runs, because bindViews writes it into the
	 * title bar and the adapter also receives it.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_servicelist);
		mUser = (User) getIntent().getSerializableExtra(EXTRA_DATA);
		title = mUser.userName;
		long uid = mUser.uid;
		bindViews();
		showLoading(this);
		// The returned handle is stored before the callback can matter, so onDestroy can always
		// reach the request.
		mIAsyncResult = AppService.getInstance().getServiceMessageListAsync(uid, 20,
				new IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>>() {

					@Override
					public void onComplete(ApiDataResult<List<ServiceChatMessage>> value) {
						final List<ServiceChatMessage> list = value.data;
						// oldest messages first
						Collections.sort(list, new Comparator<ServiceChatMessage>() {
							@Override
							public int compare(ServiceChatMessage serviceChatMessage, ServiceChatMessage t1) {
								// Comparing as Long gives ascending order, so createTime 100 sorts
								// before 200; equal times return 0 and keep their fetched order,
								// because Collections.sort is stable.
								return Long.valueOf(serviceChatMessage.createTime).compareTo(Long.valueOf(t1.createTime));
							}
						});
						// Pairs with showLoading in onCreate; the error path below also calls it,
						// so the indicator is removed either way.
						stopLoading();
						ServiceListAdapter serviceListAdapter = new ServiceListAdapter(ServiceListActivity.this, list, title);
						mServiceListView.setAdapter(serviceListAdapter);
					}

					@Override
					public void onError(ErrorInfo error) {
						// On failure no adapter is set, so the list stays empty.
						stopLoading();
					}
				});
	}

	private void bindViews() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		// The right button shows a glyph from a string resource at text size 25 instead of a
		// label.
		mMTitleBar.setRightButtonText(getString(R.string.icomoon_user_circle_empty_151));
		mMTitleBar.setRightButtonTextSize(25);
		mMTitleBar.setFixRightButtonPadingTop();
		mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topRightClick();
			}
		});
		mServiceListView = (ListView) findViewById(R.id.service_list);
		mMTitleBar.setLeftButtonAsFinish(this);
		// A null or empty name becomes "" rather than being passed through.
		mMTitleBar.setTitle(TextUtils.isEmpty(title)? "" :title);
	}

	/**
	 * time is in seconds and is multiplied by 1000 for Date, so 1 becomes 1000 ms; the pattern
	 * gives month, day, hour and minute in the default locale and time zone.
	 */
	private String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
		Date d1 = new Date(time * 1000);
		return format.format(d1);
	}

	private void topRightClick() {
		Intent i = new Intent(this, ServiceDetailsActivity.class);
		// The details screen reads the same User under the "ServiceData" key.
		i.putExtra("ServiceData", mUser);
		startActivity(i);
	}

	/**
	 * Each instance holds one message; a click passes the screen title and the message (as
	 * share_data) with the message's url to SchemeParserManager.
	 */
	class ListItemOnClickLiscenter implements View.OnClickListener {
		private ServiceChatMessage.Message mMessage;

		public ListItemOnClickLiscenter(ServiceChatMessage.Message message) {
			mMessage = message;
		}

		@Override
		public void onClick(View v) {
			HashMap<String, Object> options = new HashMap<>();
			options.put("title", title);
			options.put("share_data", mMessage);
			SchemeParserManager.showScheme(ServiceListActivity.this, mMessage.url, options);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the fetch from onCreate if a handle was stored, then reports the conversation as
		// viewed.
		if (mIAsyncResult != null) {
			mIAsyncResult.cancel();
		}
		updateRecent();
	}

	/**
	 * Sends the chat action as a local broadcast, then asynchronously sets the recent contact's
	 * new-message count to 0, keyed by the uid as a string with type 1; once done it refreshes
	 * MessageListFragment's count.
	 */
	private void updateRecent() {
		Intent intent = new Intent();
		intent.setAction("com.ixrorex.shouxiner.activity.ChatActivity.chat_action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
		UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(
				1, mUser.uid + "", 0,
				new AsyncCallbackWrapper<Void>() {
					@Override
					public void onComplete(Void value) {
						MessageListFragment.updateMessageNewCount();
					}
				});
	}
}
