/*
 * Shows another user's questions and votes as two tabs in one container, switched by a radio
 * group, with the question tab shown first. The uid is resolved from a command argument, then an
 * intent extra, then the logged-in user, and the activity finishes early when none exists. Both
 * fragments are built up front, but each is added to the fragment manager only the first time its
 * tab is shown. The map of added fragments routes composer results back to the matching tab. The
 * question fragment reports a support count through the listener interface, and the activity
 * passes it on to the vote fragment.
 */
package com.ixrorex.shouxiner.module.ask.activity;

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

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.FragmentActivityBase;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.module.ask.fragment.AskOtherQuestionFragment;
import com.ixrorex.shouxiner.module.ask.fragment.AskOtherVoteFragment;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//向他问
public class AskOtherActivity extends FragmentActivityBase implements RadioGroup.OnCheckedChangeListener, AskOtherQuestionFragment.onGetSupportCountListener {

    private RadioButton                 mQuestionTitleBtn;
    private RadioButton                 mVoteTitleBtn;
    private RadioGroup                  mAskTitleGroup;
    private ImageView                   mIV_LaunchAsk;
    private AskOtherQuestionFragment     mQuestionFragment;
    private AskOtherVoteFragment        mVoteFragment;
    private Fragment                    mCurrentFragment;

    /**
     * Tags of fragments already added; decides add versus show and where results go.
     */
    private HashMap<String, Fragment> mFragmentMap = new HashMap<String, Fragment>();
    private TitleView                   mTitleView=null;


    private long mLong_Ext_UID = -1;

    /**
     * Last support count reported by the question fragment.
     */
    public int mSupportCount = 0;

    /**
     * These request codes also pick which fragment receives the composer result.
     */
    public static final int     REQUEST_CODE_UPDATE_VOTE        = 100;
    public static final int     REQUEST_CODE_UPDATE_QUESTION    = 200;

    public static final String  EXTRA_DATA_UID          = "EXTRA_DATA_UID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_other_layout);

        CommandArgument argument = (CommandArgument)  getIntent().getSerializableExtra("command_argument");
        if(argument!=null){
            // The argument's "uid" wins; its default is the logged-in uid, or -1.
            mLong_Ext_UID = (long) argument.getArg("uid",AppService.getInstance().getCurrentUser()!=null?AppService.getInstance().getCurrentUser().uid:-1);
        }else if(AppService.getInstance()!=null&&AppService.getInstance().getCurrentUser()!=null){
            mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID,AppService.getInstance().getCurrentUser().uid);
        }
        // Returning here skips bindView, so no fragments are created without a uid.
        if(mLong_Ext_UID == -1) { finish(); return; }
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
        // The launch button starts hidden; setListener still attaches its click handler.
        mIV_LaunchAsk.setVisibility(View.GONE);

        mVoteTitleBtn.setText(getString(R.string.activity_vote_other_title));
        mQuestionTitleBtn.setText(getString(R.string.activity_question_other_title));
        // The checked-change listener is attached later in setListener, so this click only checks
        // the question button and does not reach onCheckedChanged while the fragments are still
        // null.
        mQuestionTitleBtn.performClick();

        mVoteFragment = AskOtherVoteFragment.newInstance(mLong_Ext_UID);
        mQuestionFragment = AskOtherQuestionFragment.newInstance(mLong_Ext_UID);

        // Only the question fragment is added now; the vote fragment is added on the first switch
        // to its tab.
        showFragment(mQuestionFragment, AskOtherQuestionFragment.class.getName());
    }

    private void setTitle() {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A trailing space is appended to the button text.
        mTitleView.setRightButtonText(getString(R.string.activity_ask_more_vote) + " ");
        mTitleView.setRightButtonTextSize(14);
        mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AskOtherActivity.this, AskTopicActivity.class);
                startActivity(intent);
            }
        });

    }

    private void setListener() {
        mAskTitleGroup.setOnCheckedChangeListener(this);

        mIV_LaunchAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceHelper.isFastDoubleClick()) return;
                popupLaunchOption();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Vote and question codes go to their own fragment even when it is hidden.
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_VOTE:
                Fragment fragment = mFragmentMap.get(AskOtherVoteFragment.class.getName());
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case REQUEST_CODE_UPDATE_QUESTION:
                fragment = mFragmentMap.get(AskOtherQuestionFragment.class.getName());
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                // Any other code goes to whichever tab is visible.
                if(mCurrentFragment!=null) mCurrentFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Other ids are ignored, so the shown fragment stays as it is.
        switch (checkedId) {
            case R.id.question_title_btn:
                showFragment(mQuestionFragment, AskOtherQuestionFragment.class.getName());

                break;
            case R.id.vote_title_btn:
                showFragment(mVoteFragment, AskOtherVoteFragment.class.getName());
                break;
        }
    }

    /**
     * Lists the vote option at position 0 and the question option at position 1; the order must
     * match the switch below.
     */
    private void popupLaunchOption() {
        List<String> list = new ArrayList<>();
        list.add(Resource.getResourceString(R.string.activity_ask_launch_vote));
        list.add(Resource.getResourceString(R.string.activity_ask_launch_question));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                switch (position) {
                    case 0:
                        // With no last selected group, or a member type of 0, a toast is shown and
                        // the vote composer does not open.
                        if(group==null||group.memberType==0){
                            Toast.makeText(AskOtherActivity.this,getString(R.string.activity_ask_launch_cant),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        IntentUtil.newIntentForResult(AskOtherActivity.this, SendVoteActivity.class, REQUEST_CODE_UPDATE_VOTE);
                        break;
                    case 1:
                        // Questions from this screen use the older composer, with its result
                        // routed under REQUEST_CODE_UPDATE_QUESTION.
                        IntentUtil.newIntentForResult(AskOtherActivity.this, SendQuestionOldActivity.class, REQUEST_CODE_UPDATE_QUESTION);
                        break;
                    default:
                        break;
                }
            }
        }, list);
    }

    /**
     * The dialog is returned even when canUpdateUI is false and it is not shown.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
        dialog.setItemColor(getResources().getColor(R.color.dialog_blue), getResources().getColor(R.color.dialog_blue));
        if (canUpdateUI())
            dialog.show();
        return dialog;
    }

    /**
     * Trace: on start current is null and the question tag is new, so it is added. Tapping vote
     * hides the question fragment and adds the vote fragment. Tapping question again hides vote
     * and only shows question, because its tag is already in the map.
     */
    private void showFragment(Fragment showfragment, String tag) {
        if (isFinishing()) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }

        if (mFragmentMap.get(tag) == null) {
            ft.add(R.id.fragment_container, showfragment, tag);
            mFragmentMap.put(tag, showfragment);
        } else {
            ft.show(showfragment);
        }
        mCurrentFragment = showfragment;
        ft.commit();
    }

    @Override
    public void onGetSuppoerCount(int supportCount) {
        mSupportCount = supportCount;
        mVoteFragment.setSuppoerCount(mSupportCount);
    }
}
