/*
 * Binds a list of Topic objects to rows of an AdapterView, one topic per row, filling in the
 * author avatar and name, UBB-parsed content, relative time, attachments, praises, comments and a
 * type badge. getView inflates or recycles a row, caches its child views in a Viewholder and
 * stores that holder in the shared viewholder field. It then calls the private set* helpers in
 * turn; they read that field instead of taking the holder as a parameter, so they only work while
 * getView is binding a row. Because rows are recycled, each helper resets the visibility, text and
 * child views it touches, so nothing from an earlier topic carries over. Click handling goes to
 * listener objects created on every bind, several of which receive this adapter or the holder.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.VisitorTopicActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.CircleVoteItemOnClickListenter;
import com.ixrorex.shouxiner.listenter.LookAnswerListenter;
import com.ixrorex.shouxiner.listenter.PlayVideoListenter;
import com.ixrorex.shouxiner.listenter.TopicCommentReplyItemListenter;
import com.ixrorex.shouxiner.listenter.TopicDeleteListenter;
import com.ixrorex.shouxiner.listenter.TopicForwardsListenter;
import com.ixrorex.shouxiner.listenter.TopicIconListenter;
import com.ixrorex.shouxiner.listenter.TopicImageListenter;
import com.ixrorex.shouxiner.listenter.TopicReplyListenter;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Comment;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.ImageResourceUtil;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.VoteView;

import java.util.List;

public class CircleListAdapter  extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Backing list read directly by getCount, getItem and getView. The constructor keeps the
	 * caller's reference without copying it, so later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public List<Topic>   mTopics ;
	/**
	 * Holder of the row currently being bound; each getView call overwrites it and every private
	 * helper reads it, so those helpers must run only after getView has assigned it.
	 */
	private Viewholder viewholder;
	public CircleListAdapter(Activity activity,List<Topic> topics) {
		this.mTopics = topics;
		this.mInflater = LayoutInflater.from(activity);
		this.mActivity=activity;
	}


	@Override
	public int getCount() {
		return mTopics.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the list position, so ids shift when topics are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New row: inflate the layout without a parent and look up each child once; the holder is
		// kept as the view's tag so recycled rows skip these lookups.
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = mInflater.inflate(
					R.layout.view_circle_item, null);
			viewholder.mCircle_portrait = (RoundImageView) convertView
					.findViewById(R.id.circle_portrait);
			viewholder.mCircle_name = (TextView) convertView
					.findViewById(R.id.circle_name);
			viewholder.mCircle_content = (TextView) convertView
					.findViewById(R.id.circle_content);
			viewholder.mCircle_rich_media_layout = (LinearLayout) convertView
					.findViewById(R.id.circle_rich_media_layout);
			viewholder.mCircleVoteLayout = (RelativeLayout) convertView
					.findViewById(R.id.circle_vote_layout);
			viewholder.mCircle_time = (TextView) convertView
					.findViewById(R.id.circle_time);
			viewholder.mCircle_delete = (TextView) convertView
					.findViewById(R.id.circle_delete);
			viewholder.mCircle_reply = (TextView) convertView
					.findViewById(R.id.circle_reply);
			viewholder.mCircle_push = (TextView) convertView
					.findViewById(R.id.circle_push);
			viewholder.mCircle_state = (TextView) convertView
					.findViewById(R.id.circle_state);
			viewholder.mCircle_recommend = (TextView) convertView
					.findViewById(R.id.circle_recommend);
			viewholder.mCircle_gridimage = (NoScrollingGridView) convertView
					.findViewById(R.id.circle_gridimage);
			viewholder.mCircle_video_layout = (RelativeLayout) convertView
					.findViewById(R.id.circle_video_layout);
			viewholder.mCircle_forwards = (RelativeLayout) convertView
					.findViewById(R.id.circle_forwards);
			viewholder.video_image = (ImageView) convertView
					.findViewById(R.id.circle_video_image);

			viewholder.forward_content = (TextView) convertView
					.findViewById(R.id.circle_active_content);

			viewholder.forward_image = (ImageView) convertView
					.findViewById(R.id.circle_active_image);

			viewholder.mCircle_bottomlayout = (RelativeLayout) convertView
					.findViewById(R.id.comment_bottomlayout);
			viewholder.mCircle_heart = (ImageView) convertView
					.findViewById(R.id.circle_heart);
			viewholder.mCircle_praiseName = (TextView) convertView
					.findViewById(R.id.circle_praise_name);

			viewholder.mCircle_commentLayout = (LinearLayout) convertView
					.findViewById(R.id.circle_comment_layout);
			viewholder.line = convertView.findViewById(R.id.line);


			viewholder.mCircle_null_layout = (TextView) convertView
					.findViewById(R.id.circle_null_layout);

			viewholder.mCircle_vip = (ImageView) convertView.findViewById(R.id.circle_vip);

			viewholder.mTv_Prompt = (TextView) convertView.findViewById(R.id.mTv_Prompt);
			viewholder.mVote_count = (TextView) convertView.findViewById(R.id.vote_count);
			viewholder.mAnswerBtn=(TextView) convertView.findViewById(R.id.answerBtn);
			viewholder.honorImage=(ImageView) convertView.findViewById(R.id.honor_image);
			convertView.setTag(viewholder);
		}else{
			// Recycled row: reuse the holder saved in its tag; everything below rebinds its views,
			// overwriting data from the previous topic.
			viewholder = (Viewholder) convertView.getTag();
		}
		// The prompt view ends hidden in both branches; only the first row outside
		// VisitorTopicActivity also gets a click handler that hides the clicked view.
		if(position == 0 && mActivity != null && !(mActivity  instanceof  VisitorTopicActivity)){
			viewholder.mTv_Prompt.setVisibility(View.GONE);
			viewholder.mTv_Prompt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setVisibility(View.GONE);
				}
			});
		}else{
			viewholder.mTv_Prompt.setVisibility(View.GONE);
		}


		Topic mTopic = mTopics.get(position);

		// Avatar, name and the avatar click handler all dereference mTopic.author, so every topic
		// must have a non-null author.
		viewholder.mCircle_portrait.setOnClickListener(new TopicIconListenter (mActivity,mTopic.author,position,viewholder.mTv_Prompt));

		ImageManager.displayImage(mTopic.author.icon, viewholder.mCircle_portrait, R.drawable.default_avatar, R.drawable.default_avatar);

		viewholder.mCircle_name.setText(mTopic.author.userName);

		// Content is stored as UBB markup and converted to styled text; the rich-text movement
		// method lets touches reach the spans in that text.
		viewholder.mCircle_content.setMovementMethod(RichTextMovementMethod.getInstance());
		String contentUbb = mTopic.content;
		viewholder.mCircle_content.setText(Ubb.fromUbb(contentUbb));
		// The spacer's height is forced to 0 on every bind, which collapses it whatever a recycled
		// row last held.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewholder.mCircle_null_layout.getLayoutParams();
		layoutParams.height = 0;
		viewholder.mCircle_null_layout.setLayoutParams(layoutParams);
		viewholder.mCircle_time.setText(Convert.getDiffTime(mTopic.createTime));


		// The position goes into the reply button's tag, and the listener gets both the adapter
		// and the holder, so the row position travels with the clicked view.
		viewholder.mCircle_reply.setTag( position);
		viewholder.mCircle_reply
				.setOnClickListener( new TopicReplyListenter(mActivity,this,viewholder));


		setDelete(position, mTopic);

		setPushState(position, mTopic);

		setRecommendAndAward( mTopic);

		setRichMediaData( mTopic);
		setCommentAndPraise( mTopic);

		setVip(mTopic);
		setState( viewholder.mCircle_state, mTopic);
		return convertView;
	}

	private void setVip(Topic mTopic) {
		// A resource id of 0 from the VIP lookup means there is no badge, so the icon is hidden;
		// any other id is shown.
		int vipResource = ImageResourceUtil.getVIPResource(mTopic.authorVipLevel,mTopic.authorVippLevel);
		if(vipResource == 0){
			viewholder.mCircle_vip.setVisibility(View.GONE);
		}else {
			viewholder.mCircle_vip.setImageResource(vipResource);
			viewholder.mCircle_vip.setVisibility(View.VISIBLE);
		}
	}

	private void setPushState(final int position, final Topic mTopic) {
	}

	/**
	 * Delete is offered only on topics marked editable; the position tag and the listener are set
	 * even when the button ends up hidden.
	 */
	private void setDelete(int position, Topic mTopic) {
		viewholder.mCircle_delete
				.setTag(position);

		viewholder.mCircle_delete
				.setOnClickListener(new TopicDeleteListenter(mActivity,this));
		if(mTopic.editable){
			viewholder.mCircle_delete.setVisibility(View.VISIBLE);
		}else{
			viewholder.mCircle_delete.setVisibility(View.GONE);
		}
	}



	/**
	 * Null praise or comment lists count as empty. The comment container is emptied first because
	 * a recycled row still holds the previous topic's comment views.
	 */
	private void setCommentAndPraise( Topic mTopic) {
		int praiseSize = mTopic.praises == null ? 0
				: mTopic.praises.size();
		int commentSize = mTopic.comments == null ? 0
				: mTopic.comments.size();
		viewholder.mCircle_commentLayout.removeAllViews();

		// The divider line shows only when there are both praises and comments.
		if (commentSize > 0 && praiseSize > 0) {
			viewholder.line.setVisibility(View.VISIBLE);
		} else {
			viewholder.line.setVisibility(View.GONE);
		}

		// The whole bottom block is hidden when there are neither praises nor comments.
		if ((commentSize > 0 || praiseSize > 0)) {
			viewholder.mCircle_bottomlayout.setVisibility(View.VISIBLE);

			if (praiseSize > 0) {
				viewholder.mCircle_heart.setVisibility(View.VISIBLE);
				viewholder.mCircle_praiseName.setVisibility(View.VISIBLE);
				// Joins praiser names with commas; for example, praisers Ann and Bob give
				// "Ann,Bob". An entry that throws is logged and skipped.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < praiseSize; i++) {
					try {
						buffer.append(mTopic.praises.get(i).user.userName);
						if (i != praiseSize - 1) {
							buffer.append(",");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					viewholder.mCircle_praiseName.setText(buffer
							.toString());
				}

			} else {
				viewholder.mCircle_heart.setVisibility(View.GONE);
				viewholder.mCircle_praiseName.setVisibility(View.GONE);
			}

			if (commentSize > 0) {
				viewholder.mCircle_bottomlayout.setVisibility(View.VISIBLE);

				// One inflated line is appended per comment, in list order.
				for (int i = 0; i < commentSize; i++) {
					setCommentItem( mTopic, mTopic.comments.get(i),viewholder,mActivity);
				}
			}
		} else {
			viewholder.mCircle_bottomlayout.setVisibility(View.GONE);
		}


	}

	/**
	 * Inflates one comment line and appends it to the holder's comment container; unlike the
	 * private helpers, it takes the holder and the activity as parameters.
	 */
	public void setCommentItem( Topic topic,
			Comment comment,Viewholder viewHolder,Activity activity) {

		LinearLayout item = (LinearLayout) mInflater.inflate(
				R.layout.view_circle_item_comment_item, null);
		TextView textView = (TextView) item.findViewById(R.id.comment_name_and_body);
		// Placeholder author name used when the comment has no user.
		String pusernName = "未知";
		if(comment.getUser() !=  null){
			pusernName = comment.getUser().userName;
		}
		String cusername = null;

		// The reply target is named only when it exists and either the author is unknown or the
		// target's uid differs from the author's, so a reply to oneself reads as a plain comment.
		if(comment.getReplyToUser() != null && (comment.getUser() == null || comment.getReplyToUser().uid != comment.getUser().uid)){
			cusername = comment.getReplyToUser().userName;
		}
		String repl = Resource.getResourceString(R.string.circle_reply);

		StringBuffer sb = new StringBuffer();
		sb.append(pusernName);
		int customNickStart = -1;
		int customNickEnd = -1;
		if (cusername != null) {
			sb.append(repl + cusername);
			// Offsets of the reply target inside the built text. For example, author "Ann", a
			// 4-character reply string and target "Bob" give start 3+4=7 and end 7+3=10, which
			// colours "Bob" in "Ann"+reply+"Bob: text".
			customNickStart = pusernName.length() + repl.length();
			customNickEnd = customNickStart + cusername.length();
		}
		sb.append(": " + comment.content);
		Spannable wordToSpan = new SpannableString(sb.toString());

		// The author name is coloured from index 0; customNickStart stays -1 when there is no
		// reply target, which skips the second span.
		if(!TextUtils.isEmpty(pusernName)) {
			wordToSpan.setSpan(new ForegroundColorSpan(activity.getResources().
							getColor(R.color.blue2)), 0, pusernName.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		if (customNickStart > 0) {
			wordToSpan.setSpan(new ForegroundColorSpan(activity.getResources().
							getColor(R.color.blue2)), customNickStart, customNickEnd,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		textView.setText(wordToSpan);

		textView.setOnClickListener( new TopicCommentReplyItemListenter(mActivity,this,topic,comment,viewHolder));
		viewHolder.mCircle_commentLayout.addView(item);
	}

	private void setRecommendAndAward( Topic mTopic) {

		if(mTopic.recommended){
			viewholder.mCircle_recommend
					.setVisibility(View.VISIBLE);
		}else {
			viewholder.mCircle_recommend
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Cached child views of one row; besides the adapter's helpers, it is handed to the reply,
	 * comment and vote listeners so they can reach the row's views.
	 */
	public static class Viewholder {
		public RoundImageView mCircle_portrait;
		public TextView mCircle_name;
		public TextView mCircle_content;
		public LinearLayout mCircle_rich_media_layout;
		public RelativeLayout mCircleVoteLayout;
		public TextView mCircle_time;
		public TextView mCircle_delete;
		public TextView mCircle_reply;
		public TextView mCircle_push;
		public TextView mCircle_state;
		public TextView mCircle_recommend;
		public NoScrollingGridView mCircle_gridimage;
		public RelativeLayout mCircle_video_layout;
		public RelativeLayout mCircle_forwards;
		public ImageView video_image;
		public TextView forward_content;
		public ImageView forward_image;
		public RelativeLayout mForwardVoteLayout;
		public RoundImageView mForwardVoteIcon;
		public TextView mForwardVoteText;
		public VoteView mForwardVoteView;

		public RelativeLayout mCircle_bottomlayout;
		public ImageView mCircle_heart;
		public TextView mCircle_praiseName;

		public LinearLayout mCircle_commentLayout;
		public View line;

		public TextView mCircle_null_layout;

		public ImageView mCircle_vip;

		public TextView mTv_Prompt;
		public TextView mVote_count,mAnswerBtn;
		public  ImageView honorImage;
	}
	/**
	 * Picks the attachment area from the topic's attach. Images, then video, then forward are
	 * checked in that order, and each later one that is present hides the earlier areas, so a
	 * forward wins over a video and a video over images.
	 */
	private void setRichMediaData(Topic mTopic) {
		if (mTopic.getAttach() != null) {

			List<String> images = mTopic.getAttach().images;

			if (images != null && images.size() > 0) {
				viewholder.mCircle_gridimage.setVisibility(View.VISIBLE);
				viewholder.mCircle_forwards.setVisibility(View.GONE);
				viewholder.mCircle_video_layout.setVisibility(View.GONE);
				// A new grid adapter is built on every bind from this topic's image list, and the
				// item click listener gets the same list.
				CircleGirdAdapter adapter = new CircleGirdAdapter(images,mInflater);
				viewholder.mCircle_gridimage.setAdapter(adapter);
				viewholder.mCircle_gridimage
						.setOnItemClickListener(new TopicImageListenter(mActivity,images));
			} else {
				viewholder.mCircle_gridimage.setVisibility(View.GONE);
			}

			List<Attach.Media> videos = mTopic.getAttach().videos;

			if (videos != null && videos.size() > 0) {
				// Only the first video is used: its preview image is derived from its URL, and
				// tapping the area plays that URL.
				ImageManager.displayImage(
						AttachHelper.getPreviewUrl(videos.get(0).url),
						viewholder.video_image, R.drawable.image_default,
						R.drawable.image_error);
				viewholder.mCircle_video_layout
						.setOnClickListener(new PlayVideoListenter(mActivity,videos.get(0).url));
				viewholder.mCircle_video_layout
						.setVisibility(View.VISIBLE);

				viewholder.mCircle_gridimage.setVisibility(View.GONE);
				viewholder.mCircle_forwards.setVisibility(View.GONE);
			} else {
				viewholder.mCircle_video_layout.setVisibility(View.GONE);
			}

			List<Attach.Forward> forwards = mTopic.getAttach().forwards;

			// Likewise only the first forward is shown, with its poster, title and click target.
			if (forwards != null && forwards.size() > 0) {
				ImageManager.displayImage(forwards.get(0).poster,
						viewholder.forward_image, R.drawable.image_default,
						R.drawable.image_error);
				viewholder.mCircle_forwards.setVisibility(View.VISIBLE);

				viewholder.mCircle_gridimage.setVisibility(View.GONE);
				viewholder.mCircle_video_layout.setVisibility(View.GONE);
				viewholder.forward_content.setText(forwards.get(0).title);
				viewholder.mCircle_forwards
						.setOnClickListener(new TopicForwardsListenter(mActivity,forwards.get(0)));
			} else {
				viewholder.mCircle_forwards.setVisibility(View.GONE);
			}
		} else {
			// Without an attach, all three media areas are hidden.
			viewholder.mCircle_gridimage.setVisibility(View.GONE);
			viewholder.mCircle_forwards.setVisibility(View.GONE);
			viewholder.mCircle_video_layout.setVisibility(View.GONE);
		}
	}
	private void setState(TextView stateText, Topic mTopic) {
		// The answer button, vote container and honor image are reset first because only some
		// topic types turn them back on.
		viewholder.mAnswerBtn.setVisibility(View.GONE);
		viewholder.mCircleVoteLayout.removeAllViews();
		viewholder.honorImage.setVisibility(View.GONE);
		int topicType = mTopic.topicType;
		// Badge text and colour come from topicType: 1 is red, 2 is a blue subject label, 4 is
		// green or yellow, and 50 is an orange vote badge; any other type hides the badge.
		switch (topicType) {
			case 1:
				stateText.setText(Resource.getResourceString(R.string.circle_state_inform));
				stateText.setBackgroundResource(R.drawable.circle_state_red);
				stateText.setVisibility(View.VISIBLE);
				viewholder.mCircle_reply.setVisibility(View.VISIBLE);
				viewholder.mVote_count.setText("");
				viewholder.mVote_count.setVisibility(View.INVISIBLE);
				break;
			case 2:
				// sub type selects the subject label: 2 Chinese, 1 math, 3 English
				String resourceString;
				if (2 == mTopic.topicSubType) {
					resourceString=Resource.getResourceString(R.string.circle_state_chinese);
				}else if (1 == mTopic.topicSubType) {
					resourceString=Resource.getResourceString(R.string.circle_state_math);
				}
				else if (3 == mTopic.topicSubType) {
					resourceString=Resource.getResourceString(R.string.circle_state_english);
				}
				else{
					// Any other sub type falls back to the circle_state_hw label.
					resourceString=Resource.getResourceString(R.string.circle_state_hw);
				}
				stateText.setText(resourceString);
				stateText.setBackgroundResource(R.drawable.circle_state_blue);
				stateText.setVisibility(View.VISIBLE);
				viewholder.mCircle_reply.setVisibility(View.VISIBLE);
				viewholder.mVote_count.setText("");
				viewholder.mVote_count.setVisibility(View.INVISIBLE);
				break;
			case 4:
				// Only sub type 1 gets a badge: green when the attach holds at least one video,
				// yellow otherwise. Its honor icon shows only when honorIconUrl is non-empty.
				if (mTopic.topicSubType == 1) {
					stateText.setVisibility(View.VISIBLE);
					if (mTopic.getAttach() != null
							&& mTopic.getAttach().videos != null
							&& mTopic.getAttach().videos.size() > 0) {
						stateText.setText(Resource.getResourceString(R.string.circle_state_video));
						stateText.setBackgroundResource(R.drawable.circle_state_green);
					} else {
						stateText.setText(Resource.getResourceString(R.string.circle_state_manifestation));
						stateText.setBackgroundResource(R.drawable.circle_state_yellow);
					}
					if(!TextUtils.isEmpty(mTopic.honorIconUrl)){
						viewholder.honorImage.setVisibility(View.VISIBLE);
						ImageManager.displayImage(mTopic.honorIconUrl,
								viewholder.honorImage, 0, 0);
					}else{
						viewholder.honorImage.setVisibility(View.GONE);
					}

				}
				else
				{
					stateText.setVisibility(View.GONE);
				}

				viewholder.mCircle_reply.setVisibility(View.VISIBLE);
				viewholder.mVote_count.setText("");
				viewholder.mVote_count.setVisibility(View.INVISIBLE);
				break;
			case 50:
				stateText.setText(Resource.getResourceString(R.string.vote));
				stateText.setBackgroundResource(R.drawable.circle_state_orange);
				stateText.setVisibility(View.VISIBLE);
				// A new VoteView is built on every bind and placed into the vote container cleared
				// above; when there is no attach, nothing is added and the count stays hidden.
				VoteView voteView = new VoteView(mActivity);
				viewholder.mVote_count.setText("");
				viewholder.mVote_count.setVisibility(View.INVISIBLE);
				if (mTopic.getAttach() != null) {
					voteView.initView(mTopic.getAttach().vote);
					voteView.setVoteItemOnClickListenter(new CircleVoteItemOnClickListenter(voteView,mTopic.getAttach().vote,viewholder.mVote_count,viewholder,mActivity));
					viewholder.mCircleVoteLayout.addView(voteView);

					if (mTopic.getAttach() != null
							&& mTopic.getAttach().vote != null) {
						// The count text is the participant count followed by the vote_count
						// string.
						viewholder.mVote_count.setText(mTopic.getAttach().vote.geParticipateCount()+Resource.getResourceString(R.string.vote_count));
						viewholder.mVote_count.setVisibility(View.VISIBLE);
					}else{
						viewholder.mVote_count.setText("");
						viewholder.mVote_count.setVisibility(View.INVISIBLE);
					}

					if(mTopic.getAttach() != null
							&& mTopic.getAttach().vote != null){
						// The answer button appears only when the user has already voted and the
						// vote has a non-empty answer; its listener gets the chosen option and
						// that answer.
						boolean isVote=voteView.isAlreadyVote(mTopic.getAttach().vote);
						if(isVote){
							if (!TextUtils.isEmpty(mTopic.getAttach().vote.answer)) {
								viewholder.mAnswerBtn.setVisibility(View.VISIBLE);
								viewholder.mAnswerBtn.setOnClickListener(new LookAnswerListenter(mActivity,voteView.getAlreadyOption(mTopic.getAttach().vote),mTopic.getAttach().vote.answer));
							}
							else
							{
								viewholder.mAnswerBtn.setVisibility(View.GONE);
							}
						}else{
							viewholder.mAnswerBtn.setVisibility(View.GONE);
						}
					}

				}
				break;

			default:
				stateText.setVisibility(View.GONE);
				viewholder.mCircle_reply.setVisibility(View.VISIBLE);
				viewholder.mVote_count.setText("");
				viewholder.mVote_count.setVisibility(View.INVISIBLE);
				break;
		}
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
