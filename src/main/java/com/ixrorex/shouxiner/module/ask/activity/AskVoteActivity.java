/*
 * Shows the logged-in user's vote fragment, built with that uid and 0, in the single-fragment
 * container.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.FragmentActivityBase;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.fragment.AskVoteFragment;

public class AskVoteActivity extends FragmentActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        // A logged-in user is required here, because getCurrentUser() is dereferenced without a
        // check.
        AskVoteFragment fra = AskVoteFragment.newInstance(AppService.getInstance().getCurrentUser().uid, 0);
        // The fragment is attached only on first creation and if the activity is not already finishing.
        if (savedInstanceState == null && !isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fra, AskVoteFragment.class.getName());
            ft.show(fra);
            ft.commit();
        }
    }
}
