/*
 * Binds question rows in an Android list: the title, content, the hot answer with its attachments,
 * and buttons for answer count, follow list, forward/share and source that open other screens.
 * Each row runs bindData, which calls the bindView helpers in a fixed order, so later helpers can
 * override visibility set by earlier ones. Tapping a row records its position, and the deleteItem,
 * incrForwardCount and updateItemData methods later act on that remembered position. Boolean flags
 * set through the setters decide which buttons appear and apply on the next bind. Forward taps and
 * detail refreshes call remote services and update the row from their callbacks.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.adapter.AdapterBase;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.IPlayListener;
import com.ixrorex.shouxiner.listenter.UserIconClickListenter;
import com.ixrorex.shouxiner.model.AskShareInfo;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.module.ask.activity.AnswerDetailActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskDaoActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskQuestionDetailsActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskTopicActivity;
import com.ixrorex.shouxiner.module.ask.activity.UserListActivity;
import com.ixrorex.shouxiner.module.ask.adapter.holder.QuestionItemViewHolder;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.AskUser;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.view.QuestionAttachView;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.ShareDialog;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class QuestionItemAdapter extends AdapterBase<Question, QuestionItemViewHolder> implements IPlayListener {
    /**
     * The source constants are distinct single bits from 0x01 to 0x40, so several can be OR-ed
     * into one int and tested with a mask.
     */
    public final static int FROM_WENDAO = 0x01;//问道列表
    public final static int FROM_WENZHONG = 0x02;//问众列表
    public final static int FROM_WENWEN = 0x04;

    public final static int FROM_MY_FOLLOW = 0x08;
    public final static int FROM_MY_FORWARD = 0x10;
    public final static int FROM_MY_ANSWER = 0x20;
    public final static int FROM_MY_CREATE = 0x40;

    private QuestionItemViewHolder mViewHolder = null;

    /**
     * The logged-in user's uid, read once at construction; it stays 0 when no user is logged in.
     */
    private long mCurrentLoginUid;

    /**
     * Both positions are set together when a row or its question attachment is tapped, so they
     * name the last tapped row; each starts at 0 until a tap happens.
     */
    private int mDeletePosition = 0;
    private int mUpdatePosition = 0;

    /**
     * Display switches read while binding; changing one affects only rows bound afterwards.
     */
    private boolean mShowAgreeMeCount = false;
    private boolean mCanTouchAvatar = true;
    private boolean mShowDeleteBtn = false;
    private boolean mShowFromBtn = true;
    private boolean mShowDaoListBtn = true;
    private boolean mShowForwardBtn = true;
    private boolean mShowFollowBtn = true;
    private boolean mShowAnswerBtn = true;

    /**
     * Lite mode skips the question content, the hot answer and all attachments.
     */
    private boolean mLite = false;
    private String mPlayingURL = "";
    private boolean mIsPlaying = false;

    public QuestionItemAdapter(Activity activity) {
        super(activity);
        if (AppService.getInstance().getCurrentUser() != null) {
            mCurrentLoginUid = AppService.getInstance().getCurrentUser().uid;
        } else {
            mCurrentLoginUid = 0L;
        }
    }

    public QuestionItemAdapter(Activity activity, boolean lite) {
        this(activity);
        mLite = lite;
    }

    /**
     * Removes the row that was tapped last, so it must follow a row tap; otherwise it removes
     * position 0.
     */
    public void deleteItem() {
        removeItem(mDeletePosition);
    }

    /**
     * Changes only the local item and makes no server call; the new count appears when the list
     * next redraws.
     */
    public void incrForwardCount() {
        Question item = getItem(mUpdatePosition);
        if (item != null) {
            item.isForward = true;
            item.forwardCount++;
        }
    }


    /**
     * Asks the server for fresh counters for the last tapped row, and the callback redraws the
     * list.
     */
    public void updateItemData() {
        Question item = getItem(mUpdatePosition);
        if (item != null) {
            getQuestionDetailsById(item);
        }
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @NonNull
    @Override
    public QuestionItemViewHolder bindHoler(@NonNull View convertView) {
        return new QuestionItemViewHolder(mActivity, convertView);
    }

    @Override
    public void bindData(@NonNull QuestionItemViewHolder holder, final int position, @NonNull final Question question) {
        // In a list whose avatars cannot be tapped, the first row drops its top spacer; every
        // other row shows it again, which also resets recycled views.
        if (!mCanTouchAvatar && position == 0) {
            ViewUtil.hideView(holder.mViewTop);
        } else {
            ViewUtil.showView(holder.mViewTop);
        }
        // Order matters: bindViewDao sets menu and content visibility, then bindViewContent and
        // bindViewMenu run later and can change it again. bindViewAuthor hides the author name,
        // and the hot-answer block below shows it again when needed.
        bindViewDao(holder, question);
        bindViewContent(holder, question);
        bindViewTitle(holder, question);
        bindViewAnswerButton(holder, question);
        bindViewFollowButton(holder, question);
        bindViewForwardButton(holder, question);
        bindViewAuthor(holder, question);
        bindViewFrom(holder, question);
        bindViewMenu(holder, question);

        boolean hasAttch;

        // The hot answer shows only when it has a sender and lite mode is off. Its text is the
        // formatted author name followed by the cleaned answer content.
        if (!mLite && question.hotAnswer != null && question.hotAnswer.sender != null) {
            AskUser user = question.hotAnswer.sender;
            // Links the answer back to its question before passing the answer to the detail click
            // handler.
            question.hotAnswer.question = question;
            holder.mAnswerLayout.setVisibility(View.VISIBLE);
            holder.mTextAnswer.setVisibility(View.VISIBLE);
            holder.mAuthorName.setVisibility(View.VISIBLE);
            String authorName = mActivity.getString(R.string.activity_ask_qaitem_username, user.userName);
            String answerContent = authorName + TextUtil.removeEmptyChar(question.hotAnswer.content);
            holder.mAuthorName.setText(authorName);
            holder.mAuthorName.setOnClickListener(new UserIconClickListenter(mActivity, user.uid));
            // Only asksIdentity 1 turns the author name orange.
            if (user.asksIdentity != 0 && user.asksIdentity == 1) {
                holder.mAuthorName.setTextColor(mActivity.getResources().getColor(R.color.orange));
            }
            holder.mTextAnswer.setText(answerContent);
            AnswerDetailActivity.OnClick onClick = new AnswerDetailActivity.OnClick(mActivity, question.hotAnswer);
            holder.mAnswerLayout.setOnClickListener(onClick);
            holder.mAnswerAttch.setOnClickListener(onClick);
        } else {
            holder.mTextAnswer.setVisibility(View.GONE);
            holder.mAuthorName.setVisibility(View.GONE);
            holder.mAnswerLayout.setVisibility(View.GONE);
        }
        // Both attachment views are hidden first so that a recycled row shows no attachments left
        // from its previous question; in lite mode they stay hidden.
        holder.mQuestionAttch.setVisibility(View.GONE);
        holder.mAnswerAttch.setVisibility(View.GONE);
        if (!mLite) {
            // the question's own attachments are shown only when the hot answer has none
            hasAttch = question.hotAnswer != null && question.hotAnswer.sender != null && holder.mAnswerAttch.autoSetAttch(question.hotAnswer.attachs,
                    question.hotAnswer.sender.getAudioTheme(), question.title, QuestionItemViewHolder.TAG, position);
            if (!hasAttch) {
                holder.mQuestionAttch.autoSetAttch(question.attachs, question.sender.getAudioTheme(),
                        question.title, QuestionItemViewHolder.TAG, position);
            }
        }

        holder.mTopPadding.setVisibility(View.GONE);

        // One handler serves the whole row and the question attachment view. It runs the detail
        // navigation first and then records this row's position for the later update or delete
        // calls.
        AskQuestionDetailsActivity.OnClick onClick = new AskQuestionDetailsActivity.OnClick(
                mActivity, question.id) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mUpdatePosition = position;
                mDeletePosition = position;
            }
        };
        holder.mItemClick.setOnClickListener(onClick);
        holder.mQuestionAttch.setOnClickListener(onClick);
    }


    private void bindViewDao(QuestionItemViewHolder holder, Question question) {
        //问道
        if (question.type == 4) {
            holder.mMenu.setVisibility(View.GONE);
            holder.mContent.setVisibility(View.GONE);
            holder.mAnswerLine.setVisibility(View.VISIBLE);
            holder.mFrom.setBackground(null);
            holder.mFrom.setText(R.string.activity_ask_from_dao);
            holder.mFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AskDaoActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        } else {
            holder.mMenu.setVisibility(View.VISIBLE);
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mAnswerLine.setVisibility(View.GONE);
        }
    }

    private void bindViewContent(QuestionItemViewHolder holder, Question question) {
        // Content shows only outside lite mode, when it is non-empty and there is either no hot
        // answer or the question is a 问道 item; otherwise the hot answer takes its place.
        if (!mLite && (question.hotAnswer == null || question.isDao()) && question.content != null && question.content.length() > 0) {
            holder.mContent.setText(TextUtil.removeEmptyChar(question.content.trim()));
            holder.mContent.setVisibility(View.VISIBLE);
        } else {
            holder.mContent.setVisibility(View.GONE);
        }
    }

    private void bindViewTitle(QuestionItemViewHolder holder, Question question) {
        // Blank titles hide the title view. The title is always drawn in fake bold.
        String title = TextUtil.removeEmptyChar(question.title);
        holder.mTitle.getPaint().setFakeBoldText(true);
        if (!title.isEmpty()) {
            holder.mTitle.setVisibility(View.VISIBLE);

            // For 问道 items the prefix string is put in front of the title, and only the prefix is
            // coloured orange. For a 3-character prefix, the span covers indices 0 to 2; with
            // EXCLUSIVE_INCLUSIVE, text inserted right after the prefix would take its colour too.
            if (question.isDao()) {
                String pre = mActivity.getString(R.string.ask_dao_pretitle);
                SpannableStringBuilder span = new SpannableStringBuilder(pre + title);
                span.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange)),
                        0, pre.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.mTitle.setText(span);
            } else {
                holder.mTitle.setText(title);
            }

        } else {
            holder.mTitle.setVisibility(View.GONE);
        }
    }

    private void viewAgreeCount(QuestionItemViewHolder holder, Question question) {
        // Visible only when mShowAgreeMeCount is set and the item is type 4 or has a hot answer
        // with a sender. Type 4 uses the answer count and other types use the hot answer's agree
        // count.
        boolean visibleAgree = mShowAgreeMeCount && (question.type == 4 || question.hotAnswer != null && question.hotAnswer.sender != null);
        if (visibleAgree) {
            if (question.type == 4) {
                TextUtil.humanNumber(question.answerCount);
            } else {
                TextUtil.humanNumber(question.hotAnswer.agreeCount);
            }
        }

    }

    private void bindViewAnswerButton(QuestionItemViewHolder holder, Question question) {
        if (mShowAnswerBtn) {
            ViewUtil.showView(holder.mAnswer);
            // The count is turned into a string and put into the format resource; tapping opens
            // the question detail screen.
            holder.mAnswer.setText(mActivity.getString(R.string.activity_ask_answer_btn, question.answerCount + ""));
            holder.mAnswer.setOnClickListener(new AskQuestionDetailsActivity.OnClick(
                    mActivity, question.id));
        } else
            ViewUtil.hideView(holder.mAnswer);
    }

    /**
     * Grid adapter for a list of image strings. A null list counts as empty. Each cell shows the
     * image through AttachHelper's logo URL, and a tap opens the full image viewer at that cell's
     * index.
     */
    class ImageGridAdapter extends BaseAdapter {
        private List<String> mImageList;
        private Context mContext;
        private ImageGridViewHolder mViewHolder;


        public ImageGridAdapter(Context context, List<String> imageList) {
            this.mContext = context;
            this.mImageList = imageList;
        }

        @Override
        public int getCount() {
            return mImageList == null ? 0 : mImageList.size();
        }

        @Override
        public Object getItem(int i) {
            return mImageList == null ? null : mImageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Standard holder reuse: a new view gets its holder stored as its tag, and a recycled
            // view gets the holder back from the tag. The shared mViewHolder field only holds the
            // holder for the current call.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_image_item, viewGroup, false);
                try {
                    mViewHolder = new ImageGridViewHolder(view);
                    view.setTag(mViewHolder);
                } catch (NullPointerException np) {
                    return null;
                }
            } else
                mViewHolder = (ImageGridViewHolder) view.getTag();

            ImageManager.displayImage(AttachHelper.getMlogoUrl(mImageList.get(position)), mViewHolder.mImageView,
                    R.drawable.image_default, R.drawable.image_error);
            mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is copied into an ArrayList because putStringArrayListExtra takes
                    // only that type.
                    ArrayList<String> list = new ArrayList<String>();
                    list.addAll(mImageList);

                    Intent intent = new Intent(mContext,
                            ImagesActivity.class);
                    intent.putStringArrayListExtra(
                            "extra_images", list);
                    intent.putExtra(
                            "image_index", position);
                    mContext.startActivity(intent);
                }
            });
            return view;
        }
    }

    class ImageGridViewHolder {
        ImageView mImageView;

        /**
         * Fails at construction with a NullPointerException when the layout has no imageOne view,
         * so holders never carry a null ImageView.
         */
        public ImageGridViewHolder(View convertView) {
            mImageView = (ImageView) convertView.findViewById(R.id.imageOne);
            if (mImageView == null)
                throw new NullPointerException("R.id.imageOnt is null");
        }
    }


    private void bindViewFollowButton(QuestionItemViewHolder holder, final Question question) {
        if (mShowFollowBtn) {
            ViewUtil.showView(holder.mFollow);
            holder.mFollow.setText(mActivity.getString(R.string.activity_ask_follow, question.followCount + ""));
            holder.mFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are ignored so the follower list opens only once.
                    if (DeviceHelper.isFastDoubleClick())
                        return;
                    UserListActivity.start(mActivity, question);
                }
            });
        } else
            ViewUtil.hideView(holder.mFollow);
    }

    private void bindViewForwardButton(QuestionItemViewHolder holder, final Question question) {
        if (mShowForwardBtn) {
            ViewUtil.showView(holder.mForward);
            holder.mForward.setText(mActivity.getString(R.string.activity_ask_forward, question.forwardCount
                    + ""));

            holder.mForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same double-tap guard as the follow button, so one tap starts only one share
                    // request.
                    if (DeviceHelper.isFastDoubleClick())
                        return;
                    shareAction(question);
                }
            });
        } else {
            ViewUtil.hideView(holder.mForward);
        }
    }

    /**
     * 分享动作
     */
    private void shareAction(final Question question) {
        // Fetches share data for the question, then builds a chat message from shareRes and shows
        // the share dialog. The dialog appears only when the result is non-null, resultCode is 0
        // and classShare is present; errors are only logged.
        AppService.getInstance().getAskShareInfoAsync(question.id, new IAsyncCallback<ApiDataResult<AskShareInfo>>() {
            @Override
            public void onError(ErrorInfo errorinfo) {
                Log.e("123"+errorinfo);
            }

            @Override
            public void onComplete(ApiDataResult<AskShareInfo> askShareInfoApiDataResult) {
                Log.e("Sahara",askShareInfoApiDataResult != null ? askShareInfoApiDataResult.data : null);
                if(askShareInfoApiDataResult!=null&&askShareInfoApiDataResult.resultCode==0&&askShareInfoApiDataResult.data.classShare!=null){
                    ServiceChatMessage.Message message = new ServiceChatMessage.Message();
                    message.isShareCircle = true;
                    message.canForward = true;
                    message.title = askShareInfoApiDataResult.data.shareRes.title;
                    message.image = askShareInfoApiDataResult.data.shareRes.avatar;
                    message.url = askShareInfoApiDataResult.data.shareRes.url;
                    // The message is marked as a circle share that can be forwarded, with type 1.
                    message.type = 1;
                    message.summary = askShareInfoApiDataResult.data.shareRes.content;
                    ShareDialog shareDialog=new ShareDialog(mActivity,message,askShareInfoApiDataResult.data.classShare);
                    shareDialog.show();
                }
            }
        });


    }

    private void bindViewFrom(QuestionItemViewHolder holder, final Question question) {
        if (mShowFromBtn) {
            ViewUtil.showView(holder.mFrom);
            //问道
            if (question.type == 4) {
                holder.mFrom.setText(R.string.activity_ask_from_dao);
                int color = mActivity.getResources().getColor(R.color.red_text);
                holder.mFrom.setTextColor(color);
                holder.mFrom.setTextSize(14);
                holder.mFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AskDaoActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
            }
            //问众
            else if (question.type == 2) {
                holder.mFrom.setText(mActivity.getString(R.string.strings,question.category.name));
                holder.mFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the topic screen itself, the screen switches category in place; from
                        // any other screen, it starts the topic screen for that category.
                        if (mActivity instanceof AskTopicActivity) {
                            ((AskTopicActivity) mActivity).changeCategory((int) question.category.id);
                        } else {
                            AskTopicActivity.start(mActivity, 0, (int) question.category.id);
                        }
                    }
                });
            }
        } else {
            ViewUtil.hideView(holder.mFrom);
        }

    }

    private void bindViewMenu(QuestionItemViewHolder holder, final Question question) {
        //问道
        if (question.type == 4 && mShowDaoListBtn) {
            ViewUtil.showView(holder.mMenu);
            holder.mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AskDaoActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        } else {
            ViewUtil.hideView(holder.mMenu);
        }
    }

    private void bindViewAuthor(QuestionItemViewHolder holder, Question question) {
        // Resets the author name on every bind; the hot-answer block in bindData shows it again
        // for rows that have a hot answer.
        holder.mAuthorName.setVisibility(View.GONE);
    }


    private void followQuestion(QuestionItemViewHolder holder, final Question question) {
        // Sends the opposite of the current follow state. On resultCode 0 it shows a toast, marks
        // the question followed, bumps its count and redraws; otherwise it shows the server
        // message.
        AskService.getInstance().followQuestionAsync(question.id, !question.isFollowed,
                new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult apiResult) {
                        if (apiResult.resultCode == 0) {
                            Toast.makeText(mActivity, mActivity.getString(R.string.activity_ask_follow_success),
                                    Toast.LENGTH_SHORT).show();
                            question.isFollowed = true;
                            question.followCount++;
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mActivity, apiResult.resultMsg, Toast.LENGTH_SHORT).show();
                        }
                        super.onComplete(apiResult);
                    }
                });
    }

    /**
     * 获取问题详情并刷新计数
     *
     * @param originQuestion
     */
    private void getQuestionDetailsById(final Question originQuestion) {
        if (originQuestion == null) {
            return;
        }
        AppService.getInstance().getQuestionDetailsAsync(originQuestion.id, new AsyncCallbackWrapper<ApiDataResult<Question>>() {
            @Override
            public void onComplete(ApiDataResult<Question> apiDataResult) {
                // A missing result or missing data leaves the row unchanged.
                if (apiDataResult == null || apiDataResult.data == null) {
                    return;
                }
                Question question = apiDataResult.data;
                // Only counters and the follow and forward flags are copied into the existing
                // object, so the list keeps the same instance and its other fields.
                originQuestion.answerCount = question.answerCount;
                originQuestion.followCount = question.followCount;
                originQuestion.forwardCount = question.forwardCount;
                originQuestion.isFollowed = question.isFollowed;
                originQuestion.isForward = question.isForward;

                notifyDataSetChanged();
                super.onComplete(apiDataResult);
            }
        });
    }

    /**
     * 获取视区内的item
     *
     * @param position
     * @param listView
     * @return
     */
    public View getViewByPosition(int position, ListView listView) {
        // Converts a data position to a list child. Header rows occupy the first list positions,
        // so while any header is still visible the data items start after those header children.
        // Example: 2 headers, first visible position 1, 5 children gives first = 0 and last = 0 +
        // 5 - 1 - (2 - 1) = 3.
        int headeViewCount = listView.getHeaderViewsCount();
        final int firstListItemPosition = listView.getFirstVisiblePosition() < headeViewCount ? 0
                : listView.getFirstVisiblePosition() - headeViewCount;
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1
                - (listView.getFirstVisiblePosition() < headeViewCount ? headeViewCount - listView.getFirstVisiblePosition() : 0);

        // Off-screen positions get a fresh view from the wrapped adapter, which needs the list's
        // adapter to be a HeaderViewListAdapter.
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            // Skips the visible header children. Continuing the example, data position 2 gives
            // childIndex 2 plus 1 visible header, so child 3.
            if(listView.getFirstVisiblePosition()<headeViewCount){
                return listView.getChildAt(childIndex+  (headeViewCount-listView.getFirstVisiblePosition()));

            }else
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onPlay() {
        // Tracks playback through IPlayListener: set when playback starts, cleared when it
        // finishes.
        mIsPlaying = true;
    }

    @Override
    public void onFinish() {
        mIsPlaying = false;
    }


    /**
     * Returns the player shared statically by QuestionAttachView, or null when none is active.
     */
    public QuestionAttachView getVideoPlayer() {
        if (QuestionAttachView.getCurrentVideoPlayer() != null)
            return QuestionAttachView.getCurrentVideoPlayer();
        return null;
    }

    public void setShowAgreeMeCount(boolean mShowAgreeMeCount) {
        this.mShowAgreeMeCount = mShowAgreeMeCount;
    }

    public void setCanTouchAvatar(boolean mCanTouchAvatar) {
        this.mCanTouchAvatar = mCanTouchAvatar;
    }

    public void setShowDeleteBtn(boolean mShowDeleteBtn) {
        this.mShowDeleteBtn = mShowDeleteBtn;
    }

    public void setShowFromBtn(boolean mShowFromBtn) {
        this.mShowFromBtn = mShowFromBtn;
    }

    public void setShowDaoListBtn(boolean mShowDaoListBtn) {
        this.mShowDaoListBtn = mShowDaoListBtn;
    }

    public void setShowForwardBtn(boolean mShowForwardBtn) {
        this.mShowForwardBtn = mShowForwardBtn;
    }

    public void setShowFollowBtn(boolean mShowFollowBtn) {
        this.mShowFollowBtn = mShowFollowBtn;
    }

    public void setShowAnswerBtn(boolean mShowAnswerBtn) {
        this.mShowAnswerBtn = mShowAnswerBtn;
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        // The row layout whose views bindHoler wraps in a QuestionItemViewHolder.
        return R.layout.view_ask_question_item;
    }
}
