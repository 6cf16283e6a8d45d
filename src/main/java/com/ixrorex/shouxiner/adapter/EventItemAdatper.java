/*
 * Binds a list of EventModel entries to rows of an AdapterView. Each row shows a banner sized to
 * half the screen width, a name, a summary, an optional participant count and a state label.
 * Tapping a row passes the event's targetUri to SchemeParserManager, with the event name under
 * "title". setData replaces the backing list and appendData adds to it; neither calls
 * notifyDataSetChanged, so callers must do that themselves. Inflated rows are reused through a
 * ViewHolder kept in each row's tag.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.EventModel;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.ScreenUtil;

import java.util.HashMap;
import java.util.List;

public class EventItemAdatper extends BaseAdapter {

	public static class ViewHolder {
		public ImageView mEventBanner;
		public TextView mEventName, mEventSummary, mEventState, mEventCount;
		public LinearLayout mItemClick;

	}

	/**
	 * May be null; getCount then reports 0 and getItem returns null.
	 */
	private List<EventModel> mEventList = null;
	private Activity mActivity = null;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the holder of the row currently being bound; it is reassigned at the start of every
	 * getView call.
	 */
	private ViewHolder mViewholder;

    public EventItemAdatper(Activity activity, List<EventModel> event_list)
	{
		mLayoutInflater = LayoutInflater.from(activity);
		mActivity = activity;
		mEventList = event_list;
	}
	
	/**
	 * A null argument is ignored, so the current list stays in place.
	 */
	public void setData(List<EventModel> event_list)
	{
		if(event_list != null){
			mEventList = event_list;
		}
	}
	
	/**
	 * Adds into the same list object given to the constructor or setData, so the caller's list
	 * grows too. Does nothing while no list is held.
	 */
	public void appendData(List<EventModel> event_list)
	{
		if(mEventList != null){
			mEventList.addAll(event_list);
		}
	}

	@Override
	public int getCount() {
		if(mEventList != null)
			return mEventList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int i) {
		if(mEventList != null)
			return mEventList.get(i);
		else
			return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		// A new row is inflated once, its child views are looked up once, and its banner is sized
		// once; recycled rows skip all of this.
		if (convertView == null) {
			mViewholder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_event_item, null);
			mViewholder.mItemClick = (LinearLayout) convertView
					.findViewById(R.id.itemclick);
			mViewholder.mEventBanner = (ImageView) convertView
					.findViewById(R.id.event_banner);
            mViewholder.mEventCount = (TextView) convertView.findViewById(R.id.event_count);
			mViewholder.mEventName = (TextView) convertView.findViewById(R.id.event_name);
			mViewholder.mEventSummary = (TextView) convertView.findViewById(R.id.event_summary);
			mViewholder.mEventState = (TextView) convertView.findViewById(R.id.state);

            // The banner height is half the screen width: 1080 px gives 540 px. The cast needs the
            // banner's parent in the layout to be a RelativeLayout.
            int screenWidth = ScreenUtil.getScreenWidth(mActivity);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewholder.mEventBanner
                    .getLayoutParams();
            layoutParams.height = (int) (screenWidth * 0.5);
            mViewholder.mEventBanner.setLayoutParams(layoutParams);


			// The tag carries the holder, so a recycled view can be rebound without calling
			// findViewById again.
			convertView.setTag(mViewholder);
		} else {
			mViewholder = (ViewHolder) convertView.getTag();
		}

        // A null entry leaves the recycled view showing whatever it was last bound to.
        final EventModel event = mEventList.get(i);
        if (event != null) {
			mViewholder.mEventName.setText(event.name);
			mViewholder.mEventSummary.setText(event.summary);

            // The count is shown only when the flag is set and the count is positive. For example,
            // 25 is followed by the event_participate_count text. Otherwise the view is set to
            // GONE so a recycled row drops an older count.
            if(event.showParticipateCount && event.participateCount > 0) {
                mViewholder.mEventCount.setVisibility(View.VISIBLE);
                mViewholder.mEventCount.setText(event.participateCount + mActivity.getString(R.string.event_participate_count));
            }else{
                mViewholder.mEventCount.setVisibility(View.GONE);
            }

			// States 1, 2 and 0 each pick a label and colour. Any other value leaves the text and
			// colour from the row this view last showed.
			if (event.state == 1) {
				mViewholder.mEventState.setText(mActivity.getString(R.string.event_inprocess));
				mViewholder.mEventState.setTextColor(mActivity.getResources().getColor(R.color.srs_name_text));
			}else if (event.state == 2) {
				mViewholder.mEventState.setText(mActivity.getString(R.string.event_finish));
				mViewholder.mEventState.setTextColor(mActivity.getResources().getColor(R.color.gray3));
			}else if (event.state == 0) {
				mViewholder.mEventState.setText(mActivity.getString(R.string.event_full));
				mViewholder.mEventState.setTextColor(mActivity.getResources().getColor(R.color.gray3));
			}

            // The banner URL goes through AttachHelper.getRawUrl. image_default shows while the
            // image loads and image_error shows if it fails.
            ImageManager.displayImage(AttachHelper.getRawUrl(event.banner), mViewholder.mEventBanner,
                    R.drawable.image_default, R.drawable.image_error);

            // A new listener is set on every bind so it captures this row's event rather than the
            // one from the view's previous use.
            mViewholder.mItemClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    HashMap<String, Object> hashs = new HashMap<>();
                    hashs.put("title", event.name);
                    SchemeParserManager.showScheme(mActivity, event.targetUri, hashs);
                }
            });
        }
		
		return convertView;
	}
	

}
