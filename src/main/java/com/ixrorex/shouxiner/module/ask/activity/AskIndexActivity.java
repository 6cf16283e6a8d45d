/*
 * Reads an unread-message count from the launching intent and passes it to a single index fragment
 * placed in the shared single-fragment container.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.FragmentActivityBase;
import com.ixrorex.shouxiner.module.ask.fragment.AskIndexFragment;

/**
 * 提问投票封面页面
 */
public class AskIndexActivity extends FragmentActivityBase {



    /**
     * Intent key that callers use to pass the message count, which onCreate reads.
     */
    public final static String EXTRA_DATA_MESSAGE = "MESSAGE_COUNT";

    private Fragment mCurrentFragment;
    private int         mNewMessageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // A missing extra gives 0, so the fragment is always built with a count.
        mNewMessageCount = getIntent().getIntExtra(EXTRA_DATA_MESSAGE,0);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mCurrentFragment = AskIndexFragment.newInstance(mNewMessageCount);
        ft.add(R.id.fragment_container, mCurrentFragment, AskIndexFragment.class.getName());
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
