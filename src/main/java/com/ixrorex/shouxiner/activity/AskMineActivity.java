/*
 * Shows a user's asked questions and votes as two fragments in one container, switched by a radio
 * group, and lets the user start a new vote or question. onCreate resolves the user id first,
 * because bindView creates both fragments with it. showFragment then adds each fragment once,
 * records it in mFragmentMap and hides the previous one. Results from the launch screens set flags
 * and go to the matching fragment, and onBackPressed returns those flags to the caller.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.AskMineQuestionFragment;
import com.ixrorex.shouxiner.fragment.AskMineVoteFragment;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskMineActivity extends FragmentActivityBase implements RadioGroup.OnCheckedChangeListener {
	private TitleView mTitleView = null;

	private RadioGroup mAskTitleGroup;

	private RadioButton mVoteTitleBtn;

	private RadioButton mQuestionTitleBtn;

	private ImageView mIV_LaunchAsk;

	/**
	 * Fragments already added to the container, keyed by class name. showFragment uses it to
	 * choose between add and show, and onActivityResult uses it to find where a result goes.
	 */
	private HashMap<String, Fragment> mFragmentMap = new HashMap<String, Fragment>();

	/**
	 * The fragment now visible; it is hidden on the next switch and gets results whose request
	 * code is neither of the two below.
	 */
	private Fragment mCurrentFragment;

	/**
	 * User id passed to both fragments; -1 means no id could be found, and onCreate then finishes.
	 */
	private long mLong_Ext_UID = -1;

	private AskMineVoteFragment mVoteFragment;

	private AskMineQuestionFragment mQuestionFragment;

	// 外部数据 传进
	public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";// 我的提问列表 用户ID

	/**
	 * Request codes for the vote and question launch screens; onActivityResult sets the matching
	 * flag for either code whatever the result code is.
	 */
	public static final int REQUEST_CODE_UPDATE_VOTE = 100;// 返回时 是否需要要更新 投票列表
	public static final int REQUEST_CODE_UPDATE_QUESTION = 200;// 返回时 是否需要要更新
																// 问题列表

	private boolean mIsLaunchVote = false;// 是否 发起了 投票
	private boolean mIsLaunchQuestion = false;// 是否 发起了 问题列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_mine);
		
		CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
		if (commandArgument != null) {
			// A command argument takes precedence; its uid defaults to the current user's uid, or
			// to -1 when there is no current user.
			mLong_Ext_UID = commandArgument.getArg("uid", AppService.getInstance().getCurrentUser() != null
					? AppService.getInstance().getCurrentUser().uid : -1);
		} else {
			// Without a command argument the id comes from EXTRA_DATA_UID, falling back to the
			// current user's id; with no current user it stays -1.
			if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
				mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID,
						AppService.getInstance().getCurrentUser().uid);
			}
		}
		// After finish the rest of setup still runs, but showFragment checks isFinishing and
		// commits no transaction.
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

		mIV_LaunchAsk = (ImageView) findViewById(R.id.ask_btn);// 发起提问按钮

		// Checks the question tab before setListener attaches the listener, so no change event
		// fires here; the question fragment is shown explicitly below.
		mQuestionTitleBtn.performClick();

		// Fragments restored by the fragment manager are reused instead of adding new ones.
		FragmentManager fragManager = getSupportFragmentManager();
		mVoteFragment = (AskMineVoteFragment) fragManager.findFragmentByTag(AskMineVoteFragment.class.getName());
		// A restored vote fragment is already in the manager, so it is registered and made
		// current; showFragment below then hides it instead of leaving both visible.
		if (mVoteFragment == null) {
			mVoteFragment = AskMineVoteFragment.newInstance(mLong_Ext_UID);
		} else {
			mFragmentMap.put(AskMineVoteFragment.class.getName(), mVoteFragment);
			mCurrentFragment = mVoteFragment;
		}
		mQuestionFragment = (AskMineQuestionFragment) fragManager.findFragmentByTag(AskMineQuestionFragment.class.getName());
		// A restored question fragment is registered so that showFragment shows it instead of
		// adding a second copy under the same tag.
		if (mQuestionFragment == null) {
			mQuestionFragment = AskMineQuestionFragment.newInstance(mLong_Ext_UID);
		} else {
			mFragmentMap.put(AskMineQuestionFragment.class.getName(), mQuestionFragment);
		}

		showFragment(mQuestionFragment, AskMineQuestionFragment.class.getName());

	}

	private void setTitle() {

		mTitleView.setLeftButtonAsFinish(this);

		// Routes the left button through onBackPressed so the update flags are set as the result
		// before the activity closes.
		mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackPressed();

			}
		});

		// 标题栏右边 明星列表
		mTitleView.setRightButtonText(getString(R.string.activity_ask_mine_top_title) + " ");
		mTitleView.setRightButtonTextSize(14);
		mTitleView.setFixRightButtonPadingTop(5);
		mTitleView.setRightButtonTextColor(getResources().getColor(R.color.gray9));
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored when DeviceHelper.isFastDoubleClick reports a fast repeat tap.
				if (!DeviceHelper.isFastDoubleClick()) {
					Intent intent = new Intent(AskMineActivity.this, StarListActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	private void setListener() {

		mAskTitleGroup.setOnCheckedChangeListener(this);// 设置 选中监听
		mIV_LaunchAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DeviceHelper.isFastDoubleClick()) {
					popupLaunchOption();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each known code marks that something was launched and forwards the result to its
		// fragment only if that fragment was added; other codes go to the current fragment.
		switch (requestCode) {
		case REQUEST_CODE_UPDATE_VOTE:
			mIsLaunchVote = true;
			Fragment voteFragment = mFragmentMap.get(AskMineVoteFragment.class.getName());
			if (voteFragment != null) {
				voteFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;

		case REQUEST_CODE_UPDATE_QUESTION:
			mIsLaunchQuestion = true;
			Fragment questionFragment = mFragmentMap.get(AskMineQuestionFragment.class.getName());
			if (questionFragment != null) {
				questionFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;

		default:
			if (mCurrentFragment != null)
				mCurrentFragment.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Returns RESULT_CANCELED with both flags, which tell the caller whether a vote or a
		// question was launched from here.
		Intent intent = new Intent();
		intent.putExtra("EXTRA_DATA_NEED_UPDATE_VOTE", mIsLaunchVote);// 是否 发起了 投票
		intent.putExtra("EXTRA_DATA_NEED_UPDATE_QUESTION", mIsLaunchQuestion);// 是否 发起了
																				// 问题列表
		setResult(RESULT_CANCELED, intent);

		finish();

		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The ids of the two tab buttons select the fragment; any other id leaves the view as it
		// is.
		switch (checkedId) {
		case R.id.question_title_btn:
			showFragment(mQuestionFragment, AskMineQuestionFragment.class.getName());
			break;

		case R.id.vote_title_btn:
			showFragment(mVoteFragment, AskMineVoteFragment.class.getName());
			break;

		default:
			break;
		}

	}

	private void popupLaunchOption() {

		List<String> options = new ArrayList<String>();
		options.add(Resource.getResourceString(R.string.activity_ask_launch_vote));
		options.add(Resource.getResourceString(R.string.activity_ask_launch_question));

		showDialog(new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Group group = RuntimeConfig.getInstance().getLastSelectedGroup();

				// Positions follow the order in which the options were added: 0 is the vote entry
				// and 1 is the question entry.
				switch (position) {

				case 0:// 发起投票

					// Launching needs a last selected group whose memberType is not 0; a null
					// group or memberType 0 only shows a toast.
					if (group != null && group.memberType != 0) {
						IntentUtil.newIntentForResult(AskMineActivity.this,
								com.ixrorex.shouxiner.activity.sendTopic.SendAskActivity.class, REQUEST_CODE_UPDATE_VOTE);
					} else {
						Toast.makeText(AskMineActivity.this, getString(R.string.activity_ask_launch_cant), Toast.LENGTH_SHORT)
								.show();
					}

					break;
				case 1:// 发起问题
					if (group != null && group.memberType != 0) {
						IntentUtil.newIntentForResult(AskMineActivity.this,
								com.ixrorex.shouxiner.activity.sendTopic.SendQuestionActivity.class,
								REQUEST_CODE_UPDATE_QUESTION);
					} else {
						Toast.makeText(AskMineActivity.this, getString(R.string.activity_question_launch_cant),
								Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;
				}

			}
		}, options);

	}

	private SelectDialog showDialog(SelectDialog.SelectDialogListener selectDialogListener, List<String> names) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, selectDialogListener, names);

		dialog.setItemColor(this.getResources().getColor(R.color.dialog_blue),
				this.getResources().getColor(R.color.dialog_blue));
		// The dialog is shown only when canUpdateUI allows it, but it is returned either way.
		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}

	private void showFragment(Fragment fragment, String tag) {
		// While the activity is finishing, no transaction is committed, so nothing is added or
		// shown.
		if (!isFinishing()) {
			FragmentManager fragManager = getSupportFragmentManager();
			FragmentTransaction t = fragManager.beginTransaction();

			if (mCurrentFragment != null) {
				t.hide(mCurrentFragment);
			}

			// Each tag is added to the container once and only shown after that. For example,
			// question, then vote, then question again adds question; then hides it and adds vote;
			// then hides vote and shows question.
			if (mFragmentMap.get(tag) == null) {
				t.add(R.id.fragment_container, fragment, tag);
				mFragmentMap.put(tag, fragment);
			} else {
				t.show(fragment);
			}
			// Recorded before the commit so the next call hides this fragment.
			mCurrentFragment = fragment;
			t.commit();
		}
	}

}
