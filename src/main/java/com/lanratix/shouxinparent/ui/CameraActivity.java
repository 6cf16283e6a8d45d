/*
 * A Sherlock activity that declares only a log tag and two private int constants.
 */
package com.lanratix.shouxinparent.ui;

import com.actionbarsherlock.app.SherlockActivity;

public class CameraActivity extends SherlockActivity {
    private static final String TAG = "CameraActivity";
    private static final int FROM_CAMERA = 1;
    private static final int FROM_GALLERY = 2;

}
