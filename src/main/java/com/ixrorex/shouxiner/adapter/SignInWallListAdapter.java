/*
 * Backs a list of sign-in wall topics: getView binds each TopicV2 row (author avatar, name, date,
 * UBB content capped at 140, praise and comment counts) and wires taps to the detail, comment,
 * praise and arrow-menu actions. setCircleListDialog builds the arrow menu and handles share,
 * recommend and delete. A delete either removes the topic from this adapter's list or, with no
 * adapter, broadcasts and finishes the activity. The constructor registers a local broadcast
 * receiver that keeps rows in step with other screens. The static send methods post a position and
 * topic id, and the receiver changes praise, comment count or removes the row only when the topic
 * at that position still has that id. The receiver stays registered until
 * destoryDetialFlushBrocast is called.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.NewCircleDetialActivity;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.NewPraiseListerner;
import com.ixrorex.shouxiner.listenter.OnAttachV2VoiceClickListener;
import com.ixrorex.shouxiner.listenter.TopicIconListenter;
import com.ixrorex.shouxiner.model.AttachV2;
import com.ixrorex.shouxiner.model.TopicV2;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.DialogUtil;
import com.ixrorex.shouxiner.util.WXShareUtil;
import com.ixrorex.shouxiner.view.AttachLayout;
import com.ixrorex.shouxiner.view.CircleDialog;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class SignInWallListAdapter extends BaseAdapter
{
	private Activity mActivity;
	// 动态布局映射
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound, shared across getView calls and reassigned on each one, so it
	 * is only meaningful inside a single getView.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Holds the caller's list object itself, so removals made here by delete or by broadcast
	 * change the caller's list too.
	 */
	private List<TopicV2> list;
	//广播接收者
	private SignInWallDeitalFlushBrocast deitalFlushBrocast = new SignInWallDeitalFlushBrocast();
	/**
	 * Registers the receiver at once, so each instance listens for row updates from the moment it
	 * is built.
	 */
	public SignInWallListAdapter(Activity activity, List<TopicV2> lists)
	{
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		this.list = lists;
		registDetialFlushBrocast();
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so that a recycled row skips
	 * findViewById.
	 */
	public static class ViewHolder
	{
		public RoundImageView mNew_circle_portrait;
		public TextView mNew_circle_name;
		public TextView mNew_circle_date;
		public IcomoonTextView mNew_circle_jewel;
		public IcomoonTextView mNew_circle_arrow;
		public TextView mNew_circle_detail;
		public TextView mNew_circle_content;
		public AttachLayout mNew_circle_attach_layout;

		public LinearLayout mNew_circle_praise_layout;
		public TextView mNew_circle_praise_count;
		public TextView new_circle_praise_heart;

		public LinearLayout mNew_circle_comment_layout;
		public TextView mNew_circle_comment_count;
		public TextView mButtomLine;
		public ImageView mNew_circle_honor;
	}

	@Override
	public int getCount()
	{
		// A null list is shown as an empty list.
		if (list != null)
			return list.size();
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		if (list != null)
			return list.get(position);
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated only when there is no view to recycle; otherwise the holder is
		// read back from the tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.view_new_circle_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.mNew_circle_portrait = (RoundImageView) convertView.findViewById(R.id.new_circle_portrait);
			mViewHolder.mNew_circle_name = (TextView) convertView.findViewById(R.id.new_circle_name);
			mViewHolder.mNew_circle_date = (TextView) convertView.findViewById(R.id.new_circle_date);
			mViewHolder.mNew_circle_jewel = (IcomoonTextView) convertView.findViewById(R.id.new_circle_jewel);
			mViewHolder.mNew_circle_arrow = (IcomoonTextView) convertView.findViewById(R.id.new_circle_arrow);
			mViewHolder.mNew_circle_content = (TextView) convertView.findViewById(R.id.new_circle_content);
			mViewHolder.mNew_circle_attach_layout = (AttachLayout) convertView
				.findViewById(R.id.new_circle_attach_layout);
			mViewHolder.mNew_circle_praise_layout = (LinearLayout) convertView
				.findViewById(R.id.new_circle_praise_layout);
			mViewHolder.mNew_circle_praise_count = (TextView) convertView.findViewById(R.id.new_circle_praise_count);
			mViewHolder.mNew_circle_comment_layout = (LinearLayout) convertView
				.findViewById(R.id.new_circle_comment_layout);
			mViewHolder.mNew_circle_comment_count = (TextView) convertView.findViewById(R.id.new_circle_comment_count);
			mViewHolder.new_circle_praise_heart = (TextView) convertView.findViewById(R.id.new_circle_praise_heart);
			mViewHolder.mButtomLine = (TextView) convertView.findViewById(R.id.buttom_line);
			mViewHolder.mNew_circle_detail = (TextView) convertView.findViewById(R.id.new_circle_detail);
			mViewHolder.mNew_circle_honor = (ImageView) convertView.findViewById(R.id.new_circle_honor);
			convertView.setTag(mViewHolder);
		} else
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Optional views are reset first because a recycled row may still show another topic's
		// state; jewel and honor are never made visible again in this method.
		mViewHolder.mNew_circle_jewel.setVisibility(View.GONE);
		mViewHolder.mNew_circle_detail.setVisibility(View.GONE);
		mViewHolder.mNew_circle_honor.setVisibility(View.GONE);
		mViewHolder.mNew_circle_attach_layout.create(mActivity, null);
		final TopicV2 topicV2 = list.get(position);

		mViewHolder.mNew_circle_portrait.setOnClickListener(new TopicIconListenter(mActivity, topicV2.author, position,
			null));
		ImageManager.displayImage(topicV2.author.icon, mViewHolder.mNew_circle_portrait,
			R.drawable.default_avatar, R.drawable.default_avatar);
		mViewHolder.mNew_circle_name.setText(topicV2.author.userName);
		mViewHolder.mNew_circle_date.setText(DateTimeUtil.getDateToString(topicV2.createTs));
		NewPraiseListerner.setPraiseHeartColor(topicV2.isIPraised, mActivity, mViewHolder.new_circle_praise_heart);
		// Ubb.fromUbb gets 140 as its limit, and the detail link shows only when the result is
		// still longer than 140 characters: a length of 141 shows it, 140 hides it.
		Spanned ubbString = Ubb.fromUbb(topicV2.content, true, 140);
		if (ubbString.length() > 140)
			mViewHolder.mNew_circle_detail.setVisibility(View.VISIBLE);
		else
			mViewHolder.mNew_circle_detail.setVisibility(View.GONE);
		mViewHolder.mNew_circle_content.setText(ubbString);
		// 赞数
		if (topicV2.praiseCount == 0)
		{
			// A count of zero shows as blank text rather than "0"; the comment count below works
			// the same way.
			mViewHolder.mNew_circle_praise_count.setText(new String());
		} else
		{
			mViewHolder.mNew_circle_praise_count.setText(topicV2.praiseCount + "");
		}
		// 评论数
		if (topicV2.commentCount == 0)
		{
			mViewHolder.mNew_circle_comment_count.setText(new String());
		} else
		{
			mViewHolder.mNew_circle_comment_count.setText(topicV2.commentCount + "");
		}
		// The row position is passed along with the topic; it is the same key the receiver checks
		// against the topic id.
		mViewHolder.mNew_circle_comment_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NewCircleDetialActivity.startCommentfromSignInWall(mActivity, topicV2, position);
			}
		});
		// NewPraiseListerner gets the heart and count views of this row, and its flush callback
		// redraws the whole list.
		mViewHolder.mNew_circle_praise_layout.setOnClickListener(new NewPraiseListerner(mActivity,
			mViewHolder.new_circle_praise_heart, mViewHolder.mNew_circle_praise_count, topicV2,
			new NewPraiseListerner.PraiseBacker()
			{
				@Override
				public void flush(TopicV2 topicV2)
				{
					SignInWallListAdapter.this.notifyDataSetChanged();

				}
			}));
		mViewHolder.mNew_circle_detail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NewCircleDetialActivity.startfromSignInWall(mActivity, topicV2, position);
			}
		});
		// Made visible here, but setCircleListDialog may switch it back to INVISIBLE when the menu
		// would be empty.
		mViewHolder.mNew_circle_arrow.setVisibility(View.VISIBLE);
		setCircleListDialog(mActivity, mViewHolder.mNew_circle_arrow, this, topicV2, position);
		return convertView;
	}

	/**
	 * Builds the arrow's popup menu for one topic. shareLists receives only the delete entry
	 * (circle_dialog_text5), and only for editable topics; otherwise the arrow becomes INVISIBLE
	 * and keeps its space. The click handler compares the chosen name with five resource strings:
	 * two share entries, two recommend entries and delete.
	 */
	public static void setCircleListDialog(final Activity newActivity, final TextView view,
		final SignInWallListAdapter adapter, final TopicV2 topicV2,final int positions)
	{
		List<String> shareLists = new ArrayList<String>();
		if (topicV2.editable)
			shareLists.add(newActivity.getResources().getString(R.string.circle_dialog_text5));
		if (shareLists.size() == 0)
		{
			view.setVisibility(View.INVISIBLE);
		} else
		{
			view.setVisibility(View.VISIBLE);
		}
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new CircleDialog(newActivity, R.style.transparentFrameWindowStyle, new CircleDialog.SelectDialogListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id, String name)
					{
						// Entries text1 and text2 both share the topic's first forward through
						// WXShareUtil and differ only in the first argument to wechatShareLocal (2
						// versus 1); with no attachment or no forwards nothing happens.
						if (newActivity.getResources().getString(R.string.circle_dialog_text1).equals(name))
						{
							if (topicV2.getAttach() != null && topicV2.getAttach().forwards != null
								&& topicV2.getAttach().forwards.size() > 0)
							{
								AttachV2.Forward forward = topicV2.getAttach().forwards.get(0);
								if (forward != null)
								{
									WXShareUtil.share2mmCircle(newActivity.getApplicationContext(), topicV2.id);
									WXShareUtil.getInstance(newActivity).wechatShareLocal(newActivity,
										2,
										forward.uri, forward.title, "", forward.summary, 2, forward.avatar);
								}
							}

						}
						if (newActivity.getResources().getString(R.string.circle_dialog_text2).equals(name))
						{
							if (topicV2.getAttach() != null && topicV2.getAttach().forwards != null
								&& topicV2.getAttach().forwards.size() > 0)
							{
								AttachV2.Forward forward = topicV2.getAttach().forwards.get(0);
								if (forward != null)
								{
									WXShareUtil.share2mmCircle(newActivity.getApplicationContext(), topicV2.id);
									WXShareUtil.getInstance(newActivity).wechatShareLocal(newActivity,
										1,
										forward.uri, forward.title, "", forward.summary, 2, forward.avatar);
								}
							}

						}
						if (newActivity.getResources().getString(R.string.circle_dialog_text3).equals(name))
						{
							// recommend is a bit set. Bit 0x04 marks this kind as done, and the
							// request (flags false, true) is sent only while that bit is clear;
							// otherwise the already-recommended toast is shown.
							if ((topicV2.recommend & 0x04) != 0x04)
							{
								AppService.getInstance().recommendTopicAsync(topicV2.id, false, true,
									getRecommendComplete(0x04, newActivity, topicV2));
							} else
							{
								Toast.makeText(newActivity, "您已推荐过这条内容!", Toast.LENGTH_SHORT).show();
							}

						}
						if (newActivity.getResources().getString(R.string.circle_dialog_text4).equals(name))
						{
							// Same as above for bit 0x02, with the flags swapped (true, false).
							if ((topicV2.recommend & 0x02) != 0x02)
							{
								AppService.getInstance().recommendTopicAsync(topicV2.id, true, false,
									getRecommendComplete(0x02, newActivity, topicV2));
							} else
							{
								Toast.makeText(newActivity, "您已推荐过这条内容!", Toast.LENGTH_SHORT).show();
							}

						}
						// With an adapter, a confirmed and successful delete stops audio playback
						// and removes the topic object from the adapter's list.
						if (adapter != null
							&& newActivity.getResources().getString(R.string.circle_dialog_text5).equals(name))
						{
							DialogUtil.shouLoginNotifyDialog(newActivity, newActivity
								.getString(R.string.delete_toast), new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{

									AppService.getInstance().deleteTopicAsync(topicV2.id,
										new AsyncCallbackWrapper<ApiResult>()
										{
											@Override
											public void onComplete(ApiResult t)
											{
												// A null result or a nonzero resultCode leaves
												// everything unchanged and shows nothing.
												if (t == null || t.resultCode != 0)
													return;
												SignInWallListAdapter.stopPlayer();
												adapter.getList().remove(topicV2);
												adapter.notifyDataSetChanged();
											}
										});
								}
							});
						}
						// Without an adapter, success broadcasts DELET_ITEM with the original
						// position and id, so a registered list adapter drops that row, and then
						// this activity is finished.
						if (adapter == null
							&& newActivity.getResources().getString(R.string.circle_dialog_text5).equals(name))
						{
							DialogUtil.shouLoginNotifyDialog(newActivity, newActivity
								.getString(R.string.delete_toast), new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									AppService.getInstance().deleteTopicAsync(topicV2.id,
										new AsyncCallbackWrapper<ApiResult>()
										{
											@Override
											public void onComplete(ApiResult t)
											{
												if (t == null || t.resultCode != 0)
													return;
												SignInWallListAdapter.stopPlayer();
												sendDeletItemBrocast(positions,topicV2.id);
												newActivity.finish();
											}
										});
								}
							});
						}

					}

				}, shareLists).show();
			}
		});

	}

	/**
	 * On success, rid is added to recommend. Callers send only while that bit is clear, so the
	 * addition sets the bit: 0x02 plus 0x04 gives 0x06. A failed result toasts resultMsg, while a
	 * null result or onError shows nothing.
	 */
	private static IAsyncCallback<ApiResult> getRecommendComplete(final int rid, final Activity activity,
		final TopicV2 topicV2)
	{
		return new IAsyncCallback<ApiResult>()
		{
			@Override
			public void onComplete(ApiResult t)
			{
				if (t != null && t.resultCode == 0)
				{
					topicV2.recommend = topicV2.recommend + rid;
					Toast.makeText(activity, "" + activity.getResources().getString(R.string.recommend_scuess),
						Toast.LENGTH_SHORT).show();
				} else
				{
					if (t != null)
						Toast.makeText(activity, "" + t.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo err)
			{

			}
		};
	}

	public List<TopicV2> getList()
	{
		return list;
	}

	/**
	 * Only replaces the reference and does not call notifyDataSetChanged.
	 */
	public void setList(List<TopicV2> list)
	{
		this.list = list;
	}

	
	/**
	 * 刷新点赞数
	 */
	private void flushPrise(int position,boolean isPraise,long id)
	{
		//如果关闭自身界面列表数量变小，因此避免数组越界
		if(position>=list.size())
			return;
		// The count is read before the id check, but it is used only after the topic at that slot
		// is confirmed to be the one the broadcast names.
		int count = list.get(position).praiseCount;
		if(list.get(position).id!=id)
			return;
		// Example: praiseCount 3 with isPraise true becomes 4 and sets isIPraised; with false it
		// becomes 2 and clears it.
		if (isPraise) 
		{
			list.get(position).isIPraised = true;
			++count;
		} else {
			list.get(position).isIPraised = false;
			--count;
		}
		list.get(position).praiseCount = count;
		notifyDataSetChanged();
	}
	
	private void flushComment(int position,long id)
	{
		//如果关闭自身界面列表数量变小，因此避免数组越界
		if(position>=list.size())
			return;
		// A broadcast whose id no longer matches this slot, for example after the list has
		// shifted, is ignored.
		if(list.get(position).id!=id)
			return;
		list.get(position).commentCount++;
		notifyDataSetChanged();
	}
	/**
	 * 删除item
	 */
	private void deletItem(int position,long id)
	{
		//如果关闭自身界面列表数量变小，因此避免数组越界
		if(position>=list.size())
			return;
		// This removes by position once the id matches, and it also sends its own deleteTopicAsync
		// request whose callback does nothing.
		TopicV2 topic = list.get(position);
		if(topic.id!=id)
			return;
		if (topic != null)
		{
			AppService.getInstance().deleteTopicAsync(topic.id,
				new AsyncCallbackWrapper<ApiResult>()
				{
					@Override
					public void onComplete(ApiResult t)
					{

					}
				});
			list.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Posts through the same local broadcast instance the receiver is registered on; the position
	 * and id together identify the row.
	 */
	public static void sendDeletItemBrocast(int position,long id)
	{
		Intent intent = new Intent(SignInWallDeitalFlushBrocast.DELET_ITEM);
		intent.putExtra(SignInWallDeitalFlushBrocast.POSITION_KEY, position);
		intent.putExtra(SignInWallDeitalFlushBrocast.ID_KEY, id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}
	
	/**
	 * Every registered adapter whose topic at position has this id adds one praise and marks it
	 * praised.
	 */
	public static void sendAddPriseBrocast(int position,long id)
	{
		Intent intent = new Intent(SignInWallDeitalFlushBrocast.ADD_PRAISE);
		intent.putExtra(SignInWallDeitalFlushBrocast.POSITION_KEY, position);
		intent.putExtra(SignInWallDeitalFlushBrocast.ID_KEY, id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}
	
	/**
	 * The matching row loses one praise and is marked not praised.
	 */
	public static void sendDeletPriseBrocast(int position,long id)
	{
		Intent intent = new Intent(SignInWallDeitalFlushBrocast.DELET_PRAISE);
		intent.putExtra(SignInWallDeitalFlushBrocast.POSITION_KEY, position);
		intent.putExtra(SignInWallDeitalFlushBrocast.ID_KEY, id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}

	/**
	 * The matching row's commentCount goes up by one.
	 */
	public static void sendAddCommentBrocast(int position,long id)
	{
		Intent intent = new Intent(SignInWallDeitalFlushBrocast.ADD_COMMENT);
		intent.putExtra(SignInWallDeitalFlushBrocast.POSITION_KEY, position);
		intent.putExtra(SignInWallDeitalFlushBrocast.ID_KEY, id);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}
	/**
	 * 
	    * Brocast Function 
	 */
	class SignInWallDeitalFlushBrocast extends BroadcastReceiver
	{
		/**
		 * Action names and extra keys shared by the send methods, onReceive and
		 * registDetialFlushBrocast.
		 */
		private static final String ADD_PRAISE = "signIn_addPrise";
		private static final String DELET_PRAISE = "signIn_deletPrise";
		private static final String ADD_COMMENT = "signIn_addComment";
		private static final String DELET_ITEM = "signIn_deletItem";
		private static final String POSITION_KEY = "signIn_position";
		private static final String ID_KEY = "signIn_idKey";
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent ==null)
				return;
			String action = intent.getAction();
			// Missing extras default to position 0 and id 0, which the id checks reject unless the
			// topic at 0 really has id 0.
			int position = intent.getIntExtra(POSITION_KEY, 0);
			long id = intent.getLongExtra(ID_KEY, 0l);
			if (action == null) {
				return;
			}
			// The receiver is an inner class, so each handler works on the list of the adapter
			// that registered it.
			if (ADD_PRAISE.equals(action)) 
			{
				flushPrise(position,true,id);
			}else if(DELET_PRAISE.equals(action))
			{
				flushPrise(position,false,id);
			}else if(ADD_COMMENT.equals(action))
			{
				flushComment(position,id);
			}else if(DELET_ITEM.equals(action))
			{
				deletItem(position,id);
			}
		}
	}
	/**
	 * Unregisters first so that calling this again does not add the same receiver twice.
	 */
	public void registDetialFlushBrocast()
	{
		destoryDetialFlushBrocast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SignInWallDeitalFlushBrocast.ADD_PRAISE);
		filter.addAction(SignInWallDeitalFlushBrocast.DELET_PRAISE);
		filter.addAction(SignInWallDeitalFlushBrocast.ADD_COMMENT);
		filter.addAction(SignInWallDeitalFlushBrocast.DELET_ITEM);
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(deitalFlushBrocast, filter);
	}
	/**
	 * Also called from registration before the receiver has been registered for the first time.
	 */
	public void destoryDetialFlushBrocast()
	{
		if(deitalFlushBrocast == null)
			return;
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(deitalFlushBrocast);
	}

	/**
	 * 音频停止播放
	 */
	private static void stopPlayer()
	{
	
		// Broadcasts the player action, calls AttachLayout.onFinish and clears the static
		// playingUrl; both delete paths call this before the topic disappears.
		Intent intent = new Intent();
		intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
		AttachLayout.onFinish();
		OnAttachV2VoiceClickListener.playingUrl = "";
	}
}
