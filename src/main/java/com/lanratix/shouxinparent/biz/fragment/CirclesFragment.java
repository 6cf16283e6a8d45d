/*
 * Shows a class-circle feed: server data on groups, topics, comments, praises and recommendations
 * is synced into a local database through CircleManagerService, then read back into in-memory
 * lists that back a FriendCycleAdapter and the title bar's group navigator. Refresh and sync work
 * runs one task at a time on a single-thread executor. Comment, reply, praise and ad tasks share a
 * five-thread pool, and each task posts its before and after steps to mHandler so views are
 * touched on the UI thread. The selected group is kept in PrefUtil so that database loads, server
 * sync and the title bar all agree on it. onActivityCreated must run before any refresh method,
 * because those methods use the list view and title bar it looks up. A full-screen ad dialog and a
 * top banner with a countdown are also fetched and shown.
 */
package com.lanratix.shouxinparent.biz.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.MainUiActivity;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.lanratix.shouxinparent.biz.api.AttachInfo;
import com.lanratix.shouxinparent.biz.api.CircleDesc;
import com.lanratix.shouxinparent.biz.api.Comments;
import com.lanratix.shouxinparent.biz.api.FreshCommentList;
import com.lanratix.shouxinparent.biz.api.FreshPraiseList;
import com.lanratix.shouxinparent.biz.api.FreshRecommendList;
import com.lanratix.shouxinparent.biz.api.GroupList;
import com.lanratix.shouxinparent.biz.api.Praise;
import com.lanratix.shouxinparent.biz.api.TopicDetail;
import com.lanratix.shouxinparent.biz.api.TopicDetailList;
import com.lanratix.shouxinparent.biz.api.TopicList;
import com.lanratix.shouxinparent.biz.view.FriendCycleAdapter;
import com.lanratix.shouxinparent.biz.view.FriendCycleListView;
import com.lanratix.shouxinparent.biz.view.OnMyLayoutResize;
import com.lanratix.shouxinparent.biz.view.OnTabGroupVisbleChange;
import com.lanratix.shouxinparent.biz.view.ResizeLayout;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.circlemanager.Attach;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.circlemanager.Comment;
import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.shouxinparent.circlemanager.TopicExt;
import com.lanratix.shouxinparent.json.NotifyListBean;
import com.lanratix.shouxinparent.json.getNotifyListBean;
import com.lanratix.util.DeviceInfoManager;
import com.lanratix.util.FileUtil;
import com.lanratix.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Receives callbacks from the list view (pull-to-refresh, load-more, scrolling), the adapter
 * (comment, reply, praise), the resizing root layout and the title bar's group navigator; all of
 * them are handled here.
 */
