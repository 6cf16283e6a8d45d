/*
 * Shows the question list of a given user, or of the logged-in user, in one fragment. The title
 * bar links to a star list, and a button opens the question composer for a result. The uid comes
 * first from a serialized command argument, then from an intent extra, and falls back to the
 * logged-in user; with none of these the activity finishes before any view is bound. When the
 * composer returns, its result is forwarded to the question fragment and a flag is set, which
 * onBackPressed reports to the caller as EXTRA_DATA_NEED_UPDATE_QUESTION.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.FragmentActivityBase;
import com.ixrorex.shouxiner.activity.StarListActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.fragment.AskMineQuestionFragment;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;

// 我的问
public class AskMineQuestionActivity extends FragmentActivityBase {

    private TitleView                   mTitleView=null;
    private ImageView                   mIV_LaunchAsk;

    /**
     * Fragments already added, keyed by tag. showFragment uses it to choose between add and show,
     * and onActivityResult looks up the question fragment here.
     */
    private HashMap<String, Fragment> mFragmentMap = new HashMap<String, Fragment>();

    private Fragment                mCurrentFragment;


    /**
     * -1 means no user could be resolved; onCreate finishes in that case.
     */
    private long mLong_Ext_UID = -1;


    public static final String  EXTRA_DATA_UID          = "EXTRA_DATA_UID";

    public static final int REQUEST_CODE_UPDATE_QUESTION = 200;


    /**
     * Set by any composer result whatever its result code, and never cleared afterwards.
     */
    private boolean    mIsLaunchQuestion = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_mine);

        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if(argument != null){
            // The argument's "uid" wins; its default is the logged-in uid, or -1 when nobody is
            // logged in.
            mLong_Ext_UID = (long) argument.getArg("uid", AppService.getInstance().getCurrentUser() != null ? AppService.getInstance().getCurrentUser().uid : -1);
        } else if(AppService.getInstance()!=null&&AppService.getInstance().getCurrentUser()!=null){
            // Reached only with a logged-in user, so the extra's default is always a real uid.
            mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID, AppService.getInstance().getCurrentUser().uid);
        }
        // -1 remains only when no uid is given and there is no logged-in user.
        if (mLong_Ext_UID == -1) { finish(); return; }
        bindView();
        setTitle();
        setListener();
    }

    private void bindView() {
        mTitleView = (TitleView) findViewById(R.id.mTitleBar);
        mIV_LaunchAsk = (ImageView) findViewById(R.id.ask_btn);
        // The only fragment this screen shows, so this first call adds it to the container and
        // records it in the map.
        showFragment(AskMineQuestionFragment.newInstance(mLong_Ext_UID), AskMineQuestionFragment.class.getName());
    }

    private void setTitle() {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(R.string.activity_question_mine_title);

        // Routes the left button through onBackPressed so the result extras are set before the
        // screen closes.
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleView.setRightButtonText(R.string.activity_ask_mine_top_title);
        mTitleView.setRightButtonTextSize(14);
        mTitleView.setFixRightButtonPadingTop(5);
        mTitleView.setRightButtonTextColor(getResources().getColor(R.color.gray9));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that DeviceHelper reports as a fast repeat, so the star list is
                // not opened twice.
                if(DeviceHelper.isFastDoubleClick()) return;
                Intent intent = new Intent(AskMineQuestionActivity.this,StarListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setListener() {
        mIV_LaunchAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceHelper.isFastDoubleClick()) return;
                // The composer's result comes back to onActivityResult under
                // REQUEST_CODE_UPDATE_QUESTION.
                IntentUtil.newIntentForResult(AskMineQuestionActivity.this, SendQuestionActivity.class, REQUEST_CODE_UPDATE_QUESTION);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so cancelling the composer also sets the update flag and
        // reaches the fragment.
        if (requestCode == REQUEST_CODE_UPDATE_QUESTION) {
            mIsLaunchQuestion = true;
            Fragment fragment = mFragmentMap.get(AskMineQuestionFragment.class.getName());
            // Null only if the fragment was never added, since the map holds just what
            // showFragment added.
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The vote flag is always false from this screen; only the question flag varies.
        intent.putExtra("EXTRA_DATA_NEED_UPDATE_VOTE", false);
        intent.putExtra("EXTRA_DATA_NEED_UPDATE_QUESTION", mIsLaunchQuestion);
        // RESULT_CANCELED is used on every exit, so callers must read the two extras rather than
        // the result code.
        setResult(RESULT_CANCELED, intent);
        finish();
        super.onBackPressed();
    }


    /**
     * Hides the current fragment, adds the given one the first time its tag is seen, and otherwise
     * shows it. For example, the first call with the question tag adds it; a second call with the
     * same tag would only show the passed fragment.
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


}
