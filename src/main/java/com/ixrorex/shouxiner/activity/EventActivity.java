/*
 * Hosts a single EventFragment and tracks the new-message count. onCreate reads the starting count
 * from EXTRA_DATA_MESSAGE (0 if absent), registers a receiver through TabbarService, then adds the
 * fragment, created with that count and true, to fragment_container. The receiver keeps
 * mNewMessageCount current while the activity lives, and onDestroy unregisters it.
 */
package com.ixrorex.shouxiner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.fragment.EventFragment;
import com.ixrorex.shouxiner.util.BroadcastUtil;

/**
 * 状态页面
 */
public class EventActivity extends FragmentActivityBase {
    private Fragment mCurrentFragment;
    private TabbarServiceReceiver tabbarServiceReceiver = null;
    private int mNewMessageCount = 0;
    public static final String EXTRA_DATA_MESSAGE = "MESSAGE_COUNT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        mNewMessageCount = getIntent().getIntExtra(EXTRA_DATA_MESSAGE, 0);
        tabbarServiceReceiver = new TabbarServiceReceiver(this);
        TabbarService.registerReceiver(tabbarServiceReceiver);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        mCurrentFragment = EventFragment.newInstance(mNewMessageCount, true);
        fragmentTransaction.add(R.id.fragment_container, mCurrentFragment,
                EventFragment.class.getName());
        fragmentTransaction.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(tabbarServiceReceiver);
    }

    /**
     * Static nested class that holds an explicit reference to the activity and writes to its field
     * directly on each broadcast.
     */
    static class TabbarServiceReceiver extends BroadcastReceiver {
        EventActivity mMain;

        public TabbarServiceReceiver(EventActivity mainActivity) {
            mMain = mainActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            int count = 0;
            // Missing extras default to type 1 and count 0. A broadcast carrying only
            // tab_item_new_count = 3 sets mNewMessageCount to 3, while one with type 2 leaves it
            // unchanged.
            int tabItemType = intent.getIntExtra("tab_item_type", 1);
            count = intent.getIntExtra("tab_item_new_count", 0);

            // 1 is the message tab
            if (tabItemType == 1) {
                mMain.mNewMessageCount = count;
            }
        }
    }
}
