/*
 * Shows a grid of public service accounts plus direct-message contacts, and opens the matching
 * screen when one is tapped. onCreate binds views, then initData paints the accounts the local
 * database already holds and submits a background fetch. When that fetch returns a non-empty list,
 * the database is rewritten and the grid is rebuilt. Each rebuild through updateUI merges in
 * direct conversations, which may start profile fetches whose results land in a shared cache and
 * trigger another rebuild. Background tasks run on a shared five-thread pool and hand their
 * results back through mHandler.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.ServiceNumberAccountResult;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.database.ServiceNumberAccountDatabaseHelper;
import com.lanratix.shouxinparent.database.ServiceNumberAccountModel;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.bean.FriendConversation;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.JidHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务号页面
 */
public class ServiceNumberActivity extends Activity {
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the lookups in getView.
	 */
	static class ViewHolder {
		public LinearLayout LL_Name;
		public TextView Tv_Name;
		public ImageView Iv_Head;
	}

	private GridView gridview;
	private ServiceNumberAccountAdapter mAdapter;
	private List<ServiceNumberAccountModel> mLists;
	private TitleView mTitleBar;
	private ServiceNumberAccountDatabaseHelper mDBHelper;
	/**
	 * Static, so the pool is shared by every instance of this screen and outlives any single one;
	 * both account and profile fetches run on it.
	 */
	private static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
	private String TAG = "ServiceNumberActivity";
	/**
	 * Created with the activity, so posted callbacks run on the thread that built it, where views
	 * and the two static maps are touched.
	 */
	private Handler mHandler = new Handler();
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	/**
	 * Profiles keyed by the bare JID from JidHelper.GetPreJid; filled by LoadUserProfileTask and
	 * read by addDirectMsgDataToList and the click handler.
	 */
	protected static HashMap<String, Profile> mProfileCache = new HashMap<String, Profile>(1);
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_ID = "account_id";
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_NAME = "account_name";
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_LOGO = "account_logo";
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_INTRODUCTION = "account_introduction";
	public List<FriendConversation> mFC_Lists = new ArrayList<FriendConversation>();

