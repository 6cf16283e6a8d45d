/*
 * Hosts three verification pages in a `ViewPager` under a `RadioGroup` tab bar and keeps the
 * selected tab and the visible page in step. `init` reads the user's three verification statuses,
 * marks page 1 and unlocks pages 2 and 3 step by step, and `onMarkVchanged` unlocks the next page
 * when a stage reaches status 2. When a page asks to open an activity, the request goes through
 * `onOpenActivity`, so `setActivity` must be called first.
 */
package com.lanratix.shouxinparent.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.fragment.OnMarkStatusChange;
import com.lanratix.shouxinparent.ui.fragment.OnRequestOpenActivity;

public class MyselfPage extends LinearLayout implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, OnRequestOpenActivity,OnMarkStatusChange {
	private RadioGroup mGroup;
	private ViewPager mPager;

	private MySelfPageItem1 item1;
	private MySelfPageItem2 item2;
	private MySelfPageItem3 item3;
	private User mUser;
	private Activity mActivity;
	public MyselfPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGroup = (RadioGroup) findViewById(R.id.verify_page_radio);
		mPager = (ViewPager) findViewById(R.id.verify_view_page);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Each page is inflated without a parent, so the adapter attaches it to the pager. The
		// cast requires each layout's root to be the matching page class.
		item1 =  (MySelfPageItem1) inflater.inflate(R.layout.activity_myself_page_one, null);
		item2 =  (MySelfPageItem2) inflater.inflate(R.layout.activity_myself_page_two, null);
		item3 =  (MySelfPageItem3) inflater.inflate(R.layout.activity_myself_page_three, null);
		mPager.setAdapter(new VerifyPagerAdapter(new View[] { item1, item2, item3 }));
		mPager.setOnTouchListener(new OnTouchListener() {

			// Keep the parent from intercepting swipes meant for the pager
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});


		item1.setOnRequestOpenActivity(this);
		item2.setOnRequestOpenActivity(this);
		item3.setOnRequestOpenActivity(this);
		// Only page 1 is registered for mark-status callbacks.
		item1.setOnMarkStatusChange(this);
		mGroup.setOnCheckedChangeListener(this);
		mPager.setOnPageChangeListener(this);
	}

	public void init(User user) {
		mUser = user;
		// `user` must be non-null; missing statuses count as 0.
		item1.updatePhotos(user.photos);
		int v1Status = user.v1_status == null ? 0 : user.v1_status;
		int v2Status = user.v2_status == null ? 0 : user.v2_status;
		int v3Status = user.v3_status == null ? 0 : user.v3_status;
		updateItem1V1(v1Status,user);
		boolean v1IsMrak = v1IsMark(v1Status);
		// Page 2 is unlocked when stage 1 is done, either from the server status or from the flag
		// page 1 stores locally.
		item2.updateV2(v1IsMrak, v2Status);
		// Page 3 unlocks only when the server reports stage 2 as 2.
		item3.updateV3(v2Status == 2, v3Status);
		item1.updateInfoCount(user.getRequisiteInfoCount());
		if(user.qualification != null) {
			item1.updateClaimCount(user.qualification.getCount());
		}
	}
	
	private void updateItem1V1(int status,User user) {
		MySelfPageItem1.MarkStatus mark = MySelfPageItem1.MarkStatus.MARK;
		// Status 2 means stage 1 is already marked. Otherwise the button is enabled only when the
		// profile is complete; for example, two life photos leave it disabled.
		if(status != 2) {
			boolean isComplete = isUserInfoComplete(user);
			mark = isComplete ? MySelfPageItem1.MarkStatus.ENABLE : MySelfPageItem1.MarkStatus.DISABLE;
		}
		item1.updateV1(mark);
	}
	
	private boolean v1IsMark(int v1Status) {
		 boolean v1IsMark = v1Status == 2 || MySelfPageItem1.isV1Mark();
		 return  v1IsMark;
	}
	
	private boolean isUserInfoComplete(User user) {
		// A non-null height is used as the sign that the base info was filled in.
		boolean baseInfo = user.height != null;
		boolean avatar = !TextUtils.isEmpty(user.icon);
		boolean soil = !TextUtils.isEmpty(user.audio1);
		boolean life = hasLifePhotos(user);
		return baseInfo && avatar && life && soil;
	}
	
	private boolean hasLifePhotos(User user) {
		return user.photos != null && user.photos.length >= 3;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.verify_page_v1:
			// Tapping a tab scrolls to its page. `onPageSelected` then re-checks the same tab, and
			// because the pager is already on that page the two listeners do not loop.
			mPager.setCurrentItem(0, true);
			break;
		case R.id.verify_page_v2:
			mPager.setCurrentItem(1, true);
			break;
		case R.id.verify_page_v3:
			mPager.setCurrentItem(2, true);
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		mGroup.check(pos2Id(pos));
	}
	
	private  class VerifyPagerAdapter extends PagerAdapter {
		private  View[] mListViews;
		private VerifyPagerAdapter(View[] listViews) {
			this.mListViews = listViews;
		}

		@Override
		public int getCount() {
			return mListViews.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The three page views are created once and reused: this adds the stored view and
			// returns it as its own key, which `isViewFromObject` matches by identity.
			container.addView(mListViews[position], 0);
			return mListViews[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews[position]);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the pages are rebuilt from `init` rather than restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private int pos2Id(int pos) {
		// Positions outside 0–2 give 0.
		int id = 0;
		switch (pos) {
		case 0:
			id = R.id.verify_page_v1;
			break;
		case 1:
			id = R.id.verify_page_v2;
			break;
		case 2:
			id = R.id.verify_page_v3;
			break;
		}
		return id;
	}
	@Override
	public void onOpenActivity(Class<?> clazz) {
		Intent intent = new Intent(mActivity, clazz);
		// The user is passed under two keys, along with edit type 2.
		intent.putExtra("extar_data_user", mUser);
		intent.putExtra("edit_type", 2);
		intent.putExtra("user_self", mUser);
		mActivity.startActivity(intent);
	}
	
	@Override
	public void onMarkVchanged(int status,int where) {
		// `where` names the stage that changed. Reaching status 2 unlocks the next page with
		// status 0, so stage 1 unlocks page 2 and stage 2 unlocks page 3.
		switch (where) {
		case 1:
			if(status == 2) {
				item2.updateV2(true, 0);
			}
			break;
		case 2:
			if(status == 2) {
				item3.updateV3(true, 0);
			}
			break;
		}
	}

}
