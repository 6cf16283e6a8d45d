/*
 * Supplies grid cells for course topics: the author's avatar and name, either a text preview cut
 * to 50 characters or the first attached image, a date, a praise count and a like heart. Tapping
 * the avatar opens the author's home page. Tapping the heart sends a praise or unpraise request
 * through AppService. On result code 0 it flips the topic's isMyLike, moves praiseCount by one and
 * refreshes the grid. A null list is treated as empty by the count, item and id methods.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

/***
 * 课程
 */
public class CourseGvAdapter extends BaseAdapter {
	private Context context;
	private List<Topic> list;
	private LayoutInflater inflater;
	/**
	 * Read from R.string.point and appended to text that subContent cuts short.
	 */
	private String pointTag;
	private static final int MAX_CONTENT = 50;

	public CourseGvAdapter(Context context, List<Topic> list) {
		setContext(context);
		setList(list);
		inflater = LayoutInflater.from(context);
		pointTag = context.getString(R.string.point);
	}

	@Override
	public int getCount() {
		if(getList()!=null){
			return getList().size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(getList()!=null){
			return getList().get(position);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if(getList()!=null){
			return position;
		}else {
			return 0L;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		View v = null;
		if (convertView == null) {
			holder = new Holder();
			v = inflater.inflate(R.layout.activity_course_gv_adapter_layout, null);
			holder.course_gv_img = (RoundImageView) v.findViewById(R.id.course_gv_img);
			holder.course_gv_name = (TextView) v.findViewById(R.id.course_gv_name);
			holder.course_gv_recommend = (TextView) v.findViewById(R.id.course_gv_recommend);
			holder.course_gv_content = (TextView) v.findViewById(R.id.course_gv_content);
			holder.course_gv_contentpic=(ImageView) v.findViewById(R.id.course_gv_contentpic);
			holder.course_date = (TextView) v.findViewById(R.id.course_date);
			holder.course_number = (TextView) v.findViewById(R.id.course_number);
			holder.course_heart = (ImageView) v.findViewById(R.id.course_heart);
			v.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			v = convertView;
		}
		// A null entry returns the cell without rebinding, so a recycled cell keeps whatever topic
		// it showed before.
		final Topic model = list.get(position);
		if (model != null) {
	         // author must be non-null, as its icon, name and uid are read without a check.
	         ImageManager.displayImage(AttachHelper.getMiddleUrl(model.author.icon), holder.course_gv_img,R.drawable.default_avatar, R.drawable.default_avatar);
			holder.course_gv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyHomePageActivity.class);
					intent.putExtra("EXTRA_DATA_UID", model.author.uid);
					context.startActivity(intent);
				}
			});
			
			holder.course_gv_name.setText(model.author.userName);

			// content must be non-null, because subContent calls length() on it.
			holder.course_gv_content.setText(subContent(model.content));
			
			Attach attach = model.getAttach();
			// When there is at least one image, the text is hidden and only the first image is
			// shown. Both branches set both visibilities, so a recycled cell switches cleanly.
			if(attach != null && attach.images != null && attach.images.size() != 0) {

                 holder.course_gv_content.setVisibility(View.GONE);
                 holder.course_gv_contentpic.setVisibility(View.VISIBLE);
				ImageManager.displayImage(attach.images.get(0), holder.course_gv_contentpic,R.drawable.image_default, R.drawable.image_error);
			} else {

				holder.course_gv_content.setVisibility(View.VISIBLE);
				holder.course_gv_contentpic.setVisibility(View.GONE);
			}


			
			holder.course_date.setText(DateTimeUtil.getCommentsDate(model.createTime));
			// Concatenating with "人" gives a String, so setText does not treat the count as a
			// resource id.
			holder.course_number.setText(model.praiseCount+"人");
			if(model.isMyLike){
                holder.course_heart.setImageResource(R.drawable.praised);
            }else{
				holder.course_heart.setImageResource(R.drawable.praise);
			}

			holder.course_heart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests the opposite of the current state: a liked topic sends like =
					// false.
					heart2web(model.tid, (!model.isMyLike), position);
				}
			});

		}
		return v;
	}
	
	/**
	 * Strings longer than 50 characters keep their first 50 and get pointTag appended, so an
	 * 80-character text becomes 50 characters plus pointTag. A text of exactly 50 is unchanged.
	 */
	private String subContent(String str){
		if(str.length()>MAX_CONTENT){
			str = str.substring(0, MAX_CONTENT) + pointTag;
		}
		return str;
	}

	public List<Topic> getList() {
		return list;
	}

	public void setList(List<Topic> list) {
		this.list = list;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	static class Holder {
		private RoundImageView course_gv_img;
		private TextView course_gv_name;
		private TextView course_gv_recommend;
		private TextView course_gv_content;
		private ImageView course_gv_contentpic;
		private TextView course_date;
		private TextView course_number;
		private ImageView course_heart;
	}



	//向web添加数据
	private void heart2web(long tid, boolean like,final int position) {

		// The list is only updated if the server accepts the request, so the heart and count do
		// not change while the request is pending.
		AppService.getInstance().praiseTopicAsync(tid, like,new IAsyncCallback<ApiResult>() {
			@Override
			public void onComplete(ApiResult result) {
				// A null result or any non-zero resultCode leaves the topic untouched.
				if (result != null && result.resultCode == 0) {

					int praiseCount =0;
					// The new state is derived from the list at callback time rather than from the
					// like argument: praiseCount 7 with isMyLike false becomes 8 and true.
					boolean isMyLike = ! list.get(position).isMyLike;
					if(isMyLike){
						praiseCount =list.get(position).praiseCount+1;
					}else{
						praiseCount =list.get(position).praiseCount-1;
					}
					list.get(position).praiseCount=praiseCount;
					list.get(position).isMyLike=isMyLike;
					// Redraws the grid so the cell picks up the new heart icon and count.
					notifyDataSetChanged();
				}
			}
			// Errors are ignored, so the cell keeps its previous state.
			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
			}
		});
	}
}
