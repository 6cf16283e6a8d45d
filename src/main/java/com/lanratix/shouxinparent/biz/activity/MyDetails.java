/*
 * Shows one topic's detail screen (author, rich-text body, images, a video thumbnail, the people
 * who praised it and its comments) and lets the user praise, comment on or delete the topic. Every
 * network call runs on a new background thread using one of four Runnables that read the shared
 * topicID and post their parsed result to uiHandler. Message 0 redraws the whole screen from a
 * getTopicinfo, and message 1 closes the activity after a delete. Praise and comment send their
 * request first and, only if it succeeds, refetch the topic so the screen redraws through the same
 * message 0 path. Click listeners are attached only after the first successful load.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.getTopicinfo;
import com.lanratix.common.activity.VideoViewActivity;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as its own click listener for every tappable view and as the key listener of the comment
 * box, so onClick and onKey tell the sources apart by view id or key code.
 */
public class MyDetails extends Activity implements OnClickListener,
		OnKeyListener {
	/**
	 * Intent extra key under which the caller passes the topic id as a String; init reads it once
	 * into topicID.
	 */
	public static String EXTRA_TOPICID = "EXTRA_TOPICID";
	/**
	 * Created during construction of the activity, so it is bound to the main thread's looper and
	 * its handleMessage may touch views even though the messages come from worker threads.
	 */
	private uiHandler mHandler = new uiHandler();
	/**
	 * Only holds the most recently started worker thread; each new request overwrites it without
	 * waiting for or stopping the previous one.
	 */
	private Thread mThread = null;
	/**
	 * Set once in init and then read by every worker Runnable to build its request URL.
	 */
	private String topicID = "";
	private RoundImageView headView;
	private TextView name;
	private TextView content;
	private GridView imageGridView;
	private TextView num_paraise_close;
	private TextView num_paraise_open;
	private LinearLayout updown_close;
	private LinearLayout updown_open;
	private TextView headViewIsMore;
	private ImageView headViewOne;
	private ImageView headViewTwo;
	private ImageView headViewThree;
	private ImageView headViewFour;
	private ImageView headViewFive;
	private LinearLayout middleAreaOpen;
	private LinearLayout middleAreaClose;
	private ListView listviewcomments;
	private LinearLayout bottomArea;
	private ImageView backimage;
	private TextView date;
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	private LinearLayout praise;
	private LinearLayout praised;
	private ImageView video;
	private imageGridAdapter mImageGridAdapter = null;
	private MoreImageGridAdapter moreImageGridAdapter = null;
	private TextView delete;
	private ImageView redHeart;
	private RelativeLayout videoBox;
	private EditText commentText;
	/**
	 * Hand-off from onKey to threadComment: it is written before the worker thread starts, so the
	 * thread sees the text that was in the box when Enter was pressed.
	 */
	private String comment;
	private NoScrollingGridView MoreHeadView;
	private LinearLayout moreShow;
	private ScrollView mScrollView;
	private ImageView clearRedHeart;
	private TextView moreClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The topic is fetched only when every required view was found; otherwise the screen stays
		// empty and no listeners are set.
		super.onCreate(savedInstanceState);
		if (initView())
			init();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds the layout and looks up every view by id, returning false if any lookup comes back
	 * null so that onCreate can skip loading.
	 */
	private Boolean initView() {
		setContentView(R.layout.activity_my_details);
		headView = (RoundImageView) findViewById(R.id.HeadView);
		name = (TextView) findViewById(R.id.name);
		content = (TextView) findViewById(R.id.content);
		imageGridView = (GridView) findViewById(R.id.image_list);
		num_paraise_close = (TextView) findViewById(R.id.num_paraise_close);
		num_paraise_open = (TextView) findViewById(R.id.num_paraise_open);
		updown_close = (LinearLayout) findViewById(R.id.updown_close);
		updown_open = (LinearLayout) findViewById(R.id.updown_open);
		headViewIsMore = (TextView) findViewById(R.id.HeadViewIsMore);
		headViewOne = (ImageView) findViewById(R.id.HeadViewOne);
		headViewTwo = (ImageView) findViewById(R.id.HeadViewTwo);
		headViewThree = (ImageView) findViewById(R.id.HeadViewThree);
		headViewFour = (ImageView) findViewById(R.id.HeadViewFour);
		headViewFive = (ImageView) findViewById(R.id.HeadViewFive);
		middleAreaOpen = (LinearLayout) findViewById(R.id.middleAreaOpen);
		middleAreaClose = (LinearLayout) findViewById(R.id.middleAreaClose);
		listviewcomments = (ListView) findViewById(R.id.listviewcomments);
		bottomArea = (LinearLayout) findViewById(R.id.bottomArea);
		backimage = (ImageView) findViewById(R.id.backimage);
		date = (TextView) findViewById(R.id.date);
		delete = (TextView) findViewById(R.id.delete);
		praise = (LinearLayout) findViewById(R.id.praise);
		praised = (LinearLayout) findViewById(R.id.praised);
		video = (ImageView) findViewById(R.id.video);
		videoBox = (RelativeLayout) findViewById(R.id.videobox);
		redHeart = (ImageView) findViewById(R.id.redHeart);
		commentText = (EditText) findViewById(R.id.commentText);
		MoreHeadView = (NoScrollingGridView) findViewById(R.id.MoreHeadView);
		moreShow = (LinearLayout) findViewById(R.id.moreShow);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		clearRedHeart = (ImageView) findViewById(R.id.clearRedHeart);
		moreClick = (TextView) findViewById(R.id.moreClick);
		// The ternary chain yields false at the first null view and true only when all of them
		// were found.
		return headView == null ? false
				: name == null ? false
						: content == null ? false
								: imageGridView == null ? false
										: num_paraise_close == null ? false
												: num_paraise_open == null ? false
														: updown_close == null ? false
																: updown_open == null ? false
																		: headViewIsMore == null ? false
																				: headViewTwo == null ? false
																						: headViewThree == null ? false
																								: headViewFour == null ? false
																										: middleAreaOpen == null ? false
																												: middleAreaClose == null ? false
																														: listviewcomments == null ? false
																																: bottomArea == null ? false
																																		: backimage == null ? false
																																				: date == null ? false
																																						: delete == null ? false
																																								: praise == null ? false
																																										: praised == null ? false
																																												: video == null ? false
																																														: videoBox == null ? false
																																																: redHeart == null ? false
																																																		: commentText == null ? false
																																																				: MoreHeadView == null ? false
																																																						: moreShow == null ? false
																																																								: headViewOne == null ? false
																																																										: headViewTwo == null ? false
																																																												: headViewThree == null ? false
																																																														: headViewFour == null ? false
																																																																: headViewFive == null ? false
																																																																		: mScrollView == null ? false
																																																																				: clearRedHeart == null ? false
																																																																						: moreClick == null ? false
																																																																								: true;
	}

	/**
	 * Toggles the praise area between its collapsed and expanded forms, closes the screen, sends a
	 * praise, grows the full praiser grid, or opens a user's home page for a tapped avatar.
	 */
	public void onClick(View v) {
		// Collapsed and expanded praise areas are mutually exclusive: each toggle hides one and
		// shows the other.
		if (v.getId() == R.id.updown_close) {
			middleAreaClose.setVisibility(View.GONE);
			middleAreaOpen.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.updown_open) {
			middleAreaClose.setVisibility(View.VISIBLE);
			middleAreaOpen.setVisibility(View.GONE);
		} else if (v.getId() == R.id.backimage) {
			MyDetails.this.finish();
		} else if (v.getId() == R.id.clearRedHeart) {
			// Both heart icons start the same praise request; the handler disables them once the
			// refetched topic says the user already likes it, which blocks repeated praise.
			mThread = new Thread(threadPraise);
			mThread.start();
		} else if (v.getId() == R.id.redHeart) {
			mThread = new Thread(threadPraise);
			mThread.start();
		} else if (v.getId() == R.id.moreShow) {
			// Each tap asks the adapter to grow via addSize and then refreshes the grid, and the
			// button is hidden when the adapter count equals 500.
			if (moreImageGridAdapter.getCount() == 500)
				moreShow.setVisibility(View.GONE);
			moreImageGridAdapter.addSize();
			// Once getAddSize reaches getResultSize the label reads that everything is already
			// shown; the button itself stays tappable.
			if (moreImageGridAdapter.getAddSize() >= moreImageGridAdapter
					.getResultSize())
			moreClick.setText("已经是全部了");
			moreImageGridAdapter.notifyDataSetChanged();
		}
		// Each avatar's tag is the Long uid the handler stored when it filled that avatar, and it
		// is forwarded to MyHomePage under EXTRA_CODE_UID.
		if (v.getId() == R.id.HeadViewOne) {
			Intent mIntent = new Intent();
			mIntent.setClass(MyDetails.this, MyHomePage.class);
			mIntent.putExtra("EXTRA_CODE_UID", (Long) headViewOne.getTag());
			startActivity(mIntent);
		}
		if (v.getId() == R.id.HeadViewTwo) {
			Intent mIntent = new Intent();
			mIntent.setClass(MyDetails.this, MyHomePage.class);
			mIntent.putExtra("EXTRA_CODE_UID", (Long) headViewTwo.getTag());
			startActivity(mIntent);
		}
		if (v.getId() == R.id.HeadViewThree) {
			Intent mIntent = new Intent();
			mIntent.setClass(MyDetails.this, MyHomePage.class);
			mIntent.putExtra("EXTRA_CODE_UID", (Long) headViewThree.getTag());
			startActivity(mIntent);
		}
		if (v.getId() == R.id.HeadViewFour) {
			Intent mIntent = new Intent();
			mIntent.setClass(MyDetails.this, MyHomePage.class);
			mIntent.putExtra("EXTRA_CODE_UID", (Long) headViewFour.getTag());
			startActivity(mIntent);
		}
		if (v.getId() == R.id.HeadViewFive) {
			Intent mIntent = new Intent();
			mIntent.setClass(MyDetails.this, MyHomePage.class);
			mIntent.putExtra("EXTRA_CODE_UID", (Long) headViewFive.getTag());
			startActivity(mIntent);
		}
		// The author's avatar works the same way, using the author uid tagged in the handler.
		if (v.getId() == R.id.HeadView) {
			Intent mIntent = new Intent();
			mIntent.setClass(MyDetails.this, MyHomePage.class);
			mIntent.putExtra("EXTRA_CODE_UID", (Long) headView.getTag());
			startActivity(mIntent);
		}

	}

	/**
	 * Called from the handler after each successful load; registering again replaces the same
	 * listener, so repeated loads do not stack handlers.
	 */
	private void initListener() {
		updown_close.setOnClickListener(this);
		updown_open.setOnClickListener(this);
		backimage.setOnClickListener(this);
		commentText.setOnKeyListener(this);
		redHeart.setOnClickListener(this);
		clearRedHeart.setOnClickListener(this);
		moreShow.setOnClickListener(this);
		headViewOne.setOnClickListener(this);
		headViewTwo.setOnClickListener(this);
		headViewThree.setOnClickListener(this);
		headViewFour.setOnClickListener(this);
		headViewFive.setOnClickListener(this);
		headView.setOnClickListener(this);
	}

	/**
	 * Reads the topic id from the launching intent and starts the first load in the background.
	 */
	private void init() {
		Intent mIntent = getIntent();
		topicID = mIntent.getStringExtra(EXTRA_TOPICID);
		mThread = new Thread(threadGetTopicinfo);
		mThread.start();
	}

	/**
	 * Runs on the main thread and applies worker results to the views; what 0 carries a
	 * getTopicinfo to render and what 1 signals a completed delete.
	 */
	private class uiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every sender of 0 has already checked that list is non-empty, so list.get(0) below
			// always has an element; a message 0 without a payload is ignored.
			case 0:
				if (msg.obj == null) {
				} else {
					imageGridView.setVisibility(View.VISIBLE);
					getTopicinfo result = (getTopicinfo) msg.obj;
					mImageLoader.displayImage(
							result.list.get(0).author_avatar, headView);
					// The author uid string is parsed into a Long and kept as the avatar's tag for
					// onClick; a non-numeric uid would throw NumberFormatException here on the
					// main thread.
					headView.setTag(Long.parseLong(result.list.get(0).author_uid));
					name.setText(result.list.get(0).author_username);
					// The movement method is set before the text so spans produced by Ubb.fromUbb
					// can react to taps.
					content.setMovementMethod(RichTextMovementMethod
							.getInstance());
					content.setText(Ubb.fromUbb(result.list.get(0).content));
					num_paraise_close.setText(result.list.get(0).num_praise
							+ "人已赞");
					num_paraise_open.setText(result.list.get(0).num_praise
							+ "人已赞");
					date.setText(result.list.get(0).date);
					// canComment true shows the praised layout and hides the praise layout; false
					// does the reverse.
					if (result.list.get(0).canComment) {
						praised.setVisibility(View.VISIBLE);
						praise.setVisibility(View.GONE);
					} else {
						praised.setVisibility(View.GONE);
						praise.setVisibility(View.VISIBLE);
					}
					// am_i_like equal to 1 shows both hearts as praised and disables them; any
					// other value re-enables them, so each redraw re-syncs the heart state with
					// the server.
					if (result.list.get(0).am_i_like == 1) {
						redHeart.setImageResource(R.drawable.praised);
						clearRedHeart.setImageResource(R.drawable.praised);
						redHeart.setEnabled(false);
						clearRedHeart.setEnabled(false);
					} else {
						redHeart.setImageResource(R.drawable.praise);
						clearRedHeart.setImageResource(R.drawable.praise);
						redHeart.setEnabled(true);
						clearRedHeart.setEnabled(true);
					}
					// With no attach object the image grid and video box keep whatever visibility
					// they had, including the VISIBLE set on the grid a few lines earlier.
					if (result.list.get(0).attach != null) {
						if (result.list.get(0).attach.image.size() == 0)
							imageGridView.setVisibility(View.GONE);
						else {
							imageGridView.setVisibility(View.VISIBLE);
							mImageGridAdapter = new imageGridAdapter(
									MyDetails.this,
									result.list.get(0).attach.image);
							imageGridView.setAdapter(mImageGridAdapter);
						}
						if (result.list.get(0).attach.video.size() == 0)
							videoBox.setVisibility(View.GONE);
						else {
							videoBox.setVisibility(View.VISIBLE);
							// Only the first video entry is used, and only its text before the
							// first comma; for an entry "base,extra" the thumbnail loads from
							// "basepreview" and the player gets "basemp4".
							final String videoUrl = result.list
									.get(0).attach.video.get(0).split(",")[0];
							mImageLoader.displayImage(videoUrl + "preview",
									video);
							video.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									Intent mIntent = new Intent(
											MyDetails.this,
											VideoViewActivity.class);
									mIntent.putExtra("file_path",
											videoUrl + "mp4");
									startActivity(mIntent);
								}
							});
						}

					}
					// Up to five praisers are shown as single avatars; above five, four avatars
					// plus a "more" marker and an expandable grid over the whole list are shown.
					if (result.list.get(0).praises != null) {
						if (result.list.get(0).praises.size() == 0) {
							middleAreaClose.setVisibility(View.GONE);
							headViewOne.setVisibility(View.GONE);
							headViewTwo.setVisibility(View.GONE);
							headViewThree.setVisibility(View.GONE);
							headViewFour.setVisibility(View.GONE);
							headViewFive.setVisibility(View.GONE);
						}
						// Any non-empty praise list shows the collapsed praise area.
						if (result.list.get(0).praises.size() > 0)
							middleAreaClose.setVisibility(View.VISIBLE);
						// Only lists longer than five get the full grid adapter and the expand
						// toggle; five or fewer hide both.
						if (result.list.get(0).praises.size() > 5) {
							headViewIsMore.setVisibility(View.VISIBLE);
							updown_close.setVisibility(View.VISIBLE);
							moreImageGridAdapter = new MoreImageGridAdapter(
									MyDetails.this, result.list.get(0).praises);
							MoreHeadView.setAdapter(moreImageGridAdapter);
						} else {
							headViewIsMore.setVisibility(View.GONE);
							updown_close.setVisibility(View.GONE);
						}
						// Sizes 1, 2 and 3 each show exactly that many avatars from the front of
						// the list and tag each with its parsed uid.
						if (result.list.get(0).praises.size() == 1) {
							headViewOne.setVisibility(View.VISIBLE);
							headViewTwo.setVisibility(View.GONE);
							headViewThree.setVisibility(View.GONE);
							headViewFour.setVisibility(View.GONE);
							headViewFive.setVisibility(View.GONE);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(0).avatar,
											headViewOne);
							headViewOne.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(0).uid));
						}
						if (result.list.get(0).praises.size() == 2) {
							headViewOne.setVisibility(View.VISIBLE);
							headViewTwo.setVisibility(View.VISIBLE);
							headViewThree.setVisibility(View.GONE);
							headViewFour.setVisibility(View.GONE);
							headViewFive.setVisibility(View.GONE);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(0).avatar,
											headViewOne);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(1).avatar,
											headViewTwo);
							headViewOne.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(0).uid));
							headViewTwo.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(1).uid));

						}
						if (result.list.get(0).praises.size() == 3) {
							headViewOne.setVisibility(View.VISIBLE);
							headViewTwo.setVisibility(View.VISIBLE);
							headViewThree.setVisibility(View.VISIBLE);
							headViewFour.setVisibility(View.GONE);
							headViewFive.setVisibility(View.GONE);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(0).avatar,
											headViewOne);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(1).avatar,
											headViewTwo);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(2).avatar,
											headViewThree);
							headViewOne.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(0).uid));
							headViewTwo.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(1).uid));
							headViewThree.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(2).uid));
						}
						// Exactly four praisers and more than five share this branch; for seven
						// praisers, avatars one to four show entries 0 to 3 and the other three
						// appear only in the expanded grid.
						if (result.list.get(0).praises.size() == 4
								|| result.list.get(0).praises.size() > 5) {
							headViewOne.setVisibility(View.VISIBLE);
							headViewTwo.setVisibility(View.VISIBLE);
							headViewThree.setVisibility(View.VISIBLE);
							headViewFour.setVisibility(View.VISIBLE);
							headViewFive.setVisibility(View.GONE);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(0).avatar,
											headViewOne);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(1).avatar,
											headViewTwo);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(2).avatar,
											headViewThree);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(3).avatar,
											headViewFour);
							headViewOne.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(0).uid));
							headViewTwo.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(1).uid));
							headViewThree.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(2).uid));
							headViewFour.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(3).uid));
						}
						// Exactly five praisers fill all five avatars, and the "more" marker and
						// toggle are hidden because nothing remains to expand.
						if (result.list.get(0).praises.size() == 5) {
							headViewOne.setVisibility(View.VISIBLE);
							headViewTwo.setVisibility(View.VISIBLE);
							headViewThree.setVisibility(View.VISIBLE);
							headViewFour.setVisibility(View.VISIBLE);
							headViewFive.setVisibility(View.VISIBLE);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(0).avatar,
											headViewOne);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(1).avatar,
											headViewTwo);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(2).avatar,
											headViewThree);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(3).avatar,
											headViewFour);
							mImageLoader
									.displayImage(
											result.list.get(0).praises.get(4).avatar,
											headViewFive);
							headViewOne.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(0).uid));
							headViewTwo.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(1).uid));
							headViewThree.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(2).uid));
							headViewFour.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(3).uid));
							headViewFive.setTag(Long
									.parseLong(result.list.get(0).praises
											.get(4).uid));
							headViewIsMore.setVisibility(View.GONE);
							updown_close.setVisibility(View.GONE);
						}
					} else {
						// With no praises list at all, the collapsed area and the first four
						// avatars are hidden.
						middleAreaClose.setVisibility(View.GONE);
						headViewOne.setVisibility(View.GONE);
						headViewTwo.setVisibility(View.GONE);
						headViewThree.setVisibility(View.GONE);
						headViewFour.setVisibility(View.GONE);
					}
					// The comments adapter is installed even for an empty list, but bottomArea is
					// shown only when at least one comment exists.
					if (result.list.get(0).comments != null) {
						if (result.list.get(0).comments.size() == 0)
							bottomArea.setVisibility(View.GONE);
						if (result.list.get(0).comments.size() > 0)
							bottomArea.setVisibility(View.VISIBLE);
						CommentsAdapter mCommentsAdapter = new CommentsAdapter(
								MyDetails.this, result.list.get(0).comments);
						listviewcomments.setAdapter(mCommentsAdapter);
					} else {
						bottomArea.setVisibility(View.GONE);
					}
					// The delete action appears only for an editable topic, and it asks for
					// confirmation before the delete request runs on a worker thread.
					if (result.list.get(0).editable) {
						delete.setVisibility(View.VISIBLE);
						delete.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								new AlertDialog.Builder(MyDetails.this)
										.setTitle("警告")
										.setMessage("确认删除话题?")
										.setPositiveButton(
												"确认",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// Deletion runs off the main thread; success arrives
														// as message 1, and failure produces no message, so
														// the screen stays open.
														mThread = new Thread(
																threadDeleteTopicinfo);
														mThread.start();
													}
												})
										.setNegativeButton("取消", null).show();

							}
						});
					} else
						delete.setVisibility(View.GONE);
					// Listeners are attached here rather than in onCreate, so taps before the
					// first successful load do nothing.
					initListener();
				}
				break;
			// A successful delete reports RESULT_OK to the caller and closes this screen.
			case 1:
				MyDetails.this.setResult(RESULT_OK);
				MyDetails.this.finish();
				break;
			}
		}
	}

	/**
	 * Base type for the worker Runnables, giving each one ID, start and length fields alongside
	 * run.
	 */
	abstract class ExtraRunnable implements Runnable {
		public String ID;
		public int start = 0;
		public int length = 0;
	}

	/**
	 * Sends the praise request and, only if errno is 0, refetches the topic so the redraw shows
	 * the new count and the liked heart.
	 */
	private ExtraRunnable threadPraise = new ExtraRunnable() {

		public void run() {

			// A null result or non-zero errno from the praise call ends the thread with no
			// message, leaving the screen as it was.
			getTopicinfo result = HttpClient.get(
					getTopicinfo.getParise(topicID), getTopicinfo.class,
					DefaultHttpErrorHandler.INSTANCE);
			// The refetch must also return a non-empty list before anything is posted, which keeps
			// the handler's list.get(0) in range.
			if (result != null && result.errno == 0) {
				result = HttpClient.get(getTopicinfo.getParams(topicID),
						getTopicinfo.class, DefaultHttpErrorHandler.INSTANCE);
				if (result != null && result.errno == 0
						&& result.list != null && result.list.size() != 0) {
					result.InitDate();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}

		}
	};
	/**
	 * Posts the text held in the comment field as a form, then refetches and redraws the topic
	 * through message 0 on success.
	 */
	private ExtraRunnable threadComment = new ExtraRunnable() {

		public void run() {

			// The request body is built from the comment field set in onKey, not from the text
			// box, which onKey has already cleared.
			getTopicinfo result = HttpClient.postForm(
					getTopicinfo.getCommentUrl(topicID),
					getTopicinfo.getcommentParams(comment),
					getTopicinfo.class, DefaultHttpErrorHandler.INSTANCE);
			if (result != null && result.errno == 0) {
				result = HttpClient.get(getTopicinfo.getParams(topicID),
						getTopicinfo.class, DefaultHttpErrorHandler.INSTANCE);
				if (result != null && result.errno == 0
						&& result.list != null && result.list.size() != 0) {
					result.InitDate();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}

		}
	};
	/**
	 * Issues the delete request and posts message 1 only when errno is 0.
	 */
	private ExtraRunnable threadDeleteTopicinfo = new ExtraRunnable() {

		public void run() {
			getTopicinfo result = HttpClient.get(
					getTopicinfo.getDeleteTopic(topicID), getTopicinfo.class,
					DefaultHttpErrorHandler.INSTANCE);
			// No list check is needed here because message 1 carries no payload.
			if (result != null && result.errno == 0) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Initial load started by init: fetches the topic and posts it as message 0.
	 */
	private ExtraRunnable threadGetTopicinfo = new ExtraRunnable() {

		public void run() {
			getTopicinfo result = HttpClient.get(
					getTopicinfo.getParams(topicID), getTopicinfo.class,
					DefaultHttpErrorHandler.INSTANCE);
			// InitDate runs on this worker thread before the result is handed to the handler, so
			// the handler only reads the prepared date.
			if (result != null && result.errno == 0 && result.list != null
					&& result.list.size() != 0) {
				result.InitDate();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Enter in the comment box sends the comment; every other key returns false so the text box
	 * handles it as usual.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// The non-DOWN Enter events are consumed so they never reach the text box, and only
			// the DOWN event sends.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;
			// peekDecorView returns the window's existing decor view, whose token is needed to
			// hide the soft keyboard.
			View mView = getWindow().peekDecorView();
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(mView.getWindowToken(), 0);
			Toast.makeText(MyDetails.this, "正在发送", Toast.LENGTH_SHORT).show();
			// The text is copied into the shared field before the box is cleared and before the
			// thread starts, so the worker posts what the user typed.
			comment = commentText.getText().toString();
			commentText.setText("");
			mThread = new Thread(threadComment);
			mThread.start();
			// The scroll to the bottom runs 500 ms later on the main thread no matter whether the
			// request has finished or succeeded.
			mHandler.postDelayed(new Runnable() {

				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

				}
			}, 500);

			result = true;
		}
		return result;
	}
}