	/**
	 * Marks uids that have a profile fetch in flight so repeated rebuilds do not submit duplicate
	 * requests; a null value means none is running.
	 */
	protected static HashMap<String, LoadUserProfileTask> isTaskRunning = new HashMap<String, ServiceNumberActivity.LoadUserProfileTask>(
			1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_number);
		// The order matters: setListener and initView use the views found here, and initData's
		// updateUI needs gridview.
		findViewById();
		setListener();
		initView();
		initData();

	}

	private void findViewById() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		gridview = (GridView) findViewById(R.id.gridview);
	}

	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	private void initView() {
		mTitleBar.setTitle("服务号");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.removeRightButton();
	}

	private void initData() {
		mDBHelper = new ServiceNumberAccountDatabaseHelper(this, App.getUid());
		// The local copy is shown immediately, before the network answer arrives.
		mLists = mDBHelper.getAllServiceNumberAccountModelList();
		if (mFC_Lists == null) {
			mFC_Lists = new ArrayList<FriendConversation>();
		}
		mFC_Lists.clear();
		// Replaces the cleared list with the conversation list from MessageCenter; entries here
		// become type 1 items in the grid.
		mFC_Lists = MessageCenter.getInstance().getDirectConversations();
		updateUI(mLists);

		// True only when the database held no accounts, so the screen starts empty until the fetch
		// returns.
		boolean needBlock = true;
		if (mLists != null && mLists.size() > 0)
			needBlock = false;
		mExecutorService.submit(new GetServiceNumerAccountTask(mHandler, needBlock));
	}

	/**
	 * 将直接消息数据加入到服务号列表中
	 */
	private List<ServiceNumberAccountModel> addDirectMsgDataToList(List<ServiceNumberAccountModel> lists) {
		// For each direct conversation, builds a type 1 item only if its profile is already
		// cached; otherwise loadProfile starts a fetch and the conversation is skipped until that
		// fetch's onPostExecute rebuilds the grid.
		for (int i = 0; i < mFC_Lists.size(); i++) {
			ServiceNumberAccountModel model = new ServiceNumberAccountModel();
			FriendConversation data = mFC_Lists.get(i);
			Profile mProfile = loadProfile(JidHelper.GetPreJid(data.getJID()));
			if (mProfile != null) {
				// A cached avatar or username overwrites the conversation's own value only when it
				// is non-empty.
				if (!TextUtils.isEmpty(mProfile.avatar))
					data.setAvatar(mProfile.avatar);
				if (!TextUtils.isEmpty(mProfile.username))
					data.setNickName(mProfile.username);

				// Id 0 and type 1 mark the item as a direct-message contact, which the click
				// handler routes by JID instead of by account id.
				model.id = 0l;
				model.jid = data.getJID();
				model.logo = data.getAvatar();
				model.name = data.getNickName();
				model.introduction = "";
				model.type = 1;
				// Inserts at index mLists.size(); when lists is mLists itself, as in every call
				// here, that appends at the end.
				lists.add(mLists.size(), model);
			}
		}

		return lists;
	}

	private void updateUI(List<ServiceNumberAccountModel> lists) {

		List<ServiceNumberAccountModel> list = addDirectMsgDataToList(lists);
		// Removes later items whose name equals an earlier one, keeping the first; scanning j
		// downward keeps the indices valid after each remove. Example: names [A, B, A, C], for
		// i=0, j=3 (C) stays and j=2 (A) is removed, giving [A, B, C].
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getName().equals(list.get(i).getName())) {
					list.remove(j);
				}
			}
		}
		// A fresh adapter on each rebuild, so the grid reflects the list just merged.
		mAdapter = new ServiceNumberAccountAdapter(this, list);
		gridview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 服务号适配器
	 * 
	 */
	private class ServiceNumberAccountAdapter extends BaseAdapter {

		private Context mContext;
		private List<ServiceNumberAccountModel> mLists;

		public ServiceNumberAccountAdapter(Context context, List<ServiceNumberAccountModel> lists) {
			mContext = context;
			mLists = lists;
		}

		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return mLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and caches children only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_number, null);
				holder = new ViewHolder();
				holder.Iv_Head = (ImageView) convertView.findViewById(R.id.mRIV_Head);
				holder.Tv_Name = (TextView) convertView.findViewById(R.id.mTv_Name);
				holder.LL_Name = (LinearLayout) convertView.findViewById(R.id.mLL_Name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ServiceNumberAccountModel bean = mLists.get(position);
			if (!TextUtils.isEmpty(bean.getName()))
				holder.Tv_Name.setText(bean.getName());
			// An empty logo falls back to the bundled default avatar, so a recycled row does not
			// keep another item's picture.
			if (!TextUtils.isEmpty(bean.getLogo()))
				mImageLoader.displayImage(bean.getLogo(), holder.Iv_Head);
			else
				holder.Iv_Head.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));

			holder.LL_Name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Type 0 opens the account detail screen with id, name, logo and introduction;
					// type 1 opens the message list for that JID.
					if (bean.getType() == 0) {
						Intent mIntent = new Intent(ServiceNumberActivity.this, ServiceNumberInfoActivity.class);
						mIntent.putExtra(EXTRA_SERVICENUMBER_ACCOUNT_ID, bean.getId());
						mIntent.putExtra(EXTRA_SERVICENUMBER_ACCOUNT_NAME, bean.getName());
						mIntent.putExtra(EXTRA_SERVICENUMBER_ACCOUNT_LOGO, bean.getLogo());
						mIntent.putExtra(EXTRA_SERVICENUMBER_ACCOUNT_INTRODUCTION, bean.getIntroduction());
						startActivity(mIntent);
					} else if (bean.getType() == 1) {
						if (!TextUtils.isEmpty(bean.getJID())) {
							Intent intent = new Intent(ServiceNumberActivity.this, ServeListActivity.class);
							intent.putExtra("extra_direct_target_jid", bean.getJID());
							intent.putExtra(EXTRA_SERVICENUMBER_ACCOUNT_NAME, bean.getName());
							// Default display name, replaced by the cached profile's username when
							// that is non-empty.
							String uname = "通知";
							if (mProfileCache.get(JidHelper.GetPreJid(bean.getJID())) != null
									&& !TextUtils.isEmpty(mProfileCache.get(JidHelper.GetPreJid(bean.getJID())).username))
								uname = mProfileCache.get(JidHelper.GetPreJid(bean.getJID())).username;
							intent.putExtra("extra_direct_target_uname", uname);
							startActivity(intent);
						}
					}
				}
			});
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * Fetches the account list on a pool thread and posts the result back through the handler, in
	 * separate pre, background and post stages.
	 */
	private class GetServiceNumerAccountTask implements Runnable {
		String mServiceNumber_Head_Path;
		private final Handler mHandler;

		public GetServiceNumerAccountTask(final Handler handler, boolean blockForProgress) {
			mHandler = handler;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
		}

		protected void onPreExecute() {

		}

		/**
		 * Only a response with errno 0 and at least one item replaces the stored accounts;
		 * otherwise an empty list is returned and the database is left as it was.
		 */
		protected List<ServiceNumberAccountModel> doInBackground() {
			String url = "http://www.parentapp.example/mapi/pubAccounts";
			ServiceNumberAccountResult result = HttpClient.get(url, ServiceNumberAccountResult.class,
					DefaultHttpErrorHandler.INSTANCE);
			List<ServiceNumberAccountModel> lists = new ArrayList<ServiceNumberAccountModel>();
			if (result != null && result.errno == 0 && result.list != null && result.list.size() > 0) {
				// Old rows are cleared first so that accounts the server no longer returns
				// disappear.
				mDBHelper.deleteAll();
				for (Map.Entry<Long, ServiceNumberAccountResult.ServiceNumberAccountItem> entity : result.list.entrySet()) {
					Long key = entity.getKey();
					ServiceNumberAccountResult.ServiceNumberAccountItem item = entity.getValue();
					ServiceNumberAccountModel model = new ServiceNumberAccountModel();
					model.setId(item.id.intValue());
					model.setName(item.name);
					model.setLogo(item.logo);
					model.setIntroduction(item.intraduction);
					mDBHelper.insert(model);

				}
				try {
					// Rereads the database so the shown list matches what was stored; a read
					// failure returns null.
					lists = mDBHelper.getAllServiceNumberAccountModelList();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					return null;
				}
			}
			return lists;
		}

		protected void onPostExecute(List<ServiceNumberAccountModel> lists) {
			// Null or empty results keep the list already on screen.
			if (lists != null && lists.size() > 0) {
				mLists = lists;
				updateUI(mLists);
			}
		}

		/**
		 * Runs on a pool thread; only doInBackground executes here, while the pre and post stages
		 * are posted to the handler's thread.
		 */
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
			final List<ServiceNumberAccountModel> result = doInBackground();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Returns the cached profile or null. On a cache miss it submits at most one fetch per uid and
	 * returns null, so callers rely on a later rebuild to show the profile.
	 */
	protected Profile loadProfile(final String uid) {
		Profile profile = null;
		if (uid != null) {
			if (mProfileCache.get(uid) != null) {
				profile = mProfileCache.get(uid);
			} else {
				if (isTaskRunning.get(uid) == null) {
					final LoadUserProfileTask task = new LoadUserProfileTask(mHandler, uid);
					mExecutorService.submit(task);
					isTaskRunning.put(uid, task);
				}
			}
		}
		return profile;
	}

	/**
	 * Fetches one user's profile in the background; on success it caches the profile and rebuilds
	 * the grid so the waiting conversation appears.
	 */
	private class LoadUserProfileTask implements Runnable {

		private final Handler handler;
		private String uid;

		public LoadUserProfileTask(final Handler handler, String uid) {
			this.handler = handler;
			this.uid = uid;
		}

		protected void onPreExecute() {
		}

		protected Profile doInBackground() {
			String url = "http://www.parentapp.example/mapi/getUserInfo?uid=" + uid;
			UserInfo info = HttpClient.get(url, UserInfo.class, DefaultHttpErrorHandler.INSTANCE);
			// A null response or a nonzero errno yields no profile.
			if (info != null && info.errno == 0) {
				return new Profile(info);
			} else {
				return null;
			}
		}

		protected void onPostExecute(Profile p) {
			if (p != null) {
				mProfileCache.put(uid, p);
				updateUI(mLists);
			}
			// Cleared after success and failure alike, so a failed uid is fetched again on the
			// next rebuild that asks for it.
			isTaskRunning.put(uid, null);
		}

		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
			final Profile result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}
}
