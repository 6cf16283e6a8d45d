/*
 * Binds a list of ClassCourse records to list rows, each showing a poster image, the course name,
 * the owner's user name, a shortened intro and a state badge. getView inflates the row layout only
 * when no view is offered for reuse, caches the child views in a Holder stored as the view's tag,
 * and then fills them from the course at that position. The count, item and id methods treat a
 * null list as empty, and setList swaps the backing list.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ClassCourse;

import java.util.List;

public class CourseListAdapter extends BaseAdapter {

	private Context context;
	private String point;
	private List<ClassCourse> list;
	private LayoutInflater inflater;
	private static final int MAX_LEN = 20;
	public CourseListAdapter(Context context, List<ClassCourse> list) {
		this.setContext(context);
		this.setList(list);
		inflater = LayoutInflater.from(context);
		// The suffix text is read from resources once, here, so that getView can append it to
		// every intro it cuts.
		point = context.getString(R.string.point);
	}

	@Override
	public int getCount() {
		return getList() != null ? getList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getList() != null ? getList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return getList() != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.activity_course_list_adapter_layout, null);
			holder.course_list_img = (ImageView) convertView
					.findViewById(R.id.course_list_img);
			holder.course_text1 = (TextView) convertView
					.findViewById(R.id.course_text1);
			holder.course_text2 = (TextView) convertView
					.findViewById(R.id.course_text2);
			holder.course_text3 = (TextView) convertView
					.findViewById(R.id.course_text3);
			holder.course_list_state = (TextView) convertView
					.findViewById(R.id.course_list_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ClassCourse info = list.get(position);
		ImageManager.displayImage(
				AttachHelper.getMiddleUrl(info.posterUrl),
				holder.course_list_img, R.drawable.image_default,
				R.drawable.image_error);
		holder.course_text1.setText(info.name);
		holder.course_text2.setText(info.ownerUser.userName);
		String desc = info.intro;
		// An intro of 25 characters keeps its first 19 (MAX_LEN-1) and then gets the point string
		// appended, while one of exactly 20 characters is shown unchanged.
		if (desc.length() > MAX_LEN) {
			desc = desc.substring(0, MAX_LEN-1);
			desc = desc + point;
		}
		holder.course_text3.setText(desc);
		// State 1 shows the in-progress label and the first background, and every other value
		// shows the finished label and the second background, so a reused row's badge is always
		// fully reset.
		if (info.state == 1) {
			holder.course_list_state.setText(getContext().getString(R.string.activity_user_involved_activities_in_progress));
			holder.course_list_state.setBackgroundResource(R.drawable.course_state_bg1);
		} else {
			holder.course_list_state.setText(getContext().getString(R.string.activity_user_involved_activities_finished));
			holder.course_list_state.setBackgroundResource(R.drawable.course_state_bg2);
		}
		return convertView;
	}

	static class Holder {
		private ImageView course_list_img;
		private TextView course_text1;
		private TextView course_text2;
		private TextView course_text3;
		private TextView course_list_state;
	}

	public List<ClassCourse> getList() {
		return list;
	}

	public void setList(List<ClassCourse> list) {
		this.list = list;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
