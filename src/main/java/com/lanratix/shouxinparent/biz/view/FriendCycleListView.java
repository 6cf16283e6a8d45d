/*
 * A ListView that adds a profile header with pull-to-refresh and a footer with
 * pull-up-to-load-more. Dragging down at the top grows the header's top padding by a third of the
 * finger's travel and spins a progress circle. Releasing with the header fully shown does four
 * things: it shrinks the padding on a worker thread, schedules onRefresh three seconds later,
 * keeps the circle spinning and refetches credits. Worker threads never change views themselves;
 * they post messages to the handler, which applies padding and circle margins. At the list end,
 * dragging up grows the footer's bottom margin, release past 40 calls onLoadMore, and the Scroller
 * springs the margin back through computeScroll.
 */
package com.lanratix.shouxinparent.biz.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.activity.MyHomePage;
import com.lanratix.shouxinparent.biz.activity.NewMessageActivity;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FriendCycleListView  extends ListView implements AbsListView.OnScrollListener{
	/**
	 * Handler message codes: 100 applies the current deltaCount as header padding and re-places
	 * the circle, 101 fires onRefresh, 102 moves or hides the circle.
	 */
	private final int DECREASE_HEADVIEW_PADDING = 100;// setPadding()
	private final int LOAD_DATA = 101;
	private final int DISMISS_CIRCLE = 102;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Divisor for finger travel when growing the footer, so a 28 pixel upward drag adds 10 to its
	 * bottom margin.
	 */
	private static final float OFFSET_RADIO = 2.8f;
	/**
	 * Footer bottom margin beyond which the footer shows state 1 and a release starts loading
	 * more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 40;
	/**
	 * Ensures setAdapter adds the footer only once.
	 */
	private boolean mIsFooterReady;
	/**
	 * Recorded in dispatchTouchEvent, so the pull distance is measured from the touch start even
	 * when a child row handles the down event.
	 */
	private float lastDownY;
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance()
			.createImageLoader();
	/**
	 * Current pull distance in header padding pixels, written both by touch moves on the UI thread
	 * and by DecreaseThread.
	 */
	private int deltaCount;
	/**
	 * Runs on the thread that created the view, so the worker threads below change views only
	 * through messages sent here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECREASE_HEADVIEW_PADDING:
				setHeadViewPaddingTop(deltaCount);
				setCircleMargin();
				break;
			case LOAD_DATA:
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
				break;
			case DISMISS_CIRCLE:
				// arg1 holds the circle's new top margin; the final step sends 0, which stops the
				// rotation and hides the circle.
				int margin = msg.arg1;
				setCircleMargin(margin);
				if (margin == 0) {
					CircleAnimation.stopRotateAnmiation(circle);
					circle.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	private ImageView circle;
	/**
	 * Resting top margin of the circle, set to 106 in initHeaderFooterView; DismissCircleThread
	 * splits it into equal steps.
	 */
	private int CircleMarginTop;
	int currentScrollState;
	/**
	 * While STATE_LOADING, new pulls are ignored until stopLoadingAnimation sets STATE_IDLE again.
	 */
	private int currentState;
	/**
	 * A pull only counts when the header's bottom reaches this height, that is, when the header is
	 * fully on screen.
	 */
	private int headViewHeight;
	private View headView;
	/**
	 * Adapter position reported by onScroll; 0 means the header row is at the top.
	 */
	private int firstVisibleItem;
	private TextView mCredits;
	private TextView mTv_GroupId;
	private OnXScrollListener mXScrollLisenter;
	private Context mContext;
	private View mNewMessage;
	
	public FriendCycleListView(Context context) {
		super(context);
		initHeaderFooterView(context);
		mContext = context;
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	public void setXScrollLisenter(OnXScrollListener scrollLisenter) {
		mXScrollLisenter = scrollLisenter;
	}
	
	public FriendCycleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderFooterView(context);
		mContext = context;
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public FriendCycleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderFooterView(context);
		mContext = context;
		mClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	/**
	 * Returns the first visible position saved the last time scrolling became idle, or -1 if it
	 * never has.
	 */
	public int getFirstPostion() {
		return mPosition;
	}
	
	/**
	 * Reloads the avatar from the cached profile of the current account, only if its URL is
	 * non-empty. The click listener that opens the home page is attached either way.
	 */
	public void refreshHeadImageView() {
		RoundImageView avatar = (RoundImageView) headView.findViewById(R.id.imageView2);
		Profile p =ManageSelfAPI.getInstance().getProfileCache(
				String.valueOf(App.getInstance().getAccountInfo().uid));
		if (avatar != null) {
			if (p != null && !TextUtils.isEmpty(p.avatar)) {
				
				mImageLoader.displayImage(p.avatar,avatar);
			}
			
			
			
			avatar.setColorFilter(true);
			avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), MyHomePage.class);
					intent.putExtra("EXTRA_CODE_UID",
							App.getUid());
					mContext.startActivity(intent);
				}
			});
		}
	}

	protected void setCircleMargin(int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle
				.getLayoutParams();
		lp.topMargin = margin;
		circle.setLayoutParams(lp);
	}

	/**
	 * Shows the circle at its resting margin and spins it, and marks the view as loading so pulls
	 * are ignored.
	 */
	public void startLoadingAnimation() {
		this.setCircleMargin(CircleMarginTop);
		startCircleAnimation();
		currentState = STATE_LOADING;
	}
	
	/**
	 * The state turns idle at once, before the worker thread's dismiss animation finishes.
	 */
	public void stopLoadingAnimation() {
		Thread thread = new Thread(new DismissCircleThread());
		thread.start();
		currentState = STATE_IDLE;
	}
	
	/**
	 * Moves the circle's top margin from CircleMarginTop toward 0 in COUNT steps about 10 ms
	 * apart. With 106, deltaMargin is 10, giving margins 106, 96 and so on down to 16, then 0.
	 */
	private class DismissCircleThread implements Runnable{
		private final int COUNT = 10;
		private final int deltaMargin = CircleMarginTop / COUNT;
		public DismissCircleThread() {
		}

		@Override
		public void run() {
			int temp; // topMargin temp
			for(int i = 0 ; i <= COUNT ; i ++) {
				// The last step forces 0, so the integer-division remainder (6 for 106) cannot
				// leave the circle showing and the handler then hides it.
				if(i == COUNT) {
					temp = 0;
				}else {
					temp = CircleMarginTop - deltaMargin*i;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				Message msg = Message.obtain();
				msg.what = DISMISS_CIRCLE;
				msg.arg1 = temp;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Keeps the circle at the same screen spot as the header padding grows; for example, padding
	 * 30 gives margin 76.
	 */
	protected void setCircleMargin() {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle
				.getLayoutParams();
		lp.topMargin = CircleMarginTop - headView.getPaddingTop();
		circle.setLayoutParams(lp);
	}

	/**
	 * Splits the ID into groups of four. Each insert shifts the later characters and lengthens the
	 * buffer, so indices 4, 9, 14 and 19 fall just after each group. For example, "123456789"
	 * becomes "1234 5678 9". A null or empty ID, or no ID view, leaves the text unchanged.
	 */
	public void setCurrentClassId(String classId){
		if(mTv_GroupId != null && !TextUtils.isEmpty(classId)){
			StringBuffer buffer = new StringBuffer();
			buffer.append(classId.toString());
			for(int i = 0; i < buffer.length() ; i++){
				if(i == 4 || i == 9 || i == 14 || i == 19){
					buffer.insert(i, ' ');
				}
			}
			mTv_GroupId.setText("班级ID:" + buffer.toString());
		}
	}

	/**
	 * Only model 1 has an effect: it removes the header; other values do nothing.
	 */
	public void setShowModel(int model) {
		if(model == 1) {
			removeHeaderView(headView);
		}
	}
	private int mPosition = -1;
	/**
	 * 分享班级ID
	 * 
	 * @param message
	 *            分享的内容
	 */
	private void send(String message) {
		// Opens the SMS composer with the message already filled in.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", message);
		sendIntent.setType("vnd.android-dir/mms-sms");
		getContext().startActivity(sendIntent);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private ClipboardManager mClipboard = null;
	private XListViewFooter mFooterView;
	/**
	 * -1 means there is no previous move point, and onTouchEvent seeds it from the next event.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back

	/**
	 * Called by every constructor. It builds the header views and listeners; the footer is created
	 * here but added to the list only in setAdapter.
	 */
	private void initHeaderFooterView(final Context context) {
		Log.e("MyListView", "step 1");
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mFooterView = new XListViewFooter(context);
		
		// The view listens to its own scrolling so onScroll can track firstVisibleItem and the
		// total item count used by the touch logic.
		super.setOnScrollListener(this);
		headView = LayoutInflater.from(context).inflate(R.layout.header,
				null);
		this.addHeaderView(headView);
		final ImageView avatar = (ImageView) headView.findViewById(R.id.imageView2);
		Profile p = ManageSelfAPI.getInstance().getProfileCache(String.valueOf(App.getInstance().getAccountInfo().uid) );
		if(p != null && !TextUtils.isEmpty(p.avatar)) 
			mImageLoader.displayImage(p.avatar,avatar);
		
		mCredits = (TextView) headView.findViewById(R.id.credits);
		mTv_GroupId = (TextView)headView.findViewById(R.id.mTv_GroupId);
		
		if(mTv_GroupId != null){
			mTv_GroupId.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getContext(), "短按班级ID,将班级ID复制到剪切版,\n长按班级ID,将班级ID通过短信发送给指定的联系人!", Toast.LENGTH_LONG).show();
					// Puts the group name and class ID on the clipboard; the toast explains that a
					// long press sends them by SMS instead.
					FriendCycleListView.this.mClipboard.setText(new StringBuilder().append(PrefUtil.getLastSelectedGroupName()).append(" ID:\n").append(PrefUtil.getLastSelectedClassId().toString()).toString());
				}
			});
			mTv_GroupId.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					FriendCycleListView.this.send(new StringBuilder().append(PrefUtil.getLastSelectedGroupName()).append(" ID:\n").append(PrefUtil.getLastSelectedClassId().toString()).toString());
					return true;
				}
			});
		}
		
		
		headView.findViewById(R.id.credit_banner).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("webview_title", "手心商城");
				PrefUtil.getLastSelectedGroupId();
				String url = "http://www.app-host.example/teacher_jfen/mobile_web_shop";
				intent.putExtra("webview_url", url);
				context.startActivity(intent); 
			}
		});
		
		setCurrentClassId(PrefUtil.getLastSelectedClassId());
		
		// Credits are fetched at construction, again in setAdapter and after each pull refresh.
		new GetCreditsTask().execute();
		
		mNewMessage = headView.findViewById(R.id.new_message);
		mNewMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				context.startActivity(new Intent(context, NewMessageActivity.class));
				// Opening the message screen hides the bar and clears its text.
				mNewMessage.setVisibility(View.GONE);
				TextView tv = (TextView) mNewMessage.findViewById(R.id.new_message_text);
				tv.setText("");
			}
		});
		
		if(p != null && !TextUtils.isEmpty(p.avatar)) {
			mImageLoader.displayImage(p.avatar, (ImageView) mNewMessage.findViewById(R.id.imageView3));
		}
		

		circle = (ImageView) headView.findViewById(R.id.circleprogress);

		// The header's height is unknown until it is measured. The listener records it at the
		// first pre-draw with a positive height and then removes itself; returning true lets
		// drawing go on.
		headView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						if (FriendCycleListView.this.headView.getMeasuredHeight() > 0) {
							FriendCycleListView.this.headViewHeight = FriendCycleListView.this.headView
									.getMeasuredHeight();
							FriendCycleListView.this.headView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});
		currentScrollState = SCROLL_STATE_IDLE;
		currentState = STATE_IDLE;
		firstVisibleItem = 0;

		// 转圈进度条距离顶部的距离，用于调整转圈动画的起始位置。
		CircleMarginTop = 106;
		
		// A transparent selector hides the row highlight.
		setSelector(new ColorDrawable(0));
		setItemsCanFocus(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float downY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastDownY = downY;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first event after a reset seeds mLastY, so the first move's delta is zero.
		if (mLastY == -1) {
			mLastY = event.getRawY();
		}
		float downY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(mXScrollLisenter != null) {
				mXScrollLisenter.onXScrolling();
			}
			mLastY = event.getRawY();
			// record y position of the pressed position.
			break;
		case MotionEvent.ACTION_UP:
			// A release with a positive pull refreshes only if nothing is loading, the list is at
			// the top and the header is fully shown.
			if (deltaCount > 0) {
				if (currentState != STATE_LOADING
						&& firstVisibleItem == 0
						&& this.headView.getBottom() >= headViewHeight) {
					decreasePadding(deltaCount);
					refreshTopics();
					startCircleAnimation();
					new GetCreditsTask().execute();
				}
			}
			mLastY = -1;
			// At the last row, a margin over 40 starts loading more unless a load is already
			// running; the footer springs back in both cases.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (!mPullLoading && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mXScrollLisenter != null) {
				mXScrollLisenter.onXScrolling();
			}
			// The pull is a third of the finger's travel since the down event, and grepDegree is
			// this move's change. The circle animation therefore goes from the old deltaCount
			// times five to the new one. For example, 60 pixels of travel gives deltaCount 20,
			// padding 20 and an end value of 100.
			int nowDeltaCount = (int) ((downY - lastDownY) / 3.0);
			int grepDegree = nowDeltaCount - deltaCount;
			deltaCount = nowDeltaCount;
			
			if (deltaCount > 0) {
				if (currentState != STATE_LOADING && firstVisibleItem == 0
						&& this.headView.getBottom() >= headViewHeight) {
					circle.setVisibility(View.VISIBLE);
					setHeadViewPaddingTop(deltaCount);
					// Pins the circle once the padding passes its margin.
					setCircleViewStay();
					CircleAnimation.startCWAnimation(circle, (deltaCount-grepDegree)*5, deltaCount*5);
				}
			}
			
			// Raw screen Y is used, so the delta is not affected by the list's own movement.
			final float deltaY = event.getRawY() - mLastY;
			mLastY = event.getRawY();
			// An upward finger move gives a negative deltaY, which grows the margin by a 2.8th of
			// the travel; moving down shrinks it while the margin is positive.
			if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Scrolls the margin from its current value to 0 over 400 ms, and computeScroll applies each
	 * frame.
	 */
	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		// footer state 2: loading
		mFooterView.setState(2);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * Called by the host once more items are loaded; it does nothing when no load is running.
	 */
	public void stopLoadMore() {
		if (mPullLoading == true) {
			mPullLoading = false;
			mFooterView.setState(STATE_IDLE);
		}
	}

	/**
	 * Adds delta to the footer margin. Unless a load is running, the footer shows state 1 past the
	 * threshold and state 0 below it.
	 */
	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(STATE_LOADING);
			} else {
				mFooterView.setState(STATE_IDLE);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void startCircleAnimation() {
		CircleAnimation.startRotateAnimation(this.circle);
	}

	/**
	 * Acts only when the padding exceeds CircleMarginTop; otherwise the circle keeps its current
	 * margin.
	 */
	private void setCircleViewStay() {
		if (this.headView.getPaddingTop() > CircleMarginTop) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle
					.getLayoutParams();
			lp.topMargin = CircleMarginTop - headView.getPaddingTop();
			circle.setLayoutParams(lp);
		}
	}

	/**
	 * The state is marked loading at once to block further pulls, and the listener is called 3000
	 * ms later through the handler.
	 */
	private void refreshTopics() { // load new topices
		currentState = STATE_LOADING;
		Message msg = Message.obtain();
		msg.what = LOAD_DATA;
		// 3秒后触发刷新回调
		handler.sendMessageDelayed(msg, 3000);
	}

	private void setHeadViewPaddingTop(int deltaY) {
		this.headView.setPadding(0, deltaY, 0, 0);
	}

	private void decreasePadding(int oldPadding) {
		Thread thread = new Thread(new DecreaseThread(oldPadding));
		thread.start();
	}

	/**
	 * Shrinks deltaCount toward 0 in 25 steps about 10 ms apart, posting a padding update each
	 * time. For example, 100 gives a step of 4, leaving 4 after 24 steps before the final 0. A
	 * pull under 25 gives a step of 0, so the padding holds until the last step.
	 */
	private class DecreaseThread implements Runnable {
		private static final int TIME = 25;
		private int decrease_length;

		public DecreaseThread(int length) {
			this.decrease_length = length / TIME;
		}

		@Override
		public void run() {
			for (int i = 0; i < TIME; i++) {
				if (i == TIME - 1) {
					// The last step forces 0, so the rounding remainder never leaves the header
					// padded.
					deltaCount = 0;
				} else {
					deltaCount -= decrease_length;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				Message msg = Message.obtain();
				msg.what = DECREASE_HEADVIEW_PADDING;
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// In a ListView this total counts header and footer rows, and it is compared with
		// getLastVisiblePosition to detect the list end.
		mTotalItemCount = totalItemCount;
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void computeScroll() {
		// On each frame while the Scroller runs, its current Y becomes the footer margin and a
		// redraw is requested.
		if (mScroller.computeScrollOffset()) {
			mFooterView.setBottomMargin(mScroller.getCurrY());
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}
	
	private void invokeOnScrolling() {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, as a row that cannot be selected.
		if (mIsFooterReady == false) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
		new GetCreditsTask().execute();
	}

	/**
	 * Fetches the credits score on a background thread and shows it in the header. A null response
	 * or a non-zero errno returns null and leaves the text unchanged.
	 */
	private class GetCreditsTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = "http://www.app-host.example/mapi/credits";
			CreditsResult ret = HttpClient.get(url, CreditsResult.class, DefaultHttpErrorHandler.INSTANCE);
			if(ret != null && ret.errno == 0) {
				return ret.credits;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer credits) {
			super.onPostExecute(credits);
			if(credits != null) {
				mCredits.setText(credits.toString());
			}
		}
		private class CreditsResult extends Result {
			public int credits;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Going idle records the first visible position for getFirstPostion.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mPosition = getFirstVisiblePosition();
		}
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:// 猛地滑动屏幕
			currentScrollState = SCROLL_STATE_FLING;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:// 停止滑动
			currentScrollState = SCROLL_STATE_IDLE;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滑动中
			currentScrollState = SCROLL_STATE_TOUCH_SCROLL;
			break;
		default:
			break;
		}
	}

	//to parent activity
	private IXListViewListener mListViewListener;
	private boolean mPullLoading;
	/**
	 * The host receives onRefresh after a pull-down release and onLoadMore after a pull-up past
	 * the threshold.
	 */
	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public interface IXListViewListener {
		public void onLoadMore();
		public void onRefresh();
	}
	
	/**
	 * Called on every down and move touch event.
	 */
	public interface OnXScrollListener{
		public void onXScrolling();
	}
	private int mTotalItemCount;

	/**
	 * A positive count shows the bar with the count in its text; other values hide it.
	 */
	public void setUnreadCommentCount(int unread) {
		if (mNewMessage != null && unread > 0) {
			mNewMessage.setVisibility(View.VISIBLE);
			TextView tv = (TextView) mNewMessage.findViewById(R.id.new_message_text);
			tv.setText("您有" + unread+ "条新消息");
		} else {
			mNewMessage.setVisibility(View.GONE);
		}
	}
}
