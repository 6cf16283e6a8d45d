/*
 * Base for Sherlock list activities that forces portrait at creation and clears this activity's
 * croutons in onDestroy before the superclass teardown.
 */
package com.lanratix.shouxinparent.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;

public class BaseListActivity extends SherlockListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    protected void onDestroy() {
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

}
