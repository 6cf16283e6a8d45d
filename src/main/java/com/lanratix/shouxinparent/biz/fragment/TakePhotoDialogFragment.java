/*
 * Lets the user either take a photo with the camera or pick pictures on a multi-select gallery
 * screen, in one of two dialog styles chosen by the first-time flag. Both paths check that the SD
 * card is available, then start an activity for result from the host activity with request code
 * AVATAR_FROM_CAMERA or AVATAR_FROM_GALLERY, so the host's onActivityResult receives the outcome.
 * For the camera, the host is told the planned output path through PickImageInterface before the
 * capture starts. The flag and the remaining picture count are saved in the instance state, so a
 * restored fragment builds the same dialog.
 */
package com.lanratix.shouxinparent.biz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.lanratix.common.view.multiselect.MultiPictureSelectActivity;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.PhotoSelectDialog;
import com.lanratix.shouxinparent.biz.view.PhotoSelectDialog.PhotoDialogListener;
import com.lanratix.util.SystemUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.File;

@SuppressLint("ValidFragment")
public class TakePhotoDialogFragment extends SherlockDialogFragment implements
		OnClickListener {

	public static final int AVATAR_FROM_CAMERA = 1;
	public static final int AVATAR_FROM_GALLERY = 2;
	private Dialog dialog;
	/**
	 * Camera photos go to DCIM/Camera under the external storage root; the path is fixed once,
	 * when the class loads.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private PickImageInterface mPkImgInterface;
	private Activity mActivity;
	/**
	 * True selects the plain two-button dialog, false the PhotoSelectDialog.
	 */
	private boolean mIsFirst;
	/**
	 * How many more pictures the gallery screen may let the user select; it is sent as the
	 * maxSelectCount extra.
	 */
	private int mImageCount = 0;

	public interface PickImageInterface {
		public void onCameraFileOk(String imgUrl);
	}

	/**
	 * With 4 images already picked, mImageCount becomes 5; with 9 or more it becomes zero or
	 * negative, and that value is passed on unchanged.
	 */
	public TakePhotoDialogFragment(Activity activity, boolean isFirst, int imageCount) {
		mActivity = activity;
		mIsFirst = isFirst;
		// at most 9 images in total, minus those already picked
		mImageCount = 9 - imageCount;
	}

	/**
	 * Used by the framework when it restores the fragment; onAttach sets the activity again and
	 * onCreate takes the choice and count back from the saved state.
	 */
	public TakePhotoDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The current field value is the default, so a missing key leaves whatever the
			// constructor set.
			mIsFirst = savedInstanceState.getBoolean("isFirst", mIsFirst);
			mImageCount = savedInstanceState.getInt("imageCount", mImageCount);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFirst", mIsFirst);
		outState.putInt("imageCount", mImageCount);
	}

	@Override
	public void onClick(View v) {
		// Handles the two buttons of the first dialog style; after either of them, or any other
		// id, the dialog is closed.
		switch (v.getId()) {
		case R.id.btn_gallery:
			pickFromGallery();
			break;
		case R.id.btn_camera:
			pickFromCamera();
			break;
		}

		if (dialog != null)
			dialog.dismiss();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The host must implement PickImageInterface; otherwise attaching fails with a
		// ClassCastException that carries the activity's description.
		try {
			mPkImgInterface = (PickImageInterface) activity;
		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The first style wires its own buttons to this fragment's onClick, which also dismisses
		// it; in the second style clicks go through PhotoDialogListener, and this code does not
		// dismiss the dialog.
		if (mIsFirst) {
			dialog = new Dialog(getActivity(), R.style.TransparentDialog);
			dialog.setContentView(R.layout.dialog_add_image);
			Button galleryBtn = (Button) dialog.findViewById(R.id.btn_gallery);
			Button cameraBtn = (Button) dialog.findViewById(R.id.btn_camera);
			galleryBtn.setOnClickListener(this);
			cameraBtn.setOnClickListener(this);
			return dialog;
		} else {
			PhotoSelectDialog photoDialog = new PhotoSelectDialog(mActivity,R.style.transparentFrameWindowStyle, new PhotoDialogListener(){

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.mBtn_Camera:
						pickFromCamera();
						break;
					case R.id.mBtn_Photo:
						pickFromGallery();
						break;
				}
			}
			});
			// The button titles change only when the host's class name equals this fully qualified
			// name exactly; any other host keeps PhotoSelectDialog's own titles.
			if(mActivity.getClass().getName().toString().equals("com.lanratix.shouxinteacher.biz.activity.SendBehaviorActivity")){
				photoDialog.setButton1_Title("再拍一张");
				photoDialog.setButton2_Title("相册");
			}
			return photoDialog;
		}
	}

	public String getStringTag() {
		
		return "TakePhotoDialogFragment";
	}

	private void pickFromCamera() {
		if (!checkSDCardAndNotifyUser())
			return;
		// createFolder makes the folder if needed and returns a file that does not exist yet,
		// named by System.currentTimeMillis() plus ".jpg"; two captures in the same millisecond
		// would get the same name.
		File imgFile = createFolder(PHOTO_DIR, "jpg");
		String photo_path = imgFile.getAbsolutePath();
		// The host learns the path before the camera starts, so it can find the file once the
		// camera result arrives.
		if (mPkImgInterface != null)
			mPkImgInterface.onCameraFileOk(photo_path);
		// Started from the activity rather than the fragment, so the result goes to the activity's
		// onActivityResult with request code AVATAR_FROM_CAMERA.
		getActivity().startActivityForResult(getTakePickIntent(imgFile),
				AVATAR_FROM_CAMERA);
	}

	private void pickFromGallery() {
		if (checkSDCardAndNotifyUser())
			getActivity().startActivityForResult(getPhotoPickIntent(),
					AVATAR_FROM_GALLERY);

	}

	private boolean checkSDCardAndNotifyUser() {
		// When storage is missing the user sees an info Crouton, and the caller starts nothing.
		if (!SystemUtil.isSdCardAvailable()) {
			Crouton.makeText(
					getActivity(),
					getActivity().getString(R.string.sdcard_not_avaliable),
					Style.INFO).show();

			return false;
		}
		return true;
	}

	private File createFolder(File saveFolder, String extName) {
		if (!saveFolder.exists())
			saveFolder.mkdirs();

		File outFile = new File(saveFolder, getFileName(extName));

		return outFile;
	}

	private String getFileName(String extName) {
		return System.currentTimeMillis() + "." + extName;
	}

	private Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT tells the camera app to write the full-size picture to this file URI.
		Uri uri = Uri.fromFile(f);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		return intent;
	}

	private Intent getPhotoPickIntent() {
		// The gallery screen caps the selection at mImageCount through the maxSelectCount extra.
		Intent intent = new Intent(getActivity(), MultiPictureSelectActivity.class);
		intent.putExtra("com.lanratix.maxSelectCount", mImageCount);

		return intent;
	}

}
