/*
 * Binds a ranking list of users with their score totals; each row shows an avatar, a name and a
 * score truncated to one decimal place. Tapping either the avatar or the name opens
 * ScoreRecordSomeoneActivity for that user's uid, started from the activity given at construction.
 * Rows are inflated with the supplied LayoutInflater and reused through a Holder kept in the view
 * tag.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ScoreRecordSomeoneActivity;
import com.ixrorex.shouxiner.fragment.ScoreRecordTermEndOrderbyFragment;
import com.ixrorex.shouxiner.image.ImageManager;

import java.math.BigDecimal;
import java.util.List;

public class OrderByAdapter extends BaseAdapter {

	private Activity activity;

	private List<ScoreRecordTermEndOrderbyFragment.UserAndCountBean> list;

	private LayoutInflater inflater;

	public OrderByAdapter(Activity ourActivity,
			LayoutInflater inflaters, List<ScoreRecordTermEndOrderbyFragment.UserAndCountBean> lists) {

		this.activity = ourActivity;

		this.inflater = inflaters;

		this.list = lists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		if (this.list != null) {
			return list.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.score_record_list_orderby_item_layout,
					null);
			
			holder.sr_orderby_img = (ImageView) convertView.findViewById(R.id.sr_orderby_img);
			holder.sr_ordery_name = (TextView) convertView.findViewById(R.id.sr_ordery_name);
			holder.sr_ordery_numebr = (TextView) convertView
					.findViewById(R.id.sr_ordery_numebr);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ScoreRecordTermEndOrderbyFragment.UserAndCountBean countBeans = list.get(position);

		ImageManager.displayImage(countBeans.getIcon(), holder.sr_orderby_img, R.drawable.default_avatar, R.drawable.image_error);
		
		holder.sr_ordery_name.setText(countBeans.getName());

		// setScale with ROUND_DOWN truncates toward zero instead of rounding: 87.56 shows as 87.5,
		// -3.27 as -3.2, and 90 as 90.0.
		BigDecimal db = BigDecimal.valueOf(countBeans.getScoreCount());

		db = db.setScale(1, BigDecimal.ROUND_DOWN);

		holder.sr_ordery_numebr.setText(String.valueOf(db.floatValue()));

		// Listeners are created anew on each bind, so a recycled row opens the uid of the bean it
		// now shows, captured through the final local.
		holder.sr_orderby_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScoreRecordSomeoneActivity.start(activity, countBeans.getUid());
			}
		});

		holder.sr_ordery_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScoreRecordSomeoneActivity.start(activity, countBeans.getUid());
			}
		});

		return convertView;
	}

	static class Holder {

		private ImageView sr_orderby_img;

		private TextView sr_ordery_name;

		private TextView sr_ordery_numebr;

	}

}
