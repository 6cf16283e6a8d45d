/*
 * Loads the current account's feed entries page by page in a background task, merges them into a
 * shared ordered set and shows them through a list adapter whose rows show a nickname, a message,
 * a relative time and an avatar. The controller, its adapter and the async task all share one list
 * object: onPostExecute refills it from the set and then notifies the adapter. Paging state is the
 * offset, which a pull-to-refresh resets to zero while clearing the set, and which each load that
 * adds entries sets to the list size. Avatars come from a memory cache or a file cache first, and
 * otherwise from a network fetch on a worker thread.
 */
package com.lanratix.shouxinparent.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.APIBase;
import com.lanratix.shouxinparent.api.DynamicAPI;
import com.lanratix.shouxinparent.json.AccountInfo;
import com.lanratix.shouxinparent.json.DynamicCell;
import com.lanratix.shouxinparent.json.DynamicInfos;
import com.lanratix.util.DateTimeUtil;
import com.lanratix.util.DeviceInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class TabinfoController extends APIBase {

	private static final String TAG = "tab_feeds_to_TabinfoAdapterFactory";
	// 其他评论内容
	private static final String FEEDS_IDTOTEXT_PREFIX = "夸赞你“";
	private static final String LOOK_CONTENT = "看了你的信息";

	private static final Long SCOLL_PAGE_COUNT = new Long(40);
	private static final Long FEEDS_CACHE_CAPACITY = new Long(2000);

	public static Long getScollPageCount() {
		return SCOLL_PAGE_COUNT;
	}

	private Context context = null;
	private FeedsListAdapter feedsListAdapter = null;
	private List<DynamicCell> adapterList = null;
	private CacheSet feedsCache;
	private AccountInfo currentUserInfo;
	private Long offsetNum;
	/**
	 * Keys are the strings "1" to "6" and are matched against a praise entry's feedinfo in
	 * getView; each value wraps its phrase in FEEDS_IDTOTEXT_PREFIX and a closing quote mark.
	 */
	private static final HashMap FEEDS_IDTOTEXT_MAP = new HashMap();

	static {
		FEEDS_IDTOTEXT_MAP.put(new Long(1).toString(), FEEDS_IDTOTEXT_PREFIX
				+ "照片好靓" + "”");
		FEEDS_IDTOTEXT_MAP.put(new Long(2).toString(), FEEDS_IDTOTEXT_PREFIX
				+ "独白录音有魅力" + "”");
		FEEDS_IDTOTEXT_MAP.put(new Long(3).toString(), FEEDS_IDTOTEXT_PREFIX
				+ "条件真不错" + "”");
		FEEDS_IDTOTEXT_MAP.put(new Long(4).toString(), FEEDS_IDTOTEXT_PREFIX
				+ "兴趣爱好赞" + "”");
		FEEDS_IDTOTEXT_MAP.put(new Long(5).toString(), FEEDS_IDTOTEXT_PREFIX
				+ "爱情期望诚恳" + "”");
		FEEDS_IDTOTEXT_MAP.put(new Long(6).toString(), FEEDS_IDTOTEXT_PREFIX
				+ "彼此聊天愉快" + "”");
	}

	/**
	 * Starts true, so the controller reads as busy before the first load; doInBackground sets it
	 * true again and only the end of onPostExecute clears it.
	 */
	private boolean isUpdating = true;
	/**
	 * Set true after any load that adds nothing to the list, including an empty result.
	 */
	private boolean isAllData = false;

	public FeedsListAdapter getFeedsListAdapter() {
		return feedsListAdapter;
	}

	public Long getCacheCapacity() {
		return FEEDS_CACHE_CAPACITY;
	}

	public boolean getIsUpdating() {
		return isUpdating;
	}

	public boolean isAllFeeds() {
		return isAllData;
	}

	public TabinfoController(Context ctx) {
		init(ctx);
	}

	/**
	 * adapterList is the same object the adapter reads, so refilling it here is what the adapter
	 * displays; the cache comes from a singleton, so the capacity passed on its first creation is
	 * the one kept.
	 */
	private void init(Context ctx) {
		context = ctx;
		adapterList = new ArrayList<DynamicCell>();
		feedsListAdapter = new FeedsListAdapter(context, adapterList);
		feedsCache = CacheSet.getInstance(FEEDS_CACHE_CAPACITY);
		currentUserInfo = App.getInstance().getAccountInfo();
		offsetNum = new Long(0);
	}

	/**
	 * Starting again from offset 0 with an emptied set makes the next result replace the list
	 * instead of extending it; the view is passed so its refresh indicator can be closed.
	 */
	public void getNewFeedsAsyn(
			PullToRefreshListView pullToRefreshListView) {
		offsetNum = new Long(0);
		feedsCache.clear();
		getFeedsAsyn(pullToRefreshListView);
	}

	public void getScrollDownFeedsAsyn() {
		getFeedsAsyn(null);
	}

	/**
	 * Today's times show as hour:minute with the minute padded but the hour not, e.g. 9:05 or
	 * 14:07; yesterday, this week and older dates fall through to a string resource, a weekday
	 * name and yyyy-MM-dd.
	 */
	private String getTimeString(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s = "";
		if (DateTimeUtil.bToday(dt)) {// 今天显示XX:XX
			int min = dt.getMinutes();
			s = min < 10 ? (dt.getHours() + ":" + "0" + min) : (dt.getHours()
					+ ":" + min);
		} else {
			if (DateTimeUtil.bYestoday(dt)) {
				s = context.getResources().getString(R.string.yestoday);
			} else {
				if (DateTimeUtil.bThisWeek(dt)) {
					s = DateTimeUtil.getWeekDay(dt, context);
				} else {
					s = sdf.format(dt);// 显示日期
				}
			}
		}
		return s;
	}

	private void getFeedsAsyn(
			PullToRefreshListView v) {
		// The offset is read when the task is created, so two tasks started before either finishes
		// both ask for the same offset.
		AsyncUpdateDatasTask asyncUpdateDatasTask = new AsyncUpdateDatasTask(
				offsetNum, currentUserInfo.uname, v);
		asyncUpdateDatasTask.execute();
	}

	public class FeedsListAdapter extends BaseAdapter {

		private Context context;
		private List<DynamicCell> list;

		public FeedsListAdapter(Context context, List<DynamicCell> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int i) {
			return this.list.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewGroup) {
			// A fresh row is inflated on every call; the recycled view argument is not used.
			View v = LayoutInflater.from(App.getInstance()).inflate(R.layout.fragment_tabinfo_item, null);
			final ImageView imageView = (ImageView) v.findViewById(R.id.img);
			TextView titleTextView = (TextView) v.findViewById(R.id.title);
			TextView infoTextView = (TextView) v.findViewById(R.id.info);
			TextView timeTextView = (TextView) v.findViewById(R.id.time);
			final DynamicCell info = this.list.get(i);
			titleTextView.setText(info.getNickname());
			String infoTextContent = LOOK_CONTENT;
			// Only praise entries look up their text by feedinfo; every other feed type shows
			// LOOK_CONTENT.
			if (info.getFeedtype().intValue() == DynamicCell.DYNAMIC_TYPE_ZAN.longValue()) {
				infoTextContent = FEEDS_IDTOTEXT_MAP.get(info.getFeedinfo())
						.toString();
			}
			infoTextView.setText(infoTextContent);
			timeTextView.setText(getTimeString(new Date(info.getCreatetime())));
			final String imageUrl = info.getIcon();
			// Checks the soft memory cache and then the per-uid file; only when both miss does a
			// placeholder show while the network fetch runs.
			Bitmap bm = AsynImageLoader.loadImgFromLocal(imageUrl,
					info.getUid());
			if (bm != null)
				imageView.setImageBitmap(bm);
			else {
				imageView.setImageResource(R.drawable.avator_message);
				// The Handler is created on the thread calling getView, so handleMessage sets the
				// bitmap there; a null result from the fetch keeps the placeholder.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.obj == null)
							imageView.setImageResource(R.drawable.avator_message);
						else
							imageView.setImageBitmap((Bitmap) message.obj);
					}
				};

				new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = AsynImageLoader.loadImgFromNet(
								imageUrl, info.getUid());
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				}.start();
			}

			return v;
		}

	}

	static class AsynImageLoader {

		/**
		 * Keyed by image URL; soft references may be cleared under memory pressure, and a cleared
		 * entry falls through to the file cache.
		 */
		private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
		private static final String IMAG_FILE_CACHE_PREFIX = "feeds_imgfilecache_";

		public static Bitmap loadImgFromLocal(String imageUrl, Long uid) {
			Bitmap result = null;
			synchronized (imageCache) {
				if (imageCache.containsKey(imageUrl)) {
					SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
					result = softReference.get();
					if (result != null) {
						return result;
					}
				}
			}

			// The file name depends only on uid, so a user whose icon URL changes still gets the
			// image saved earlier for that uid.
			result = loadImageFromLocal(getImageLocalFileName(uid));
			if (result != null) {
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(result));
				}
			}
			return result;
		}

		/**
		 * Any exception from the fetch yields null; a decoded image is put in the memory cache and
		 * written to the file cache.
		 */
		public static Bitmap loadImgFromNet(String imageUrl, Long uid) {

			Bitmap result = null;
			try {
				result = loadImageFromNet(imageUrl, uid);
			} catch (Exception e) {
			}
			if (result != null) {
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(result));
				}
				writeImageToLocal(result, uid);
			}
			return result;
		}

		private static Bitmap loadImageFromNet(String url, Long uid) {
			Bitmap result = null;
			InputStream in = null;
			try {

				in = HttpRequest.get(url).header("LANG", "zh_CN")
						.header("Content-Type", "application/json")
						.header("User-Agent", DeviceInfoManager.getUserAgent())
						.header("Cookie", "uss=" + App.getUss())
						.acceptGzipEncoding().uncompress(true).stream();
				result = BitmapFactory.decodeStream(in);

			} catch (Exception e) {
				// Failures are only logged, so the caller sees a null bitmap.
				Log.d(TAG, "error", e);
			} finally {
				try {
					in.close();
				} catch (Exception exc) {
				}
			}
			return result;
		}

		private static String getImageLocalFileName(Long uid) {
			return IMAG_FILE_CACHE_PREFIX + uid;
		}

		private static Bitmap loadImageFromLocal(String path) {
			Bitmap result = null;
			FileInputStream fis = null;
			try {
				fis = App.getInstance().openFileInput(path);
				result = BitmapFactory.decodeStream(fis);

			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
				// A file that throws InvalidClassException is deleted so later reads miss cleanly.
				if (e instanceof InvalidClassException) {
					File data = App.getInstance().getFileStreamPath(path);
					data.delete();
				}
			} finally {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			return result;
		}

		private static void writeImageToLocal(byte[] data, Long uid)
				throws Exception {
			saveObject(data, getImageLocalFileName(uid));
		}

		private static void writeImageToLocal(Bitmap bitmap, Long uid) {

			FileOutputStream fos = null;
			try {
				fos = App.getInstance().openFileOutput(
						getImageLocalFileName(uid),
						Application.MODE_PRIVATE);
				// Saved as JPEG at quality 100 into app-private storage under the per-uid name,
				// the same name loadImageFromLocal reads.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Copies the stream in 1024-byte chunks until read returns -1, then closes the input.
		 */
		private static byte[] readInputStream(InputStream inStream)
				throws Exception {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			return outStream.toByteArray();
		}
	};

	private class AsyncUpdateDatasTask extends
			AsyncTask<Void, Void, List<DynamicCell>> {

		private Long totalNum;
		private String ownerName;
		private PullToRefreshListView refreshView;
		private DynamicInfos feedsInfos;

		public AsyncUpdateDatasTask(
				Long totalNum,
				String ownerName,
				PullToRefreshListView refreshView) {
			super();
			this.totalNum = totalNum;
			this.ownerName = ownerName;
			this.refreshView = refreshView;
		}

		@Override
		protected List<DynamicCell> doInBackground(Void... params) {
			isUpdating = true;
			// totalNum here is the offset the page starts at, passed to the server together with
			// the owner name.
			feedsInfos = DynamicAPI.getAllDynamics(totalNum, ownerName);
			List<DynamicCell> result = feedsInfos.getList();
			if (result == null)
				result = new ArrayList<DynamicCell>();
			return result;
		}

		@Override
		protected void onPostExecute(List<DynamicCell> result) {
			super.onPostExecute(result);
			isAllData = true;
			// Entries are merged only when the page is non-empty and the requested offset differs
			// from the server's total: offset 0 with total 40 merges and moves the offset to the
			// list size, while offset 40 with total 40 merges nothing and leaves isAllData true.
			if (result != null && result.size() > 0) {
				if (feedsInfos == null
						|| (totalNum.longValue() != feedsInfos.getTotal()
								.longValue())) {
					isAllData = false;
					feedsCache.addList(result);
					adapterList.clear();
					// The list is rebuilt from the whole set, so an entry the set already holds is
					// not shown twice and the insertion order is kept.
					adapterList.addAll(feedsCache);
					offsetNum = new Long(adapterList.size());
				}
			}
			// Only a pull-to-refresh passes a view; scroll-down loads pass null and skip this.
			if (refreshView != null) {
				refreshView.onRefreshComplete();
				refreshView.scrollTo(0, 0);
			}
			feedsListAdapter.notifyDataSetChanged();
			isUpdating = false;
		}
	}

	/**
	 * A LinkedHashSet keeps first-insertion order and drops entries equal to ones already held;
	 * one instance is shared by every controller in the process.
	 */
	private static class CacheSet extends LinkedHashSet<DynamicCell> {

		private Long CACHE_CAPACITY;
		private static CacheSet cacheSet = null;

		private CacheSet(Long cacheCapacity) {
			CACHE_CAPACITY = cacheCapacity;
		}

		public static CacheSet getInstance(Long cacheCapacity) {
			if (cacheSet == null)
				cacheSet = new CacheSet(cacheCapacity);
			return cacheSet;
		}

		/**
		 * The size is checked before the call, so a batch is added whole or not at all, and a
		 * batch added just below the capacity can take the size past it.
		 */
		public void addList(List<DynamicCell> list) {
			if (this.size() < CACHE_CAPACITY)
				super.addAll(list);
		}
	}
}
