/*
 * Shows the public question and vote listings as two tabs that swap fragments in one container. A
 * title button leads to the user's own asks, and a launch button offers to send a new vote or
 * question. onCreate resolves the uid, then runs bindView, setTitle and setListener in that order;
 * bindView shows the question tab directly because the radio group listener is attached only
 * later. restoreFragment, showFragment and onActivityResult share mFragmentMap and
 * mCurrentFragment to track attached and visible fragments. Results from the send screens go to
 * one tab, while a result from AskMineActivity goes to every attached tab.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.sendTopic.SendAskActivity;
import com.ixrorex.shouxiner.activity.sendTopic.SendQuestionActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.AskPlazaQuestionFragment;
import com.ixrorex.shouxiner.fragment.AskPlazaVoteFragment;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 问题、投票广场
 * 
 */
public class AskPlazaActivity extends FragmentActivityBase implements RadioGroup.OnCheckedChangeListener {
	/**
	 * 100 and 200 come back from the launch dialog's send screens and go to one tab each; 300
	 * comes back from AskMineActivity and is given to every attached fragment.
	 */
	public static final int REQUEST_CODE_UPDATE_VOTE = 100;
	public static final int REQUEST_CODE_UPDATE_QUESTION = 200;
	public static final int REQUEST_CODE_UPDATE = 300;
	
	public static final String EXTRA_DATA_NEED_UPDATE_VOTE = "EXTRA_DATA_NEED_UPDATE_VOTE";
	public static final String EXTRA_DATA_NEED_UPDATE_QUESTION = "EXTRA_DATA_NEED_UPDATE_QUESTION";
	
	private TitleView mTitleView = null;	
	private RadioGroup mAskTitleGroup;
	private RadioButton mVoteTitleBtn;
	private RadioButton mQuestionTitleBtn;
	private ImageView mIV_LaunchAsk;
	/**
	 * Tag-to-fragment map for fragments added by showFragment or found by restoreFragment; a
	 * missing key tells showFragment to add the fragment instead of showing it.
	 */
	private HashMap<String,Fragment> mFragmentMap = new HashMap<String,Fragment>();
	/**
	 * The visible fragment, hidden on the next tab switch and given results with other request
	 * codes.
	 */
	private Fragment mCurrentFragment;
	
