/*
 * Shows the detail screen for one micro course, whose id comes from an intent extra. The screen
 * has a list header with the course info and the praise avatars, which can be collapsed or
 * expanded, and a paged comment list that loads more when scrolled to the end. onCreate binds the
 * views, wires the listeners and then fires three independent async requests: course info, praise
 * list and the first comment page. Their callbacks fill in the header in whatever order they
 * arrive. commentIndex, isLoading and hasMore are shared between onLastItemVisible and
 * getCommentsList to drive paging. mPraiseList caches the last praise result so that expand and
 * collapse can re-render without a new request.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.MyDetaiMoreImageGridAdapter;
import com.ixrorex.shouxiner.adapter.WkCommentsAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.MicroCourse;
import com.ixrorex.shouxiner.model.PraiseList;
import com.ixrorex.shouxiner.module.ask.model.VoteComment;
import com.ixrorex.shouxiner.module.ask.model.VoteCommentList;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click, key and last-item listener, so onClick tells its sources apart by view
 * id.
 */
public class WeiKeDetialActivity extends ActivityBase implements View.OnClickListener, View.OnKeyListener,
        PullToRefreshBase.OnLastItemVisibleListener {


    /**
     * Intent extra key: startWkDetailActivity stores the course id under it and onCreate reads it
     * back.
     */
    public static final String EXTRA_WK_ID = "WKID";
    /**
     * Page size for the single praise-list request; the moreShow click handler also compares the
     * grid adapter's count against it.
     */
    private int praiseCount = 500;  //做多查询多少人点赞
    /**
     * Comment page size, used both for the request and for working out the total page count in
     * getCommentsList.
     */
    private int commentCount = 10;
    /**
     * Zero-based comment page. It is incremented before a load-more request and decremented again
     * when that request fails.
     */
    private int commentIndex = 0;   //评论索引

    /**
     * Falls back to 0 when the launching intent carries no EXTRA_WK_ID.
     */
    private long wkId;

    private WkCommentsAdapter mCommentsAdapter;
    private MyDetaiMoreImageGridAdapter moreImageGridAdapter = null;

    /**
     * Stays null until the course-info request succeeds; the play button checks it before use.
     */
    private MicroCourse mCourse;

    private TitleView mTitle;
    private ImageView mWkd_image;
    private TextView mWkd_play_btn;
    private TextView mWkd_lecturer;
    private TextView mWkd_classify;
    private TextView mWkd_intro;
    private LinearLayout mMiddleAreaClose;
    private RoundImageView mHeadViewOne;
    private RoundImageView mHeadViewTwo;
    private RoundImageView mHeadViewThree;
    private RoundImageView mHeadViewFour;
    private RoundImageView mHeadViewFive;
    private TextView mHeadViewIsMore;
    private TextView mNum_paraise_close;
    private LinearLayout mUpdown_close; //展开

    private LinearLayout mMiddleAreaOpen;
    private TextView mNum_paraise_open;
    private LinearLayout mUpdown_open; //收起
    private NoScrollingGridView mMoreHeadView;
    private LinearLayout mMoreShow;
    private TextView mMoreClick;
    private View mList_top_line;
    private LinearLayout mBottomArea;


    private PullToRefreshListView mListviewcomments;
    private LinearLayout mPraised;
    private EditText mCommentText;
    private ImageView mRedHeart;
    /**
     * Last praise response, kept even when it failed; it is null until the first callback, which
     * isLoadScuess tolerates.
     */
    private ApiDataResult<PraiseList> mPraiseList;
    /**
     * Footer kept under the comments while more pages may exist; getCommentsList removes it once
     * paging stops.
     */
    private View footView;// 到底的View
    /**
     * True from the start of a comment request until either callback runs, so onLastItemVisible
     * cannot start a second one.
     */
    boolean isLoading;
    /**
     * Set to false once the last page, an empty page or a failed first load is seen; after that no
     * more pages are requested.
     */
    boolean hasMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weike_datial);
        // Keeps the soft keyboard hidden on entry even though the layout contains the comment
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        wkId = getIntent().getLongExtra(EXTRA_WK_ID, 0);

        // Order matters: the listeners and the async callbacks both touch the fields that
        // bindViews assigns.
        bindViews();
        setListener();
        getData();
    }

    private void bindViews() {
        // The header is inflated without a parent and later added as a ListView header. Most
        // detail widgets live in it, while the title, list, comment box and heart come from the
        // activity layout.
        View headview = getLayoutInflater().inflate(R.layout.view_wk_top, null);
        mTitle = (TitleView) findViewById(R.id.title);
        mWkd_image = (ImageView) headview.findViewById(R.id.wkd_image);
        mWkd_play_btn = (TextView) headview.findViewById(R.id.wkd_play_btn);
        mWkd_lecturer = (TextView) headview.findViewById(R.id.wkd_lecturer);
        mWkd_classify = (TextView) headview.findViewById(R.id.wkd_classify);
        mWkd_intro = (TextView) headview.findViewById(R.id.wkd_intro);
        mMiddleAreaClose = (LinearLayout) headview.findViewById(R.id.middleAreaClose);
        mHeadViewOne = (RoundImageView) headview.findViewById(R.id.HeadViewOne);
        mHeadViewTwo = (RoundImageView) headview.findViewById(R.id.HeadViewTwo);
        mHeadViewThree = (RoundImageView) headview.findViewById(R.id.HeadViewThree);
        mHeadViewFour = (RoundImageView) headview.findViewById(R.id.HeadViewFour);
        mHeadViewFive = (RoundImageView) headview.findViewById(R.id.HeadViewFive);
        mHeadViewIsMore = (TextView) headview.findViewById(R.id.HeadViewIsMore);
        mNum_paraise_close = (TextView) headview.findViewById(R.id.num_paraise_close);
        mUpdown_close = (LinearLayout) headview.findViewById(R.id.updown_close);
        mMiddleAreaOpen = (LinearLayout) headview.findViewById(R.id.middleAreaOpen);
        mNum_paraise_open = (TextView) headview.findViewById(R.id.num_paraise_open);
        mUpdown_open = (LinearLayout) headview.findViewById(R.id.updown_open);
        mMoreHeadView = (NoScrollingGridView) headview.findViewById(R.id.MoreHeadView);
        mMoreShow = (LinearLayout) headview.findViewById(R.id.moreShow);
        mMoreClick = (TextView) headview.findViewById(R.id.moreClick);
        mList_top_line = headview.findViewById(R.id.list_top_line);
        mBottomArea = (LinearLayout) headview.findViewById(R.id.bottomArea);


        mListviewcomments = (PullToRefreshListView) findViewById(R.id.listviewcomments);
        mPraised = (LinearLayout) headview.findViewById(R.id.praised);
        mCommentText = (EditText) findViewById(R.id.commentText);
        mRedHeart = (ImageView) findViewById(R.id.redHeart);


        mTitle.setTitle(R.string.wc_detail_title);
        mTitle.setLeftButtonAsFinish(this);

        // The expand button and the list divider start hidden; setPraise reveals the button when
        // there are more than five praisers, and the first non-empty comment page reveals the
        // divider.
        mUpdown_close.setVisibility(View.GONE);
        mList_top_line.setVisibility(View.GONE);


        mListviewcomments.setOnLastItemVisibleListener(this);

        // The adapter starts empty; comment pages are appended in place through its mComments
        // list.
        ArrayList<VoteComment> comments = new ArrayList<VoteComment>();
        mCommentsAdapter = new WkCommentsAdapter(this, comments);
        // The footer and header are added before setAdapter, which older ListView versions
        // required for header and footer views.
        addFooterView();
        mListviewcomments.getRefreshableView().addHeaderView(headview);
        mListviewcomments.setAdapter(mCommentsAdapter);

    }


    /**
     * The avatar views only lead somewhere once setPraise has tagged them with a uid.
     */
    private void setListener() {
        mUpdown_close.setOnClickListener(this);
        mUpdown_open.setOnClickListener(this);
        mCommentText.setOnKeyListener(this);
        mRedHeart.setOnClickListener(this);
        mMoreShow.setOnClickListener(this);
        mHeadViewOne.setOnClickListener(this);
        mHeadViewTwo.setOnClickListener(this);
        mHeadViewThree.setOnClickListener(this);
        mHeadViewFour.setOnClickListener(this);
        mHeadViewFive.setOnClickListener(this);
        mWkd_play_btn.setOnClickListener(this);
    }


    /**
     * The three requests do not depend on each other, so their results may be applied in any
     * order.
     */
    private void getData() {
        getMicroCourseInfo();
        getPraiseList();
        getCommentsList(false);
    }

    /**
     * loadmore only changes how an error is handled: a failed first page ends paging, while a
     * failed later page allows a retry.
     */
    public void getCommentsList(final Boolean loadmore) {
        isLoading = true;
        AppService service = AppService.getInstance();
        if (service == null) return;

        service.getMicroCourseCommentListAsync(wkId, commentIndex, commentCount, new IAsyncCallback<ApiDataResult<VoteCommentList>>() {
            @Override
            public void onComplete(ApiDataResult<VoteCommentList> result) {
                isLoading = false;
                if (isLoadScuess(result)) {
                    if (result.data.comments != null) {
                        // Ceiling division gives the page count. For example, totalCount 23 with
                        // page size 10 gives 2 + 1 = 3, so the page with commentIndex 2 is the
                        // last one and the footer is removed.
                        int count = result.data.totalCount / commentCount + (result.data.totalCount % commentCount == 0 ? 0 : 1);
                        if (count == commentIndex + 1) {
                            ((ListView) mListviewcomments.getRefreshableView()).removeFooterView(footView);
                            hasMore = false;
                        }
                        // An empty page hides the comment area and stops paging. With totalCount 0
                        // the page count is 0 and never matches, so this check is what ends
                        // paging.
                        if (result.data.comments.size() == 0) {
                            mBottomArea.setVisibility(View.GONE);
                            ((ListView) mListviewcomments.getRefreshableView()).removeFooterView(footView);
                            hasMore = false;
                        }
                        if (result.data.comments.size() > 0) {
                            mList_top_line.setVisibility(View.VISIBLE);
                            mBottomArea.setVisibility(View.VISIBLE);
                        }
                        // New comments are appended after the ones already shown, keeping the
                        // pages in order.
                        mCommentsAdapter.mComments.addAll(result.data.comments);
                        mCommentsAdapter.notifyDataSetChanged();
                    } else
                        mBottomArea.setVisibility(View.GONE);
                } else {
                    ((ListView) mListviewcomments.getRefreshableView()).removeFooterView(footView);
                    hasMore = false;
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                isLoading = false;
                // Rolls the page back so that the next time the last item becomes visible, the
                // same page is retried; the check keeps the index from going below 0.
                if (commentIndex > 0)
                    commentIndex--;
                // Only a failed first load removes the footer. A failed load-more keeps hasMore
                // true so scrolling can retry.
                if (!loadmore) {
                    ((ListView) mListviewcomments.getRefreshableView()).removeFooterView(footView);
                    hasMore = false;
                }
            }

        });
    }

    /**
     * Fetches up to praiseCount praisers from offset 0 in one request; setPraise renders them and
     * the result is cached for expand and collapse.
     */
    public void getPraiseList() {

        AppService.getInstance().getMicroCoursePraiseListAsync(wkId, 0, praiseCount, new IAsyncCallback<ApiDataResult<PraiseList>>() {

            @Override
            public void onError(ErrorInfo error) {
                mMiddleAreaClose.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(ApiDataResult<PraiseList> result) {


                // Cached before the success check; a failed result makes the isLoadScuess guards
                // in onClick skip re-rendering.
                mPraiseList = result;
                if (isLoadScuess(result))
                    setPraise(result);

                else
                    mMiddleAreaClose.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only onComplete is overridden here; error handling is left to AsyncCallbackWrapper.
     */
    public void getMicroCourseInfo() {
        AppService.getInstance().getMicroCourseInfoAsync(wkId, new AsyncCallbackWrapper<ApiDataResult<MicroCourse>>() {
            @Override
            public void onComplete(ApiDataResult<MicroCourse> result) {
                if (isLoadScuess(result)) {
                    mCourse = result.data;
                    // The thumbnail loads only when the course has media info; otherwise the
                    // ImageView keeps what the layout gives it.
                    if (result.data.mediaInfo != null)
                        ImageManager.displayImage(AttachHelper.getMmlogoUrl(result.data.mediaInfo.thumbUrl), mWkd_image, R.drawable.image_default, R.drawable.image_error);
                    mTitle.setTitle(result.data.title);
                    mWkd_lecturer.setText(result.data.lecturerName);
                    mWkd_classify.setText(result.data.categoryName);
                    mWkd_intro.setText(result.data.introduction);
                    // When the current user has already praised, the heart shows the praised image
                    // and stops taking clicks; otherwise it stays clickable.
                    if (result.data.isPraise) { //点赞
                        mRedHeart.setClickable(false);
                        mRedHeart.setImageResource(R.drawable.praised);
                    }
                }
            }
        });
    }

    /**
     * onKey has already cleared the input before this runs, so both failure paths put the text
     * back for the user to resend.
     */
    private void commentMicroCourseAsync(final String content) {
        AppService.getInstance().commentMicroCourseAsync(wkId, content, 0L, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                mCommentText.setText(content);
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result == null || result.resultCode != 0) {
                    mCommentText.setText(content);
                    return;
                }
                // On success a local comment is built from the text, the current user and the
                // server timestamp. It is placed at the top of the list and scrolled into view
                // without reloading any page.
                VoteComment comment = new VoteComment();
                comment.content = content;
                comment.sender = AppService.getInstance().getCurrentUser();
                comment.time = result.timestamp;
                mCommentsAdapter.mComments.add(0, comment);
                mCommentsAdapter.notifyDataSetChanged();
                mListviewcomments.scrollTo(0, 0);
            }
        });

    }


    private void praiseMicroCourseAsync() {
        // The praised image is shown before the request; onError restores the unpraised image.
        mRedHeart.setImageResource(R.drawable.praised);//直接显示已经点过赞
        AppService.getInstance().praiseMicroCourseAsync(wkId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
                mRedHeart.setImageResource(R.drawable.praise);
            }

            @Override
            public void onComplete(ApiResult result) {
                // The praised image is set whatever the result code, and then the praise list is
                // requested again so the count and avatars include the new entry.
                mRedHeart.setImageResource(R.drawable.praised);
                getPraiseList(); //重新获取点赞列表
            }
        });

    }

    /**
     * Writes the praise count into both header states, then renders according to which state is
     * showing. When collapsed, it shows up to five tagged avatars, plus a more marker and an
     * expand button when there are more than five. When expanded, it only rebuilds the avatar
     * grid.
     */
    public void setPraise(ApiDataResult<PraiseList> result) {
        // The count is the size of the returned users list, so it tops out at praiseCount (500)
        // because of the request limit.
        mNum_paraise_close.setText(result.data.users.size() + this.getResources().getString(R.string.activity_my_details_praised));
        mNum_paraise_open.setText(result.data.users.size() + this.getResources().getString(R.string.activity_my_details_praised));

        if (mMiddleAreaOpen.getVisibility() == View.GONE) {
            mMoreClick.setText(R.string.activity_my_details_more);

            if (result.data != null && result.data.users != null) {
                // No praisers: the collapsed area and all five avatars are hidden.
                if (result.data.users.size() == 0) { //评论区无赞
                    mMiddleAreaClose.setVisibility(View.GONE);
                    mHeadViewOne.setVisibility(View.GONE);
                    mHeadViewTwo.setVisibility(View.GONE);
                    mHeadViewThree.setVisibility(View.GONE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                }

                if (result.data.users.size() > 0) {
                    mMiddleAreaClose.setVisibility(View.VISIBLE);
                }
                // More than five praisers: the more marker and expand button appear, and the grid
                // adapter gets the full list ready for expanding. Five or fewer hides both.
                if (result.data.users.size() > 5) {
                    mHeadViewIsMore.setVisibility(View.VISIBLE);
                    mUpdown_close.setVisibility(View.VISIBLE);
                    //显示所有图像
                    moreImageGridAdapter = new MyDetaiMoreImageGridAdapter(this, result.data.users);
                    mMoreHeadView.setAdapter(moreImageGridAdapter);
                } else {
                    mHeadViewIsMore.setVisibility(View.GONE);
                    mUpdown_close.setVisibility(View.GONE);
                }

                // One to three praisers fill that many leading slots; each slot loads the user's
                // icon and stores the uid as its tag for onClick.
                if (result.data.users.size() == 1) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.GONE);
                    mHeadViewThree.setVisibility(View.GONE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(0).icon)), mHeadViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                    mHeadViewOne.setTag(result.data.users.get(0).uid);
                }
                if (result.data.users.size() == 2) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.GONE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(0).icon)), mHeadViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(1).icon)), mHeadViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                    mHeadViewOne.setTag(result.data.users.get(0).uid);
                    mHeadViewTwo.setTag(result.data.users.get(1).uid);
                }
                if (result.data.users.size() == 3) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.GONE);
                    mHeadViewFive.setVisibility(View.GONE);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(0).icon)), mHeadViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(1).icon)), mHeadViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(2).icon)), mHeadViewThree, R.drawable.default_avatar, R.drawable.default_avatar);
                    mHeadViewOne.setTag(result.data.users.get(0).uid);
                    mHeadViewTwo.setTag(result.data.users.get(1).uid);
                    mHeadViewThree.setTag(result.data.users.get(2).uid);
                }
                // Four praisers, or more than five, fill four slots and hide the fifth. For six or
                // more, the more marker made visible above is shown beside the four avatars.
                if (result.data.users.size() == 4 || result.data.users.size() > 5) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.VISIBLE);
                    mHeadViewFive.setVisibility(View.GONE);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(0).icon)), mHeadViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(1).icon)), mHeadViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(2).icon)), mHeadViewThree, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(3).icon)), mHeadViewFour, R.drawable.default_avatar, R.drawable.default_avatar);
                    mHeadViewOne.setTag(result.data.users.get(0).uid);
                    mHeadViewTwo.setTag(result.data.users.get(1).uid);
                    mHeadViewThree.setTag(result.data.users.get(2).uid);
                    mHeadViewFour.setTag(result.data.users.get(3).uid);
                }
                // Exactly five fills every slot, with no marker or expand button.
                if (result.data.users.size() == 5) {
                    mHeadViewOne.setVisibility(View.VISIBLE);
                    mHeadViewTwo.setVisibility(View.VISIBLE);
                    mHeadViewThree.setVisibility(View.VISIBLE);
                    mHeadViewFour.setVisibility(View.VISIBLE);
                    mHeadViewFive.setVisibility(View.VISIBLE);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(0).icon)), mHeadViewOne, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(1).icon)), mHeadViewTwo, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(2).icon)), mHeadViewThree, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(3).icon)), mHeadViewFour, R.drawable.default_avatar, R.drawable.default_avatar);
                    ImageManager.displayImage(AttachHelper.getMmlogoUrl((result.data.users.get(4).icon)), mHeadViewFive, R.drawable.default_avatar, R.drawable.default_avatar);
                    mHeadViewOne.setTag(result.data.users.get(0).uid);
                    mHeadViewTwo.setTag(result.data.users.get(1).uid);
                    mHeadViewThree.setTag(result.data.users.get(2).uid);
                    mHeadViewFour.setTag(result.data.users.get(3).uid);
                    mHeadViewFive.setTag(result.data.users.get(4).uid);
                    mHeadViewIsMore.setVisibility(View.GONE);
                    mUpdown_close.setVisibility(View.GONE);
                }
            } else {
                // Without users data the expanded area and the first four avatars are hidden.
                mMiddleAreaOpen.setVisibility(View.GONE);
                mHeadViewOne.setVisibility(View.GONE);
                mHeadViewTwo.setVisibility(View.GONE);
                mHeadViewThree.setVisibility(View.GONE);
                mHeadViewFour.setVisibility(View.GONE);
            }
        } else {
            // When expanded, only the grid is rebuilt, so a list refetched after praising shows up
            // in the open grid.
            moreImageGridAdapter = new MyDetaiMoreImageGridAdapter(this, result.data.users);
            mMoreHeadView.setAdapter(moreImageGridAdapter);
        }
    }


    /**
     * Success means a non-null result, resultCode 0 and non-null data; callers check this before
     * reading data.
     */
    public boolean isLoadScuess(ApiDataResult result) {
        return result != null && result.resultCode == 0 && result.data != null;
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to the Enter key going down. The method always returns false, so the key
        // event is never consumed here.
        if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 隐藏键盘
            View view = getWindow().peekDecorView();
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

            String content = mCommentText.getText().toString();
            // Text longer than 140 characters is refused with a toast and left in the box; empty
            // text is ignored without a message.
            if (content.length() > 140) {
                Toast.makeText(this, getString(R.string.activity_my_details_long), Toast.LENGTH_SHORT).show();
            } else if (content.length() > 0) {
                Toast.makeText(this, getString(R.string.activity_my_details_comment_sending), Toast.LENGTH_SHORT).show();
                // The box is cleared before the request; commentMicroCourseAsync restores the text
                // if sending fails.
                mCommentText.setText("");

                commentMicroCourseAsync(content);


            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // The intent is built on every click but used only by the five avatar cases.
        Intent intent = new Intent(this, MyHomePageActivity.class);
        switch (v.getId()) {
            // Expanding makes mMiddleAreaOpen visible first, so the setPraise call then takes its
            // grid branch.
            case R.id.updown_close:
                mMiddleAreaClose.setVisibility(View.GONE);
                mMiddleAreaOpen.setVisibility(View.VISIBLE);
                if (isLoadScuess(mPraiseList))
                    setPraise(mPraiseList);
                break;
            // Collapsing hides mMiddleAreaOpen first, so setPraise takes its avatar branch again.
            case R.id.updown_open:
                mMiddleAreaClose.setVisibility(View.VISIBLE);
                mMiddleAreaOpen.setVisibility(View.GONE);
                if (isLoadScuess(mPraiseList))
                    setPraise(mPraiseList);
                break;
            case R.id.redHeart:
                praiseMicroCourseAsync();
                break;
            case R.id.HeadViewOne:
                // The tag is the uid that setPraise stored for this slot, passed to the home page
                // under EXTRA_DATA_UID.
                intent.putExtra("EXTRA_DATA_UID", (Long) mHeadViewOne.getTag());
                startActivity(intent);
                break;
            case R.id.HeadViewTwo:
                intent.putExtra("EXTRA_DATA_UID", (Long) mHeadViewTwo.getTag());
                startActivity(intent);
                break;
            case R.id.HeadViewThree:
                intent.putExtra("EXTRA_DATA_UID", (Long) mHeadViewThree.getTag());
                startActivity(intent);
                break;
            case R.id.HeadViewFour:
                intent.putExtra("EXTRA_DATA_UID", (Long) mHeadViewFour.getTag());
                startActivity(intent);
                break;
            case R.id.HeadViewFive:
                intent.putExtra("EXTRA_DATA_UID", (Long) mHeadViewFive.getTag());
                startActivity(intent);
                break;
            // When the grid adapter's count already equals praiseCount, the more button is hidden.
            // addSize is then called, and once getAddSize reaches getResultSize the label switches
            // to the no-more text before the grid redraws.
            case R.id.moreShow:
                if (moreImageGridAdapter.getCount() == praiseCount)
                    mMoreShow.setVisibility(View.GONE);
                moreImageGridAdapter.addSize();
                if (moreImageGridAdapter.getAddSize() >= moreImageGridAdapter.getResultSize())
                    mMoreClick.setText(R.string.activity_my_details_is_more);
                moreImageGridAdapter.notifyDataSetChanged();
                break;
            case R.id.wkd_play_btn:
                // Plays the course video from an mp4 URL built by AttachHelper, and only once
                // course info with media has loaded.
                if (mCourse != null && mCourse.mediaInfo != null)
                    IntentUtil.playVideo(this, AttachHelper.getMp4Url(mCourse.mediaInfo.url));
                break;

        }
    }


    /**
     * Places wkId under EXTRA_WK_ID, the key onCreate reads, and hands the map to
     * IntentUtil.newIntent with this activity's class.
     */
    public static void startWkDetailActivity(Context context, long wkId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(EXTRA_WK_ID, wkId);
        IntentUtil.newIntent(context, WeiKeDetialActivity.class, data);
    }

    @Override
    public void onLastItemVisible() {
        // Skipped while a request is in flight or after the last page. The index advances before
        // the request, and the error callback rolls it back.
        if (!isLoading && hasMore) {
            commentIndex++;
            getCommentsList(true);
        }
    }

    private void addFooterView() {
        // The footer is inflated without a parent and attached to the inner ListView;
        // getCommentsList removes it once paging ends.
        footView = (View) LayoutInflater.from(this).inflate(R.layout.view_circle_footer, null);
        mListviewcomments.getRefreshableView().addFooterView(footView);
    }

}
