/*
 * Edits a user's profile in one of two modes chosen by the "type" intent extra. TYPE_PHOTO uses a
 * photo layout with V1FragmentPhoto. Any other value uses the text layout, but its V1Fragment is
 * looked up only when the value is TYPE_TEXT, the default. The User passed under "extar_data_user"
 * sets up whichever fragment exists; without it the activity finishes. In text mode, oldInfo is
 * the baseline BasicInfo that back and up compare against before offering to save.
 */
package com.lanratix.shouxinparent.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.json.BasicInfo;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.fragment.V1Fragment;
import com.lanratix.shouxinparent.ui.fragment.V1FragmentPhoto;
import com.lanratix.util.StrConstant;

public class V1Activity extends ImagePickActivity {

	public static final String INFO_TYPE = "type";
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_TEXT = 2;
	private V1Fragment mV1Fragment;
	private V1FragmentPhoto mFragmentPhoto;
	private BasicInfo oldInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is absent, the screen opens in text mode.
		int type = getIntent().getIntExtra(INFO_TYPE, TYPE_TEXT);
		int contentView;
		if (type == TYPE_PHOTO) {
			contentView = R.layout.activity_v1_photo;
		} else {
			contentView = R.layout.activity_v1;
		}
		setContentView(contentView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_activity_v1);

		if (type == TYPE_PHOTO) {
			mFragmentPhoto = (V1FragmentPhoto) getSupportFragmentManager().findFragmentById(R.id.v1_fragment);
			setTitle(R.string.title_activity_v1_photo);
		}
		// For a type other than 1 or 2, both fragments stay null, so back and up simply leave the
		// screen.
		if (type == TYPE_TEXT) {
			mV1Fragment = (V1Fragment) getSupportFragmentManager().findFragmentById(R.id.v1_fragment);
			setTitle(R.string.title_activity_v1);
		}

		User user = (User) getIntent().getSerializableExtra("extar_data_user");
		if (user == null) {
			finish();
		} else {
			if (mV1Fragment != null) {
				// The baseline is taken from the User before the fragment is initialised.
				// onInitFinished can replace it later.
				oldInfo = user.toBasicInfo();
				mV1Fragment.setV1Act(this);
				mV1Fragment.init(user);
			}
			if (mFragmentPhoto != null) {
				mFragmentPhoto.init(user);
			}
		}
	}

	@Override
	protected void onAvatarImgPicked(String filePath) {
	}

	@Override
	protected void onLifeImgPicked(String filePath) {
		// Only life-image picks do anything, by uploading through the photo fragment. Avatar and
		// ID picks are ignored.
		if (mFragmentPhoto != null) {
			mFragmentPhoto.checkAndUpload(filePath);
		}
	}

	@Override
	protected void onIdImgPicked(String filePath) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (mV1Fragment != null) {
				// Unsaved changes bring up the save dialog instead of closing. Without changes, or
				// in photo mode, the activity finishes.
				boolean isChange = mV1Fragment.isChange(oldInfo);
				if (isChange) {
					showNoScoreDialog();
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		if (mV1Fragment != null) {
			boolean isChange = mV1Fragment.isChange(oldInfo);
			if (isChange) {
				showNoScoreDialog();
			} else {
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void showNoScoreDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Save only calls V1Fragment.save; the activity does not finish here. The dialog
				// cannot be cancelled, so the user must choose either Save or Don't save.
				mV1Fragment.save();
			}
		};
		DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(StrConstant.SAVE_TIPS).setCancelable(false)
				.setPositiveButton(StrConstant.BTN_SAVE, listener).setNegativeButton(StrConstant.BTN_NO_SAVE, listenerNo)
				.create();
		dialog.show();
	}

	public void onInitFinished(BasicInfo basicInfo) {
		// Replaces the baseline that isChange compares against with the info the fragment reports.
		this.oldInfo = basicInfo;
	}

}
