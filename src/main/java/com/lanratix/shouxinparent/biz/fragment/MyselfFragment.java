/*
 * Builds the signed-in user's "me" screen: a profile header, fixed rows (memories, pending
 * approvals, class search, settings, logout) and a menu list supplied by the server. The profile
 * is read first from the per-account cache and then reloaded by LoadUserProfileTask, which saves
 * the result to that cache and pushes it into the header through updateUserInfo. isRefreshing
 * keeps onResume from reapplying the cache while a load started for an empty cache is still
 * pending. GetMenuListTask fetches the menu groups when the view is built and fills a ListView
 * sized to show every row. Each onResume starts a worker thread that queries the waiting-approval
 * list and posts its outcome to uiHandler, which updates the pending-approval row.
 */
package com.lanratix.shouxinparent.biz.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.bean.moregisterApprove;
import com.lanratix.common.myspace.utils.CircleTransform;
import com.lanratix.common.myspace.view.LinearLayoutListItemView;
import com.lanratix.common.myspace.view.UserInfoView;
import com.lanratix.common.utils.DisplayMetrics;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.activity.MyHomePage;
import com.lanratix.shouxinparent.biz.activity.OpenRegister0401Activity;
import com.lanratix.shouxinparent.biz.activity.PersonalInfoSettingsActivity;
import com.lanratix.shouxinparent.biz.activity.SettingsActivity;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.lanratix.shouxinparent.biz.activity.activity_waitapply;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.biz.shouxiner.IShouxinerParser;
import com.ixrorex.shouxiner.scheme.shouxiner.ShouxinerUtil;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also registered as a View.OnClickListener, but its onClick does nothing; every click is handled
 * by the listeners attached in setListener.
 */
public class MyselfFragment extends Fragment implements View.OnClickListener {

	/**
	 * Intent extra key under which the current Profile is handed to PersonalInfoSettingsActivity.
	 */
	public static final String EXTRA_DATA = "extar_data_user";
	
	public static final String URL_GET_USER_VISITOR_LIST = "https://www.parent-app.example/mapi/getMeMenuList";// 获取展示列表

	/**
	 * Request code for the class-search row. That row calls startActivityForResult on the host
	 * activity, so the result is delivered to the activity and not to this fragment's
	 * onActivityResult.
	 */
	public static final int RESULT_CODE_OPEN_REGISTER = 1001;

	public static final int VERIFY_STATUS_INIT = 0;
	public static final int VERIFY_STATUS_AUDIT = 1;
	public static final int VERIFY_STATUS_SUCCESS = 2;
	public static final int VERIFY_STATUS_FAILED = 3;

	private TitleView mTitleBar;
	private UserInfoView mUIV_UserInfo;
	private LinearLayoutListItemView mLIV_MyMemories;
	private LinearLayoutListItemView mLIV_WaitAudit;
	private LinearLayoutListItemView mLIV_SearchClass;
	private LinearLayoutListItemView mLIV_Settings;
	private Button mBtn_Logout;

	private ListView mLv_DataList;
	private TextView mTv_Prompt;

	private Profile mProfile;

	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();

	private GetMenuListTask mGetMenuListTask;

	private ListViewAdapter mListViewAdapter;

	private static final String TAG = MyselfFragment.class.getSimpleName();
	/**
	 * Request codes that onActivityResult switches on. Both are passed to the fragment's own
	 * startActivityForResult, so their results come back to this fragment.
	 */
	public static final int RESULT_CODE_PERSONAL_INFO_SETTINGS = 101;
	public static final int RESULT_CODE_SETTINGS = 102;
	/**
	 * True while a profile load that was started because the cache was empty is pending.
	 * LoadUserProfileTask.onPostExecute clears it whether or not the load succeeded.
	 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);
	/**
	 * Assigned in onActivityCreated; the pending-approval and class-search listeners start
	 * activities through it rather than through getActivity().
	 */
	private FragmentActivity mActivity;
	
