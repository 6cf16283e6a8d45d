/*
 * Shows a newest-first list of notices for one target passed in the intent, loads older pages when
 * the user pulls up, and marks unread notices as read in the background. onCreate sets up the
 * title bar, list and adapter, then starts a LoadHistoryDirectsTask. Each task asks MessageCenter
 * for a page older than the adapter's last timestamp, converts the results to DirectPrev, sorts
 * them and appends them on the UI thread. Drawing a row whose isReaded is 0 puts it on a queue. A
 * daemon ChangeReadThread, started by the adapter, takes from that queue until onDestroy clears
 * threadRunning and interrupts it.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.httpmsg.data.AlravanDirectMsg;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.util.DateTimeUtil;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class NoticePreviewActivity extends Activity {
	private static final String TAG = "NoticePreviewActivity";
	private TitleView mTitleBar;
	private PullToRefreshListView mPullRefreshListView;
	private NoticePreviewAdapter mAdapter;
	/**
	 * The adapter keeps this same list reference, so rows appended through addHistoryDirect also
	 * appear in mListItems.
	 */
	private ArrayList<DirectPrev> mListItems = new ArrayList<DirectPrev>();
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance()
			.createImageLoader();
	private LoadHistoryDirectsTask mTask;
	private String mChatTarget;
	public static final String EXTRA_TARGET_JID = "extra_direct_target_jid";
	public static final String EXTRA_TARGET_UNAME = "extra_direct_target_uname";
	/**
	 * Passed to getDirectHistory as the page size for every load.
	 */
	private int page_size = 5;
	/**
	 * getView on the UI thread fills this queue and ChangeReadThread empties it. A notice is
	 * offered each time its row is drawn while its isReaded field is 0.
	 */
	private LinkedBlockingQueue<DirectPrev> unreadTrigger = new LinkedBlockingQueue<DirectPrev>();
	private boolean threadRunning;
	private WorkaroundComparator comparator = new WorkaroundComparator();
    private ChangeReadThread changeReadThread;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_notice_preview);
		mChatTarget = getIntent().getStringExtra(EXTRA_TARGET_JID);
        // finish() only schedules the close, so the rest of onCreate still runs, including the
        // first load.
        if (TextUtils.isEmpty(mChatTarget)){
            Log.e(TAG,"mChatTarget is null");
            finish();
        }
		mTitleBar = (TitleView) findViewById(R.id.title);
		mTitleBar.setTitle(getIntent().getStringExtra(EXTRA_TARGET_UNAME));
		
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener(){
		    @Override
		    public void onClick(View button){
		        finish();
		    }
		});
		
		mTitleBar.removeRightButton();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-up is enabled, which is why onPullDownToRefresh is empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only
						// the newest task appends its page.
						LoadHistoryDirectsTask task = new LoadHistoryDirectsTask();
						if (mTask != null){
							mTask.cancel(true);
						}
						mTask = task;
						mTask.execute();
					}

				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Building the adapter also starts ChangeReadThread, so it must happen once per activity.
		mAdapter = new NoticePreviewAdapter(mListItems, this);
		actualListView.setAdapter(mAdapter);
		
		// First page: the list is still empty, so getOldestTs passes 0 to the load.
		LoadHistoryDirectsTask task = new LoadHistoryDirectsTask();
		if (mTask != null){
			mTask.cancel(true);
		}
		mTask = task;
		mTask.execute();
	}

	public static class DirectPrev implements Serializable {
		private static final long serialVersionUID = -3123909991417095800L;
		public long timestamp;
		public List<String> prev;
		public String title;
		public String content;
		public String link;
		public long oaid;
		public long msgId;
		public int isReaded;
		public String mid;
	}

	/**
	 * Only notices with isReaded equal to 0 are queued for marking as read.
	 */
	private void checkReadable(DirectPrev thisChat) {
		if (thisChat.isReaded == 0){
			unreadTrigger.offer(thisChat);
		}
	}

	private class NoticePreviewAdapter extends BaseAdapter {

		ArrayList<DirectPrev> data;
		Context context;

		public NoticePreviewAdapter(ArrayList<DirectPrev> list, Context context) {
			data = list;
			this.context = context;
			// Set before start() so the thread's loop runs right away.
			threadRunning = true;
			changeReadThread = new ChangeReadThread();
			changeReadThread.setDaemon(true);
			changeReadThread.start();
		}

		/**
		 * Appends at the end. The load task sorts each page newest-first, so the last item stays
		 * the oldest one that getOldestTs reports.
		 */
		public void addHistoryDirect(List<DirectPrev> list) {
			for (DirectPrev chat : list) {
				data.add(chat);
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			final DirectPrev notice = data.get(position);
			// A notice is marked read just by being drawn, with no tap needed.
			checkReadable(notice);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.notice_info_item, null);
				holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The timestamp is treated as milliseconds since the epoch.
			holder.timestamp.setText(DateTimeUtil.getFormatDateTime(new Date(notice.timestamp), "yyyy-MM-dd HH:mm"));
			if (notice.title != null && !"".equals(notice.title)) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(notice.title);
			} else {
				holder.title.setVisibility(View.GONE);
			}
			holder.content.setText(notice.content);
			holder.oaid = notice.oaid;
			holder.link = notice.link;

			// Only the first preview URL is shown. On a recycled view, cancelDisplayTask stops an
			// image still loading for an earlier row from filling this hidden image.
			if (notice.prev != null && notice.prev.size() > 0) {
				holder.image.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(notice.prev.get(0), holder.image);
			} else {
				mImageLoader.cancelDisplayTask(holder.image);
				holder.image.setVisibility(View.GONE);
			}
			
			// The listener is set again on every bind, so the click opens this row's link and not
			// the link of the row the view was recycled from.
			convertView.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("webview_title", "详情");
					intent.putExtra("webview_url", notice.link);
					context.startActivity(intent);
				}});

			return convertView;
		}

		/**
		 * Returns 0 when the list is empty. Otherwise it returns the last item, which is the
		 * oldest because items are kept in descending order.
		 */
		public long getOldestTs() {
			if (data == null || data.size() == 0)
				return 0;
			return data.get(data.size() - 1).timestamp;
		}

		public class ViewHolder {
			public TextView timestamp;
			public TextView title;
			public ImageView image;
			public TextView content;
			public long oaid;
			public String link;
		}

	}
	
	/**
	 * Example: o1.timestamp 200 and o2.timestamp 100 give -1, so the newer o1 sorts first.
	 * Comparing the values avoids the overflow that subtracting two longs and casting to int could
	 * cause.
	 */
	public class WorkaroundComparator implements Comparator<DirectPrev> {

		@Override
		public int compare(DirectPrev o1, DirectPrev o2) {
			// newest first
			return o2.timestamp < o1.timestamp ? -1 : (o2.timestamp == o1.timestamp ? 0 : 1);
		}
	}

	
	private class ChangeReadThread extends Thread{
		@Override
		public void run() {
			LogUtil.d(TAG, "change read Thread running .....");
			// take() blocks until a notice arrives. The interrupt from onDestroy raises
			// InterruptedException, which is caught here, and the loop then sees threadRunning is
			// false and exits.
			while(threadRunning){
				try {
					DirectPrev chat = unreadTrigger.take();
					LogUtil.d(TAG, "change chat to readed .........");
					MessageCenter.getInstance().changeMessageToReaded(chat.msgId);
				} catch (InterruptedException e) {
					LogUtil.d(TAG, "change read thread stoped ......");
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag must be cleared before the interrupt, or the loop would go back to take() after
		// catching the exception.
		threadRunning = false;
		if (changeReadThread != null){
			changeReadThread.interrupt();
			changeReadThread = null;
		}
		System.gc();
	}

	private class LoadHistoryDirectsTask extends
			AsyncTask<String, Void, List<DirectPrev>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<DirectPrev> doInBackground(String... params) {
			// The oldest timestamp loaded so far sets where this page starts.
			long ts = mAdapter.getOldestTs();
			List<AlravanMsg> msgs = MessageCenter.getInstance()
					.getDirectHistory(mChatTarget, ts, page_size);
			List<DirectPrev> loaded = new ArrayList<DirectPrev>();
			for (AlravanMsg msg : msgs) {
				DirectPrev notice = new DirectPrev();
				notice.timestamp = msg.getCreateTime();
				// Assumes every message object is an AlravanDirectMsg. Any other type throws
				// ClassCastException on the background thread.
				AlravanDirectMsg dmsg = (AlravanDirectMsg) msg.getMsgObj();
				notice.title = dmsg.getTitle();
				notice.content = dmsg.getContent();
				notice.prev = dmsg.getImg();
				notice.link = dmsg.getLink();
				notice.oaid = dmsg.getOaid();
				notice.isReaded = msg.getIsReaded();
				notice.msgId = msg.getMsgID();
				notice.mid = dmsg.getMid();
				loaded.add(notice);
			}
			// Sorting newest-first keeps the adapter's list in descending order after the page is
			// appended.
			Collections.sort(loaded, comparator);
			return loaded;
		}

		@Override
		protected void onPostExecute(List<DirectPrev> result) {
			super.onPostExecute(result);
			// Cleared so the next refresh does not cancel a task that has already finished.
			mTask = null;
			if (result != null && result.size() > 0) {
				mAdapter.addHistoryDirect(result);
				mAdapter.notifyDataSetChanged();
			}
			// Called even when the page is empty, so the pull-up indicator always goes away.
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
