/*
 * Shows another user's questions and votes as two tabs that swap fragments inside one container.
 * onCreate resolves the uid from a command argument or an intent extra, then runs bindView,
 * setTitle and setListener in that order. bindView checks the question tab and shows the question
 * fragment itself, because the radio group listener is only attached afterwards. showFragment and
 * onActivityResult share mFragmentMap and mCurrentFragment to know which fragments are attached
 * and which one is visible. Support counts reported through onGetSuppoerCount are passed on to the
 * vote fragment.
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
import com.ixrorex.shouxiner.fragment.AskOtherQuestionFragment;
import com.ixrorex.shouxiner.fragment.AskOtherVoteFragment;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 他人的问题、投票列表
 * 
 */
public class AskOtherActivity extends FragmentActivityBase implements RadioGroup.OnCheckedChangeListener, AskOtherQuestionFragment.onGetSupportCountListener {
	/**
	 * Request codes for the send screens opened from the launch dialog; onActivityResult routes
	 * 100 to the vote fragment and 200 to the question fragment.
	 */
	public static final int REQUEST_CODE_UPDATE_VOTE = 100;
	public static final int REQUEST_CODE_UPDATE_QUESTION = 200;
	
	private TitleView mTitleView = null;	
	private RadioGroup mAskTitleGroup;
	private RadioButton mVoteTitleBtn;
	private RadioButton mQuestionTitleBtn;
	private ImageView mIV_LaunchAsk;
	/**
	 * Maps a fragment's class-name tag to the fragment once it has been added to the container or
	 * found after a restore; showFragment treats a missing key as "add" rather than "show".
	 */
	private HashMap<String,Fragment> mFragmentMap = new HashMap<String,Fragment>();
	/**
	 * The visible fragment, which the next showFragment call hides and which receives results with
	 * unrecognised request codes.
	 */
	private Fragment mCurrentFragment;
	
	private AskOtherVoteFragment mVoteFragment;
	private AskOtherQuestionFragment mQuestionFragment;
	/**
	 * This stays -1 only when no uid is given and there is no service or current user.
	 * onCreate then calls finish().
	 */
	private long mLong_Ext_UID = -1;
	public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID"; 
	
