/*
 * Binds a list of circle topics to row views and keeps those rows in sync with changes made
 * elsewhere. getView fills each row with the author, time, UBB-rendered content, attachments and
 * praise and comment counts, and wires its click handlers. The arrow menu built by
 * setCircleListDialog can recommend, share or delete a topic. The topic list passed to the
 * constructor is kept by reference and changed in place by deletes and count updates. The
 * constructor registers a local broadcast receiver for the actions sent by the static send
 * methods, so destoryDetialFlushBrocast must be called when the adapter is dropped.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.NewCircleDetialActivity;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.NewPraiseListerner;
import com.ixrorex.shouxiner.listenter.OnAttachV2VoiceClickListener;
import com.ixrorex.shouxiner.listenter.TopicCopyListenter;
import com.ixrorex.shouxiner.listenter.TopicIconListenter;
import com.ixrorex.shouxiner.model.AttachV2;
import com.ixrorex.shouxiner.model.TopicV2;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.DialogUtil;
import com.ixrorex.shouxiner.util.ImageResourceUtil;
import com.ixrorex.shouxiner.util.WXShareUtil;
import com.ixrorex.shouxiner.view.AttachLayout;
import com.ixrorex.shouxiner.view.CircleDialog;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of TopicV2 that re-renders rows with notifyDataSetChanged whenever a topic's
 * praise or comment state, or the list itself, changes.
 */
