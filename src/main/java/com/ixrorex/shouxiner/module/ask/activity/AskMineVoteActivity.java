/*
 * Hosts the vote fragment for a uid taken from the intent, defaulting to the logged-in user, and
 * forwards vote-creation results to it. On back it reports EXTRA_DATA_NEED_UPDATE_VOTE as true and
 * the question flag as false, under RESULT_CANCELED.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.FragmentActivityBase;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.fragment.AskMineVoteFragment;

// 我的投
public class AskMineVoteActivity extends FragmentActivityBase {

    /**
     * -1 marks that no uid could be resolved.
     */
    private long mLong_Ext_UID = -1;


    public static final String  EXTRA_DATA_UID          = "EXTRA_DATA_UID";
    public static final int     REQUEST_CODE_CREATE_VOTE = 100;

    private AskMineVoteFragment         mVoteFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        // Without a logged-in user no extra is read and the uid stays -1.
        if(AppService.getInstance()!=null&&AppService.getInstance().getCurrentUser()!=null){
            mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID
                    , AppService.getInstance().getCurrentUser().uid);
        }
        if (mLong_Ext_UID == -1) this.finish();

        mVoteFragment = AskMineVoteFragment.newInstance(mLong_Ext_UID);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, mVoteFragment, AskMineVoteFragment.class.getName());
        ft.show(mVoteFragment);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_CREATE_VOTE results are forwarded; other codes stop after the super
        // call.
        if (requestCode == REQUEST_CODE_CREATE_VOTE && mVoteFragment != null) {
            mVoteFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The vote flag is reported as true on every back press, whether or not anything changed.
        intent.putExtra("EXTRA_DATA_NEED_UPDATE_VOTE", true);
        intent.putExtra("EXTRA_DATA_NEED_UPDATE_QUESTION", false);
        setResult(RESULT_CANCELED, intent);
        finish();
        super.onBackPressed();
    }
}
