/*
 * Handles avatar taps by checking permissions in order: storage is requested with code 1 if
 * missing, else the camera with code 2 if missing, else the photo dialog opens. These codes equal
 * ClassCultureActivity's PERMISSION_REQUEST constants, and its result handler continues the chain.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

class StoragePermissionClickListener implements View.OnClickListener
{
    final ClassCultureActivity activity;

    StoragePermissionClickListener(ClassCultureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            activity.selectPhoto();
        }
    }
}