public class NewCircleListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<TopicV2> mTopics;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so it only holds the holder of the row currently being
	 * bound; each row keeps its own holder in its view tag.
	 */
	private ViewHolder mViewHolder;
	private PopupWindow mCopyPopupWindow;
	private ClipboardManager mClipboard = null;// 剪切板

	PullToRefreshListView mPullToRefreshListView;

	/**
	 * UBB prefixes built once in the constructor; the first two wrap a localized label in a uri
	 * tag pointing at an in-app page, and the third is used as whole content.
	 */
	private String toolName1;
	private String toolName2;
	private String toolName3;

	/**
	 * Caches the child views of one row so that a recycled row skips the findViewById calls.
	 */
	public static class ViewHolder {
		public RoundImageView mNew_circle_portrait;
		public TextView mNew_circle_name;
		public ImageView mNew_circle_honor;
		public TextView mNew_circle_date;
		public IcomoonTextView mNew_circle_jewel;
		public IcomoonTextView mNew_circle_arrow;
		public TextView mNew_circle_content;
		public AttachLayout mNew_circle_attach_layout;
		public LinearLayout mNew_circle_praise_layout;
		public TextView mNew_circle_praise_count;
		public LinearLayout mNew_circle_comment_layout;
		public TextView mNew_circle_comment_count;
		public TextView new_circle_praise_heart;
		public TextView mButtomLine;
		public TextView mNew_circle_detail;

	}

	/**
	 * The topics list is shared with the caller, not copied. The broadcast receiver is registered
	 * here, so every adapter that is built must later be released with destoryDetialFlushBrocast.
	 */
	public NewCircleListAdapter(Activity a, List<TopicV2> topics, PullToRefreshListView pullToRefreshListView) {
		mActivity = a;
		mPullToRefreshListView = pullToRefreshListView;
		mInflater = LayoutInflater.from(mActivity);
		mTopics = topics;

		// 预先组装显示
		toolName1 = "[uri=shouxiner://page/circle_tab_homework]" + mActivity.getString(R.string.tools_homework) + "[/uri]";
		toolName2 = "[uri=shouxiner://page/circle_tab_notice]" + mActivity.getString(R.string.tools_notice) + "[/uri]";
		toolName3 = mActivity.getString(R.string.tools_vote_content);
		registDetialFlushBrocast();

		mClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Returns the live list, which the delete path in setCircleListDialog changes directly.
	 */
	public List<TopicV2> getmTopics() {
		return mTopics;
	}

	/**
	 * Replaces the backing list without notifying; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setmTopics(List<TopicV2> mTopics) {
		this.mTopics = mTopics;
	}

	@Override
	public int getCount() {
		return mTopics.size();
	}

	@Override
	public Object getItem(int i) {
		return mTopics.get(i);
	}

	/**
	 * Uses the position as the id, so ids are not stable across inserts or deletes.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Inflates a row only when no recycled view is given and otherwise takes the ViewHolder from
	 * the tag; then binds every field and listener again, because a recycled row still carries the
	 * previous topic's data.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mInflater.inflate(R.layout.view_new_circle_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mNew_circle_portrait = (RoundImageView) view.findViewById(R.id.new_circle_portrait);
			mViewHolder.mNew_circle_name = (TextView) view.findViewById(R.id.new_circle_name);
			mViewHolder.mNew_circle_date = (TextView) view.findViewById(R.id.new_circle_date);
			mViewHolder.mNew_circle_jewel = (IcomoonTextView) view.findViewById(R.id.new_circle_jewel);
			mViewHolder.mNew_circle_arrow = (IcomoonTextView) view.findViewById(R.id.new_circle_arrow);
			mViewHolder.mNew_circle_content = (TextView) view.findViewById(R.id.new_circle_content);
			mViewHolder.mNew_circle_attach_layout = (AttachLayout) view.findViewById(R.id.new_circle_attach_layout);
			mViewHolder.mNew_circle_praise_layout = (LinearLayout) view.findViewById(R.id.new_circle_praise_layout);
			mViewHolder.mNew_circle_praise_count = (TextView) view.findViewById(R.id.new_circle_praise_count);
			mViewHolder.mNew_circle_comment_layout = (LinearLayout) view.findViewById(R.id.new_circle_comment_layout);
			mViewHolder.mNew_circle_comment_count = (TextView) view.findViewById(R.id.new_circle_comment_count);
			mViewHolder.new_circle_praise_heart = (TextView) view.findViewById(R.id.new_circle_praise_heart);
			mViewHolder.mButtomLine = (TextView) view.findViewById(R.id.buttom_line);
			mViewHolder.mNew_circle_detail = (TextView) view.findViewById(R.id.new_circle_detail);
			mViewHolder.mNew_circle_honor = (ImageView) view.findViewById(R.id.new_circle_honor);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		final TopicV2 topicV2 = mTopics.get(position);

		// 头像点击
		mViewHolder.mNew_circle_portrait.setOnClickListener(new TopicIconListenter(mActivity, topicV2.author, position,
				null));
		mViewHolder.mNew_circle_jewel.setText(ImageResourceUtil.getVIPText(topicV2.author.vipLevel,
				topicV2.author.vippLevel));
		mViewHolder.mNew_circle_jewel.setTextColor(mActivity.getResources().getColor(
				ImageResourceUtil.getVIPTextColor(topicV2.author.vipLevel, topicV2.author.vippLevel)));

		ImageManager.displayImage(topicV2.author.icon, mViewHolder.mNew_circle_portrait, R.drawable.default_avatar,
				R.drawable.default_avatar);// 显示头像

		setHonorIcon(mViewHolder.mNew_circle_honor, topicV2);

		mViewHolder.mNew_circle_name.setText(topicV2.author.userName);
		mViewHolder.mNew_circle_date.setText(DateTimeUtil.getDateToString(topicV2.createTs));
		mViewHolder.mNew_circle_content.setMovementMethod(RichTextMovementMethod.getInstance());
		String content = topicV2.content;

		// Homework and notice posts get a link label in front of their text, while a vote post
		// shows only the fixed vote text and drops its own content.
		if (topicV2.topicType == 2) {// 作业
			content = toolName1 + content;
		} else if (topicV2.topicType == 1) {// 通知
			content = toolName2 + content;
		} else if (topicV2.topicType == 50) {// 投票
			content = toolName3;

		}

		Spanned mSpanned = Ubb.fromUbb(content, true, 140);// 处理文本
		// The detail link appears only when the rendered text is longer than 140 characters.
		if (mSpanned.length() > 140) {
			mViewHolder.mNew_circle_detail.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mNew_circle_detail.setVisibility(View.GONE);
		}
		mViewHolder.mNew_circle_content.setText(mSpanned);
		// 如果没有消息内容隐藏content
		if (TextUtils.isEmpty(content)) {
			mViewHolder.mNew_circle_content.setVisibility(View.GONE);
		} else {
			mViewHolder.mNew_circle_content.setVisibility(View.VISIBLE);
		}

		mViewHolder.mNew_circle_attach_layout.create(mActivity, topicV2.getAttach());

		// 赞 设置颜色
		NewPraiseListerner.setPraiseHeartColor(topicV2.isIPraised, mActivity, mViewHolder.new_circle_praise_heart);
		// A zero count is shown as blank instead of "0"; the comment count below follows the same
		// rule.
		if (topicV2.praiseCount == 0) {
			mViewHolder.mNew_circle_praise_count.setText(new String());
		} else {
			mViewHolder.mNew_circle_praise_count.setText(topicV2.praiseCount + "");
		}

		if (topicV2.commentCount == 0) {
			mViewHolder.mNew_circle_comment_count.setText(new String());
		} else {
			mViewHolder.mNew_circle_comment_count.setText(topicV2.commentCount + "");
		}

		// 长按复制
		mViewHolder.mNew_circle_content.setOnLongClickListener(new TopicCopyListenter(mActivity,
				mViewHolder.mNew_circle_content, content));

		// 箭头
		setCircleListDialog(mActivity, mViewHolder.mNew_circle_arrow, this, topicV2, position);

		// 评论
		mViewHolder.mNew_circle_comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AttachLayout.onFinish();
				NewCircleDetialActivity.startComment(mActivity, topicV2, position);
			}
		});

		// 赞
		mViewHolder.mNew_circle_praise_layout.setOnClickListener(new NewPraiseListerner(mActivity,
				mViewHolder.new_circle_praise_heart, mViewHolder.mNew_circle_praise_count, topicV2,
				new NewPraiseListerner.PraiseBacker() {

					// Called back by the praise listener after a toggle; it rebinds every visible
					// row so the count and heart colour match the updated topic.
					@Override
					public void flush(TopicV2 mTopic) {
						notifyDataSetChanged();
					}
				}));

		mViewHolder.mNew_circle_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		// 跳转到详情
		View.OnClickListener jumClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AttachLayout.onFinish();
				NewCircleDetialActivity.start(mActivity, topicV2, position);
			}
		};

		view.setOnClickListener(jumClickListener);
		// Replaces the empty listener set just above, so a tap on the text opens the detail screen
		// while a long press still copies.
		mViewHolder.mNew_circle_content.setOnClickListener(jumClickListener);

		// 最后一条隐藏分割线.

		if (position == mTopics.size() - 1) {
			mViewHolder.mButtomLine.setVisibility(View.GONE);
		} else {
			mViewHolder.mButtomLine.setVisibility(View.VISIBLE);
		}
		setCircleListDialog(mActivity, mViewHolder.mNew_circle_arrow, this, topicV2, position);

		return view;
	}

	/**
	 * 设置荣誉图标
	 */
	@SuppressWarnings("deprecation")
	public static void setHonorIcon(ImageView view, TopicV2 v) {
		if (!TextUtils.isEmpty(v.honorIconUrl)) {
			view.setVisibility(View.VISIBLE);

			String honorUrl = AttachHelper.geHonorUrl(v.honorIconUrl);
			ImageManager.displayImage(honorUrl, view, 0, 0);

			// The float overload exists from Honeycomb on; older devices use the int overload on a
			// 0 to 255 scale, where 76 is about 0.3 × 255.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				view.setAlpha(0.3f);
			} else {
				view.setAlpha(76);
			}

		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets up the arrow menu for one topic. When adapter is null, the caller is a single-topic
	 * screen, and a delete there broadcasts and finishes that activity instead of editing a list.
	 */
	public static void setCircleListDialog(final Activity newActivity, TextView view,
			final NewCircleListAdapter adapter, final TopicV2 topicV2, final int positions) {
		// 设置dialog

		List<String> shareLists = new ArrayList<String>();
		// The only menu entry added here is delete, and only for editable topics. The share and
		// recommend branches below are matched by item text and run only if the dialog offers
		// those texts.
		if (topicV2.editable) {
			shareLists.add(newActivity.getResources().getString(R.string.circle_dialog_text5));

		}
		// INVISIBLE rather than GONE, so the arrow keeps its space in the row layout.
		if (shareLists.size() == 0) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CircleDialog dialog = new CircleDialog(newActivity, R.style.transparentFrameWindowStyle,
						new CircleDialog.SelectDialogListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id, String text) {

								// Each branch compares the chosen item's text with a localized
								// string, so item labels must stay unique across
								// circle_dialog_text1 to text5.
								if (newActivity.getResources().getString(R.string.circle_dialog_text1).equals(text)) {
									// Sharing uses only the first forward in the attachment; a
									// topic with no forwards, or a null first forward, makes the
									// share item do nothing.
									if(topicV2.getAttach() != null && topicV2.getAttach().forwards != null
											&& topicV2.getAttach().forwards.size() > 0) {
										AttachV2.Forward forward = topicV2.getAttach().forwards.get(0);
										if (forward != null) {
											WXShareUtil.share2mmCircle(newActivity.getApplicationContext(),topicV2.id);
											WXShareUtil.getInstance(newActivity).wechatShareLocal(newActivity, 2, forward.uri, forward.title, "",
													forward.summary, 2, forward.avatar);
										}
									}
								}

								if (newActivity.getResources().getString(R.string.circle_dialog_text2).equals(text)) {
									if(topicV2.getAttach() != null && topicV2.getAttach().forwards != null &&
											topicV2.getAttach().forwards.size() > 0) {
										AttachV2.Forward forward = topicV2.getAttach().forwards.get(0);
										if (forward != null) {
											WXShareUtil.share2mmCircle(newActivity.getApplicationContext(),topicV2.id);

											WXShareUtil.getInstance(newActivity).wechatShareLocal(newActivity, 1, forward.uri, forward.title, "",
													forward.summary, 2, forward.avatar);
										}
									}
								}

								if (newActivity.getResources().getString(R.string.circle_dialog_text3).equals(text)) {

									// recommend is a bit mask. Bit 4 and bit 2 record the two
									// kinds of recommendation, and a set bit turns a second
									// request into the "already recommended" toast.
									if ((topicV2.recommend & 4) != 4) {
										AppService.getInstance().recommendTopicAsync(topicV2.id, false, true,
												getRecommendComplete(4, newActivity, topicV2));
									} else
										Toast.makeText(newActivity, "您已推荐过这条内容!", Toast.LENGTH_SHORT).show();
								}
								if (newActivity.getResources().getString(R.string.circle_dialog_text4).equals(text)) {
									if ((topicV2.recommend & 2) != 2) {
										AppService.getInstance().recommendTopicAsync(topicV2.id, true, false,
												getRecommendComplete(2, newActivity, topicV2));
									} else
										Toast.makeText(newActivity, "您已推荐过这条内容!", Toast.LENGTH_SHORT).show();
								}
								// With an adapter this runs from the list, so the deleted topic is
								// removed from the shared list in place once the request
								// succeeds.
								if (adapter != null
										&& newActivity.getResources().getString(R.string.circle_dialog_text5).equals(
												text)) {
									DialogUtil.shouLoginNotifyDialog(newActivity,
											newActivity.getString(R.string.delete_toast), new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													AppService.getInstance().deleteTopicAsync(topicV2.id,
															new AsyncCallbackWrapper<ApiResult>() {
																@Override
																public void onComplete(ApiResult arg0) {

																	if (arg0 == null || arg0.resultCode != 0)
																		return;
																	stopPlayer();
																	adapter.getmTopics().remove(topicV2);
																	adapter.notifyDataSetChanged();

																}

															});

												}
											});

								}
								// Single-topic path: after a successful delete, the player is
								// stopped and the deletItem broadcast carries the position and id
								// so list adapters can drop the row, then the screen closes. A
								// null result or a non-zero resultCode leaves everything as it
								// was.
								if (adapter == null
										&& newActivity.getResources().getString(R.string.circle_dialog_text5).equals(
												text)) {
									DialogUtil.shouLoginNotifyDialog(newActivity,
											newActivity.getString(R.string.delete_toast), new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													AppService.getInstance().deleteTopicAsync(topicV2.id,
															new AsyncCallbackWrapper<ApiResult>() {
																@Override
																public void onComplete(ApiResult arg0) {

																	if (arg0 == null || arg0.resultCode != 0)
																		return;
																	stopPlayer();
																	sendDeletItemBrocast(positions, topicV2.id);
																	newActivity.finish();

																}

															});

												}
											});

								}
							}
						}, shareLists);

				dialog.show();
			}
		});
	}

	/**
	 * Builds the callback for a recommend request. On success it adds type to the topic's
	 * recommend mask; for example, 2 becomes 6 after a type 4 recommend. The bit check made before
	 * the request keeps this sum equal to setting the bit. Errors are ignored.
	 */
	private static IAsyncCallback<ApiResult> getRecommendComplete(final int type, final Activity activity,
			final TopicV2 topicV2) {
		return new IAsyncCallback<ApiResult>() {
			@Override
			public void onComplete(ApiResult arg0) {
				if (arg0 != null && arg0.resultCode == 0) {
					topicV2.recommend = topicV2.recommend + type;
					Toast.makeText(activity, "" + activity.getResources().getString(R.string.recommend_scuess),
							Toast.LENGTH_SHORT).show();
				} else if (arg0 != null) {
					Toast.makeText(activity, "" + arg0.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo arg0) {
			}
		};

	}

	/**
	 * Applies a praise change broadcast from another screen. The position must be within the list
	 * and the topic there must have the given id, so a stale position after the list has shifted
	 * is ignored. Adding sets isIPraised and raises the count by one; removing clears it and
	 * lowers the count by one.
	 */
	private void flushPrise(final int position, boolean isAdd, long id) {
		if (position >= mTopics.size())
			return;
		int pc = mTopics.get(position).praiseCount;
		if (mTopics.get(position).id != id)
			return;
		if (isAdd) {
			mTopics.get(position).isIPraised = true;
			pc++;
		} else {
			mTopics.get(position).isIPraised = false;
			pc--;
		}
		mTopics.get(position).praiseCount = pc;
		notifyDataSetChanged();
	}

	/**
	 * Raises the comment count by one only when the position is within the list and the topic
	 * there matches the id.
	 */
	private void flushComment(int position, long id) {
		if (position >= mTopics.size())
			return;
		if (mTopics.get(position).id != id)
			return;
		mTopics.get(position).commentCount++;

		this.notifyDataSetChanged();
	}

	/**
	 * Handles a deletItem broadcast with the same position and id checks, then removes the row at
	 * once without waiting for the request's result.
	 */
	private void deletItem(int position, long id) {
		if (position >= mTopics.size())
			return;
		TopicV2 topicV2 = mTopics.get(position);
		if (topicV2.id != id)
			return;
		if (topicV2 != null) {
			AppService.getInstance().deleteTopicAsync(topicV2.id, new AsyncCallbackWrapper<ApiResult>() {
				@Override
				public void onComplete(ApiResult arg0) {

				}

			});
			mTopics.remove(position);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Each send method packs the position and topic id under the "position" and "idKey" extras,
	 * which DeitalFlushBrocast reads back; the action strings must match those in
	 * registDetialFlushBrocast.
	 */
	public static void sendDeletItemBrocast(int position, long id) {
		Intent i = new Intent("deletItem");
		i.putExtra("position", position);
		i.putExtra("idKey", id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
	}

	public static void sendAddPriseBrocast(int position, long id) {
		Intent i = new Intent("addPrise");
		i.putExtra("position", position);
		i.putExtra("idKey", id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);

	}

	public static void sendDeletPriseBrocast(int position, long id) {
		Intent i = new Intent("deletPrise");
		i.putExtra("position", position);
		i.putExtra("idKey", id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
	}

	public static void sendAddCommentBrocast(int position, long id) {
		Intent i = new Intent("addComment");
		i.putExtra("position", position);
		i.putExtra("idKey", id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
	}

	/**
	 * Registers with the local broadcast instance, so only broadcasts sent through BroadcastUtil
	 * inside this app reach the receiver.
	 */
	public void registDetialFlushBrocast() {
		IntentFilter i = new IntentFilter();
		i.addAction("addPrise");
		i.addAction("deletPrise");
		i.addAction("addComment");
		i.addAction("deletItem");
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(deitalFlushBrocast, i);
	}

	/**
	 * Must be called once for each registration, or the receiver keeps the adapter and its
	 * activity alive.
	 */
	public void destoryDetialFlushBrocast() {
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(deitalFlushBrocast);
	}

	/**
	 * Turns the four detail-screen actions into calls on the enclosing adapter; a missing position
	 * or id extra defaults to 0.
	 */
	class DeitalFlushBrocast extends BroadcastReceiver {
		private static final String ADD_PRAISE = "addPrise";
		private static final String DELET_PRAISE = "deletPrise";
		private static final String ADD_COMMENT = "addComment";
		private static final String DELET_ITEM = "deletItem";
		private static final String POSITION_KEY = "position";
		private static final String ID_KEY = "idKey";

		@Override
		public void onReceive(Context c, Intent i) {

			if (i == null)
				return;
			String action = i.getAction();
			int position = i.getIntExtra(POSITION_KEY, 0);
			long id = i.getLongExtra(ID_KEY, 0);
			if (action == null)
				return;
			if (ADD_PRAISE.equals(action)) {
				flushPrise(position, true, id);
			} else if (DELET_PRAISE.equals(action)) {
				flushPrise(position, false, id);
			} else if (ADD_COMMENT.equals(action)) {
				flushComment(position, id);
			} else if (DELET_ITEM.equals(action)) {
				deletItem(position, id);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this receiver already exists when the
	 * constructor registers it.
	 */
	private DeitalFlushBrocast deitalFlushBrocast = new DeitalFlushBrocast();

	/**
	 * Sends the media player's receiver action, calls AttachLayout.onFinish and clears the static
	 * playing URL, so no voice attachment is left marked as playing for a topic that is being
	 * deleted.
	 */
	private static void stopPlayer() {
		Intent intent = new Intent();
		intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
		AttachLayout.onFinish();
		OnAttachV2VoiceClickListener.playingUrl = "";

	}
}