public class CirclesFragment extends Fragment implements
		com.lanratix.shouxinparent.biz.view.FriendCycleListView.IXListViewListener,
		com.lanratix.shouxinparent.biz.view.FriendCycleListView.OnXScrollListener,
		com.lanratix.shouxinparent.biz.view.FriendCycleAdapter.OnCommentListener,
		OnMyLayoutResize,
		com.lanratix.shouxinparent.biz.view.TitleView.OnNavigateButtonClickListener,
		com.lanratix.shouxinparent.biz.view.FriendCycleAdapter.OnPraiseListener {

	public static final String TAG = "CirclesFragment";
	private FragmentActivity mActivity;
	/**
	 * Group entries in the same order as the title-bar navigator; onNavigateButtonClickListener
	 * indexes into this list. loadFromDB2Cache replaces the reference instead of filling the
	 * existing list.
	 */
	private List<CircleDesc> mGroupList = new ArrayList<CircleDesc>();
	/**
	 * Backing list of the current adapter; positions passed to the comment, reply and praise
	 * callbacks index into it. loadFromDB2Cache swaps in a new list, which is why updateUI builds
	 * a new adapter each time.
	 */
	private List<TopicDetail> mTopicList = new ArrayList<TopicDetail>();
	private TitleView mTitleBar;
	private FriendCycleListView mListView;
	private View mParent;
	/**
	 * Main database service used for reads and writes; mCMService below is a separate instance
	 * used only for syncing notify messages.
	 */
	private CircleManagerService cmr = new CircleManagerService();
	/**
	 * Group whose topics are loaded and synced; -1 until loadFromDB2Cache, a navigator click or
	 * loadFromServer2DB picks one.
	 */
	private long mCurGroupId = -1;
	/**
	 * Single thread, so refresh and sync tasks run strictly one after another in submit order.
	 * onDestroy shuts it down; a submit after that is rejected by the executor with
	 * RejectedExecutionException.
	 */
	private ExecutorService mCircleOperationExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * Up to five comment, reply, praise or ad tasks may run at the same time here.
	 */
	private ExecutorService mCommentOperationExecutor = Executors
			.newFixedThreadPool(5);
	/**
	 * Created while the fragment is constructed; every task posts its UI steps back through it.
	 */
	private Handler mHandler = new Handler();
	private OnTabGroupVisbleChange mChanger;
	private FriendCycleAdapter mFriendCircleAdapter;
	private RightCornerPopMenu mRightCornerPopMenu;
	/**
	 * Topic type filter passed to queryLastestTopic and queryTopicByTime; popup item 1 resets it
	 * to -1 and item 2 sets it to 2.
	 */
	private int mCurrTopicType = -1;
	private ProgressDialog mProgressDialog;
	private String mCurrentClassId;
	private CircleManagerService mCMService = new CircleManagerService();
	/**
	 * Number of topics read from the database per page, for both the first load and each
	 * load-more.
	 */
	public static final int pagesize = 5;
	/**
	 * Seconds left on the banner countdown; the countdown runnable decrements it.
	 */
	private int closetimecount = 0;
	private Dialog mFullScreenDialog;
	/**
	 * Root view kept so showBannerInfo can look up banner views through getmyView.
	 */
	private View fragment_circles = null;

	/**
	 * First popup-menu icon; assigned in the RightCornerPopMenu constructor and highlighted
	 * together with t2 through setSelect.
	 */
	private ImageView t1;

	private ImageView t2;

	/**
	 * One-shot group requested through setPendingGroupId; the next loadFromDB2Cache that finds
	 * circles reads it and resets it to -1.
	 */
	private long pendingGroupId = -1;
	/**
	 * Static hook that other code can call to trigger refreshFrinendCircle on the live fragment;
	 * onDestroy clears it only if it still holds this instance's listener.
	 */
	public static RefreshListenter listenter;
	private RefreshListenter mListenter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because loadFromDB2Cache and the dialogs need a Context even when called
		// from executor threads.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the root is kept for getmyView.
		fragment_circles = inflater.inflate(R.layout.fragment_circles,
				container, false);
		return fragment_circles;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();

		// The resizing root layout reports size changes to onMyLayoutResize, which forwards them
		// to mChanger.
		ResizeLayout layout = ((ResizeLayout) mParent.findViewById(R.id.test));
		layout.setResizeListener(this);

		mTitleBar = (TitleView) mParent.findViewById(R.id.title);
		mTitleBar.setOnMiddleButtonClickListener(this);
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.removeLeftButton();
		// The right title button opens the popup menu and marks the button selected; the popup's
		// dismiss listener clears that selection again.
		mTitleBar.setRightButtonResource(
				R.drawable.shouxin_friendcycle_add,
				new com.lanratix.shouxinparent.biz.view.TitleView.OnButtonClickListener() {
					@Override
					public void onClick(View button) {
						mRightCornerPopMenu.showAsDropDown(mTitleBar);
						mTitleBar.setRightSetSelect(true);
					}
				});
		mListView = (FriendCycleListView) mParent.findViewById(R.id.listview);
		mListView.setXListViewListener(this);
		mListView.setXScrollLisenter(this);

		// Must be created here, before the right button can be clicked, because its click handler
		// calls showAsDropDown on it.
		mRightCornerPopMenu = new RightCornerPopMenu(mActivity);
		mRightCornerPopMenu
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tags 1, 2 and 3 are set in the RightCornerPopMenu constructor. Items 1
						// and 2 change the topic type filter and swap the highlight; item 3 keeps
						// the current filter. Every item reloads from the database at once, then
						// queues a server sync, updates the unread count and scrolls to the top.
						switch ((Integer) (v.getTag())) {
						case 1:
							mCurrTopicType = -1;
							loadFromDB2Cache();
							setSelect(t1, t2);
							mCircleOperationExecutor
									.submit(new RefreshTopicListFromServerTask(
											mHandler));

							updateCommentUnreadCount();
							mListView.setSelection(0);
							break;
						case 2:
							mCurrTopicType = 2;
							loadFromDB2Cache();
							setSelect(t2, t1);
							mCircleOperationExecutor
									.submit(new RefreshTopicListFromServerTask(
											mHandler));

							updateCommentUnreadCount();
							mListView.setSelection(0);
							break;
						case 3:
							loadFromDB2Cache();
							mCircleOperationExecutor
									.submit(new RefreshTopicListFromServerTask(
											mHandler));
							updateCommentUnreadCount();
							mListView.setSelection(0);
							break;
						default:
							break;
						}
						// Runs after any item, including an unknown tag.
						mRightCornerPopMenu.dismiss();

					}
				});

		refreshFrinendCircle();
		// Stored in both fields so onDestroy can compare by identity and avoid clearing a listener
		// that a newer instance has set.
		listenter = mListenter = new RefreshListenter() {

			@Override
			public void refresh() {
				refreshFrinendCircle();
			}
		};
	}

	private void setSelect(ImageView v, ImageView v1) {
		v.setSelected(true);
		v1.setSelected(false);
	}

	/**
	 * Shows database data first, then queues a server sync on the single-thread executor; that
	 * sync reloads the cache again when it finishes. loadFromDB2Cache reads the database on the
	 * calling thread, which is the UI thread when this is called from a click or lifecycle method.
	 */
	public void refreshFrinendCircle() {

		loadFromDB2Cache();
		mCircleOperationExecutor.submit(new RefreshTopicListFromServerTask(
				mHandler));
		updateCommentUnreadCount();
		mListView.setSelection(0);
	}

	/**
	 * Queues only the server sync; the database reload happens inside the task after the sync.
	 */
	public void refreshDataFromServer() {
		mCircleOperationExecutor.submit(new RefreshTopicListFromServerTask(
				mHandler));
	}

	public View getmyView() {
		return fragment_circles;
	}

	/**
	 * With no stored group (a negative id), the count comes from
	 * getUnreadCommentMessageCountByGroupID with no argument; otherwise it is per group. Only
	 * positive counts are pushed, so a count of zero leaves whatever the list view last showed.
	 */
	private void updateCommentUnreadCount() {
		Log.d(TAG, "set unread comment or praise count");
		long groupid = PrefUtil.getLastSelectedGroupId();
		int unread;
		if (groupid < 0) {
			unread = cmr.getUnreadCommentMessageCountByGroupID();
		} else {
			unread = cmr.getUnreadCommentCountByGroupID(groupid);
		}
		if (unread > 0) {
			setUnreadCommentCount(unread);
		}
	}

	@Override
	public void onPause() {
		// mFriendCircleAdapter is first set by updateUI, which loadFromDB2Cache posts during
		// onActivityCreated.
		mFriendCircleAdapter.dismissPopupWindowInstance();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds the navigator from the group aliases and selects the entry whose groupid equals
	 * mCurGroupId. If none matches, the index stays 0. The matching group's name, class id and
	 * member type are written to PrefUtil. A fresh adapter is always bound, because mTopicList may
	 * now be a different list object.
	 */
	private void updateUI() {
		if (mGroupList != null && mGroupList.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			int i = 0;
			int selected = 0;
			for (CircleDesc cd : mGroupList) {
				list.add(cd.alias);
				if (cd.groupid == mCurGroupId) {
					selected = i;
					PrefUtil.setLastSelectedGroupName(cd.alias);
					PrefUtil.setLastSelectedClassId(cd.applyid);
					PrefUtil.setCurrentUserType(cd.membertype);
					mListView.setCurrentClassId(cd.applyid);
				}
				i++;
			}
			mTitleBar.updateListNavigate(list, selected);
		}

		mFriendCircleAdapter = null;
		// The adapter keeps this exact list, so later appends in onLoadMore and the task callbacks
		// show up after notifyDataSetChanged.
		mFriendCircleAdapter = new FriendCycleAdapter(mTopicList, mActivity);
		mFriendCircleAdapter.setOnCommentListener(this);
		mFriendCircleAdapter.setOnPraiseListener(this);
		mListView.setAdapter(mFriendCircleAdapter);

	}

	public void setChanger(OnTabGroupVisbleChange changer) {
		this.mChanger = changer;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes on both hide and show, since the flag is not checked.
		refreshFrinendCircle();
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		// A newer fragment may have replaced the static listener; only this instance's own
		// listener is cleared.
		if (listenter == mListenter) {
			listenter = null;
		}
		mCircleOperationExecutor.shutdown();
		mCommentOperationExecutor.shutdown();
		super.onDestroy();
	}

	public interface RefreshListenter {
		public void refresh();
	}

	/**
	 * Runs on mCircleOperationExecutor in the AsyncTask style: onPreExecute and onPostExecute are
	 * posted to the handler, and doInBackground runs on the executor thread.
	 */
	private class RefreshTopicListFromServerTask implements Runnable {

		private final Handler handler;

		public RefreshTopicListFromServerTask(Handler handler) {
			Log.e(TAG,
					"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx-------------------------RefreshTopicListFromServerTask");
			this.handler = handler;
		}

		protected void onPreExecute() {
			mListView.startLoadingAnimation();
		}

		/**
		 * loadFromDB2Cache posts its own UI update, so the new lists are bound before or around
		 * the time onPostExecute runs; both posts go to the main thread.
		 */
		protected Boolean doInBackground(String... params) {
			boolean hasFresh = loadFromServer2DB();
			loadFromDB2Cache();
			return hasFresh;
		}

		/**
		 * After a sync, if no group is stored, the database has no circles and the fragment is
		 * still attached to an activity, the host MainUiActivity is sent to its open-register
		 * slideshow page.
		 */
		protected void onPostExecute(Boolean result) {
			updateCommentUnreadCount();
			refreshHeadImageView();
			mListView.stopLoadingAnimation();
			if (result.booleanValue()) {
			}
			if (PrefUtil.getLastSelectedGroupId() == -1
					&& cmr != null
					&& cmr.getAllCircles().size() <= 0
					&& ((MainUiActivity) getActivity()) != null) {
				((MainUiActivity) getActivity())
						.enterOpenRegisterSlideShowPage();
			}
		}

		/**
		 * Because the handler queue is first-in first-out, onPreExecute is queued before the
		 * background work starts and always runs before onPostExecute.
		 */
		public void run() {
			this.handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});
			final Boolean result = doInBackground();
			this.handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Used for pull-to-refresh through onRefresh; it runs the same sync as
	 * RefreshTopicListFromServerTask, but its onPreExecute starts no animation and its
	 * onPostExecute does not check for the register page.
	 */
	private class WantMoreTopicListTask implements Runnable {

		private final Handler handler;

		public WantMoreTopicListTask(Handler handler) {
			this.handler = handler;
			Log.e(TAG,
					"xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx-------------------------WantMoreTopicListTask");
		}

		protected void onPreExecute() {
		}

		protected Boolean doInBackground(String... params) {
			boolean hasFresh = loadFromServer2DB();
			loadFromDB2Cache();
			return hasFresh;
		}

		protected void onPostExecute(Boolean result) {
			updateCommentUnreadCount();
			refreshHeadImageView();
			mListView.stopLoadingAnimation();
			if (result.booleanValue()) {
			}
		}

		public void run() {
			this.handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});

			final Boolean result = doInBackground();

			this.handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	public void refreshHeadImageView() {
		mListView.refreshHeadImageView();
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Seconds, matching the ts values stored on topics.
				long ts = System.currentTimeMillis() / 1000;
				if (mTopicList != null && mTopicList.size() > 0) {
					ts = mTopicList.get(mTopicList.size() - 1).ts;
				}

				List<Topic> topics = cmr.queryTopicByTime(mCurGroupId, ts,
						pagesize, mCurrTopicType);
				List<TopicDetail> topicList = new ArrayList<TopicDetail>();
				if (topics != null && topics.size() > 0) {
					for (Topic t : topics) {
						TopicDetail td = new TopicDetail();
						td.am_i_like = t.am_i_like;
						td.author_uid = t.author_uid;
						td.author_username = t.author_username;
						td.content = t.content;
						td.num_comment = t.num_comment;
						td.num_praise = t.num_praise;
						td.subject = t.subject;
						td.title = t.title;
						td.topicid = t.topicid;
						td.topictype = t.topictype;
						td.ts = t.ts;
						if (t.ext != null) {
							td.award = t.ext.awards;
							td.recommendToHomepage = t.ext.recommendToHomepage;
							td.recommendToUpGroup = t.ext.recommendToUpGroup;
							td.recommendToGroups = t.ext.recommendToGroups;
							td.recommended = t.ext.recommended;
							td.editable = t.ext.editable;
						}
						// type 0: comments, type 1: praises
						List<Comment> comments = cmr.getComments(mCurGroupId,
								td.topicid, 0);
						List<Comment> praises = cmr.getComments(mCurGroupId,
								td.topicid, 1);
						List<Attach> attachs = cmr.getAttachs(mCurGroupId,
								td.topicid);
						// Rows of type 0 become Comments and rows of type 1 become Praise; praises
						// keep only uid and username.
						td.comments = new ArrayList<Comments>();
						for (Comment cmt : comments) {
							Comments c = new Comments();
							c.comment = cmt.comment;
							c.id = cmt.id;
							c.replyto = cmt.replyto;
							c.timestamp = cmt.timestamp;
							c.uid = cmt.uid;
							c.username = cmt.username;
							c.replyto_username = cmt.replyto_username;
							td.comments.add(c);
						}
						td.praises = new ArrayList<Praise>();
						for (Comment cmt : praises) {
							Praise p = new Praise();
							p.uid = cmt.uid;
							p.username = cmt.username;
							td.praises.add(p);
						}

						td.attach = new AttachInfo();
						List<String> image = new ArrayList<String>();
						List<String> audio = new ArrayList<String>();
						List<String> video = new ArrayList<String>();
						List<String> file = new ArrayList<String>();
						List<AttachInfo.Forward> forward = new ArrayList<AttachInfo.Forward>();
						for (Attach attach : attachs) {
							// attach types: 0 image, 1 audio, 2 file, 3 forward, 4 video
							switch (attach.type) {
							case 0:
								image.add(attach.url);
								break;
							case 1:
								audio.add(attach.url);
								break;
							case 2:
								file.add(attach.url);
								break;
							case 3:
								// Forward attachments are stored as a JSON object in the url
								// column (see the JSONStringer in loadFromServer2DB) and are
								// parsed back into Forward here.
								AttachInfo.Forward fwd = JsonUtils.fromJson(attach.url,
										AttachInfo.Forward.class);
								forward.add(fwd);
								break;
							case 4:
								video.add(attach.url);
								break;
							default:
								break;
							}
						}
						// Each array is non-null, possibly empty, so the adapter can iterate
						// without null checks.
						td.attach.image = image.toArray(new String[0]);
						td.attach.audio = audio.toArray(new String[0]);
						td.attach.video = video.toArray(new String[0]);
						td.attach.file = file.toArray(new String[0]);
						td.attach.forward = forward
								.toArray(new AttachInfo.Forward[0]);
						topicList.add(td);
					}

				} else {
					showToast("内容已展示完毕！");
				}
				// Appends to the same list the adapter holds, so notifyDataSetChanged is enough
				// and no new adapter is needed.
				mTopicList.addAll(topicList);
				mFriendCircleAdapter.notifyDataSetChanged();
				onLoad();
			}

		}, 2000);

	}

	private void onLoad() {
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		mCircleOperationExecutor.submit(new WantMoreTopicListTask(mHandler));

	}

	@Override
	public void onXScrolling() {
		mParent.findViewById(R.id.send).setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mParent.findViewById(R.id.send)
				.getWindowToken(), 0);
	}

	@Override
	public void onCommentStart(final int position) {
		TextView pref = (TextView) mParent.findViewById(R.id.comment_prefix);
		pref.setText("");

		EditText et = (EditText) mParent.findViewById(R.id.et_sendmessage);
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 2 is InputMethodManager.SHOW_FORCED; toggleSoftInput(2, 1) passes SHOW_FORCED and
		// HIDE_IMPLICIT_ONLY.
		inputManager.showSoftInput(et, 2);
		inputManager.toggleSoftInput(2, 1);
		if (PrefUtil.getCurrentUserType() == 0) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.common_text_have_not_permission_praise),
					Toast.LENGTH_SHORT).show();
		} else {
			mParent.findViewById(R.id.send).setVisibility(View.VISIBLE);
			mParent.findViewById(R.id.btn_send).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText et = (EditText) mParent
									.findViewById(R.id.et_sendmessage);
							// Empty text submits nothing, but the bar and keyboard are hidden
							// either way.
							if (et.getText() != null
									&& !"".equals(et.getText().toString())) {
								mCommentOperationExecutor
										.submit(new CommentTask(mHandler,
												position,
												et.getText().toString()));
							}
							mParent.findViewById(R.id.send).setVisibility(
									View.GONE);
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mParent.findViewById(R.id.send)
											.getWindowToken(), 0);
						}

					});
		}
	}

	/**
	 * Posts a new top-level comment for the topic at a list position and adds it locally once the
	 * server accepts it.
	 */
	private class CommentTask implements Runnable {
		private int position = -1;
		private final Handler handler;
		private String content;
		private final TopicDetail topic;

		public CommentTask(Handler handler, int position, String content) {
			this.handler = handler;
			this.position = position;
			this.content = content;
			// The topic object is taken when the task is built, so a database reload that replaces
			// mTopicList while the request is in flight does not redirect the comment. An
			// out-of-range position gives null, and no request is made.
			this.topic = position >= 0 && position < mTopicList.size() ? mTopicList
					.get(position) : null;
		}

		protected void onPreExecute() {

		}

		/**
		 * Sends the text as form field "comment". Only when the result is non-null with errno 0 is
		 * a type-0 Comment for the current user stored in the database; otherwise null is
		 * returned.
		 */
		protected Comment doInBackground() {
			if (topic == null) {
				return null;
			}
			Long topicId = topic.topicid;
			String url = "http://www.classcircle.example/mapi/comment/" + topicId;
			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put("comment", content);
			SendPraiseResult ret = HttpClient.postForm(url, variables,
					SendPraiseResult.class, DefaultHttpErrorHandler.INSTANCE);
			Comment comment = null;
			if (ret != null && ret.errno == 0) {
				comment = new Comment();
				comment.setTopicid(topicId);
				comment.setGroupid(mCurGroupId);
				comment.setComment(content);
				comment.setTimestamp(System.currentTimeMillis() / 1000);
				comment.setType(0);
				comment.setUid(App.getInstance().getAccountInfo().uid);
				comment.setUsername(App.getInstance().mProfile.username);
				cmr.createComment(comment);
			}
			return comment;
		}

		/**
		 * Clears the input whether or not the post succeeded. On success, the comment is added to
		 * the captured topic object, which may no longer be in mTopicList if a reload happened
		 * meanwhile.
		 */
		protected void onPostExecute(Comment result) {
			EditText et = (EditText) mParent.findViewById(R.id.et_sendmessage);
			et.setText("");
			if (result != null) {
				Comments cmt = new Comments();
				cmt.uid = result.getUid();
				cmt.username = result.getUsername();
				cmt.timestamp = result.getTimestamp();
				cmt.comment = result.getComment();

				if (mTopicList != null) {
					if (topic.comments == null) {
						topic.comments = new ArrayList<Comments>();
					}
					topic.comments.add(cmt);
					mFriendCircleAdapter.notifyDataSetChanged();
				}
			}
		}

		public void run() {
			this.handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});
			final Comment result = doInBackground();
			this.handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	@Override
	public void onMyLayoutResize(int bigger) {
		Log.e(TAG, "onMyLayoutResize");
		if (mChanger != null) {
			mChanger.onTabGroupVisbleChange(bigger);
		}
	}

	@Override
	public void onNavigateButtonClickListener(int index) {
		Log.e(TAG, "当前选中的班级圈的index为" + index);
		CircleDesc circle = mGroupList.get(index);
		mCurGroupId = circle.groupid;
		PrefUtil.setLastSelectedGroupId(mCurGroupId);
		PrefUtil.setLastSelectedGroupName(circle.alias);
		PrefUtil.setLastSelectedClassId(circle.applyid);
		PrefUtil.setCurrentUserType(circle.membertype);
		PrefUtil.setCirclesPrompt(false);
		mListView.setCurrentClassId(circle.applyid);
		loadFromDB2Cache();
		mCircleOperationExecutor.submit(new RefreshTopicListFromServerTask(
				mHandler));
		mCommentOperationExecutor.submit(new AdDisplayTask(mHandler,
				mCurGroupId));

	}

	/**
	 * Builds new group and topic lists on the calling thread, then swaps them in on the UI thread
	 * and rebuilds the adapter. The group is chosen from the pending id, if it is above 0 and
	 * present in the database, otherwise from the stored PrefUtil id, otherwise from the first
	 * circle. For example, pending 42 with circles {7, 42} selects 42, while pending 99 falls back
	 * to the stored id.
	 */
	public void loadFromDB2Cache() {
		final List<CircleDesc> groupList = new ArrayList<CircleDesc>();
		final List<TopicDetail> topicList = new ArrayList<TopicDetail>();
		Log.e(TAG, "从数据库更新！！！");
		List<Circle> circles = cmr.getAllCircles();
		if (circles != null && circles.size() > 0) {
			long jumpgroupid = pendingGroupId;
			// Reset before the loop, so a pending id is used at most once even when it does not
			// match any circle.
			pendingGroupId = -1;
			boolean groupidexists = false;
			for (Circle c : circles) {
				// banji and cname are both filled from alias, not from the Circle's own fields.
				CircleDesc desc = new CircleDesc();
				desc.alias = c.alias;
				desc.avatar = c.avatar;
				desc.banji = c.alias;
				desc.cname = c.alias;
				desc.groupid = c.groupid;
				desc.grouptype = c.grouptype;
				desc.membertype = c.membertype;
				desc.nianji = c.nianji;
				desc.school = c.school;
				desc.applyid = c.applyid;
				groupList.add(desc);
				if (jumpgroupid > 0 && jumpgroupid == desc.groupid) {
					groupidexists = true;
				}
			}

			mCurGroupId = PrefUtil.getLastSelectedGroupId();
			mCurrentClassId = PrefUtil.getLastSelectedClassId();
			if (groupidexists) {
				mCurGroupId = jumpgroupid;
			}
			// No stored group: the first circle becomes current and is persisted, so the next load
			// makes the same choice.
			if (mCurGroupId <= 0) {
				mCurGroupId = groupList.get(0).groupid;
				PrefUtil.setLastSelectedGroupId(mCurGroupId);
			}

			// Only the newest page of pagesize topics is loaded here; older pages come from
			// onLoadMore.
			List<Topic> topics = cmr.queryLastestTopic(mCurGroupId, pagesize,
					mCurrTopicType);
			if (topics != null && topics.size() > 0) {
				for (Topic t : topics) {
					TopicDetail td = new TopicDetail();
					td.am_i_like = t.am_i_like;
					td.author_uid = t.author_uid;
					td.author_username = t.author_username;
					td.content = t.content;
					td.num_comment = t.num_comment;
					td.num_praise = t.num_praise;
					td.subject = t.subject;
					td.title = t.title;
					td.topicid = t.topicid;
					td.topictype = t.topictype;
					td.ts = t.ts;
					if (t.ext != null) {
						td.award = t.ext.awards;
						td.recommendToHomepage = t.ext.recommendToHomepage;
						td.recommendToUpGroup = t.ext.recommendToUpGroup;
						td.recommendToGroups = t.ext.recommendToGroups;
						td.recommended = t.ext.recommended;
						td.editable = t.ext.editable;
					}
					List<Comment> comments = cmr.getComments(mCurGroupId,
							td.topicid, 0);
					List<Comment> praises = cmr
							.getComments(mCurGroupId, td.topicid, 1);
					List<Attach> attachs = cmr.getAttachs(mCurGroupId,
							td.topicid);
					td.comments = new ArrayList<Comments>();
					for (Comment cmt : comments) {
						Comments c = new Comments();
						c.comment = cmt.comment;
						c.id = cmt.id;
						c.replyto = cmt.replyto;
						c.replyto_username = cmt.replyto_username;
						c.timestamp = cmt.timestamp;
						c.uid = cmt.uid;
						c.username = cmt.username;
						td.comments.add(c);
					}

					td.praises = new ArrayList<Praise>();
					for (Comment cmt : praises) {
						Praise p = new Praise();
						p.uid = cmt.uid;
						p.username = cmt.username;
						td.praises.add(p);
					}

					td.attach = new AttachInfo();
					List<String> image = new ArrayList<String>();
					List<String> video = new ArrayList<String>();
					List<String> audio = new ArrayList<String>();
					List<String> file = new ArrayList<String>();
					List<AttachInfo.Forward> forward = new ArrayList<AttachInfo.Forward>();
					for (Attach attach : attachs) {
						switch (attach.type) {
						case 0:
							image.add(attach.url);
							break;
						case 1:
							audio.add(attach.url);
							break;
						case 2:
							file.add(attach.url);
							break;
						case 3:
							// A forward row that fails to parse is logged and left out, so one bad
							// row does not stop the load.
							try {
								AttachInfo.Forward fwd = JsonUtils.fromJson(attach.url,
										AttachInfo.Forward.class);
								forward.add(fwd);
							} catch (Exception e) {
								Log.d(TAG, "从DB反解Forward对象失败", e);
							}
							break;
						case 4:
							video.add(attach.url);
							break;
						default:
							break;

						}
					}
					td.attach.image = image.toArray(new String[0]);
					td.attach.audio = audio.toArray(new String[0]);
					td.attach.file = file.toArray(new String[0]);
					td.attach.forward = forward.toArray(new AttachInfo.Forward[0]);
					td.attach.video = video.toArray(new String[0]);
					topicList.add(td);
				}
			}

			// The old lists are cleared before the references are swapped. The old topic list is
			// the current adapter's data, so it is empty until updateUI binds the new adapter in
			// the same runnable.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTopicList.clear();
					mGroupList.clear();
					mTopicList = topicList;
					mGroupList = groupList;
					for (TopicDetail td : topicList) {
						if (td.comments != null && td.comments.size() > 0) {
							for (Comments cmt : td.comments) {
								Log.e("update------------", "创建评论 username"
										+ cmt.username + "内容：" + cmt.comment
										+ " topicid=" + td.topicid);
							}
						}
					}
					Log.e(TAG, "-------------------------------------mGoupList.size="
							+ mGroupList.size() + "mTopicList.size="
							+ mTopicList.size());
					updateUI();
				}
			});
		} else {
			Log.e(TAG, "暂时没有班级圈的信息列表，从网络拉取");

			// No circles in the database yet: the lists and UI are emptied, and groups can only
			// appear after a server sync fills the database.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTopicList.clear();
					mGroupList.clear();

					updateUI();
				}
			});

		}
	}

	/**
	 * Runs on an executor thread and makes blocking HTTP calls in this order: notify messages,
	 * group list, ads, topic ids, then incremental comments, praises and recommendations, then
	 * full topic details. Returns false when the group list fails or is empty, or when no topic
	 * ids come back; returns true once topic ids were received, even if fetching their details
	 * fails.
	 */
	protected boolean loadFromServer2DB() {

		getNotifyListBean mGetNotifyListBean = HttpClient.get(
				"http://www.classcircle.example/mapi/getNotifyCount",
				getNotifyListBean.class, DefaultHttpErrorHandler.INSTANCE);
		if (mGetNotifyListBean != null) {
			long count = mGetNotifyListBean.getCount();
			if (count > 0) {
				// Requests as many notify entries as the count call reported, starting at offset
				// 0, and syncs each one into the database.
				getNotifyListBean mNotifyListResponse = HttpClient.get(
						"http://www.classcircle.example/mapi/getNotifyList?"
								+ "offect" + "=0&" + "size" + "="
								+ Long.toString(count), getNotifyListBean.class,
						DefaultHttpErrorHandler.INSTANCE);
				if (mNotifyListResponse != null && mNotifyListResponse.list != null
						&& mNotifyListResponse.list.size() > 0) {
					for (NotifyListBean mNotifyListBean : mNotifyListResponse.list) {
						mCMService.syncCommentMessage2LocalDB(mNotifyListBean);
					}
				}
			}
		}

		Log.e("loadFromServer2DB", "从网络获取最新的班级圈列表");
		GroupList groupList_t = HttpClient.get(
				"http://www.classcircle.example/mapi/getGroupList", GroupList.class,
				DefaultHttpErrorHandler.INSTANCE);
		if (groupList_t == null) {
			return false;
		}
		// An empty server group list wipes the local circles. If no group is stored or the
		// database now has no circles, the host activity is sent to the register slideshow on the
		// UI thread.
		if (groupList_t.list == null
				|| groupList_t.list.size() <= 0) {
			Log.e("loadFromServer2DB", "班级圈列表为空！");
			// 班级圈的列表为空，删除本地数据库中的班级圈信息
			cmr.deleteAllCircles();
			if (PrefUtil.getLastSelectedGroupId() == -1
					|| cmr.getAllCircles().size() <= 0) {
				// 需要跳转到开通页面
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						MainUiActivity activity = (MainUiActivity) getActivity();
						if (activity != null) {
							activity.enterOpenRegisterSlideShowPage();
						}
					}
				});
			}
			return false;
		}

		Log.e("loadFromServer2DB", groupList_t.toString());
		List<Circle> circles = new ArrayList<Circle>();
		for (CircleDesc desc : groupList_t.list) {
			Circle c = new Circle();
			c.setAlias(desc.alias);
			c.setAvatar(desc.avatar);
			c.setBanji(desc.banji);
			c.setCname(desc.cname);
			c.setGroupid(desc.groupid);
			c.setGrouptype(desc.grouptype);
			c.setMembertype(desc.membertype);
			c.setNianji(desc.nianji);
			c.setSchool(desc.school);
			c.setApplyId(desc.applyid);
			circles.add(c);
		}
		if (circles.size() > 0) {
			Log.e("loadFromServer2DB", "更新班级圈信息！");
			cmr.updateCircles(circles.toArray(new Circle[circles.size()]));
		}

		// Only a negative id is replaced by the server's first group; an id already chosen from
		// the database is kept.
		if (mCurGroupId < 0)
			mCurGroupId = groupList_t.list.get(0).groupid;
		Log.e("loadFromServer2DB", "当前选中的班级圈为" + mCurGroupId);
		// shouldShowAd is a one-shot flag: the ad task and banner run on the first sync after it
		// is set, then it is cleared.
		if (App.getInstance().getAccountInfo().shouldShowAd) {
			mCommentOperationExecutor.submit(new AdDisplayTask(mHandler,
					mCurGroupId));
			new showBannerInfo().execute();
		}
		App.getInstance().getAccountInfo().shouldShowAd = false;

		/*
		 * 每次都全量拉取
		 */
		long ts = 0;
		// With ts 0 and offset 0, up to 100 topic ids of the group are requested in a single call.
		int offset = 0;
		int size = 100;
		final TopicList topicList_t;
		PrefUtil.getLastRefreshTimestamp(mCurGroupId);
		topicList_t = HttpClient.get(
				"http://www.classcircle.example/mapi/getTopicList?groupid="
						+ mCurGroupId + "&ts=" + ts + "&offset=" + offset
						+ "&size=" + size, TopicList.class,
				DefaultHttpErrorHandler.INSTANCE);
		Log.e("loadFromServer2DB",
				"从网络拉取更新，参数为[http://www.classcircle.example/mapi/getTopicList?groupid="
						+ mCurGroupId + "&ts=" + ts + "&offset=" + offset
						+ "&size=" + size + "]");

		long ts1 = 0;
		long ts2 = 0;
		long ts3 = 0;

		// 拉取评论
		ts1 = PrefUtil.getLastCommentRefreshTimestamp(mCurGroupId);
		// With no stored comment stamp, the first query uses the current time rather than zero; a
		// stamp of 0 becomes, for example, 1700000000 in epoch seconds.
		if (ts1 <= 0) {
			ts1 = System.currentTimeMillis() / 1000;
		}
		ts2 = PrefUtil.getLastPraiseRefreshTimestamp(mCurGroupId);
		if (ts2 <= 0) {
			ts2 = System.currentTimeMillis() / 1000;
		}
		// 增量拉取推荐
		ts3 = PrefUtil.getLastRecommendRefreshTimestamp(mCurGroupId);
		// Recommendations default to stamp 1 instead of the current time, so the first query asks
		// for effectively everything.
		if (ts3 <= 0) {
			ts3 = 1;
		}
		// 服务器返回的ts作为本地记录的ts
		if (ts1 > 0) {
			FreshCommentList freshComments = HttpClient
					.get("http://www.classcircle.example/mapi/getGroupComments?groupid="
							+ mCurGroupId + "&ts=" + ts1, FreshCommentList.class,
							DefaultHttpErrorHandler.INSTANCE);
			// On a failed or unparsed response the queried stamp is written back, which is how the
			// current-time default is persisted on a first run. On success, the server's ts
			// becomes the next query stamp.
			if (freshComments == null || freshComments.errno != 0
					|| freshComments.ts <= 0) {
				// 解析对象失败，或者网络错误
				PrefUtil.setLastCommentRefreshTimestamp(mCurGroupId, ts1);
			} else {
				// 此情况下，就把ts设置成服务器返回的ts
				PrefUtil.setLastCommentRefreshTimestamp(mCurGroupId,
						freshComments.ts);
				Log.e(TAG, "查询ts=" + ts1 + "返回ts=" + freshComments.ts);
			}
			if (freshComments != null && freshComments.errno == 0
					&& freshComments.list != null && freshComments.list.size() > 0) {
				for (Map.Entry<Long, List<Comments>> entry : freshComments.list
						.entrySet()) {
					Long topicid = entry.getKey();
					List<Comments> cmtList = entry.getValue();
					// Comments for topics that are not in the local database for this group are
					// skipped.
					if (!cmr.checkIfTopicExist(mCurGroupId, topicid)) {
						continue;
					} else if (cmtList != null && cmtList.size() > 0) {
						for (Comments cmts : cmtList) {
							Comment cmt = new Comment();
							cmt.setComment(cmts.comment);
							cmt.setGroupid(mCurGroupId);
							cmt.setReplyto(cmts.replyto);
							cmt.setReplyto_username(cmts.replyto_username);
							cmt.setTimestamp(cmts.timestamp);
							cmt.setTopicid(topicid);
							cmt.setType(0);
							cmt.setUid(cmts.uid);
							cmt.setUsername(cmts.username);
							// Duplicates found by hasAlreadyCommented are only logged, so repeated
							// syncs do not insert the same comment twice.
							if (cmr.hasAlreadyCommented(cmt)) {
								Log.e(TAG, "发现冲突的评论！");
							} else {
								cmr.createComment(cmt);
							}
						}
					}
				}
			}

		}
		// 拉取点赞
		if (ts2 > 0) {
			FreshPraiseList freshPraises = HttpClient
					.get("http://www.classcircle.example/mapi/getGroupPraises?groupid="
							+ mCurGroupId + "&ts=" + ts2, FreshPraiseList.class,
							DefaultHttpErrorHandler.INSTANCE);
			// Same stamp rule as the comments: keep the queried stamp on failure, and take the
			// server's ts on success.
			if (freshPraises == null || freshPraises.errno != 0
					|| freshPraises.ts <= 0) {
				// 解析对象失败，或者网络错误
				PrefUtil.setLastPraiseRefreshTimestamp(mCurGroupId, ts2);
			} else {
				// 此情况下，就把ts设置成服务器返回的ts
				PrefUtil.setLastPraiseRefreshTimestamp(mCurGroupId,
						freshPraises.ts);
				Log.e(TAG, "查询ts=" + ts2 + "返回ts=" + freshPraises.ts);
			}
			if (freshPraises != null && freshPraises.errno == 0
					&& freshPraises.list != null && freshPraises.list.size() > 0) {
				for (Map.Entry<Long, List<Praise>> entry : freshPraises.list
						.entrySet()) {
					Long topicid = entry.getKey();
					List<Praise> praiseList = entry.getValue();
					if (!cmr.checkIfTopicExist(mCurGroupId, topicid)) {
						continue;
					} else if (praiseList != null && praiseList.size() > 0) {
						for (Praise praise : praiseList) {
							Comment cmt = new Comment();
							cmt.setUid(praise.uid);
							cmt.setUsername(praise.username);
							cmt.setGroupid(mCurGroupId);
							cmt.setTopicid(topicid);
							// Synced praises carry no time of their own, so the local time in
							// seconds is stored.
							cmt.setTimestamp(System.currentTimeMillis() / 1000);
							cmt.setType(1);
							if (!cmr.hasAlreadyPraised(cmt)) {
								cmr.createComment(cmt);
							}
						}
					}
				}
			}
		}
		// 拉取推荐
		if (ts3 > 0) {
			FreshRecommendList freshRecs = HttpClient
					.get("http://www.classcircle.example/mapi/getGroupRecommends?groupid="
							+ mCurGroupId + "&ts=" + ts3,
							FreshRecommendList.class,
							DefaultHttpErrorHandler.INSTANCE);
			// Same stamp rule again, kept per group for recommendations.
			if (freshRecs == null || freshRecs.errno != 0 || freshRecs.ts <= 0) {
				// 解析对象失败，或者网络错误
				PrefUtil.setLastRecommendRefreshTimestamp(mCurGroupId, ts3);
			} else {
				// 此情况下，就把ts设置成服务器返回的ts
				PrefUtil.setLastRecommendRefreshTimestamp(mCurGroupId,
						freshRecs.ts);
				Log.e(TAG, "查询ts=" + ts3 + "返回ts=" + freshRecs.ts);
			}

			if (freshRecs != null && freshRecs.errno == 0 && freshRecs.list != null
					&& freshRecs.list.size() > 0) {
				for (Map.Entry<Long, FreshRecommendList.Recommend> entry : freshRecs.list
						.entrySet()) {
					Long topicid = entry.getKey();
					FreshRecommendList.Recommend rec = entry.getValue();
					// Recommendation flags only update topics already in the database. If the
					// topic has no extension row yet (id null), one is inserted reusing the
					// topic's id with awards false; otherwise the existing row is updated.
					Topic topic = cmr.getTopicById(mCurGroupId, topicid);
					if (topic != null) {
						if (topic.ext == null) {
							topic.ext = new TopicExt();
						}
						topic.ext.recommended = rec.recommended;
						topic.ext.recommendToHomepage = rec.recommendToHomepage;
						topic.ext.recommendToUpGroup = rec.recommendToUpGroup;
						topic.ext.recommendToGroups = rec.recommendToGroups;
						if (topic.ext.id == null) {
							// 说明是新的扩展信息，直接插入
							topic.ext.id = topic.id;
							topic.ext.topicid = topic.topicid;
							topic.ext.groupid = topic.groupid;
							topic.ext.awards = false;
							cmr.insertTopicExt(topic.ext);
						} else {
							// 更新ext
							cmr.updateTopicExt(topic.ext);
						}
					}

				}
			}
		}

		// All returned topic ids are joined with commas into one getTopicInfo request; for example
		// [11, 12, 13] becomes "11,12,13".
		if (topicList_t != null && topicList_t.list != null
				&& topicList_t.list.size() > 0) {
			Log.e("loadFromServer2DB", topicList_t.toString());
			StringBuffer topics = new StringBuffer();
			topics.append(topicList_t.list.get(0));
			for (int i = 1; i < topicList_t.list.size(); i++) {
				topics.append(",");
				topics.append(topicList_t.list.get(i));
			}
			TopicDetailList topicDetailList = HttpClient.get(
					"http://www.classcircle.example/mapi/getTopicInfo?topic="
							+ topics.toString(), TopicDetailList.class,
					DefaultHttpErrorHandler.INSTANCE);
			// Tracks the largest topic ts seen, starting from the ts used in the request.
			long latest = ts;
			if (topicDetailList != null && topicDetailList.list != null
					&& topicDetailList.list.size() > 0) {
				Log.e("loadFromServer2DB", topicDetailList.toString());
				// With ts 0 the group's topics are deleted first, so the database then holds
				// exactly the topics in this response.
				if (ts == 0) {
					// 先删除所有数据，然后重新插入
					cmr.deleteTopics(mCurGroupId);
				}
				for (TopicDetail topic : topicDetailList.list) {
					// Builds a database topic with its extension row from the server detail;
					// groupid is taken from mCurGroupId, not from the response.
					com.lanratix.shouxinparent.circlemanager.Topic db_topic = new com.lanratix.shouxinparent.circlemanager.Topic();
					db_topic.setAm_i_like(topic.am_i_like);
					db_topic.setAuthor_uid(topic.author_uid);
					db_topic.setAuthor_username(topic.author_username);
					db_topic.setContent(topic.content);
					db_topic.setGroupid(mCurGroupId);
					db_topic.setNum_comment(topic.num_comment);
					db_topic.setNum_praise(topic.num_praise);
					db_topic.setSubject(topic.subject);
					db_topic.setTitle(topic.title);
					db_topic.setTopicid(topic.topicid);
					db_topic.setTopictype(topic.topictype);
					db_topic.setTs(topic.ts);
					TopicExt ext = new TopicExt();
					ext.topicid = topic.topicid;
					ext.groupid = mCurGroupId;
					ext.awards = topic.award;
					ext.recommendToHomepage = topic.recommendToHomepage;
					ext.recommendToUpGroup = topic.recommendToUpGroup;
					ext.recommendToGroups = topic.recommendToGroups;
					ext.recommended = topic.recommended;
					ext.editable = topic.editable;
					db_topic.ext = ext;

					if (latest <= topic.ts) {
						latest = topic.ts;
					}
					// Comments (type 0) and praises (type 1) are stored in one list. Praises are
					// given the topic's ts as their timestamp.
					List<Comment> commentList = new ArrayList<Comment>();
					if (topic.comments != null) {
						for (Comments cmts : topic.comments) {
							Comment cmt = new Comment();
							cmt.setComment(cmts.comment);
							cmt.setGroupid(mCurGroupId);
							cmt.setReplyto(cmts.replyto);
							cmt.setReplyto_username(cmts.replyto_username);
							cmt.setTimestamp(cmts.timestamp);
							cmt.setTopicid(topic.topicid);
							cmt.setType(0);
							cmt.setUid(cmts.uid);
							cmt.setUsername(cmts.username);
							commentList.add(cmt);
						}
					}

					if (topic.praises != null) {
						for (Praise praise : topic.praises) {
							Comment cmt = new Comment();
							cmt.setUid(praise.uid);
							cmt.setUsername(praise.username);
							cmt.setGroupid(mCurGroupId);
							cmt.setTopicid(topic.topicid);
							cmt.setTimestamp(topic.ts);
							cmt.setType(1);
							commentList.add(cmt);
						}
					}
					db_topic.setComment(commentList);

					// Attachment type codes written here match the reader's switch: image 0, audio
					// 1, file 2, forward 3, video 4.
					List<Attach> db_attach = new ArrayList<Attach>();
					if (topic.attach.audio != null) {
						for (String url : topic.attach.audio) {
							Attach at = new Attach();
							at.setGroupid(mCurGroupId);
							at.setTopicid(topic.topicid);
							at.setUrl(url);
							at.setType(1);
							at.setTs(topic.ts);
							db_attach.add(at);
						}
					}

					if (topic.attach.video != null) {
						for (String url : topic.attach.video) {
							Attach at = new Attach();
							at.setGroupid(mCurGroupId);
							at.setTopicid(topic.topicid);
							at.setUrl(url);
							at.setType(4);
							at.setTs(topic.ts);
							db_attach.add(at);
						}
					}

					if (topic.attach.file != null) {
						for (String url : topic.attach.file) {
							Attach at = new Attach();
							at.setGroupid(mCurGroupId);
							at.setTopicid(topic.topicid);
							at.setUrl(url);
							at.setType(2);
							at.setTs(topic.ts);
							db_attach.add(at);
						}
					}

					if (topic.attach.image != null) {
						for (String url : topic.attach.image) {
							Attach at = new Attach();
							at.setGroupid(mCurGroupId);
							at.setTopicid(topic.topicid);
							at.setUrl(url);
							at.setType(0);
							at.setTs(topic.ts);
							db_attach.add(at);
						}
					}

					if (topic.attach.forward != null) {
						for (AttachInfo.Forward url : topic.attach.forward) {
							Attach at = new Attach();
							at.setGroupid(mCurGroupId);
							at.setTopicid(topic.topicid);
							// A forward is serialized as a JSON object with keys id, title,
							// summary, author_name, author_avatar, ts and url. On JSONException,
							// str stays null and a null url is stored.
							JSONStringer stringer = new JSONStringer();
							String str = null;
							try {
								str = stringer.object().key("id").value(url.id)
										.key("title").value(url.title)
										.key("summary").value(url.summary)
										.key("author_name")
										.value(url.author_name)
										.key("author_avatar")
										.value(url.author_avatar).key("ts")
										.value(url.ts).key("url")
										.value(url.url).endObject().toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							at.setUrl(str);
							at.setType(3);
							at.setTs(topic.ts);
							db_attach.add(at);
						}
					}
					db_topic.setAttach(db_attach);
					cmr.createTopic(db_topic);
				}
				// The latest ts is saved per group before returning true.
				PrefUtil.setLastRefreshTimestamp(mCurGroupId, latest);
				return true;
			} else {
				return true;
			}
		}

		return false;
	}

	public void showProcessDialog(int message) {
		String m = getString(message);
		showProcessDialog(m);
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one progress dialog is tracked.
	 * setCancelable is called twice; the later false is the one that holds, so back does not close
	 * it.
	 */
	public void showProcessDialog(String message) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if (mProgressDialog.getWindow() != null)
				mProgressDialog.dismiss();
		}
		ProgressDialog dialog = new ProgressDialog(mActivity);
		dialog.setCancelable(true);
		mProgressDialog = dialog;
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The reference is cleared even when no dialog was showing, so a later show starts fresh.
	 */
	public void dismissProcessDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if (mProgressDialog.getWindow() != null)
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		mProgressDialog = null;
	}

	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Popup menu opened from the title bar's right button. Its constructor fills the fragment's t1
	 * and t2 fields and sets tags 1 to 3, which the fragment's click handler switches on.
	 */
	private class RightCornerPopMenu {

		private Context context;
		private View view;
		private PopupWindow popupWindow;
		private ArrayList<Item> list;
		private ListView listView;

		public RightCornerPopMenu(Context context) {
			this.context = context;
			view = LayoutInflater.from(context).inflate(
					R.layout.shouxin_friendcycle_popmenu, null);
			t1 = (ImageView) view.findViewById(R.id.item1);
			t1.setTag(1);
			t2 = (ImageView) view.findViewById(R.id.item2);
			t2.setTag(2);
			// Item 1 starts highlighted, matching mCurrTopicType's initial -1.
			setSelect(t1, t2);
			view.findViewById(R.id.item3).setTag(3);

			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with focusability so the popup can be closed
			// by touching outside it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
		}

		public void setOnClickListener(
				android.view.View.OnClickListener onClickListener) {
			view.findViewById(R.id.item1).setOnClickListener(onClickListener);
			view.findViewById(R.id.item2).setOnClickListener(onClickListener);
			view.findViewById(R.id.item3).setOnClickListener(onClickListener);
		}

		/**
		 * The x offset right-aligns the menu under the title bar: with a 1080-pixel title bar and
		 * a 300-pixel menu view, the offset is 780.
		 */
		public void showAsDropDown(View parent) {
			popupWindow.showAsDropDown(parent, mTitleBar.getWidth()
					- view.getWidth(), 0);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							mTitleBar.setRightSetSelect(false);
						}
					});
		}

		public void dismiss() {
			popupWindow.dismiss();

		}

		public class Item {
			public String text;
			public int imageResId;

			public Item(String text, int imageResId) {
				this.text = text;
				this.imageResId = imageResId;
			}
		}
	}

	@Override
	public void onPraiseStart(final int position) {
		mCommentOperationExecutor.submit(new PraiseTask(mHandler, position));
	}

	/**
	 * Sends a praise for the topic at a position. Unlike CommentTask it keeps only the index and
	 * reads mTopicList when it runs.
	 */
	private class PraiseTask implements Runnable {
		private int position = -1;
		private final Handler handler;

		public PraiseTask(Handler handler, int position) {
			this.handler = handler;
			this.position = position;
		}

		protected void onPreExecute() {

		}

		/**
		 * Returns true only when the server reports errno 0 and the database has no praise from
		 * this user yet, in which case the praise is inserted. A server success on an
		 * already-praised topic returns false and the list is left unchanged.
		 */
		protected Boolean doInBackground() {
			boolean succeed = false;
			if (position >= 0 && position < mTopicList.size()) {

				Long topicId = mTopicList.get(position).topicid;
				String url = "http://www.classcircle.example/mapi/praise/" + topicId;
				SendPraiseResult ret = HttpClient.get(url,
						SendPraiseResult.class,
						DefaultHttpErrorHandler.INSTANCE);
				if (ret != null && ret.errno == 0) {
					/*
					 * 点赞成功之后才执行以下内容
					 */
					Comment cmt = new Comment();
					cmt.setTopicid(topicId);
					cmt.setGroupid(mCurGroupId);
					cmt.setTimestamp(System.currentTimeMillis() / 1000);
					cmt.setType(1);
					cmt.setUid(App.getInstance().getAccountInfo().uid);
					cmt.setUsername(App.getInstance().mProfile.username);

					if (cmr.hasAlreadyPraised(cmt) == true) {
						succeed = false;
					} else {
						cmr.createComment(cmt);// 插入数据库
						succeed = true;
					}
				}
			}
			return succeed;
		}

		/**
		 * Adds the current user's praise to the topic now at that index in mTopicList, creating
		 * its list if it is missing.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				/*
				 * 成功刷新本地缓存后
				 */
				Praise p = new Praise();
				p.uid = App.getInstance().getAccountInfo().uid;
				p.username = App.getInstance().mProfile.username;

				if (mTopicList.get(position).praises == null) {
					mTopicList.get(position).praises = new ArrayList<Praise>();
				}
				mTopicList.get(position).praises.add(p);
				mFriendCircleAdapter.notifyDataSetChanged();
			}

		}

		public void run() {
			this.handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});
			final Boolean result = doInBackground();
			this.handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Result type for the praise, comment and reply calls; success is read from errno on the base
	 * Result.
	 */
	private class SendPraiseResult extends com.lanratix.bean.Result {
		public String error;
	}

	public void setUnreadCommentCount(int unread) {
		if (mListView != null) {
			mListView.setUnreadCommentCount(unread);

		}
	}

	@Override
	public void onReplyToCommentStart(final int position, final long replyto,
			final String replyto_username) {
		final EditText editText = (EditText) mParent
				.findViewById(R.id.et_sendmessage);
		final String prefix = "回复" + replyto_username + ": ";
		TextView pref = (TextView) mParent.findViewById(R.id.comment_prefix);
		pref.setText(prefix);
		if (PrefUtil.getCurrentUserType() == 0) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.common_text_have_not_permission_praise),
					Toast.LENGTH_SHORT).show();
		} else {

			mParent.findViewById(R.id.send).setVisibility(View.VISIBLE);
			mParent.findViewById(R.id.btn_send).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText et = (EditText) mParent
									.findViewById(R.id.et_sendmessage);
							String realComment = et.getText().toString();
							// getText().toString() is never null here, so only the isEmpty check
							// filters anything.
							if (realComment != null
									&& TextUtils.isEmpty(realComment) != true) {
								mCommentOperationExecutor
										.submit(new ReplyCommentTask(mHandler,
												position, realComment, replyto,
												replyto_username));
							}
							mParent.findViewById(R.id.send).setVisibility(
									View.GONE);
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mParent.findViewById(R.id.send)
											.getWindowToken(), 0);
						}

					});
		}
	}

	/**
	 * Posts a reply to a given comment id; the position is looked up in mTopicList both in the
	 * background step and again in the post step.
	 */
	private class ReplyCommentTask implements Runnable {
		private int position = -1;
		private final Handler handler;
		private String content;
		private long replyto;
		private String replyto_username;

		public ReplyCommentTask(Handler handler, int position, String content,
				long replyto, String replyto_username) {
			this.handler = handler;
			this.position = position;
			this.content = content;
			this.replyto = replyto;
			this.replyto_username = replyto_username;
		}

		protected void onPreExecute() {

		}

		/**
		 * Sends form fields comment and replyto. On errno 0 it stores a type-0 comment with reply
		 * info for the current user.
		 */
		protected Comment doInBackground() {
			Long topicId = mTopicList.get(position).topicid;
			String url = "http://www.classcircle.example/mapi/comment/" + topicId;
			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put("comment", content);
			variables.put("replyto", replyto);
			SendPraiseResult ret = HttpClient.postForm(url, variables,
					SendPraiseResult.class, DefaultHttpErrorHandler.INSTANCE);
			Comment comment = null;
			if (ret != null && ret.errno == 0) {
				comment = new Comment();
				comment.setTopicid(topicId);
				comment.setGroupid(mCurGroupId);
				comment.setComment(content);
				comment.setReplyto(replyto);
				comment.setReplyto_username(replyto_username);
				comment.setTimestamp(System.currentTimeMillis() / 1000);
				comment.setType(0);
				comment.setUid(App.getInstance().getAccountInfo().uid);
				comment.setUsername(App.getInstance().mProfile.username);
				cmr.createComment(comment);
			}

			return comment;
		}

		/**
		 * The input is always cleared; the reply is appended to the topic currently at that
		 * position.
		 */
		protected void onPostExecute(Comment result) {

			EditText et = (EditText) mParent.findViewById(R.id.et_sendmessage);
			et.setText("");
			if (result != null) {
				Comments cmt = new Comments();
				cmt.uid = result.getUid();
				cmt.username = result.getUsername();
				cmt.replyto = result.getReplyto();
				cmt.replyto_username = result.getReplyto_username();
				cmt.timestamp = result.getTimestamp();
				cmt.comment = result.getComment();
				if (mTopicList.get(position).comments == null) {
					mTopicList.get(position).comments = new ArrayList<Comments>();
				}
				mTopicList.get(position).comments.add(cmt);
				mFriendCircleAdapter.notifyDataSetChanged();
			}
		}

		public void run() {
			this.handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});
			final Comment result = doInBackground();
			this.handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Read once by the next loadFromDB2Cache; it takes effect only if that group exists in the
	 * database.
	 */
	public void setPendingGroupId(long pendingGroupId) {
		this.pendingGroupId = pendingGroupId;
	}

	/**
	 * Fetches a full-screen ad for a group, downloads its image to a local file, and shows it in a
	 * dialog.
	 */
	private class AdDisplayTask implements Runnable {
		private final Handler handler;
		private final long groupid;

		public AdDisplayTask(Handler handler, long groupid) {
			this.handler = handler;
			// onPreExecute is posted when the task is constructed rather than from run().
			this.handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});
			this.groupid = groupid;
		}

		protected void onPreExecute() {

		}

		/**
		 * Returns null when the ad call fails, has no image, has an invalid image URL, or
		 * FileUtil.getImageFilePath gives no existing regular file. Otherwise the image is
		 * downloaded, gzip-decoded, into that file. Any exception or a non-OK status also yields
		 * null.
		 */
		protected FullScreenInfo doInBackground() {
			// 获取广告
			FullScreenInfo ret = HttpClient.get(
					"http://www.classcircle.example/mapi/adv/login?groupid="
							+ groupid, FullScreenInfo.class,
					DefaultHttpErrorHandler.INSTANCE);
			if (ret == null || ret.errno != 0 || ret.content == null
					|| TextUtils.isEmpty(ret.content.image)) {
				return null;
			}

			boolean success = true;
			try {
				if (!URLUtil.isValidUrl(ret.content.image)) {
					return null;
				}
				File localFile = FileUtil.getImageFilePath();

				if (localFile == null || !localFile.exists()
						|| !localFile.isFile()) {
					return null;
				}

				HttpRequest httpReq = HttpRequest.get(ret.content.image)
						.header("LANG", "zh_CN")
						.header("User-Agent", DeviceInfoManager.getUserAgent());
				// The SUID session cookie is attached only when the image host matches the API
				// host checked by isApiHost.
				if (isApiHost(ret.content.image)) {
					httpReq.header("Cookie", "SUID=" + App.getUss());
				}
				httpReq.acceptGzipEncoding().uncompress(true)
						.receive(localFile);
				success = httpReq.ok();
				ret.localFilePath = localFile.getAbsolutePath();
			} catch (Exception e) {
				success = false;
			}

			if (!success) {
				ret = null;
			}
			return ret;
		}

		protected void onPostExecute(FullScreenInfo result) {
			if (result != null && result.errno == 0) {
				updateAdView(result);

			}

		}

		public void run() {
			final FullScreenInfo result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}

	}

	/**
	 * Ad response: content carries the image, click-through URL and close-button flag;
	 * localFilePath is filled after the download.
	 */
	private class FullScreenInfo extends com.lanratix.bean.Result {
		public long ts;
		public AdContent content;
		public String localFilePath;
	}

	private class AdContent {
		public String url;
		public String image;
		public boolean closeButton;
	}

	/**
	 * Banner response; list maps ids to banner entries, and showBannerInfo keeps one of them.
	 */
	private class CirclesBannerInfo extends com.lanratix.bean.Result {
		public Map<Long, CirclesBannerInfo_List> list;
		public long ts;
		public AdContent content;

	}

	private class CirclesBannerInfo_List {
		public int closeButton;
		public String image;
		public String url;
	}

	/**
	 * Builds a full-screen translucent dialog. content.closeButton controls both the close
	 * button's visibility and whether back can cancel the dialog. Dismissing deletes the
	 * downloaded image. The dialog is shown only if the file decodes to a bitmap with non-zero
	 * width and height. Tapping the image opens WebViewActivity with the ad URL and dismisses the
	 * dialog.
	 */
	private synchronized void updateAdView(FullScreenInfo result) {
		final FullScreenInfo info = result;
		RelativeLayout fullscreen_container = (RelativeLayout) ((LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.fullscreen_ad_view, null);
		ImageView fullscreen_image = (ImageView) fullscreen_container
				.findViewById(R.id.imageView1);
		mFullScreenDialog = new Dialog(
				mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		Button mCloseButton = (Button) fullscreen_container
				.findViewById(R.id.button);
		if (info.content.closeButton) {
			mCloseButton.setVisibility(View.VISIBLE);
			mFullScreenDialog.setCancelable(true);
		} else {
			mCloseButton.setVisibility(View.GONE);
			mFullScreenDialog.setCancelable(false);
		}

		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFullScreenDialog.dismiss();
			}
		});

		mFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!TextUtils.isEmpty(info.localFilePath)) {
					File oldFile = new File(info.localFilePath);
					if (oldFile.exists()) {
						oldFile.delete();
					}
				}
			}
		});

		if (!TextUtils.isEmpty(info.localFilePath)) {

			File imgFile = new File(info.localFilePath);
			Bitmap bm;
			if (imgFile.exists()) {
				Log.e(TAG, "开始读取banner图片 path=" + info.localFilePath);
				bm = BitmapFactory.decodeFile(info.localFilePath);
				if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0) {
					fullscreen_image.setImageBitmap(bm);
					fullscreen_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									WebViewActivity.class);
							intent.putExtra("webview_title", "详情");
							intent.putExtra("webview_url", info.content.url);
							mActivity.startActivity(intent);
							mFullScreenDialog.dismiss();
						}
					});

					mFullScreenDialog.setContentView(fullscreen_container);
					mFullScreenDialog.show();
				}
			}
		}
	}

	/**
	 * Fetches the class banner, downloads its image, and shows it above the list with an optional
	 * auto-close countdown.
	 */
	private class showBannerInfo extends
			AsyncTask<Void, Void, CirclesBannerInfoExt> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CirclesBannerInfoExt doInBackground(Void... arg0) {
			CirclesBannerInfo ret = HttpClient.get(
					"http://www.classcircle.example/mapi/adv/class",
					CirclesBannerInfo.class, DefaultHttpErrorHandler.INSTANCE);
			if (ret == null || ret.errno != 0) {
				return null;
			}
			CirclesBannerInfoExt array = new CirclesBannerInfoExt();
			array.ts = ret.ts;
			array.content = ret.content;
			boolean success = true;
			// Every entry overwrites extList, so the one kept is whichever the map's iteration
			// returns last; with a single entry, that entry is used.
			Set<Long> indexSet = ret.list.keySet();
			for (long index : indexSet) {
				array.extList = ret.list.get(index);
			}
			try {
				if (!URLUtil.isValidUrl(array.extList.image)) {
					return null;
				}
				File localFile = FileUtil.getImageFilePath();

				if (localFile == null || !localFile.exists()
						|| !localFile.isFile()) {
					return null;
				}

				HttpRequest httpReq = HttpRequest.get(array.extList.image)
						.header("LANG", "zh_CN")
						.header("User-Agent", DeviceInfoManager.getUserAgent());
				if (isApiHost(array.extList.image)) {
					httpReq.header("Cookie", "SUID=" + App.getUss());
				}
				httpReq.acceptGzipEncoding().uncompress(true)
						.receive(localFile);
				success = httpReq.ok();
				array.localFilePath = localFile.getAbsolutePath();
				// The drawable is decoded on the background thread so onPostExecute only has to
				// set it.
				array.mDrawable = Drawable.createFromPath(array.localFilePath);
			} catch (Exception e) {
				success = false;
			}
			if (!success) {
				array = null;
			}
			return array;
		}

		@Override
		protected void onPostExecute(final CirclesBannerInfoExt result) {
			super.onPostExecute(result);
			if (result != null && result.errno == 0) {
				View fragment_circles = getmyView();
				final RelativeLayout circlesTopBanner = (RelativeLayout) fragment_circles
						.findViewById(R.id.topbanner);
				ImageView circlesTopBannerBackround = (ImageView) fragment_circles
						.findViewById(R.id.topbannerbackimage);
				ImageView view = (ImageView) fragment_circles
						.findViewById(R.id.closebutton);

				LinearLayout wholeClose = (LinearLayout) fragment_circles
						.findViewById(R.id.wholeclose);
				TextView timeshow = (TextView) fragment_circles
						.findViewById(R.id.timeshow);
				circlesTopBannerBackround.setBackgroundDrawable(result.mDrawable);

				final TextView closetime = (TextView) fragment_circles
						.findViewById(R.id.timeshow);

				// Decrements first and then shows the count, rescheduling every second while it is
				// above 0. For closeButton 3 the text shows 3, 2, 1, 0, and the banner is hidden
				// after about 3 seconds, when the title bar is shown again.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						closetimecount--;
						closetime.setText(Integer.toString(closetimecount)
								+ "秒关闭");
						if (closetimecount > 0) {
							mHandler.postDelayed(this, 1000);
						} else {
							circlesTopBanner.setVisibility(View.GONE);
							mTitleBar.setVisibility(View.VISIBLE);
						}
					}
				};
				// Manual close hides the banner and cancels the pending countdown so it does not
				// fire later.
				wholeClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						circlesTopBanner.setVisibility(View.GONE);
						mTitleBar.setVisibility(View.VISIBLE);
						mHandler.removeCallbacks(runnable);
					}
				});
				circlesTopBannerBackround
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								circlesTopBanner.setVisibility(View.GONE);
								mTitleBar.setVisibility(View.VISIBLE);
								mHandler.removeCallbacks(runnable);
								Intent intent = new Intent(mActivity,
										WebViewActivity.class);
								intent.putExtra("webview_title", "乐学网活动");
								intent.putExtra("webview_url",
										result.extList.url);
								mActivity.startActivity(intent);
							}

						});
				// closeButton below 0 hides the banner, 0 shows it with no countdown, and a
				// positive value starts a countdown of that many seconds.
				if (result.extList.closeButton < 0) {

					circlesTopBanner.setVisibility(View.GONE);
				}
				if (result.extList.closeButton == 0) {
					timeshow.setVisibility(View.GONE);
					circlesTopBanner.setVisibility(View.VISIBLE);
				}
				if (result.extList.closeButton > 0) {
					timeshow.setVisibility(View.VISIBLE);
					circlesTopBanner.setVisibility(View.VISIBLE);
					closetimecount = result.extList.closeButton;
					closetime.setText(Integer.toString(closetimecount)
							+ "秒关闭");
					mHandler.postDelayed(runnable, 1000);
				}
			}
		}
	}

	/**
	 * Compares the URL's host with the API host, ignoring case; a URL with no host gives null, and
	 * the method returns false.
	 */
	private static boolean isApiHost(String url) {
		return "www.classcircle.example".equalsIgnoreCase(Uri.parse(url)
				.getHost());
	}

	/**
	 * Holds the chosen banner entry, the local image path and the decoded drawable passed to
	 * onPostExecute.
	 */
	private class CirclesBannerInfoExt extends CirclesBannerInfo {
		CirclesBannerInfo_List extList;
		public String localFilePath;
		public Drawable mDrawable;

	}
}
