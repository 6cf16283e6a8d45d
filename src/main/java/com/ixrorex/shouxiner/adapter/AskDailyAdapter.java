/*
 * Supplies the pages of a ViewPager, one per AskDaily item, each inflated fresh with an image, a
 * bold title and the summary. instantiateItem returns the page view itself as the page key, which
 * is why isViewFromObject compares by identity and destroyItem can cast the key straight back to a
 * View to remove it. Tapping a page opens the daily detail screen through the activity passed to
 * the constructor.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratix.shouxiner.R;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.module.ask.model.AskDaily;

import java.util.List;

public class AskDailyAdapter extends PagerAdapter {
	/**
	 * Inflates from the application context, so only the click handler needs the activity.
	 */
	private LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
	public List<AskDaily> mDailyItems;
	private Activity mActivity;

	/**
	 * @param dailyItems
	 *            daily items shown as pages
	 * @param activity
	 *            activity used to open the daily detail page
	 */
	public AskDailyAdapter(List<AskDaily> dailyItems, Activity activity) {
		mDailyItems = dailyItems;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages, but instantiateItem indexes the list directly.
		return mDailyItems != null ? mDailyItems.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent; the page is attached by the explicit addView below.
		View dailyLayout = inflater.inflate(R.layout.view_ask_daily, null);
		ImageView imageView = (ImageView) dailyLayout.findViewById(R.id.image);
		TextView title = (TextView) dailyLayout.findViewById(R.id.title);
		TextView content = (TextView) dailyLayout.findViewById(R.id.content);
		title.getPaint().setFakeBoldText(true);
		final AskDaily daily = mDailyItems.get(position);
		if (daily != null) {
			// Image is loaded from the URL AttachHelper.getMiddleUrl derives from daily.url, with
			// fallback drawables for loading and for errors.
			ImageManager.displayImage(AttachHelper.getMiddleUrl(daily.url),
					imageView, R.drawable.image_default, R.drawable.image_error);
			title.setText(daily.title);
			content.setText(daily.summary);
			((ViewPager) container).addView(dailyLayout, 0);
			dailyLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DailyActivity.IntentDailyDetailWebActivity(mActivity, daily);
				}
			});
		}
		return dailyLayout;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity match, because the page key is the view.
		return arg0 == arg1;
	}

}
