/*
 * Lets the user pick one badge to award, either to a child (praise badges) or to a teacher (cheer
 * badges), and returns that choice to the calling screen. onCreate reads the target type and the
 * passed-through user selection, then bindViews wires the grid and tab buttons. A server call then
 * fills the praise and cheer lists by category id and shows the list that matches the target type.
 * The picked badge's id, icon, name and category are written into static fields of BadgeAdapter
 * rather than into the result intent. The result intent carries only the user selection, target
 * type and title name.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.Honor;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.model.UserSelHonor;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BadgeActivity extends ActivityBase implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	public static final int PRAISE_ID = -1;
	public static final int CHEER_ID = -2;
	public static final String EXTRA_DATA_HONORID = "honorId";
	public static final String EXTRA_TARGET_TITLE_NAME = "tatgetName";
	public static final String EXTRA_TARGET_USER_TYPE = "targetUserType";
	/**
	 * The target-type values reuse the category ids: child is -1, the praise id, and teacher is
	 * -2, the cheer id.
	 */
	public static final int TARGET_USER_TYPE_CHILD = PRAISE_ID;
	public static final int TARGET_USER_TYPE_TEACHER = CHEER_ID;

	private TitleView mTitle_view;
	private GridView mBadge_grid;
	private RadioGroup mBadge_title_group;
	private RadioButton mBadge_title_leftbtn;
	private RadioButton mBadge_title_rightbtn;

	private BadgeAdapter mBadgeAdapter;
	private List<Honor> mPraiseList = new ArrayList<Honor>();
	private List<Honor> mCheerList = new ArrayList<Honor>();
	private ContactUser.SelectListUser selectListUser;

	private int targetUserType = TARGET_USER_TYPE_CHILD;
	private String tagetTitleName = null;
	private boolean isCleanHonor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badge);

		Intent intent=this.getIntent();
		// Not read here; it is handed back unchanged in every result intent.
		selectListUser=(ContactUser.SelectListUser) intent.getSerializableExtra("select");
		
		bindViews();
		// A missing extra means child mode.
		targetUserType = intent.getIntExtra(EXTRA_TARGET_USER_TYPE,
				TARGET_USER_TYPE_CHILD);
		// The tabs are hidden, so only the performClick calls in code switch between the two
		// lists.
		mBadge_title_group.setVisibility(View.GONE);
		if (targetUserType == TARGET_USER_TYPE_CHILD) {
			mTitle_view.setTitle(Resource
					.getResourceString(R.string.panent_praise_child_title));
		} else {
			mTitle_view.setTitle(Resource
					.getResourceString(R.string.panent_praise_teacher_title));
		}
		// Fires onCheckedChanged, which switches the grid to the cheer list (still empty here),
		// sets the static honor type to CHEER_ID and the returned title name to the right-tab
		// text.
		if (targetUserType == TARGET_USER_TYPE_TEACHER) {
			mBadge_title_rightbtn.performClick();
		}

		AppService.getInstance().getUserSelHonorListAsync(targetUserType,
				new IAsyncCallback<ApiDataResult<UserSelHonor>>() {
					@Override
					public void onComplete(ApiDataResult<UserSelHonor> object) {
						// A null reply or non-zero resultCode leaves both lists as they were, so
						// the grid stays empty.
						if (object == null || object.resultCode != 0) {
							return;
						}
						if (object.data != null
								&& object.data.categoryList != null) {
							// Categories with ids other than -1 and -2 are ignored; if an id
							// repeats, the last one wins.
							for (UserSelHonor.HonorList hl : object.data.categoryList) {
								if (hl.id == PRAISE_ID) {
									mPraiseList = hl.honurList;
								}
								if (hl.id == CHEER_ID) {
									mCheerList = hl.honurList;
								}
							}
						}

						// Picks the list by target type; this matches the tab chosen in onCreate,
						// so it equals what onCheckedChanged would show.
						if (targetUserType == TARGET_USER_TYPE_TEACHER) {
							mBadgeAdapter.setmHonors(mCheerList);
							mBadgeAdapter.notifyDataSetChanged();
						} else {
							mBadgeAdapter.setmHonors(mPraiseList);
							mBadgeAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {

					}
				});
	}

	private boolean compareUser(List<User> oldUsers, List<User> newUsers) {
		int oldSize = oldUsers.size();
		int newSize = newUsers.size();
		if (oldSize != newSize)
			return true;

		HashMap<Long, String> tmp_map = new HashMap<Long, String>();
		ArrayList<User> tmp_list = new ArrayList<User>();
		for (int i = 0; i < oldSize; i++) {
			User user = oldUsers.get(i);
			tmp_map.put(user.uid, "1");
		}

		for (int i = 0; i < newSize; i++) {
			User user = newUsers.get(i);
			if (TextUtils.isEmpty(tmp_map.get(user.uid))) {
				tmp_list.add(user);
			}
		}

		return tmp_list.size() == 0 ? false : true;
	}

	/**
	 * 
	 * bindViews: 绑定控件。
	 *
	 */
	private void bindViews() {
		mTitle_view = (TitleView) findViewById(R.id.title_view);
		mBadge_title_group = (RadioGroup) findViewById(R.id.badge_title_group);
		mBadge_title_leftbtn = (RadioButton) findViewById(R.id.badge_title_leftbtn);
		mBadge_title_rightbtn = (RadioButton) findViewById(R.id.badge_title_rightbtn);
		// The listener and the adapter must exist before the performClick below, because that
		// click runs onCheckedChanged, which uses mBadgeAdapter.
		mBadge_title_group.setOnCheckedChangeListener(this);

		mBadge_grid = (GridView) findViewById(R.id.badge_grid);
		mBadge_grid.setOnItemClickListener(this);

		mTitle_view.setLeftButtonAsFinish(this);
		mBadgeAdapter = new BadgeAdapter(this, new ArrayList<Honor>());
		mBadge_grid.setAdapter(mBadgeAdapter);
		// Sets up child mode by default: empty praise list shown, static honor type PRAISE_ID,
		// left-tab title name.
		mBadge_title_leftbtn.performClick();
		tagetTitleName = getString(R.string.badge_title_left);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.badge_title_leftbtn:
			mBadgeAdapter.setmHonors(mPraiseList);
			mBadgeAdapter.notifyDataSetChanged();
			BadgeAdapter.mChooseHonorType = PRAISE_ID;
			tagetTitleName = getString(R.string.badge_title_left);
			break;
		case R.id.badge_title_rightbtn:
			mBadgeAdapter.setmHonors(mCheerList);
			mBadgeAdapter.notifyDataSetChanged();
			BadgeAdapter.mChooseHonorType = CHEER_ID;
			tagetTitleName = getString(R.string.badge_title_right);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the end of the current list are ignored, so nothing is returned for them.
		if (position < mBadgeAdapter.getmHonors().size()) {
			// The caller reads the chosen badge from these static fields, not from the result
			// intent.
			BadgeAdapter.mChooseId = mBadgeAdapter.getmHonors().get(position).id;
			BadgeAdapter.mChooseImageUrl = mBadgeAdapter.getmHonors()
					.get(position).icon;
			BadgeAdapter.mChooseHonorName = mBadgeAdapter.getmHonors()
					.get(position).name;
			Intent intent=new Intent();
			intent.putExtra("select",selectListUser);
			intent.putExtra(EXTRA_TARGET_USER_TYPE, targetUserType);
			intent.putExtra(EXTRA_TARGET_TITLE_NAME, tagetTitleName);
			setResult(RESULT_OK,intent);
			finish();
			mBadgeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		intent.putExtra("select",selectListUser);
		intent.putExtra(EXTRA_TARGET_USER_TYPE, targetUserType);
		intent.putExtra(EXTRA_TARGET_TITLE_NAME, tagetTitleName);
		setResult(RESULT_OK,intent);
		finish();
	}

	public static String getTargetTitleName(Intent intent) {
		if (intent == null)
			return null;
		return intent.getStringExtra(EXTRA_TARGET_TITLE_NAME);
	}

	/**
	 * Gives the type as text, e.g. "-2" for teacher, or "0" when the extra is missing.
	 */
	public static String getTargetUserType(Intent intent) {
		if (intent == null)
			return null;
		return String.valueOf(intent.getIntExtra(EXTRA_TARGET_USER_TYPE, 0));
	}

	/**
	 * Copies the target type and title name from other into intent; a missing type is copied as 0.
	 */
	public static void setIntentInfo(Intent intent, Intent other) {
		if (intent == null || other == null)
			return;

		intent.putExtra(EXTRA_TARGET_USER_TYPE, other.getIntExtra(EXTRA_TARGET_USER_TYPE, 0));
		intent.putExtra(EXTRA_TARGET_TITLE_NAME, getTargetTitleName(other));
	}

	/**
	 * Opens this screen in teacher mode; the choice arrives in the caller's onActivityResult with
	 * requestCode.
	 */
	public static void praiseTeacher(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, BadgeActivity.class);
		intent.putExtra(EXTRA_TARGET_USER_TYPE, TARGET_USER_TYPE_TEACHER);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * True only for -2 (teacher); -1 and every other value give false.
	 */
	public static boolean isCildoTeacher(int targetUserType) {

		if (targetUserType == TARGET_USER_TYPE_CHILD) {
			return false;
		} else if (targetUserType == TARGET_USER_TYPE_TEACHER) {
			return true;
		} else {
			return false;
		}
	}
}
