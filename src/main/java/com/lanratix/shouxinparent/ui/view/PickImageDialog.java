/*
 * Shows a two-item list dialog that starts either an image picker or the camera for a host
 * Activity or Fragment, whichever constructor received it. Each constructor stores its host and
 * the callback, then builds the dialog at once, so show() can be called right away. Choosing the
 * first item launches a GET_CONTENT image picker with result code FROM_GALLERY. Choosing the
 * second creates a timestamped file path, hands it to the callback, then launches image capture
 * writing to that file with FROM_CAMERA. Both paths first check storage, and show a Crouton notice
 * instead of launching when it is missing.
 */
package com.lanratix.shouxinparent.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanratix.shouxinparent.R;
import com.lanratix.util.SystemUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.File;

public class PickImageDialog implements View.OnClickListener{
	/**
	 * Camera output folder under the external storage root; createFolder makes it on demand before
	 * each capture.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
	public static final int FROM_CAMERA = 1;
    public static final int FROM_GALLERY = 2;
    private Activity context ;
    private Fragment fragment;
    private Dialog dialog;
    private PickImageInterface mPkImgInterface;
	public PickImageDialog(Activity context, PickImageInterface pkImgInterface){
        this.context = context;
        // May be null; pickFromCamera then skips the notification but still launches the camera.
        this.mPkImgInterface = pkImgInterface;
        initDialog();
	}
    public PickImageDialog(Fragment fragment, PickImageInterface pkImgInterface){
        this.fragment = fragment;
        this.mPkImgInterface = pkImgInterface;
        initDialog();
    }
	
	public void show(){
	    dialog.show();
	}
	@Override
	public void onClick(View v) {
		v.getId();
        dialog.dismiss();
        context = null;
        fragment = null;
	}
	private void initDialog() {
		 AlertDialog.Builder builder = null;
		    // Exactly one of context and fragment is set by the constructors, so the builder uses
		    // the Activity directly or the fragment's Activity, which requires the fragment to be
		    // attached at construction.
		    if(context != null) {
		        builder = new AlertDialog.Builder(context);
		    } else {
		        builder = new AlertDialog.Builder(fragment.getActivity());
		    }
		    builder.setItems(R.array.take_picture, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Positions follow the order of R.array.take_picture: position 0 opens the
		            // gallery and 1 the camera, and any other position does nothing.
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
		    dialog = builder.create();
	}
	
	public interface PickImageInterface{
	    public void onCameraFileOk(String imageUrl);
	}
	
	private void pickFromCamera() {
        if (checkSDCardAndNotifyUser()) {
            // The file name is the current millisecond clock plus the extension, so a clock of
            // 12345 gives 12345.jpg inside PHOTO_DIR.
            File file = createFolder(PHOTO_DIR, "jpg");
            String imageUrl = file.getAbsolutePath();
            // The path is reported before the camera starts because the host needs it to find the
            // photo when the FROM_CAMERA result comes back.
            if(mPkImgInterface != null) mPkImgInterface.onCameraFileOk(imageUrl);
            Intent intent = getTakePickIntent(file);
            // Starting from the fragment delivers the result to the fragment's onActivityResult
            // rather than only to the Activity's.
            if(context == null) {
                fragment.startActivityForResult(intent, FROM_CAMERA);
            } else {
                context.startActivityForResult(intent, FROM_CAMERA);
            }
        }
    }
	
    private void pickFromGallery() {
        if (checkSDCardAndNotifyUser()) {
            if(context == null) {
                fragment.startActivityForResult(getPhotoPickIntent(), FROM_GALLERY);
            } else {
                context.startActivityForResult(getPhotoPickIntent(), FROM_GALLERY);
            }
        }
    }

    private boolean checkSDCardAndNotifyUser() {
        boolean isSuc = true;
        // Shows the notice through whichever host is set and returns false, so neither picker is
        // launched.
        if (!SystemUtil.isSdCardAvailable()) {
            if (context != null) {
                Crouton.makeText(context, context.getString(R.string.sdcard_not_avaliable),Style.INFO).show();
            } else {
                Crouton.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.sdcard_not_avaliable),Style.INFO).show();
            }

            isSuc = false;
        }

        return isSuc;
    }

    private File createFolder(File path, String extension) {
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, getFileName(extension));
        return file;
    }

    private String getFileName(String extension) {
        return new StringBuilder().append(System.currentTimeMillis()).append(".").append(extension).toString();
    }

    private Intent getTakePickIntent(File f) {
        Uri uri = Uri.fromFile(f);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT tells the camera app to write the full image to this file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        // Any image MIME type is accepted from the content picker.
        intent.setType("image/*");
        return intent;
    }
}