	/**
	 * Handler bound to the looper of the thread that constructs the fragment. The approval worker
	 * thread reports through it so that view changes run on that thread.
	 */
	private uiHandler mHandler = new uiHandler();
	/**
	 * Holds only the most recently started approval worker; each call to refresh_WaitAuditData
	 * creates a new thread.
	 */
	private Thread mThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cached profile is read here, before any view exists, so that findView and initView
		// can fill the header at once.
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);

		// 从缓存读取
		mProfile = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);

		// With no cached copy, isRefreshing is set so that onResume will not reapply the empty
		// cache over a load still in flight.
		if (mProfile == null) {// 从缓存无法读取到个人信息，网络加载
			new LoadUserProfileTask().execute();
			isRefreshing.set(true);
		}
		// 获取服务端数据
		new LoadUserProfileTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: findView binds the views, initView fills them from mProfile and
		// starts the menu request, and setListener attaches the click handlers.
		View view = inflater.inflate(R.layout.fragment_my_self, null);
		findView(view);
		initView();
		setListener();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the menu request; AsyncTask then skips onPostExecute, so a late
		// result never reaches the views.
		if (mGetMenuListTask != null && mGetMenuListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetMenuListTask.cancel(true);
		}
		super.onDestroy();
	}

	public void refresh_WaitAuditData() {
		// Called from every onResume, so each resume starts one more network request on its own
		// thread.
		mThread = new Thread(ThreadRunnable_wait);
		mThread.start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cases are chosen by request code. The personal-info case reloads the cache whatever the
		// result code; the settings case clears the login only on RESULT_OK.
		switch (requestCode) {
		case RESULT_CODE_PERSONAL_INFO_SETTINGS: {
			mProfile = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);
			updateUserInfo(mProfile);
		}
			break;
		case RESULT_CODE_SETTINGS: {
			if (resultCode == Activity.RESULT_OK) {
				// clear
				App.getInstance().clearLoginInfo(getActivity());
			}
		}
			break;
		}
	}

	private void findView(View view) {
		mTitleBar = (TitleView) view.findViewById(R.id.mTitleBar);
		// The title bar has no side buttons and always shows the fixed "me" string in orange at
		// size 22.
		mTitleBar.removeLeftButton();
		mTitleBar.removeRightButton();
		String title = getResources().getString(R.string.common_text_know);
		if (mProfile != null && !TextUtils.isEmpty(mProfile.username)) {
			title = mProfile.username;
		}
		mTitleBar.setTitle(getResources().getString(R.string.common_text_me));
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);

		mUIV_UserInfo = (UserInfoView) view.findViewById(R.id.mUIV_UserInfo);

		mLIV_MyMemories = (LinearLayoutListItemView) view.findViewById(R.id.mLIV_MyMemories);

		mLIV_WaitAudit = (LinearLayoutListItemView) view.findViewById(R.id.mLIV_WaitAudit);

		mLIV_SearchClass = (LinearLayoutListItemView) view.findViewById(R.id.mLIV_SearchClass);

		mLv_DataList = (ListView) view.findViewById(R.id.mLv_DataList);

		mTv_Prompt = (TextView) view.findViewById(R.id.mTv_Prompt);

		mLIV_Settings = (LinearLayoutListItemView) view.findViewById(R.id.mLIV_Settings);

		mBtn_Logout = (Button) view.findViewById(R.id.mBtn_Logoff);
	}

	private void initView() {
		if (mUIV_UserInfo != null && mProfile != null) {
			mUIV_UserInfo.setUserName(mProfile.username);
			mUIV_UserInfo.setUserSignature(mProfile.sign);
			// A null or empty avatar becomes "" and skips image loading, so the header keeps
			// whatever image it already shows.
			String avatar_path = TextUtils.isEmpty(mProfile.avatar) ? "" : mProfile.avatar;
			if (!TextUtils.isEmpty(avatar_path) && mUIV_UserInfo.getHeadImageView() != null) {
				mImageLoader.displayImage(avatar_path, mUIV_UserInfo.getHeadImageView());
			}
		}
		// The stored prompt flag decides whether the banner starts visible; tapping the banner or
		// opening the memories row hides it.
		if (mTv_Prompt != null && PrefUtil.getPrompt()) {
			mTv_Prompt.setVisibility(View.VISIBLE);
		} else {
			mTv_Prompt.setVisibility(View.GONE);
		}
		// The menu list is requested once each time the view is created.
		mGetMenuListTask = new GetMenuListTask();
		mGetMenuListTask.execute();
	}

	private void setListener() {
		if (mUIV_UserInfo != null) {
			mUIV_UserInfo.setOnItemClickListener(new UserInfoView.OnItemClickListener() {

				@Override
				public void onItemClick() {
					// Sends the current profile along; when that screen returns, onActivityResult
					// rereads the cache to refresh the header.
					Intent in = new Intent(getActivity(), PersonalInfoSettingsActivity.class);
					in.putExtra(EXTRA_DATA, mProfile);
					startActivityForResult(in, RESULT_CODE_PERSONAL_INFO_SETTINGS);
				}
			});
			mUIV_UserInfo.setOnHeadImageClickListener(new UserInfoView.OnHeadImageClickListener() {

				@Override
				public void onHeadImageClick() {

				}
			});
			mUIV_UserInfo.setOnRightArrowClickListener(new UserInfoView.OnRightArrowClickListener() {

				@Override
				public void onRightArrowClick() {
				}
			});
		}

		if (mLIV_MyMemories != null) {
			mLIV_MyMemories.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {

				@Override
				public void onLinearLayoutListItemClick(Object object) {
					Intent intent = new Intent(getActivity(), MyHomePage.class);
					intent.putExtra("EXTRA_CODE_UID", App.getUid());
					getActivity().startActivity(intent);
					mTv_Prompt.setVisibility(View.GONE);
				}
			});
		}

		if (mLIV_WaitAudit != null) {
			mLIV_WaitAudit.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
				@Override
				public void onLinearLayoutListItemClick(Object object) {
					// User type 0 only sees a no-permission toast. Any other type opens the
					// approval list and broadcasts "waitapply_finish" through the application
					// context.
					if (PrefUtil.getCurrentUserType() == 0) {
						Toast.makeText(getActivity(), getString(R.string.common_text_have_not_permission_share_data), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(mActivity, activity_waitapply.class);
						mActivity.startActivity(intent);

						Intent mIntent = new Intent();
						mIntent.setAction("waitapply_finish");
						App.getInstance().sendBroadcast(mIntent);
					}
				}
			});
		}

		if (mLIV_SearchClass != null) {
			mLIV_SearchClass.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {

				@Override
				public void onLinearLayoutListItemClick(Object object) {
					Intent intent = new Intent(mActivity, OpenRegister0401Activity.class);
					mActivity.startActivityForResult(intent, RESULT_CODE_OPEN_REGISTER);
				}
			});
		}

		if (mLIV_Settings != null) {
			mLIV_Settings.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {

				@Override
				public void onLinearLayoutListItemClick(Object object) {
					Intent intent = new Intent(getActivity(), SettingsActivity.class);
					startActivityForResult(intent, RESULT_CODE_SETTINGS);
				}
			});
		}

		if (mBtn_Logout != null) {
			mBtn_Logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login info is cleared only after the user confirms the dialog; the cancel
					// button just closes it.
					new AlertDialog.Builder(getActivity()).setMessage(R.string.alert_application_logout).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							App.getInstance().clearLoginInfo(getActivity());
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
				}
			});
		}

		if (mTv_Prompt != null) {
			mTv_Prompt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTv_Prompt.setVisibility(View.GONE);
				}
			});
		}

	}

	/**
	 * Name and signature change only when the profile has a non-empty username, and the avatar
	 * only when its URL is non-empty; otherwise the current display stays as it is.
	 */
	private synchronized void updateUserInfo(Profile profile) {
		if (profile != null && mUIV_UserInfo != null) {
			if (!TextUtils.isEmpty(profile.username)) {
				mUIV_UserInfo.setUserName(mProfile.username);
				mUIV_UserInfo.setUserSignature(mProfile.sign);
			}
			String avatar_path = TextUtils.isEmpty(profile.avatar) ? "" : profile.avatar;
			if (!TextUtils.isEmpty(avatar_path) && mUIV_UserInfo.getHeadImageView() != null) {
				mImageLoader.displayImage(avatar_path, mUIV_UserInfo.getHeadImageView());
			}
		}
	}

	public class LoadUserProfileTask extends AsyncTask<String, Void, Profile> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Profile doInBackground(String... params) {
			// The request uses App.getUid(). A null response or a non-zero errno yields null,
			// which onPostExecute treats as "no update".
			UserInfo info = HttpClient.get("https://www.parent-app.example/mapi/getUserInfo?uid=" + App.getUid(), UserInfo.class, DefaultHttpErrorHandler.INSTANCE);
			if (info == null || info.errno != 0) {// 失败
				return null;
			}
			Profile profile = new Profile(info);
			return profile;
		}

		@Override
		protected void onPostExecute(Profile result) {
			super.onPostExecute(result);
			// 保存数据，刷新界面
			if (result != null) {
				// The result is cached under the account name before the header changes, so later
				// cache reads in onResume and onActivityResult get this copy.
				ManageSelfAPI.getInstance().saveProfileCache(App.getInstance().getAccountInfo().uname, result);
				mProfile = result;
				updateUserInfo(mProfile);
			}
			// Cleared on failure as well, so onResume goes back to reading the cache either way.
			isRefreshing.set(false);
		}
	}

	/**
	 * One menu entry from the menu response. uri is either a link that ShouxinerUtil recognizes or
	 * a web address shown in WebViewActivity.
	 */
	private class MenuInfo {
		private String name;
		private String iconUrl;
		private String uri;// 链接URL
	}

	private class MenuInfoList {
		public ArrayList<MenuInfo> list;
	}

	/**
	 * errno comes from Result; error is the message shown when the request fails. Only the first
	 * entry of groupList is displayed.
	 */
	private class MenuListResult extends Result {
		public String error;
		private List<MenuInfoList> groupList;
	}

	private class ViewHolder {
		private LinearLayoutListItemView mLIV_Personal_Info;
	}

	private class ListViewAdapter extends BaseAdapter {

		private Context mContext;
		private List<MenuInfo> mDataList;
		private ViewHolder mViewHolder;
		private int mHeadImageWidth;

		public ListViewAdapter(Context context, List<MenuInfo> dataList) {
			super();
			mContext = context;
			this.mDataList = dataList;
			// 36dp converted to pixels for the current screen, used as both width and height, so
			// every icon is a square centre crop.
			mHeadImageWidth = DisplayMetrics.dip2px(App.getInstance().getApplicationContext(), 36);
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public MenuInfo getItem(int position) {
			return mDataList != null ? mDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The usual holder pattern: a new row is inflated and tagged only when there is no
			// recycled view. The mViewHolder field is simply overwritten on each call.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_my_self_child, null);
				mViewHolder.mLIV_Personal_Info = (LinearLayoutListItemView) convertView.findViewById(R.id.mLIV_Personal_Info);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Reads mDataList directly. When that list is null, getCount returns 0, so the
			// ListView does not request rows.
			final MenuInfo bean = mDataList.get(position);
			
			if (bean != null && mViewHolder.mLIV_Personal_Info != null) {
				mViewHolder.mLIV_Personal_Info.setLeftText(bean.name);
				Picasso.with(mContext).load(bean.iconUrl).resize(mHeadImageWidth, mHeadImageWidth).centerCrop().placeholder(R.drawable.default_avatar).into(mViewHolder.mLIV_Personal_Info.getLeftIconImageView());
				mViewHolder.mLIV_Personal_Info.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
					@Override
					public void onLinearLayoutListItemClick(Object object) {
						// Recognized links go to the in-app parser; any other link opens
						// WebViewActivity with the entry name as its title.
						if(ShouxinerUtil.isShouxiner(bean.uri)){
							IShouxinerParser sp = IShouxinerParser.Factory.newInstance();
							sp.execute(bean.uri);
						}else{
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("webview_title", bean.name);
							intent.putExtra("webview_url", bean.uri);
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}
	}

	private class GetMenuListTask extends AsyncTask<String, Void, MenuListResult> {
		private boolean isCancel = false;

		@Override
		protected MenuListResult doInBackground(String... params) {
			return HttpClient.get(URL_GET_USER_VISITOR_LIST, MenuListResult.class, DefaultHttpErrorHandler.INSTANCE);
		}

		@Override
		protected void onPostExecute(MenuListResult result) {
			super.onPostExecute(result);

			if (mLv_DataList == null) {
				mLv_DataList.setVisibility(View.GONE);
			}

			// A null result (the request failed) shows the generic "unknown" text; a non-zero
			// errno shows the server's error string.
			if (result == null || result.errno != 0) {
				String errorMsg = result != null ? result.error : getResources().getString(R.string.common_text_unknow);
				Toast.makeText(getActivity(), getString(R.string.common_text_toast_get_data_fail, errorMsg), Toast.LENGTH_SHORT).show();
			} else {
				// Only the first group is used, and only when it has a list and the ListView
				// exists.
				if (result.groupList != null && !result.groupList.isEmpty() && result.groupList.get(0).list != null && mLv_DataList != null) {
					mListViewAdapter = new ListViewAdapter(getActivity(), result.groupList.get(0).list);
					if (result.groupList.get(0).list.size() > 0) {
						mLv_DataList.setVisibility(View.VISIBLE);
					} else {
						mLv_DataList.setVisibility(View.GONE);
					}

					// Each row is measured with measure(0, 0), which is UNSPECIFIED on both axes.
					// The heights are summed and the dividers added so the list shows every row
					// without scrolling. For example, 3 rows of 120px with a 2px divider give 360
					// + 2*2 = 364px.
					int totalHeight = 0;
					int intCount = mListViewAdapter.getCount();
					for (int i = 0; i < intCount; i++) {
						// A null convertView makes getView inflate a fresh row, which is used only
						// for measuring.
						View listItem = mListViewAdapter.getView(i, null, mLv_DataList);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}

					ViewGroup.LayoutParams params = mLv_DataList.getLayoutParams();
					params.height = totalHeight + mLv_DataList.getDividerHeight() * (intCount - 1);// 设置高度
					mLv_DataList.setLayoutParams(params);
					mLv_DataList.setAdapter(mListViewAdapter);
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pending-approval row is requested again on every resume, and the cached profile is
		// reapplied unless a first-time load is still running.
		refresh_WaitAuditData();
		if (!isRefreshing.get()) {
			mProfile = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);
			updateUserInfo(mProfile);
		}
	}

	/**
	 * Carries paging fields for the worker. start and length stay at 0 and are sent as strings in
	 * the form parameters.
	 */
	abstract class ExtraRunnable implements Runnable {
		public String ID;
		public int start = 0;
		public int length = 0;
	};

	private ExtraRunnable ThreadRunnable_wait = new ExtraRunnable() {
		@Override
		public void run() {
			// Posts what=0 with the result only when the request returned errno 0 and at least one
			// entry. A null response, an error or an empty list posts what=1.
			moregisterApprove.waiting_list_data result = HttpClient.postForm(moregisterApprove.waiting_list_data.getUrl(), moregisterApprove.waiting_list_data.getParams(String.valueOf(start), String.valueOf(length)), moregisterApprove.waiting_list_data.class, DefaultHttpErrorHandler.INSTANCE);

			if (result == null) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			} else {
				if (result.errno != 0) {// 失败
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					if (result.list.size() > 0) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}

			}

		}
	};

	class uiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Case 0 shows the first pending applicant's avatar cropped to a circle, sets their
			// real name as the row text and broadcasts "waitapply". Case 1 hides the icon and
			// clears the text. INVISIBLE is used, so the icon keeps its space in the layout.
			switch (msg.what) {
			case 0: {
				if (mLIV_WaitAudit != null) {
					moregisterApprove.waiting_list_data result = (moregisterApprove.waiting_list_data) msg.obj;
					ImageLoaderFactory.getInstance().createImageLoader();

					if (mLIV_WaitAudit.getRightIcon2ImageView() != null) {
						int imageWidth = DisplayMetrics.dip2px(App.getInstance().getApplicationContext(), 36);
						Picasso.with(App.getInstance().getApplicationContext()).load(result.list.get(0).avatar).resize(imageWidth, imageWidth).centerCrop().placeholder(R.drawable.default_avatar).transform(new CircleTransform()).into(mLIV_WaitAudit.getRightIcon2ImageView());
					}

					mLIV_WaitAudit.setRightText(result.list.get(0).realname);

					Intent mIntent = new Intent();
					mIntent.setAction("waitapply");
					App.getInstance().sendBroadcast(mIntent);

					if (mLIV_WaitAudit.getRightIcon2ImageView() != null) {
						mLIV_WaitAudit.getRightIcon2ImageView().setVisibility(View.VISIBLE);
					}
				}

			}
				break;
			case 1: {
				if (mLIV_WaitAudit != null) {
					if (mLIV_WaitAudit.getRightIcon2ImageView() != null) {
						mLIV_WaitAudit.getRightIcon2ImageView().setVisibility(View.INVISIBLE);
					}
					mLIV_WaitAudit.setRightText("");
				}
			}
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {

	}
}
