/*
 * Offers a choice between taking a photo and picking one from the gallery, then starts the
 * matching system activity through the host activity. The request code depends on the image type.
 * The host must implement PickImageInterface, and onAttach enforces this. The constructor
 * arguments pick the dialog style and the set of request codes, and both are kept across
 * recreation through the saved-state bundle. For a camera shot, the host first receives the path
 * of the file the camera should write, then gets the result in its own onActivityResult.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.lanratix.shouxinparent.R;
import com.lanratix.util.SystemUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.File;

public class AddImageDialogFragment extends SherlockDialogFragment implements
        View.OnClickListener {
    /**
     * Receives the absolute path of the camera output file before the capture activity starts, so
     * the host knows where to find the photo when the result arrives.
     */
    public interface PickImageInterface {
        public void onCameraFileOk(String tntCameraImage);
    }

    private PickImageInterface mPkImgInterface;
    private boolean mIsFirst = true;
    /**
     * Set only when the custom two-button dialog is built; onClick uses it to close that dialog
     * after a choice.
     */
    private Dialog dialog;
    private String tag;
    private int imgType;
    /**
     * Image kinds passed as the constructor type; each maps to its own pair of camera and gallery
     * request codes below.
     */
    public static final int TYPE_LIFE = 0;
    public static final int TYPE_AVATAR = 1;
    public static final int TYPE_ID = 2;
    /**
     * Request codes given to startActivityForResult; the host tells the source and image kind
     * apart by these values in onActivityResult.
     */
    public static final int AVATAR_FROM_CAMERA = 1;
    public static final int AVATAR_FROM_GALLERY = 2;
    public static final int LIFE_FROM_CAMERA = 3;
    public static final int LIFE_FROM_GALLERY = 4;
    public static final int ID_FROM_CAMERA = 6;
    public static final int ID_FROM_GALLERY = 5;
    public static final int TYPE_AVATAR_PHOTO_FOR_CROP = 7;
    public static final int TYPE_LIFE_PHOTO_FOR_CROP = 8;
    public static final int TYPE_ID_PHOTO_FOR_CROP = 9;
    /**
     * Folder for camera output files, resolved once when the class loads.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * isFirst true gives the custom transparent dialog with two buttons, false gives a plain list
     * dialog; type is one of the TYPE_ constants.
     */
    public AddImageDialogFragment(boolean isFirst, int type) {
        this.mIsFirst = isFirst;
        this.imgType = type;
    }

    /**
     * Used by the framework when it restores the fragment; onCreate takes the choice and type back
     * from the saved state.
     */
    public AddImageDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written by onSaveInstanceState, falling back to the current field
        // values when a key is missing.
        if (savedInstanceState != null) {
            mIsFirst = savedInstanceState.getBoolean("isFirst", mIsFirst);
            imgType = savedInstanceState.getInt("imgType", imgType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirst", mIsFirst);
        outState.putInt("imgType", imgType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_gallery:
            pickFromGallery();
            break;

        case R.id.btn_camera:
            pickFromCamera();
            break;
        }
        // Only the custom dialog is held in this field; for the list dialog it stays null.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail as soon as it attaches, not
            // later during a camera pick.
            mPkImgInterface = (PickImageInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both branches call the same two pick methods; in the list branch, item 0 of the
        // take_picture array is the gallery and item 1 the camera.
        if (mIsFirst) {
            dialog = new Dialog(getActivity(), R.style.TransparentDialog);
            dialog.setContentView(R.layout.dialog_add_image);

            Button btnGallery = (Button) dialog.findViewById(R.id.btn_gallery);
            Button btnCamera = (Button) dialog.findViewById(R.id.btn_camera);

            btnGallery.setOnClickListener(this);
            btnCamera.setOnClickListener(this);

            return dialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.take_picture,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                pickFromGallery();
                                break;

                            case 1:
                                pickFromCamera();
                                break;
                            }

                        }
                    });
            return builder.create();
        }
    }

    public String getStringTag() {
        return "TakePhotoDialogFragment";
    }

    /**
     * When external storage is unavailable, nothing happens beyond the notice from
     * checkSDCardAndNotifyUser.
     */
    private void pickFromCamera() {
        if (checkSDCardAndNotifyUser()) {
            File f = createFolder(PHOTO_DIR, "jpg");
            String tempImageUrl = f.getAbsolutePath();
            // The path is reported before the camera starts, because the capture activity writes
            // into this file instead of handing the image back.
            if (mPkImgInterface != null) {
                mPkImgInterface.onCameraFileOk(tempImageUrl);
            }
            Intent intent = getTakePickIntent(f);

            // Stays -1 for a type outside the three known ones; for example, type 1 (TYPE_AVATAR)
            // gives 1 and type 2 (TYPE_ID) gives 6.
            int requestCode = -1;
            switch (imgType) {
            case TYPE_AVATAR:
                requestCode = AVATAR_FROM_CAMERA;
                break;

            case TYPE_LIFE:
                requestCode = LIFE_FROM_CAMERA;
                break;
            case TYPE_ID:
                requestCode = ID_FROM_CAMERA;
                break;
            }
            // Started from the activity, not the fragment, so the result reaches the activity's
            // onActivityResult.
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    private void pickFromGallery() {
        if (checkSDCardAndNotifyUser()) {
            // Same mapping as for the camera, using the gallery codes: TYPE_LIFE gives 4, TYPE_ID
            // gives 5, and unknown types give -1.
            int requestCode = -1;
            switch (imgType) {
            case TYPE_AVATAR:
                requestCode = AVATAR_FROM_GALLERY;
                break;

            case TYPE_LIFE:
                requestCode = LIFE_FROM_GALLERY;
                break;
            case TYPE_ID:
                requestCode = ID_FROM_GALLERY;
                break;
            }
            getActivity().startActivityForResult(getPhotoPickIntent(),
                    requestCode);
        }
    }

    /**
     * Returns false and shows an info crouton with the sdcard_not_avaliable string when SystemUtil
     * reports no SD card; the callers then start nothing.
     */
    private boolean checkSDCardAndNotifyUser() {
        boolean result = true;
        if (!SystemUtil.isSdCardAvailable()) {
            Crouton.makeText(getActivity(),
                    getActivity().getString(R.string.sdcard_not_avaliable),
                    Style.INFO).show();
            result = false;
        }
        return result;
    };

    /**
     * Creates the folder if needed but only builds a File object for the new name; the file itself
     * is left for the camera app to write.
     */
    private File createFolder(File file, String fileType) {
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File(file, getFileName(fileType));
        return f;
    }

    /**
     * Names the file after the current time in milliseconds, so 1234567 ms and "jpg" give
     * "1234567.jpg"; two calls in the same millisecond give the same name.
     */
    private String getFileName(String fileType) {
        return System.currentTimeMillis() + "." + fileType;
    }

    /**
     * EXTRA_OUTPUT tells the capture activity to save the full image at this file's URI.
     */
    private Intent getTakePickIntent(File f) {
        Uri uri = Uri.fromFile(f);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }
}
