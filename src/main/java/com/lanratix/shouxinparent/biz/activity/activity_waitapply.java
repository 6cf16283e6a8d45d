package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.moregisterApprove;
import com.lanratix.shouxinparent.R;
import com.lanratix.util.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 待审核的加入班级申请：逐条同意或拒绝；处理完后广播 "waitapply_finish"
 */
public class activity_waitapply extends Activity {
	private static final int PAGE_SIZE = 50;

	private final List<moregisterApprove.WaitingItem> mItems = new ArrayList<moregisterApprove.WaitingItem>();
	private WaitingAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("待审核");
		ListView listView = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("没有待审核的申请");
		listView.setEmptyView(empty);
		mAdapter = new WaitingAdapter();
		listView.setAdapter(mAdapter);
		setContentView(listView);
		new LoadTask().execute();
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 一行：头像、名字、申请说明、时间，以及拒绝/同意按钮（控件 id 与 ViewHolder 取的一致）
	 */
	private View createRow() {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(dp(10), dp(10), dp(10), dp(10));
		RoundImageView head = new RoundImageView(this);
		head.setId(R.id.mIv_Head);
		row.addView(head, new LinearLayout.LayoutParams(dp(44), dp(44)));

		LinearLayout texts = new LinearLayout(this);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(10), 0, dp(10), 0);
		TextView name = new TextView(this);
		name.setId(R.id.mTv_Name);
		texts.addView(name);
		TextView progress = new TextView(this);
		progress.setId(R.id.mTv_Audit_Progress);
		texts.addView(progress);
		TextView time = new TextView(this);
		time.setId(R.id.mIv_Audit_Time);
		texts.addView(time);
		LinearLayout faces = new LinearLayout(this);
		RoundImageView face1 = new RoundImageView(this);
		face1.setId(R.id.mIv_face1);
		face1.setVisibility(View.GONE);
		faces.addView(face1, new LinearLayout.LayoutParams(dp(24), dp(24)));
		RoundImageView face2 = new RoundImageView(this);
		face2.setId(R.id.mIv_face2);
		face2.setVisibility(View.GONE);
		faces.addView(face2, new LinearLayout.LayoutParams(dp(24), dp(24)));
		texts.addView(faces);
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		Button disagree = new Button(this);
		disagree.setId(R.id.mBtn_DisAgree);
		disagree.setText("拒绝");
		row.addView(disagree);
		Button agree = new Button(this);
		agree.setId(R.id.mBtn_Agree);
		agree.setText("同意");
		row.addView(agree);
		return row;
	}

	private class WaitingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = createRow();
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final moregisterApprove.WaitingItem item = mItems.get(position);
			holder.mIv_Name.setText(item.realname);
			holder.mIv_Audit_Progress.setText(TextUtils.isEmpty(item.classname) ? "申请加入班级" : "申请加入" + item.classname);
			holder.mIv_Audit_Time.setText(item.ts > 0 ? Convert.getDiffTime(item.ts) : "");
			holder.mIv_Head.setImageResource(R.drawable.default_avatar);
			if (!TextUtils.isEmpty(item.avatar)) {
				ImageLoaderFactory.getInstance().createImageLoader().displayImage(item.avatar, holder.mIv_Head);
			}
			holder.mBtn_Agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AuditTask(item, true).execute();
				}
			});
			holder.mBtn_DisAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AuditTask(item, false).execute();
				}
			});
			return convertView;
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, moregisterApprove.waiting_list_data> {
		@Override
		protected moregisterApprove.waiting_list_data doInBackground(Void... params) {
			return HttpClient.postForm(moregisterApprove.waiting_list_data.getUrl(),
					moregisterApprove.waiting_list_data.getParams("0", String.valueOf(PAGE_SIZE)),
					moregisterApprove.waiting_list_data.class, DefaultHttpErrorHandler.INSTANCE);
		}

		@Override
		protected void onPostExecute(moregisterApprove.waiting_list_data result) {
			if (result == null || result.errno != 0) {
				Toast.makeText(activity_waitapply.this, "获取数据失败 请重试!", Toast.LENGTH_SHORT).show();
				return;
			}
			mItems.clear();
			if (result.list != null) {
				mItems.addAll(result.list);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private class AuditTask extends AsyncTask<Void, Void, moregisterApprove.audit_result> {
		private final moregisterApprove.WaitingItem mItem;
		private final boolean mAgree;

		AuditTask(moregisterApprove.WaitingItem item, boolean agree) {
			mItem = item;
			mAgree = agree;
		}

		@Override
		protected moregisterApprove.audit_result doInBackground(Void... params) {
			return HttpClient.postForm(moregisterApprove.audit_result.getUrl(),
					moregisterApprove.audit_result.getParams(mItem.id, mAgree), moregisterApprove.audit_result.class,
					DefaultHttpErrorHandler.INSTANCE);
		}

		@Override
		protected void onPostExecute(moregisterApprove.audit_result result) {
			if (result == null || result.errno != 0) {
				Toast.makeText(activity_waitapply.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			mItems.remove(mItem);
			mAdapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.setAction("waitapply_finish");
			sendBroadcast(intent);
		}
	}
}
