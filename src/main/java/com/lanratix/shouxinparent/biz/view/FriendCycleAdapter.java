/*
 * Feeds a list view with class-circle topics, building one row per TopicDetail whose layout and
 * content depend on its topictype and subject: notices, homework, behavior posts, forwarded links
 * and plain posts. Each getView call inflates a fresh layout, fills a throwaway ViewHolder, then
 * renders the author, avatar, time, praise names, comment rows and an attachment grid. Tapping a
 * row's comment button opens one shared popup menu, and its choices go to the OnCommentListener
 * and OnPraiseListener the host registers, along with the row position. Long presses on text open
 * a copy popup. Deleting a topic removes it from the shared list, then asks the server and
 * CircleManagerService to delete it.
 */
package com.lanratix.shouxinparent.biz.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.MyHomePage;
import com.lanratix.shouxinparent.biz.activity.NewMessageActivity;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.lanratix.shouxinparent.biz.api.Praise;
import com.lanratix.shouxinparent.biz.api.TopicDelete;
import com.lanratix.shouxinparent.biz.api.TopicDetail;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.lanratix.shouxinparent.biz.view.AttachmentAdapter.RichAttach;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.userinfomanager.IUserInfoReadyCallback;
import com.lanratix.shouxinparent.userinfomanager.UserInfoManager;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendCycleAdapter extends BaseAdapter {

	/**
	 * Created on the constructing thread, so anything posted to it runs there; the profile-fetch
	 * callback uses it to run notifyDataSetChanged on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared with the caller rather than copied. The delete action removes topics from it
	 * directly, and getCount, getItem and the comment button all read it by position.
	 */
	private List<TopicDetail> data;
	private Context context;
	private OnCommentListener commentListener;
	private OnPraiseListener praiseListener;
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance() .createImageLoader();
	/**
	 * Queried in getView for each author's cached profile, which the fetch started in the
	 * constructor fills in.
	 */
	private UserInfoManager um = new UserInfoManager();
	private ClipboardManager mClipboard = null;
	/**
	 * Holds only the most recently created copy popup; each long press replaces it, and
	 * dismissPopupWindowInstance closes just that one.
	 */
	private PopupWindow mCopyPopupWindow;

	/**
	 * One popup instance serves every row; each time it is shown, it is re-anchored and re-tagged
	 * with that row's position.
	 */
	private CommentPraisePopMenu mCommentPraisePopMenu;

	/**
	 * Told to delete a topic alongside the server request, using the group id that was read when
	 * the row was built.
	 */
	private CircleManagerService cmr = new CircleManagerService();

	public FriendCycleAdapter(List<TopicDetail> data, Context context) {
		this.data = data;
		this.context = context;
		// Nothing is fetched for a null or empty list; otherwise every author uid, duplicates
		// included, goes out in one batch.
		if (data != null && data.size() > 0) {
			String[] uids = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				uids[i] = String.valueOf(data.get(i).author_uid);
			}
			App.submitUserInfoFetchTask(new IUserInfoReadyCallback() {
				@Override
				public void ready(String[] unreadyUids) {
					// Posting through handler runs notifyDataSetChanged on the adapter's thread
					// whatever thread calls ready. unreadyUids is ignored, so the list redraws
					// even if some profiles are still missing.
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			}, uids);
		}

		// The menu is built once, and the listener below is shared by both of its entries, which
		// it tells apart by the CommentTag type.
		mCommentPraisePopMenu = new CommentPraisePopMenu(context);
		mCommentPraisePopMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tags read here are the CommentTag objects that showAsDropDown sets just
				// before the menu appears, replacing the plain integers the menu's constructor put
				// there.
				CommentTag tag = (CommentTag) arg0.getTag();
				if (tag.type == 0) {// 点赞
					if (praiseListener != null) {
						praiseListener.onPraiseStart(tag.postion);
					}
				} else if (tag.type == 1) {// 评论
					if (commentListener != null) {
						// Users of type 0 get a permission toast instead of a comment; praise has
						// no such check.
						if (PrefUtil.getCurrentUserType() == 0) {
							Toast.makeText(context, context.getResources()
									.getString(R.string.common_text_have_not_permission_praise),
									Toast.LENGTH_SHORT).show();
						} else {
							commentListener.onCommentStart(tag.postion);
						}
					}
				}
				// The menu closes after either choice, including when no listener is set.
				mCommentPraisePopMenu.dismiss();
			}
		});
		// This is the android.text ClipboardManager, whose setText takes the CharSequence copied
		// by the copy popup.
		mClipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public void setOnCommentListener(OnCommentListener ls) {
		this.commentListener = ls;
	}

	public void setOnPraiseListener(OnPraiseListener ls) {
		this.praiseListener = ls;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Ids are positions, so they shift when a topic is deleted.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Filled anew on every getView call and never stored on the view. Only the fields for the
	 * row's topic type are looked up, so the others stay null.
	 */
	public class ViewHolder {
		public ImageView tag_topic_type;// 话题类型

		public View normal;
		public GridView normal_attachment;

		public GridView notice_attachment;
		public TextView notice_content;

		public GridView homework_attachment;
		public TextView homework_content;

		public GridView behavior_attachment;
		public TextView behavior_content;
		public ImageView tag_awards;
		public ImageView tag_recommend;// 推荐

		public View direct;
		public SquareImageView forward_avatar;
		public TextView forward_title;
		public TextView forward_summary;

		public RoundImageView avatar;
		public TextView topic_author;
		public TextView topic_content;
		public TextView topic_title;
		public TextView post_time;
		public TextView delete_post;
		public LinearLayout comment;
		public LinearLayout commentlist;
		public TextView praiselist;
		public ImageView like_img;
		public LinearLayout comment_mian_area;
		public View praise_seperator;
		public TextView mTv_Prompt;
	}

	// topictype: 1 notice, 2 homework, 4 general (subject 1 = behavior), 7 direct
	private View obtainTopicViewByType(TopicDetail topic) {
		// Must stay in step with getItemViewType, which maps the same cases to type ids 0 to 4.
		// Inflating with a null parent means the layout's root layout params are not resolved
		// against the list.
		View view;
		if (topic.topictype == 1) {
			view = LayoutInflater.from(context).inflate(
					R.layout.shouxin_circle_topic_notice_item, null);
		} else if (topic.topictype == 4) {
			if (topic.subject == 1) {
				view = LayoutInflater.from(context).inflate(
						R.layout.shouxin_circle_topic_behavior_item, null);
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.shouxin_circle_topic_normal_item, null);
			}
		} else if (topic.topictype == 7) {
			view = LayoutInflater.from(context).inflate(
					R.layout.shouxin_circle_topic_direct_item, null);
		} else if (topic.topictype == 2) {
			view = LayoutInflater.from(context).inflate(
					R.layout.shouxin_circle_topic_homework_item, null);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.shouxin_circle_topic_normal_item, null);
		}
		return view;
	}

	/**
	 * Example: topictype 4 with subject 1 gives 4, and with subject 2 gives 1. Topictype 1 gives
	 * 0, 7 gives 2 and 2 gives 3. Any other type, such as 3, falls back to 1, the plain layout,
	 * which it shares with non-behavior type 4.
	 */
	@Override
	public int getItemViewType(int position) {// 0-4
		int ret;
		TopicDetail topic = (TopicDetail) data.get(position);
		int topic_type = topic.topictype;
		if (topic_type == 1) {
			ret = 0;
		} else if (topic_type == 4) {
			if (topic.subject == 1) {
				ret = 4;
			} else {
				ret = 1;
			}
		} else if (topic_type == 7) {
			ret = 2;
		} else if (topic_type == 2) {
			ret = 3;
		} else {
			ret = 1;
		}
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every id getItemViewType returns, which run from 0 to 4.
		return 5;
	}

	/**
	 * Transparent oval used as the copy popup's background, so the window has a background
	 * drawable but draws nothing.
	 */
	private Drawable getDrawable() {
		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setColor(context.getResources().getColor(
				android.R.color.transparent));
		return mDrawable;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 33dp at density 1.5 is 49.5,
	 * plus 0.5 makes 50.0, so the result is 50.
	 */
	public static int dipTopx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Closes the shared comment/praise menu and the latest copy popup. The copy popup exists only
	 * after the first long press, hence its null check.
	 */
	public void dismissPopupWindowInstance() {
		if (mCommentPraisePopMenu != null) {
			mCommentPraisePopMenu.dismiss();
		}
		if (mCopyPopupWindow != null) {
			mCopyPopupWindow.dismiss();
		}
	}

	/**
	 * Turns the pressed text blue while the popup is up. Both the copy button and the dismiss
	 * listener turn it black again, so it resets however the popup closes.
	 */
	private void initPopuptWindow(final TextView anchor) {
		View popupWindow = LayoutInflater.from(context).inflate(R.layout.pop_menu_copy, null);
		Button btnCopy = (Button) popupWindow.findViewById(R.id.btnCopy);
		anchor.setTextColor(Color.BLUE);
		btnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				anchor.setTextColor(Color.BLACK);
				dismissPopupWindowInstance();
				// Copies the anchor's full text, after both popups have been closed.
				mClipboard.setText(anchor.getText());
			}
		});
		// Width is fixed at 50dp converted to pixels, and the height wraps the button.
		mCopyPopupWindow = new PopupWindow(popupWindow, dipTopx(context,50), LinearLayout.LayoutParams.WRAP_CONTENT);
		mCopyPopupWindow.setBackgroundDrawable(getDrawable());
		// Touches outside the popup dismiss it, which fires the listener below.
		mCopyPopupWindow.setOutsideTouchable(true);
		mCopyPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				anchor.setTextColor(Color.BLACK);
			}
		});
		// Centers the popup under the anchor, because getWidth returns the width given above: a
		// 300px anchor and a 100px popup give an x offset of 150 - 50 = 100.
		mCopyPopupWindow.showAsDropDown(anchor, anchor.getWidth() / 2 - mCopyPopupWindow.getWidth() / 2, 0);// 需要指定Anchor的窗口ID，和偏移位置，这里取自身
	}

	/**
	 * Builds every row from scratch and ignores convertView. It inflates the layout for the
	 * topic's type, wires the type-specific views, fills the shared parts (prompt, title, author,
	 * avatar, time, praises, comments), then fills type-specific content in a second switch.
	 * Listeners capture this call's topic and position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// Read once per row and captured by the delete dialog, so a deletion uses the group that
		// was selected when the row was built.
		final long mGroupId = PrefUtil.getLastSelectedGroupId();
		final TopicDetail topic = (TopicDetail) data.get(position);
		Toast.makeText(context, Integer.toString(position), Toast.LENGTH_SHORT);
		int topic_type = topic.topictype;

		view = obtainTopicViewByType(topic);

		ViewHolder holder = new ViewHolder();

		holder.tag_topic_type = (ImageView) view.findViewById(R.id.tag_topic_type);

		// This first pass finds the views that exist only in this type's layout and gives their
		// text copy-on-long-press handlers.
		switch (topic_type) {
		case 1:// NOTICE
			holder.notice_content = (TextView) view.findViewById(R.id.notice_content);
			holder.notice_attachment = (GridView) view.findViewById(R.id.notice_attachment);
			// Returning false leaves the long press unconsumed. Only users whose type is not 0 get
			// the copy popup; the same pattern repeats for every text view below.
			holder.notice_content.setOnLongClickListener(new OnLongClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public boolean onLongClick(View arg0) {
							if (PrefUtil.getCurrentUserType() != 0) {
								initPopuptWindow((TextView) arg0);
							}
							return false;
						}
					});
			break;
		case 2:// HOMEWORKNOTICE
			holder.homework_content = (TextView) view.findViewById(R.id.homework_content);
			holder.homework_attachment = (GridView) view.findViewById(R.id.homework_attachment);
			holder.homework_content.setOnLongClickListener(new OnLongClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public boolean onLongClick(View arg0) {
							if (PrefUtil.getCurrentUserType() != 0) {
								initPopuptWindow((TextView) arg0);
							}
							return false;
						}
					});
			break;
		case 4:// BEHAVIOR or NORMAL

			if (topic.subject == 1) {// BEHAVIOR
				holder.behavior_content = (TextView) view.findViewById(R.id.behavior_content);
				holder.behavior_attachment = (GridView) view.findViewById(R.id.behavior_attachment);
				holder.tag_awards = (ImageView) view.findViewById(R.id.tag_awards);
				holder.tag_recommend = (ImageView) view.findViewById(R.id.tag_recommend);
				holder.behavior_content.setOnLongClickListener(new OnLongClickListener() {

							@SuppressWarnings("deprecation")
							@Override
							public boolean onLongClick(View arg0) {
								if (PrefUtil.getCurrentUserType() != 0) {
									initPopuptWindow((TextView) arg0);
								}
								return false;
							}
						});

				if (topic.recommended) {// 推荐
					if (holder.tag_recommend != null) {
						holder.tag_recommend.setVisibility(View.VISIBLE);
					}
				}
			} else {// NORMAL
				holder.normal_attachment = (GridView) view.findViewById(R.id.normal_attachment);
				holder.tag_recommend = (ImageView) view.findViewById(R.id.tag_recommend);
				if (topic.recommended) {// 推荐
					if (holder.tag_recommend != null) {
						holder.tag_recommend.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case 7:// DIRECT
			holder.direct = view.findViewById(R.id.direct);
			holder.forward_avatar = (SquareImageView) view.findViewById(R.id.forward_avatar);
			holder.forward_title = (TextView) view.findViewById(R.id.forward_title);
			holder.forward_summary = (TextView) view.findViewById(R.id.forward_summary);
			// The url is read from topic.attach.forward[0] at tap time and opened in
			// WebViewActivity.
			holder.forward_summary.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("webview_title", "详情");
					intent.putExtra("webview_url", topic.attach.forward[0].url);
					context.startActivity(intent);
				}
			});
			holder.forward_summary.setOnLongClickListener(new OnLongClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onLongClick(View arg0) {
							if (PrefUtil.getCurrentUserType() != 0) {
								initPopuptWindow((TextView) arg0);
							}
							return false;
						}
					});
			break;
		default:
			holder.normal_attachment = (GridView) view.findViewById(R.id.normal_attachment);
			break;
		}

		// The prompt shows only on the first row, and only while the circles-prompt preference is
		// true. Tapping it or the avatar hides it and clears the preference, so rebuilt rows keep
		// it hidden.
		holder.mTv_Prompt = (TextView) view.findViewById(R.id.mTv_Prompt);
		if (null != holder.mTv_Prompt) {
			if (position == 0 && PrefUtil.getCirclesPrompt()) {
				holder.mTv_Prompt.setVisibility(View.VISIBLE);
			} else {
				holder.mTv_Prompt.setVisibility(View.GONE);
			}
			holder.mTv_Prompt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					PrefUtil.setCirclesPrompt(false);
				}
			});
		}

		holder.avatar = (RoundImageView) view.findViewById(R.id.avatar);
		holder.topic_author = (TextView) view.findViewById(R.id.topic_author);
		holder.topic_title=(TextView) view.findViewById(R.id.topic_title);
		// The title view shows topic.content converted from UBB markup. If the conversion throws,
		// the exception is printed and the rest of the row still renders.
		if(TextUtils.isEmpty(topic.content)){
			holder.topic_title.setVisibility(View.GONE);
		}else{
			try {
				holder.topic_title.setVisibility(View.VISIBLE);
				holder.topic_title.setMovementMethod(RichTextMovementMethod.getInstance());
				holder.topic_title.setText(Ubb.fromUbb(topic.content));
				holder.topic_title.setOnLongClickListener(new OnLongClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public boolean onLongClick(View arg0) {
								if (PrefUtil.getCurrentUserType() != 0) {
									initPopuptWindow((TextView) arg0);
								}
								return false;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
		}
		}
		holder.topic_content = (TextView) view.findViewById(R.id.topic_content);

		holder.topic_content.setOnLongClickListener(new OnLongClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public boolean onLongClick(View arg0) {
						if (PrefUtil.getCurrentUserType() != 0) {
							initPopuptWindow((TextView) arg0);
						}
						return false;
					}
				});

		holder.post_time = (TextView) view.findViewById(R.id.post_time);
		holder.delete_post = (TextView) view.findViewById(R.id.delete_post);
		holder.comment = (LinearLayout) view.findViewById(R.id.comment);
		holder.commentlist = (LinearLayout) view.findViewById(R.id.commentlist);
		holder.praiselist = (TextView) view.findViewById(R.id.praiselist);
		holder.like_img = (ImageView) view.findViewById(R.id.like_img);
		holder.comment_mian_area = (LinearLayout) view.findViewById(R.id.comment_main_area);
		// The comment area and the separator start hidden; they are shown below only when the
		// topic has praises or comments.
		holder.comment_mian_area.setVisibility(View.GONE);// 默认评论区不显示
		holder.praise_seperator = view.findViewById(R.id.praise_seperator);
		holder.praise_seperator.setVisibility(View.GONE);// 默认点赞下分隔符不显示

		// No profile is found until the constructor's fetch has cached this author. The row is
		// then redrawn and the avatar loads; until then, the layout's default image stays.
		UserInfo info = um.getUserInfoByUid(String.valueOf(topic.author_uid));
		if (info != null && info.avatar != null && !"".equals(info.avatar)) {
			mImageLoader.displayImage(info.avatar, holder.avatar);
		}
		final TextView tvPromptTextView=holder.mTv_Prompt;
		holder.avatar.setColorFilter(true);
		// Opens the author's home page with their uid, and also dismisses the first-row prompt for
		// good.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyHomePage.class);
				intent.putExtra("EXTRA_CODE_UID", topic.author_uid);
				context.startActivity(intent);
				tvPromptTextView.setVisibility(View.GONE);
				PrefUtil.setCirclesPrompt(false);
			}
		});

		holder.post_time.setText(NewMessageActivity.getDiffTime(topic.ts));// 评论时间展示
		// Only editable topics get the delete action.
		if (topic.editable) {
			holder.delete_post.setVisibility(View.VISIBLE);
			holder.delete_post.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setTitle("删除").setMessage("确认要删除此话题吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											// The topic leaves the list before
											// notifyDataSetChanged, so the rebuilt rows no longer
											// include it without waiting for the server. The
											// network delete and CircleManagerService.deleteTopic
											// follow, using the group id captured when the row was
											// built.
											data.remove(topic);
											notifyDataSetChanged();
											MessageDelete mMessageDelete = new MessageDelete();
											mMessageDelete.execute(new String[] { Long
															.toString(topic.topicid) });
											cmr.deleteTopic(mGroupId, topic.topicid);
										}
									}).setNegativeButton("取消", null).show();
				}
			});
		}

		// The tag holds the row position. On click it is used to find the topic's praises and is
		// handed to showAsDropDown for the menu's tags; it stays correct because every data change
		// rebuilds all rows.
		holder.comment.setTag(position);
		holder.comment.setOnClickListener(new OnClickListener() {// 评论其他人评论显示框

					@Override
					public void onClick(View v) {
						if (commentListener != null) {
							List<Praise> praiseslist = data.get((Integer) v.getTag()).praises;
							mCommentPraisePopMenu.priase.setSelected(false);
							// Marks the praise entry selected when the current user's uid,
							// compared as a string, appears among the praises: profile uid "42"
							// matches a Praise with uid 42.
							if (praiseslist != null) {
								for (Praise p : praiseslist) {
									if (App.getInstance().mProfile.uid
											.equals(Long.toString(p.uid))) {
										mCommentPraisePopMenu.priase.setSelected(true);
										break;
									}
								}
							}
							// The menu is shown only when a comment listener is set, even though
							// its praise choice goes to the praise listener.
							mCommentPraisePopMenu.showAsDropDown(v);
						}
					}
				});

		if ((topic.praises != null && topic.praises.size() > 0) ||
				(topic.comments != null && topic.comments.size() > 0)) {
			holder.comment_mian_area.setVisibility(View.VISIBLE);
			// 点赞和评论均存在的话，显示分隔符
			if (topic.praises != null && topic.praises.size() > 0 && topic.comments != null && topic.comments.size() > 0) {
				holder.praise_seperator.setVisibility(View.VISIBLE);
			} else {
				holder.praise_seperator.setVisibility(View.GONE);

			}

			// 点赞人名创建
			if (topic.praises != null && topic.praises.size() > 0) {
				// Joins names with commas and no spaces: praisers A, B and C give "A,B,C", and a
				// single praiser gives just that name.
				StringBuffer sb = new StringBuffer();
				sb.append(topic.praises.get(0).username);
				int length = topic.praises.size();
				for (int i = 1; i < length; i++) {
					sb.append(",");
					sb.append(topic.praises.get(i).username);
				}
				holder.praiselist.setText(sb.toString());
				holder.praiselist.setVisibility(View.VISIBLE);
				holder.like_img.setVisibility(View.VISIBLE);
			} else {
				holder.praiselist.setVisibility(View.GONE);
				holder.like_img.setVisibility(View.GONE);
			}
			// 评论创建
			if (topic.comments != null && topic.comments.size() > 0) {
				holder.commentlist.setVisibility(View.VISIBLE);
				// Cleared first so comment rows are not duplicated. Each comment becomes a
				// horizontal row holding one 15sp TextView.
				holder.commentlist.removeAllViews();
				for (int i = 0; i < topic.comments.size(); i++) {
					Log.e("getView------------", "创建评论 username" + topic.comments.get(i).username + "内容："
							+ topic.comments.get(i).comment + " topicid="
							+ topic.topicid + " position=" + position);
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					TextView tv = new TextView(context);
					String c;
					// Rendered as a reply only when replyto is set and differs from the comment's
					// author; a reply to oneself renders as a plain comment.
					if (topic.comments.get(i).replyto > 0 && (topic.comments.get(i).uid != topic.comments.get(i).replyto)) {
						String c1 = topic.comments.get(i).username + " ";
						String c2 = "回复 ";
						String c3 = topic.comments.get(i).replyto_username + ": ";
						String c4 = topic.comments.get(i).comment;
						c = c1 + c2 + c3 + c4;
						SpannableStringBuilder b = new SpannableStringBuilder(c);
						// Colors the author name without its trailing space: for username "ab", c1
						// is "ab " (length 3), so the span runs from 0 to 2.
						b.setSpan(new ForegroundColorSpan(Color.rgb(74, 127,
								157)), 0, c1.length() - 1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						// The span starts one before the end of "回复 ". For c1 "ab " and c3 "cd: "
						// it runs from 5 to 9, covering the space before the target name, the name
						// and the colon.
						b.setSpan(new ForegroundColorSpan(Color.rgb(74, 127,
								157)), c1.length() + c2.length() - 1, c1
								.length()
								+ c2.length() + c3.length() - 1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv.setText(b);
					} else {
						String c1 = topic.comments.get(i).username + ": ";
						String c2 = topic.comments.get(i).comment;
						c = c1 + c2;
						SpannableStringBuilder b = new SpannableStringBuilder(c);
						// Plain comments color the name and the colon: "ab: " has length 4, so the
						// span runs from 0 to 3.
						b.setSpan(new ForegroundColorSpan(Color.rgb(74, 127,
								157)), 0, c1.length() - 1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv.setText(b);
					}

					tv.setTextSize(15.0f);
					LayoutParams param = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					tv.setLayoutParams(param);
					layout.addView(tv);
					LayoutParams layoutParam = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layoutParam);
					holder.commentlist.addView(layout);
					// Each row remembers its comment's author, so tapping it starts a reply to
					// that author on this row's topic.
					ReplyComment reply = new ReplyComment(position, topic.comments.get(i).uid, topic.comments.get(i).username);
					layout.setTag(reply);
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ReplyComment reply = (ReplyComment) arg0.getTag();
							if (commentListener != null) {
								commentListener.onReplyToCommentStart(reply.position, reply.replyto, reply.replyto_username);
							}
						}
					});
				}
				holder.commentlist.setVisibility(View.VISIBLE);
			} else {
				holder.commentlist.setVisibility(View.GONE);
			}
		}

		// This second pass fills content by type. The default branch covers type 4 and every
		// unknown type, and splits behavior posts (type 4, subject 1) from plain posts, matching
		// the views the first pass looked up.
		switch (topic_type) {
		default:
			if (topic_type == 4 && topic.subject == 1) {// BEHAVIOR
				holder.topic_author.setText(topic.author_username);
				holder.topic_content.setMovementMethod(RichTextMovementMethod
						.getInstance());
				// Behavior, notice and homework rows show a fixed label passed through
				// Ubb.fromUbb, in place of the topic's own text.
				holder.topic_content.setText(Ubb.fromUbb("新的表现"));

				// Behavior posts with at least one video get one type icon; all others get
				// another.
				if (topic.attach != null && topic.attach.video != null
						&& topic.attach.video.length > 0) {
					holder.tag_topic_type
							.setBackgroundResource(R.drawable.icon_topic_type_sp);
				} else {
					holder.tag_topic_type
							.setBackgroundResource(R.drawable.icon_topic_type_bx);
				}

				if (topic.award) {// 奖励
					holder.tag_awards.setVisibility(View.VISIBLE);
				}

				if (topic.recommended) {// 推荐
					if (holder.tag_recommend != null) {
						holder.tag_recommend.setVisibility(View.VISIBLE);
					}
				}

				// Attachments are gathered in a fixed order: audio, file, image, then video. Only
				// behavior posts include video; for example, one audio and two images give a grid
				// of three in that order.
				List<RichAttach> behaviorAttachs = new ArrayList<RichAttach>();
				if (topic.attach != null) {
					if (topic.attach.audio != null
							&& topic.attach.audio.length > 0) {
						for (String url : topic.attach.audio) {
							RichAttach rich = new RichAttach();
							rich.src = url;
							rich.medaitype = "audio";
							behaviorAttachs.add(rich);
						}
					}
					if (topic.attach.file != null
							&& topic.attach.file.length > 0) {
						for (String url : topic.attach.file) {
							RichAttach rich = new RichAttach();
							rich.src = url;
							rich.medaitype = "file";
							behaviorAttachs.add(rich);
						}
					}
					if (topic.attach.image != null
							&& topic.attach.image.length > 0) {
						for (String url : topic.attach.image) {
							RichAttach rich = new RichAttach();
							rich.src = url;
							rich.medaitype = "image";
							behaviorAttachs.add(rich);
						}
					}
					if (topic.attach.video != null
							&& topic.attach.video.length > 0) {
						for (String url : topic.attach.video) {
							RichAttach rich = new RichAttach();
							rich.src = url;
							rich.medaitype = "video";
							behaviorAttachs.add(rich);
						}
					}
				}

				// The grid is made visible first and hidden again when there is nothing to show,
				// so an empty attachment set takes no space.
				holder.behavior_attachment.setVisibility(View.VISIBLE);

				if (behaviorAttachs.size() > 0) {
					holder.behavior_attachment
							.setAdapter(new AttachmentAdapter(context,
									behaviorAttachs));
				} else {
					holder.behavior_attachment.setVisibility(View.GONE);
				}
			} else {// NORMAL
				// Plain posts show no type icon and list audio, file and image attachments,
				// without video.
				holder.tag_topic_type.setVisibility(View.GONE);
				holder.topic_author.setText(topic.author_username);
				holder.normal_attachment.setVisibility(View.VISIBLE);
				List<RichAttach> normalattach = new ArrayList<RichAttach>();
				if (topic.attach != null) {
					if (topic.attach.audio != null && topic.attach.audio.length > 0) {
						for (String url : topic.attach.audio) {
							RichAttach rich = new RichAttach();
							rich.src = url;
							rich.medaitype = "audio";
							normalattach.add(rich);
						}
					}
					if (topic.attach.file != null && topic.attach.file.length > 0) {
						for (String url : topic.attach.file) {
							RichAttach rich = new RichAttach();
							rich.src = url;
							rich.medaitype = "file";
							normalattach.add(rich);
						}
					}
					if (topic.attach.image != null && topic.attach.image.length > 0) {
						for (String url : topic.attach.image) {
							RichAttach rich = new RichAttach();
							rich.src = url;
							rich.medaitype = "image";
							normalattach.add(rich);
						}
					}
				}
				if (normalattach.size() > 0) {
					holder.normal_attachment.setAdapter(new AttachmentAdapter(
							context, normalattach));
				} else {
					holder.normal_attachment.setVisibility(View.GONE);
				}
			}
			break;
		case 1:
			holder.topic_author.setText(topic.author_username);
			holder.topic_content.setMovementMethod(RichTextMovementMethod
					.getInstance());
			holder.topic_content.setText(Ubb.fromUbb("新的通知"));

			List<RichAttach> attachs = new ArrayList<RichAttach>();
			if (topic.attach != null) {
				if (topic.attach.audio != null && topic.attach.audio.length > 0) {
					for (String url : topic.attach.audio) {
						RichAttach rich = new RichAttach();
						rich.src = url;
						rich.medaitype = "audio";
						attachs.add(rich);
					}
				}
				if (topic.attach.file != null && topic.attach.file.length > 0) {
					for (String url : topic.attach.file) {
						RichAttach rich = new RichAttach();
						rich.src = url;
						rich.medaitype = "file";
						attachs.add(rich);
					}
				}
				if (topic.attach.image != null && topic.attach.image.length > 0) {
					for (String url : topic.attach.image) {
						RichAttach rich = new RichAttach();
						rich.src = url;
						rich.medaitype = "image";
						attachs.add(rich);
					}
				}
			}
			holder.notice_attachment.setVisibility(View.VISIBLE);
			if (attachs.size() > 0) {
				holder.notice_attachment.setAdapter(new AttachmentAdapter(
						context, attachs));
			} else {
				holder.notice_attachment.setVisibility(View.GONE);
			}
			break;
		case 2:
			holder.topic_author.setText(topic.author_username);
			holder.topic_content.setMovementMethod(RichTextMovementMethod
					.getInstance());
			holder.topic_content.setText(Ubb.fromUbb("新的作业"));

			// Subjects 1, 2 and 3 each get their own icon; 4, 5, 6 and any other value share one.
			switch (topic.subject) {
			case 1:
				holder.tag_topic_type
						.setBackgroundResource(R.drawable.icon_topic_type_sx);
				break;
			case 2:
				holder.tag_topic_type
						.setBackgroundResource(R.drawable.icon_topic_type_yw);
				break;
			case 3:
				holder.tag_topic_type
						.setBackgroundResource(R.drawable.icon_topic_type_yy);
				break;
			case 4:
				holder.tag_topic_type
						.setBackgroundResource(R.drawable.icon_topic_type_zy);
				break;
			case 5:
				holder.tag_topic_type
						.setBackgroundResource(R.drawable.icon_topic_type_zy);
				break;
			case 6:
				holder.tag_topic_type
						.setBackgroundResource(R.drawable.icon_topic_type_zy);
				break;
			default:
				holder.tag_topic_type
						.setBackgroundResource(R.drawable.icon_topic_type_zy);
				break;
			}

			List<RichAttach> homeworkattach = new ArrayList<RichAttach>();
			if (topic.attach != null) {
				if (topic.attach.audio != null && topic.attach.audio.length > 0) {
					for (String url : topic.attach.audio) {
						RichAttach rich = new RichAttach();
						rich.src = url;
						rich.medaitype = "audio";
						homeworkattach.add(rich);
					}
				}
				if (topic.attach.file != null && topic.attach.file.length > 0) {
					for (String url : topic.attach.file) {
						RichAttach rich = new RichAttach();
						rich.src = url;
						rich.medaitype = "file";
						homeworkattach.add(rich);
					}
				}
				if (topic.attach.image != null
						&& topic.attach.image.length > 0) {
					for (String url : topic.attach.image) {
						RichAttach rich = new RichAttach();
						rich.src = url;
						rich.medaitype = "image";
						homeworkattach.add(rich);
					}
				}
			}
			holder.homework_attachment.setVisibility(View.VISIBLE);
			if (homeworkattach.size() > 0) {
				holder.homework_attachment.setAdapter(new AttachmentAdapter(
						context, homeworkattach));
			} else {
				holder.homework_attachment.setVisibility(View.GONE);
			}
			break;
		case 7:
			holder.topic_author.setText(topic.author_username);

			// Only the first forwarded entry is shown; if there is none, the whole forward block
			// is hidden.
			if (topic.attach.forward != null
					&& topic.attach.forward.length > 0) {

				com.lanratix.shouxinparent.biz.api.AttachInfo.Forward forward = topic.attach.forward[0];

				if (forward.author_avatar != null) {
					mImageLoader.displayImage(forward.author_avatar,
							holder.forward_avatar);
				}
				if (topic.attach.forward[0].title != null) {
					holder.forward_title.setText(topic.attach.forward[0].title);
				}
				// The summary view prefers the forward's title and falls back to its summary. If
				// both are empty, the layout's text is left as it is.
				if (!TextUtils.isEmpty(topic.attach.forward[0].title)) {
					holder.forward_summary.setText(topic.attach.forward[0].title);
				}else if (!TextUtils.isEmpty(topic.attach.forward[0].summary)) {
					holder.forward_summary.setText(topic.attach.forward[0].summary);
				}
				if (topic.attach.forward[0].url != null) {
					// The forward block opens the link only when a url is present.
					holder.direct.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,WebViewActivity.class);
							intent.putExtra("webview_title", "详情");
							intent.putExtra("webview_url",topic.attach.forward[0].url);
							context.startActivity(intent);
						}
					});
				}
			} else {
				holder.direct.setVisibility(View.GONE);
			}
			break;
		}
		return view;
	}

	/**
	 * Popup with praise and comment entries, shared by all rows. setOnClickListener must be called
	 * before the popup is shown, and showAsDropDown retags both entries with the anchor's
	 * position.
	 */
	private class CommentPraisePopMenu {

		private Context context;
		private View view;
		LinearLayout priase;

		private PopupWindow popupWindow;

		public void dismiss() {
			popupWindow.dismiss();
		}

		public CommentPraisePopMenu(Context context) {
			this.context = context;
			view = LayoutInflater.from(context).inflate(
					R.layout.topic_praise_comment_popmenu, null);
			// These integer tags are placeholders; showAsDropDown replaces them with CommentTag
			// objects before the popup can be clicked.
			view.findViewById(R.id.comment).setTag(1);

			priase = (LinearLayout) view.findViewById(R.id.priase);
			priase.setTag(2);

			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Focusable, so the popup takes input focus while it is open.
			popupWindow.setFocusable(true);
		}

		public void setOnClickListener(OnClickListener listener) {
			view.findViewById(R.id.comment).setOnClickListener(listener);
			view.findViewById(R.id.priase).setOnClickListener(listener);
		}

		public int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

		/**
		 * The anchor's tag must be an Integer row position, as getView sets on the comment button.
		 * Both entries get a CommentTag with that position, type 0 for praise and 1 for comment.
		 */
		public void showAsDropDown(View parent) {
			CommentTag tag1 = new CommentTag();
			tag1.postion = (Integer) parent.getTag();
			tag1.type = 0;

			CommentTag tag = new CommentTag();
			tag.postion = (Integer) parent.getTag();
			tag.type = 1;

			view.findViewById(R.id.priase).setTag(tag1);
			view.findViewById(R.id.comment).setTag(tag);
			int xoff = view.getWidth() + 20;

			int yoff = parent.getHeight() / 2 + view.getHeight() / 2;
			Log.e("showAsDropDown", "parent.getHeight()=" + parent.getHeight()
					+ " view.getHeight()=" + view.getHeight());
			if (view.getWidth() <= 0) {
				xoff = parent.getWidth() * 4;
			}

			if (view.getHeight() <= 0) {
				yoff = yoff - parent.getHeight();
			}
			// The offsets finally used are fixed at 169dp left and 40dp up from the anchor's
			// bottom-left corner, for example 338px and 80px at density 2.0.
			xoff = dip2px(context, 169);
			yoff = dip2px(context, 40);
			// 显示PopupWindow
			popupWindow.showAsDropDown(parent, 0 - xoff, 0 - yoff);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// update applies the focus and outside-touch flags that were set after showing.
			popupWindow.update();
		}
	}

	// 评论的tag标识，useful
	private class CommentTag {
		/**
		 * Row index taken from the comment button's tag, passed unchanged to the listener.
		 */
		public int postion;
		public int type;// 0是点赞，1是评论
	}

	// 评论上添加tag, option
	private class ReplyComment {
		/**
		 * replyto holds the uid of the tapped comment's author and replyto_username its name; both
		 * are handed to onReplyToCommentStart.
		 */
		public int position;
		public long replyto;
		public String replyto_username;

		public ReplyComment(int position, long replyto, String username) {
			this.position = position;
			this.replyto = replyto;
			this.replyto_username = username;
		}
	}

	/**
	 * Fire-and-forget request: nothing is reported back to the list, which has already removed the
	 * topic.
	 */
	private class MessageDelete extends AsyncTask<String, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Expects exactly one parameter, the topic id as a decimal string. The response is
			// fetched and then discarded.
			String topicid = params[0];
			TopicDelete delete = HttpClient.get(
					"http://www.app.example/mapi/deleteTopic/" + topicid, TopicDelete.class,
					DefaultHttpErrorHandler.INSTANCE);
			return null;
		}
	}

	/**
	 * Implemented by the host; positions are indexes into the adapter's data as it stood when the
	 * row was built.
	 */
	public interface OnCommentListener {
		void onCommentStart(int position);

		/**
		 * replyto is the uid of the comment author being answered.
		 */
		void onReplyToCommentStart(int position, long replyto,
				String replyto_username);
	}

	/**
	 * Called from the shared menu, with no user-type check.
	 */
	public interface OnPraiseListener {
		void onPraiseStart(int position);
	}

}
