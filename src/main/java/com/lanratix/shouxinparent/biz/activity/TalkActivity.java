/*
 * Shows the group conversation list: onCreate inflates a ComFriendMsgList into the mLL_MsgList
 * container, switches it to group display and wires the back and add buttons. onResume then calls
 * refresh, which puts the list in group mode, reloads its data and redraws it. The add button
 * opens GroupTalkContactActivity, and the back button finishes this screen.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;
import com.lanratix.shouxinparent.ui.bean.FriendConversation;
import com.lanratix.shouxinparent.ui.view.ComFriendMsgList;

import java.util.List;

public class TalkActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout mTalkLayout;
	private LinearLayout mLL_MsgList;
	private ComFriendMsgList mComFriendMsgList;
	private TextView mReturnBtn;
	private TextView mAddBtn;
	private LayoutInflater inflater;
	private List<FriendConversation> fclist; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hkcomm_talk);
		inflater = getLayoutInflater();
		mTalkLayout = (LinearLayout)findViewById(R.id.talk_ayout);
		mLL_MsgList = (LinearLayout)findViewById(R.id.mLL_MsgList);
		mReturnBtn = (TextView)findViewById(R.id.return_btn);
		mAddBtn = (TextView)findViewById(R.id.add_btn);
		mAddBtn.setOnClickListener(this);
		mReturnBtn.setOnClickListener(this);
		// Inflated with a null parent, so the view gets its layout params only when it is added to
		// mLL_MsgList below.
		mComFriendMsgList = (ComFriendMsgList) inflater.inflate(R.layout.layout_friendmsg_list, null);
		mComFriendMsgList.setShowGroup(true);
		mLL_MsgList.addView(mComFriendMsgList);
		fclist = MessageCenter.getInstance().getConversations(true); 
		mComFriendMsgList.mJoinGroupDetailFlag = false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.return_btn:
				finish();
				break;
			case R.id.add_btn:
				Intent intent = new Intent(TalkActivity.this, GroupTalkContactActivity.class);
				startActivity(intent);
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means the list also updates after returning from
		// GroupTalkContactActivity.
		refresh();
	}
	
	/**
	 * The null check covers calls made before onCreate has built the list. Group mode is set
	 * before initdata(true) loads the data, and refreshShow redraws it last.
	 */
	public void refresh() {
		if(mComFriendMsgList != null) {
			mComFriendMsgList.setIsGroup(true);
			mComFriendMsgList.initdata(true);
			mComFriendMsgList.refreshShow();
		}
	}
}