	/**
	 * Last count received by onGetSuppoerCount, which is also forwarded to the vote fragment.
	 */
	public int mSupportCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_mine);
		
		// A command argument wins over the plain extra, and its uid arg falls back to the current
		// user's uid, or to -1 when there is none. Without a command argument the extra is read
		// only if a current user exists, so an EXTRA_DATA_UID given with no current user still
		// leaves -1.
		CommandArgument cmd = (CommandArgument)getIntent().getSerializableExtra("command_argument");
		if (cmd != null) {
			mLong_Ext_UID = cmd.getArg("uid", (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) ? AppService.getInstance().getCurrentUser().uid : -1);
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
	
	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mAskTitleGroup = (RadioGroup) findViewById(R.id.ask_title_group);
		mVoteTitleBtn = (RadioButton) findViewById(R.id.vote_title_btn);
		mQuestionTitleBtn = (RadioButton) findViewById(R.id.question_title_btn);
		mIV_LaunchAsk = (ImageView) findViewById(R.id.ask_btn);
		mIV_LaunchAsk.setVisibility(View.GONE);
		
		mVoteTitleBtn.setText(getString(R.string.activity_vote_other_title));
		mQuestionTitleBtn.setText(getString(R.string.activity_question_other_title));
		// The radio group listener is not attached yet, so this click only checks the tab; the
		// question fragment is shown explicitly at the end of this method.
		mQuestionTitleBtn.performClick();
		
		// Both fragments are created here, or taken back from the fragment manager when restored,
		// and each new one is only added to the container when its tab is first shown.
		mVoteFragment = (AskOtherVoteFragment) getSupportFragmentManager().findFragmentByTag(AskOtherVoteFragment.class.getName());
		// A restored vote fragment becomes mCurrentFragment so that the showFragment call below
		// hides it before showing the questions.
		if (mVoteFragment != null) {
			mFragmentMap.put(AskOtherVoteFragment.class.getName(), mVoteFragment);
			mCurrentFragment = mVoteFragment;
		} else {
			mVoteFragment = AskOtherVoteFragment.newInstance(mLong_Ext_UID);
		}
		mQuestionFragment = (AskOtherQuestionFragment) getSupportFragmentManager().findFragmentByTag(AskOtherQuestionFragment.class.getName());
		if (mQuestionFragment != null) {
			mFragmentMap.put(AskOtherQuestionFragment.class.getName(), mQuestionFragment);
		} else {
			mQuestionFragment = AskOtherQuestionFragment.newInstance(mLong_Ext_UID);
		}
		
		showFragment(mQuestionFragment, AskOtherQuestionFragment.class.getName());
	}
	
	private void setTitle() {
		mTitleView.setLeftButtonAsFinish(this);
		mTitleView.setLeftButtonOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
			
		});
		mTitleView.setRightButtonText(getString(R.string.activity_ask_more_vote)+" ");
		mTitleView.setRightButtonTextSize(14);
		mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
		// Opens AskPlazaActivity without a uid extra, so that screen falls back to the current
		// user's uid.
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AskOtherActivity.this, AskPlazaActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void setListener() {
		mAskTitleGroup.setOnCheckedChangeListener(this);
		// The button was hidden in bindView; when tapped, repeat taps inside the isFastDoubleClick
		// window do not open a second dialog.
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
		// Lookups go through mFragmentMap, so a result for a tab that was never shown or restored
		// is dropped instead of being passed to an unattached fragment.
		switch (requestCode) {
			case REQUEST_CODE_UPDATE_VOTE: {
				Fragment fragment = mFragmentMap.get(AskOtherVoteFragment.class.getName());
				if (fragment != null)
					fragment.onActivityResult(requestCode, resultCode, data);
				break;
			}
			case REQUEST_CODE_UPDATE_QUESTION: {
				Fragment fragment = mFragmentMap.get(AskOtherQuestionFragment.class.getName());
				if (fragment != null)
					fragment.onActivityResult(requestCode, resultCode, data);
				break;
			}
			default: {
				if (mCurrentFragment != null)
					mCurrentFragment.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id is ignored and the visible fragment stays as it is.
		switch (checkedId) {
			case R.id.question_title_btn: {
				showFragment(mQuestionFragment,AskOtherQuestionFragment.class.getName());
				break;
			}
			case R.id.vote_title_btn: {
				showFragment(mVoteFragment,AskOtherVoteFragment.class.getName());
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
				// Both options need a last selected group whose memberType is non-zero, otherwise
				// only a toast appears. Position 0 opens SendAskActivity and position 1 opens
				// SendQuestionActivity, each with the request code that routes its result back to
				// the matching tab.
				Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
				switch (position){
					case 0: {
						if (group != null && group.memberType != 0) {
							IntentUtil.newIntentForResult(AskOtherActivity.this, SendAskActivity.class, REQUEST_CODE_UPDATE_VOTE);
						} else {
							Toast.makeText(AskOtherActivity.this, getString(R.string.activity_ask_launch_cant), Toast.LENGTH_SHORT).show();	
						}
						break;
					}
					case 1: {
						if (group != null && group.memberType != 0) {
							IntentUtil.newIntentForResult(AskOtherActivity.this, SendQuestionActivity.class, REQUEST_CODE_UPDATE_QUESTION);
						} else {
							Toast.makeText(AskOtherActivity.this, getString(R.string.activity_question_launch_cant), Toast.LENGTH_SHORT).show();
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
		// The dialog is always built but is only shown while canUpdateUI() is true;
		// popupLaunchOption ignores the returned dialog.
		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}
	
	private void showFragment(Fragment fragment, String tag) {
		// Nothing happens once the activity is finishing, for example after onCreate has called
		// finish() for a -1 uid.
		if (!isFinishing()) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			if (mCurrentFragment != null) {
				t.hide(mCurrentFragment);
			}
			// A tag missing from the map means the fragment is not attached yet, so it is added
			// once and recorded; later switches only hide and show it, which keeps its state. For
			// example, the first question tab adds the question fragment; choosing votes hides it
			// and adds the vote fragment; going back hides votes and shows questions again.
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

	@Override
	public void onGetSuppoerCount(int count) {
		// The count comes through the callback interface declared by AskOtherQuestionFragment and
		// is pushed to mVoteFragment even if the vote tab has not been shown yet.
		mSupportCount = count;
		mVoteFragment.setSuppoerCount(mSupportCount);
	}
}