	private AskPlazaVoteFragment mVoteFragment;
	private AskPlazaQuestionFragment mQuestionFragment;
	/**
	 * This stays -1 when no uid comes from the command argument, the service or the current user.
	 * onCreate then calls finish().
	 */
	private long mLong_Ext_UID = -1;
	public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_plaza);
		
		// A command argument wins, and its uid arg falls back to the current user's uid or -1.
		// Without one, the EXTRA_DATA_UID extra is read only when a current user exists, with that
		// user's uid as the default.
		CommandArgument cmd = (CommandArgument)getIntent().getSerializableExtra("command_argument");
		if (cmd != null) {
			mLong_Ext_UID = cmd.getArg("uid", (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null)
					? AppService.getInstance().getCurrentUser().uid : -1);
		} else if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
			mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID, AppService.getInstance().getCurrentUser().uid);
		}
		
		if (mLong_Ext_UID == -1) {
			finish();
		}
		
		bindView();
		setTitle();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mAskTitleGroup = (RadioGroup) findViewById(R.id.ask_title_group);
		mVoteTitleBtn = (RadioButton) findViewById(R.id.vote_title_btn);
		mQuestionTitleBtn = (RadioButton) findViewById(R.id.question_title_btn);
		mIV_LaunchAsk = (ImageView) findViewById(R.id.ask_btn);
		// The listener is not attached yet, so this only checks the tab; the question fragment is
		// shown at the end of this method.
		mQuestionTitleBtn.performClick();
		
		// Both fragments are created here, or taken back from the fragment manager after a restore;
		// a new one is only added when its tab is first shown.
		mVoteFragment = (AskPlazaVoteFragment) restoreFragment(AskPlazaVoteFragment.class.getName());
		if (mVoteFragment == null)
			mVoteFragment = AskPlazaVoteFragment.newInstance(mLong_Ext_UID);
		mQuestionFragment = (AskPlazaQuestionFragment) restoreFragment(AskPlazaQuestionFragment.class.getName());
		if (mQuestionFragment == null)
			mQuestionFragment = AskPlazaQuestionFragment.newInstance(mLong_Ext_UID);
		
		showFragment(mQuestionFragment, AskPlazaQuestionFragment.class.getName());
	}
	
	/**
	 * Finds a fragment kept by the fragment manager under the tag, registers it in mFragmentMap
	 * and hides it in its own committed transaction, so only the tab shown afterwards is visible.
	 * Returns null when nothing was kept.
	 */
	private Fragment restoreFragment(String tag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			mFragmentMap.put(tag, fragment);
			getSupportFragmentManager().beginTransaction().hide(fragment).commit();
		}
		return fragment;
	}
	
	private void setTitle() {
		mTitleView.setLeftButtonAsFinish(this);
		mTitleView.setRightButtonText(getString(R.string.activity_ask_my_ask_title)+" ");
		mTitleView.setRightButtonTextSize(14);
		mTitleView.setFixRightButtonPadingTop(5);
		mTitleView.setRightButtonTextColor(getResources().getColor(R.color.gray9));
		// Opens AskMineActivity for the resolved uid and waits for REQUEST_CODE_UPDATE; a second
		// tap inside the isFastDoubleClick window is ignored.
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!DeviceHelper.isFastDoubleClick()) {
					Intent intent = new Intent(AskPlazaActivity.this, AskMineActivity.class);
					intent.putExtra(EXTRA_DATA_UID, mLong_Ext_UID);
					startActivityForResult(intent, REQUEST_CODE_UPDATE);
				}
			}
		});
	}
	
	private void setListener() {
		mAskTitleGroup.setOnCheckedChangeListener(this);
		// Opens the vote-or-question choice, ignoring quick repeat taps.
		mIV_LaunchAsk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!DeviceHelper.isFastDoubleClick())
					popupLaunchOption();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 按请求码把结果分发给对应的fragment，其余的交给当前fragment
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_UPDATE_VOTE: {
				Fragment fragment = mFragmentMap.get(AskPlazaVoteFragment.class.getName());
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
			case REQUEST_CODE_UPDATE_QUESTION: {
				Fragment fragment = mFragmentMap.get(AskPlazaQuestionFragment.class.getName());
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
			case REQUEST_CODE_UPDATE: {
				// Every fragment in mFragmentMap receives the result, so after AskMineActivity
				// returns, both tabs get it if both were shown or restored; otherwise only the
				// question tab does.
				Set<String> set = mFragmentMap.keySet();
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String key = it.next();
					Fragment fragment = mFragmentMap.get(key); 
					if (fragment != null)
						fragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
			default: {
				if (mCurrentFragment != null) {
					mCurrentFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id is ignored.
		switch (checkedId) {
			case R.id.question_title_btn: {
				showFragment(mQuestionFragment,AskPlazaQuestionFragment.class.getName());
				break;
			}
			case R.id.vote_title_btn: {
				showFragment(mVoteFragment,AskPlazaVoteFragment.class.getName());
				break;
			}
		}
	}
	
	private void popupLaunchOption() {
		List<String> menu = new ArrayList<String>();
		menu.add(Resource.getResourceString(R.string.activity_ask_launch_vote));
		menu.add(Resource.getResourceString(R.string.activity_ask_launch_question));
		showDialog(new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both options need a last selected group with a non-zero memberType, otherwise a
				// toast explains that launching is not possible. Position 0 opens SendAskActivity
				// and position 1 opens SendQuestionActivity, with request codes 100 and 200
				// respectively.
				Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
				switch (position){
					case 0: {
						if (group != null && group.memberType != 0) {
							IntentUtil.newIntentForResult(AskPlazaActivity.this, SendAskActivity.class, REQUEST_CODE_UPDATE_VOTE);
						} else {
							Toast.makeText(AskPlazaActivity.this, getString(R.string.activity_ask_launch_cant), Toast.LENGTH_SHORT).show();	
						}
						break;
					}
					case 1: {
						if (group != null && group.memberType != 0) {
							IntentUtil.newIntentForResult(AskPlazaActivity.this, SendQuestionActivity.class, REQUEST_CODE_UPDATE_QUESTION);
						} else {
							Toast.makeText(AskPlazaActivity.this, getString(R.string.activity_question_launch_cant), Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
				
			}
			
		}, menu);
	}
	
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> menu) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, menu);
		dialog.setItemColor(getResources().getColor(R.color.dialog_blue), getResources().getColor(R.color.dialog_blue));
		// The dialog is always built but is only shown while canUpdateUI() is true; the caller
		// ignores the returned dialog.
		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}
	
	private void showFragment(Fragment fragment, String tag) {
		// Skipped entirely while the activity is finishing, such as after onCreate called finish()
		// for a -1 uid.
		if (!isFinishing()) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			if (mCurrentFragment != null) {
				t.hide(mCurrentFragment);
			}
			// An unregistered tag means the fragment is attached for the first time; afterwards
			// tab switches only hide and show it. For example, question tab first adds questions,
			// vote tab then hides questions and adds votes, and switching back hides votes and
			// shows questions.
			if (mFragmentMap.get(tag) == null) {
				t.add(R.id.fragment_container, fragment, tag);
				mFragmentMap.put(tag, fragment);
			} else {
				t.show(fragment);
			}
			mCurrentFragment = fragment;
			t.commit();
		}
	}

}
