/*
 * Builds a class page at runtime from a list of metadata records fetched for the id passed in the
 * launching intent. Each record's numeric type picks a module, and most modules become views
 * stacked top to bottom in a RelativeLayout, each placed below the one before. The fetch starts on
 * the first window focus, after the content height is known, because genModuleHeight gives the
 * last auto-height module whatever space the fixed-height modules leave. The activity then keeps
 * that layout in step with rotation, the soft keyboard, swipes that dock or hide the small video
 * views, and chat image and voice callbacks. EventBus subscriptions are live only between onResume
 * and onPause.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidadvance.topsnackbar.TSnackbar;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.StartMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.TimerMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ChangeLiveVideoSizeEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.HideAttachEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.RestorePositionEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.SIMHideEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.SIMShowEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.SendRestoreImgMsgEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ShowAttachEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ShowTitleBarEvent;
import com.ixrorex.shouxiner.interactiveclass.module.AdvView;
import com.ixrorex.shouxiner.interactiveclass.module.AudioLiveView;
import com.ixrorex.shouxiner.interactiveclass.module.AudioPlayBackView;
import com.ixrorex.shouxiner.interactiveclass.module.ChatListView;
import com.ixrorex.shouxiner.interactiveclass.module.ChatView;
import com.ixrorex.shouxiner.interactiveclass.module.DetailView;
import com.ixrorex.shouxiner.interactiveclass.module.InteractiveModule;
import com.ixrorex.shouxiner.interactiveclass.module.LegacyChatView;
import com.ixrorex.shouxiner.interactiveclass.module.LegacySlideView;
import com.ixrorex.shouxiner.interactiveclass.module.Module;
import com.ixrorex.shouxiner.interactiveclass.module.MonitorView;
import com.ixrorex.shouxiner.interactiveclass.module.PlatformModule;
import com.ixrorex.shouxiner.interactiveclass.module.ReplayModule;
import com.ixrorex.shouxiner.interactiveclass.module.SendVoiceDialog;
import com.ixrorex.shouxiner.interactiveclass.module.SlideView;
import com.ixrorex.shouxiner.interactiveclass.module.SysMsgModule;
import com.ixrorex.shouxiner.interactiveclass.module.TitleBarView;
import com.ixrorex.shouxiner.interactiveclass.module.VideoLiveController;
import com.ixrorex.shouxiner.interactiveclass.module.VideoLiveView;
import com.ixrorex.shouxiner.interactiveclass.module.VideoPlayBackController;
import com.ixrorex.shouxiner.interactiveclass.module.VideoPlayBackView;
import com.ixrorex.shouxiner.interactiveclass.module.WebviewModule;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.ShareDialog;

import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as ChatView's voice-recording listener, so the recording dialog is owned here. It is
 * the shared touch listener for the root layout and both video views, and the click listener for
 * every generated icon. onTouch tells the touch sources apart by view class, and onClick tells the
 * icons apart by their fixed ids.
 */
public class InteractiveClassActivity extends ActivityBase implements ChatView.SendVoiceListenter, View.OnTouchListener, View.OnClickListener {
    /**
     * Highest metadata version this screen accepts. A class record (type 1) with a larger version
     * makes createModule show a toast, finish the activity and stop building.
     */
    private static final int CREATOR_VERSION = 201608;
    /**
     * Request codes handled in onRequestPermissionsResult. Code 1 chains to a camera request (code
     * 2) while camera permission is still missing. Code 2 starts capture and code 3 starts picture
     * selection, both through the chat input module.
     */
    public static final int PERMISSION_REQUEST_1 = 1;
    public static final int PERMISSION_REQUEST_2 = 2;
    public static final int PERMISSION_REQUEST_3 = 3;

    /**
     * Registered in startReceiver for the same action that onStop broadcasts, and unregistered in
     * onDestroy.
     */
    private  MediaPlayerUtil.PlayReceiver mPlayReceiver;

    /**
     * Taken from the "id" argument of the intent's CommandArgument; it is the key for the metadata
     * request. If it is empty, onCreate finishes the activity.
     */
    private String mUUID;
    /**
     * Records in server order. That order decides both the stacking of views and the order of
     * height slots.
     */
    private List<Metadata> mMetadatas;
    private String mTitle;
    /**
     * Set by the video live (4096) and audio live (16384) records. createModule sends an image
     * restored after recreation only when this is true.
     */
    private boolean mHasLiveModule = false;
    private RelativeLayout mRootView = null;
    private ScrollView mScrollView = null;
    /**
     * Every module created, views and non-view modules alike, in metadata order. It stays null
     * until metadata arrives, which is why onConfigurationChanged checks it before touching any
     * layout. onDestroy destroys each entry.
     */
    private List<Module> mModuleList = null;
    /**
     * One height per slot-taking module, filled by genModuleHeight in the same order that
     * createModule reads them through its running index. The last -1 (MATCH_PARENT) becomes the
     * leftover height. Any earlier -1 stays as MATCH_PARENT. Each -2 (WRAP_CONTENT) is replaced by
     * the view class's default height. Both methods must agree on which types take a slot.
     */
    private List<Integer> mModuleHeights = null;
    private boolean mInited = false; //In case of onWindowFocusChanged() may be called many times.

    //Modules
    private SlideView mSlideView = null;
    private LegacySlideView mLegacySlideView = null;
    /**
     * Chat input module. It is moved when the keyboard shows and hides, receives picked or
     * captured image uris, and carries out the actions allowed in onRequestPermissionsResult. If
     * several records of this type exist, the last one created is kept.
     */
    private ChatView mChatView = null;
    private LegacyChatView mLegacyChatView = null;
    private VideoLiveView mVideoLiveView = null;
    private VideoPlayBackView mVideoPlaybackView = null;
    private InteractiveModule mInteractiveModule = null;
    private WebviewModule mWebviewModule = null;

    //Rotation
    private OrientationEventListener mOrientationListener;
    /**
     * Fraction of the screen width used as the rotate icon's top margin; for example, 0.5 on a
     * 1080 px wide screen gives 540 px. The value -1 locks the page to portrait: no orientation
     * listener runs and no rotate or back icons are created.
     */
    private double mRotateButtonY;
    /**
     * Edge tabs shown after a small video is pushed off the left or right edge. Clicking a tab
     * hides it and brings the video back to that side.
     */
    private IcomoonTextView mLeftLiveIcon = null;
    private IcomoonTextView mRightLiveIcon = null;
    private IcomoonTextView mLeftPlaybackIcon = null;
    private IcomoonTextView mRightPlaybackIcon = null;
    /**
     * The rotate icon is visible in portrait and the back icon in landscape; setLandscapeLayout
     * and setPortrait swap them. Both exist only when rotation is allowed.
     */
    private IcomoonTextView mRotateIcon = null;
    private IcomoonTextView mBackIcon = null;
    private VideoLiveController mLiveVideoController;
    private VideoPlayBackController mPlaybackVideoController;

    /**
     * Portrait heights saved by genModuleHeight, so setPortrait can restore the slides after
     * landscape stretched them to the screen.
     */
    private int mSlideViewHeight = 0;
    private int mLegacySlideViewHeight = 0;
    /**
     * Content area height, measured on every window focus gain. The auto-height slot receives this
     * minus the sum of the fixed heights.
     */
    private int mParentHeight = 0;
    /**
     * Normal height of the legacy chat list. onSIMShow may shrink the list below it, and onSIMHide
     * restores it. It becomes the leftover height when that list is the auto-height module.
     */
    private int mLegacyChatListViewHeight = 0;
    private boolean mIsLegacyChatListAutoHeight = false;

    //Share setting
    private boolean mShare_enable;
    private String mShare_title;
    private String mShare_content;
    private String mShare_image;
    private String mShare_url;
    private int mShare_ciclr_type;

    //snackbar tips view
    private boolean mFixedTitle;

    /**
     * While it is 0, the next stacked view aligns to the parent top; otherwise the view goes BELOW
     * this id. Non-view modules and audio live leave it unchanged.
     */
    private int mCurrentViewId = 0; //restore currentview Id for margin attr
    /**
     * Fixed ids so onClick can switch on them. They must stay distinct from each other and from
     * the ids that genViewId hands out upward from mViewId.
     */
    private final int LEFT_LIVE_ICON_ID = 133169168;
    private final int RIGHT_LIVE_ICON_ID = 133169169;
    private final int LEFT_PLAYBACK_ICON_ID = 133169170;
    private final int RIGHT_PLAYBACK_ICON_ID = 133169171;
    private final int ROTATE_ICON_ID = 133169172;
    private final int BACK_ICON_ID = 133169173;
    /**
     * The video views use fixed ids rather than generated ones, so their edge tabs can align to
     * them at creation and again in setPortrait.
     */
    private int mVideoLiveViewId = 133169174;
    private int mVideoPlaybackViewId = 133169175;
    /**
     * Next id genViewId returns; it is incremented after each use.
     */
    private int mViewId = 133169184;
    /**
     * Anchor ids saved at creation, so setPortrait can restore the vertical rules that
     * setLandscapeLayout removes. Below ids come from views placed BELOW their predecessor. Bottom
     * ids come from style-changeable videos aligned to the predecessor's bottom.
     */
    private int mVideoLiveBelowID = 0;
    private int mVideoPlaybackBelowID = 0;
    private int mVideoLiveBottomID = 0;
    private int mVideoPlaybackBottomID = 0;
    private int mSlideBelowID = 0;
    private int mLegacySlideBelowID = 0;

    /**
     * Y of the chat input in the stacked layout, computed by genModuleHeight. onSIMHide puts the
     * input back at this Y, and onSIMShow compares it with the scroll view's height.
     */
    private float mChatViewY = 0.0f;
    /**
     * Created on demand by the voice callbacks and set back to null by hidePopup.
     */
    private SendVoiceDialog mSendVoiceDialog = null;

    /**
     * Minimum horizontal travel in pixels for a fling to count as a swipe. minVelocity 0 accepts
     * any nonzero horizontal speed.
     */
    private int verticalMinDistance = 20;
    private int minVelocity = 0;
    /**
     * Built in onCreate and fed by onTouch, according to which video view received the touch.
     */
    private GestureDetector mPlaybackGestureDetector;
    private GestureDetector mLiveGestureDetector;

    /**
     * Orientation the activity last requested or was told about. It is shared by
     * onConfigurationChanged, the sensor listener, the rotate and back icons, and onBackPressed.
     */
    private boolean mIsLand = false;
    private String mOnExitUrl;

    /**
     * mClick marks a rotation caused by a button or back press, so the sensor listener does not
     * undo it at once. mClickLand and mClickPort record whether the device has since physically
     * reached landscape or portrait. After the rotate icon is tapped, mClickLand is false, so
     * portrait readings are ignored until the device tilts to landscape; that sets mClickLand,
     * clears mClick, and hands control back to the sensor.
     */
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;

    /**
     * Side each small video is docked at. Both start at the right, because the video views are
     * created with ALIGN_PARENT_RIGHT and no right margin.
     */
    private static final int VIDEO_VIEW_POS_LEFT = 0;
    private static final int VIDEO_VIEW_POS_RIGHT = 1;
    private int mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
    private int mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;

    /**
     * Gestures on the live video. A single tap enlarges a small, style-changeable video to full
     * width and always toggles its controls. A fling past verticalMinDistance docks a right-docked
     * video at the left edge, or the reverse. When the video is already at the edge it is flung
     * toward, the fling pushes it off screen and shows that edge's tab.
     */
    private GestureDetector.OnGestureListener mVideoLiveGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {

            // Returning false does not lose the rest of the gesture. The video views are
            // long-clickable, so their own onTouchEvent consumes ACTION_DOWN and later events
            // still reach the detector.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only a small, style-changeable video grows on tap. In landscape it takes the screen
            // height. In portrait its height is the screen width divided by the aspect ratio,
            // unless a height scale is set; for example, 1080 / (16/9) gives 607 px.
            if(mVideoLiveView.mCanChangeStyle)
            {
                if(mVideoLiveView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();

                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if(mVideoLiveView.mVideoHeightScale == 0.0) {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) / mVideoLiveView.getVideoAspectRatio());
                        } else {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoLiveView.mVideoHeightScale);
                        }
                    }

                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    // The width is now full, so any right margin left from left-docking or hiding
                    // would push the video off position; zero puts it back at the right.
                    params.rightMargin = 0;

                    mVideoLiveView.setLayoutParams(params);

                    mVideoLiveView.mStyle = "fullscreen";
                }
            }

            mVideoLiveView.toggleMediaControlsVisiblity();

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Swipes move the video only while it is small; a full-width video is never slid or
            // hidden.
            if(mVideoLiveView.mStyle.equals("small")) {
                if(e1.getX() - e2.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if(mVideoLiveViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_LEFT;
                        // A leftward swipe on a right-docked video slides it by the screen width
                        // minus its own width, so it ends flush with the left edge; for example,
                        // 1080 − 324 moves it 756 px left.
                        slideSurfaceView(mVideoLiveView, 0, - (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth()));
                    } else {
                        // Already at the left edge, so it moves one more width to the left.
                        // hideSurfaceView then parks it off screen and reveals the left tab; true
                        // selects the live tabs.
                        hideSurfaceView(mVideoLiveView, 0, - mVideoLiveView.getWidth(), true);
                    }
                } else if(e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if(mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
                        // A rightward swipe on a left-docked video slides it back by the same
                        // distance it moved out, ending flush with the right edge.
                        slideSurfaceView(mVideoLiveView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth());
                    } else {
                        // Already at the right edge, so it moves one width to the right and the
                        // right live tab appears.
                        hideSurfaceView(mVideoLiveView, 0, mVideoLiveView.getWidth(), true);
                    }
                }
            }

            return false;
        }
    };

    /**
     * Same gestures as the live listener, applied to the playback view and its position field. It
     * passes false to hideSurfaceView, so the playback tabs are the ones revealed.
     */
    private GestureDetector.OnGestureListener mVideoPlaybackGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(mVideoPlaybackView.mCanChangeStyle)
            {
                if(mVideoPlaybackView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();

                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if(mVideoPlaybackView.mVideoHeightScale == 0.0) {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) / mVideoPlaybackView.getVideoAspectRatio());
                        } else {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoPlaybackView.mVideoHeightScale);
                        }
                    }

                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.rightMargin = 0;

                    mVideoPlaybackView.setLayoutParams(params);

                    mVideoPlaybackView.mStyle = "fullscreen";
                }
            }

            mVideoPlaybackView.toggleMediaControlsVisiblity();

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(mVideoPlaybackView.mStyle.equals("small")) {
                if(e1.getX() - e2.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if(mVideoPlaybackViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoPlaybackView, 0, - (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth()));
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, - mVideoPlaybackView.getWidth(), false);
                    }
                } else if(e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if(mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoPlaybackView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth());
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, mVideoPlaybackView.getWidth(), false);
                    }
                }
            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved uri and position are read back before any module exists. createModule consumes
        // them later, after the asynchronous fetch completes.
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_interactive_class);

        if(savedInstanceState != null) {
            mTempUri = (Uri) savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }

        CommandArgument args = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if(args != null) {
            mUUID = args.getArg("id", "");
        }

        // Without an id there is nothing to fetch. finish() only schedules closing, so the rest of
        // onCreate still runs.
        if(TextUtils.isEmpty(mUUID)) {
            finish();
        }

        bindView();

        // The receiver is registered for the whole lifetime of the activity and unregistered in
        // onDestroy.
        startReceiver();

        // Long press is enabled on both detectors, although the listeners ignore onLongPress.
        mLiveGestureDetector = new GestureDetector(this, mVideoLiveGestureListener);
        mLiveGestureDetector.setIsLongpressEnabled(true);

        mPlaybackGestureDetector = new GestureDetector(this, mVideoPlaybackGestureListener);
        mPlaybackGestureDetector.setIsLongpressEnabled(true);
    }

    private void bindView(){
        mRootView = (RelativeLayout)findViewById(R.id.root_view);
        mScrollView = (ScrollView)findViewById(R.id.scroll_view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = getCurrentFocus();
        if(view != null) {
            SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(mModuleList != null) {
                setLandscapeLayout();
            }

            mIsLand = true;
        } else {
            if(mModuleList != null) {
                setPortrait();
            }

            mIsLand = false;
        }
    }

    /**
     * Turns the stacked page into a full-screen slide and video view. It hides the chat, detail,
     * ad, audio playback and title modules, stretches the slides to the screen, and moves the
     * video views and their tabs to the bottom edge. It then shows the back icon and makes the
     * window full screen. setPortrait reverses each step using the heights and anchor ids saved
     * during creation.
     */
    private void setLandscapeLayout() {
        for(Module module : mModuleList) {
            if(module instanceof ChatListView
                    || module instanceof ChatView
                    || module instanceof DetailView
                    || module instanceof LegacyChatView
                    || module instanceof AdvView
                    || module instanceof AudioPlayBackView
                    || module instanceof TitleBarView) {
                ((View)module).setVisibility(View.GONE);
            }
        }

        if(mLegacySlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            params.height = ScreenUtil.getScreenHeight(this);
            params.width = ScreenUtil.getScreenWidth(this);
            // Detaching from the view above (BELOW 0) and pinning to the top lets the slide fill
            // the screen. The anchor stays in mLegacySlideBelowID for setPortrait.
            if(mLegacySlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            mLegacySlideView.setLayoutParams(params);

            // If either video cannot change style, the slide is raised above the other views and
            // consumes every touch. The back icon is raised after it so it stays on top and still
            // receives clicks.
            if((mVideoLiveView != null && !mVideoLiveView.canChange()) || (mVideoPlaybackView != null && !mVideoPlaybackView.canChange())) {
                mLegacySlideView.bringToFront();
                mLegacySlideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                });

                if(mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }

        if(mSlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            params.height = ScreenUtil.getScreenHeight(this);
            params.width = ScreenUtil.getScreenWidth(this);
            // Same detach and pin as for the legacy slide. mSlideBelowID keeps the anchor so
            // setPortrait can reattach it.
            if(mSlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            mSlideView.setLayoutParams(params);

            if((mVideoLiveView != null && !mVideoLiveView.canChange()) || (mVideoPlaybackView != null && !mVideoPlaybackView.canChange())) {
                mSlideView.bringToFront();
                mSlideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                });

                if(mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }

        if(mVideoLiveView != null)
        {
            int parentWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mVideoLiveView.getLayoutParams();

            // Clears every vertical rule the portrait layout may have set, then pins the video to
            // the bottom of the screen.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            // A small video takes 30% of the landscape width. For example, 1920 gives 576 px wide,
            // and an aspect ratio of 16/9 then gives 324 px high. A fullscreen video fills the
            // whole screen.
            if(mVideoLiveView.mStyle.equals("small")) {
                params.width = (int) (parentWidth * 0.3);

                if(mVideoLiveView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
                }
            }
            else if(mVideoLiveView.mStyle.equals("fullscreen")) {
                params.width = parentWidth;
                params.height = ScreenUtil.getScreenHeight(this);
            }

            // A nonzero right margin means the video has left its right-docked spot. The margin is
            // recomputed for the new screen width from the docked side and from whether that
            // side's tab is showing.
            if(params.rightMargin != 0) {
                if(mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if(mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = parentWidth - params.width;
                    }
                } else {
                    if(mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = parentWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }

            mVideoLiveView.setLayoutParams(params);

            // The edge tabs follow the video to the parent bottom, as tall as the video and a
            // fifth as wide; a 324 px high video gets 64 px wide tabs.
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)mLeftLiveIcon.getLayoutParams();
            leftParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftParams.height = params.height;
            leftParams.width = (int) (leftParams.height * 0.2);
            mLeftLiveIcon.setLayoutParams(leftParams);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)mRightLiveIcon.getLayoutParams();
            rightParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightParams.height = params.height;
            rightParams.width = (int) (rightParams.height * 0.2);
            mRightLiveIcon.setLayoutParams(rightParams);
        }

        if(mVideoPlaybackView != null)
        {
            int parentWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mVideoPlaybackView.getLayoutParams();

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            if(mVideoPlaybackView.mStyle.equals("small")) {
                params.width = (int) (parentWidth * 0.3);

                if(mVideoPlaybackView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
                }
            }
            else if(mVideoPlaybackView.mStyle.equals("fullscreen")) {
                params.width = parentWidth;
                params.height = ScreenUtil.getScreenHeight(this);
            }

            if(params.rightMargin != 0) {
                if(mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if(mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = parentWidth - params.width;
                    }
                } else {
                    if(mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = parentWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }

            mVideoPlaybackView.setLayoutParams(params);

            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)mLeftPlaybackIcon.getLayoutParams();
            leftParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftParams.height = params.height;
            leftParams.width = (int) (leftParams.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(leftParams);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)mRightPlaybackIcon.getLayoutParams();
            rightParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightParams.height = params.height;
            rightParams.width = (int) (rightParams.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(rightParams);
        }

        // Only the interactive module is told about the orientation change; the other non-view
        // modules are not called.
        if(mInteractiveModule != null) {
            mInteractiveModule.onScreenLandspace();
        }

        // Removing the root listener stops taps near the top from showing the title snackbar in
        // landscape; setPortrait restores it.
        mRootView.setOnTouchListener(null);

        if(mBackIcon != null) {
            mBackIcon.setVisibility(View.VISIBLE);
        }
        if(mRotateIcon != null) {
            mRotateIcon.setVisibility(View.GONE);
        }

        fullScreen();
    }

    /**
     * Reverse of setLandscapeLayout. It shows the hidden modules again, restores the slide heights
     * and anchors, and re-anchors the videos under their saved ids. It then restores the root
     * touch listener, swaps the back and rotate icons, and leaves full screen. The portrait height
     * of a fullscreen video comes from the width and the aspect ratio or scale, not from the
     * screen height.
     */
    private void setPortrait() {
        for(Module module : mModuleList) {
            if(module instanceof ChatListView
                    || module instanceof ChatView
                    || module instanceof DetailView
                    || module instanceof LegacyChatView
                    || module instanceof AdvView
                    || module instanceof AudioPlayBackView
                    || module instanceof TitleBarView) {
                ((View)module).setVisibility(View.VISIBLE);
            }
        }

        if(mLegacySlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            params.height = mLegacySlideViewHeight;
            params.width = ScreenUtil.getScreenWidth(this);
            if(mLegacySlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mLegacySlideBelowID);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }

            mLegacySlideView.setLayoutParams(params);

            // Clears the touch-swallowing listener that landscape may have installed.
            mLegacySlideView.setOnTouchListener(null);
        }

        if(mSlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            params.height = mSlideViewHeight;
            params.width = ScreenUtil.getScreenWidth(this);
            if(mSlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mSlideBelowID);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }

            mSlideView.setLayoutParams(params);

            mSlideView.setOnTouchListener(null);
        }

        if(mVideoLiveView != null)
        {
            int parentWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mVideoLiveView.getLayoutParams();

            // Restores the creation-time anchor: BELOW for a video that cannot change style,
            // ALIGN_BOTTOM over the previous view for one that can, and parent top when the video
            // was first. The ALIGN_PARENT_BOTTOM rule from landscape is then removed.
            if(mVideoLiveBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mVideoLiveBelowID);
            } else {
                if(mVideoLiveBottomID != 0) {
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveBottomID);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if(mVideoLiveView.mStyle.equals("small")) {
                params.width = (int) (parentWidth * 0.3);

                if(mVideoLiveView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
                }
            }
            else if(mVideoLiveView.mStyle.equals("fullscreen")) {
                params.width = parentWidth;

                if(mVideoLiveView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
                }
            }

            if(params.rightMargin != 0) {
                if(mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if(mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = parentWidth - params.width;
                    }
                } else {
                    if(mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = parentWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }

            mVideoLiveView.setLayoutParams(params);

            // The tabs go back to aligning with the video's bottom through its fixed id, instead
            // of with the parent bottom.
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)mLeftLiveIcon.getLayoutParams();
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            leftParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            leftParams.height = params.height;
            leftParams.width = (int) (leftParams.height * 0.2);
            mLeftLiveIcon.setLayoutParams(leftParams);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)mRightLiveIcon.getLayoutParams();
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rightParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            rightParams.height = params.height;
            rightParams.width = (int) (rightParams.height * 0.2);
            mRightLiveIcon.setLayoutParams(rightParams);
        }

        if(mVideoPlaybackView != null)
        {
            int parentWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mVideoPlaybackView.getLayoutParams();

            // Same re-anchoring as for live video, using the playback anchor fields.
            if(mVideoPlaybackBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mVideoPlaybackBelowID);
            } else {
                if(mVideoPlaybackBottomID != 0) {
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackBottomID);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if(mVideoPlaybackView.mStyle.equals("small")) {
                params.width = (int) (parentWidth * 0.3);

                if(mVideoPlaybackView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
                }
            }
            else if(mVideoPlaybackView.mStyle.equals("fullscreen")) {
                params.width = parentWidth;

                if(mVideoPlaybackView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
                }
            }

            if(params.rightMargin != 0) {
                if(mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if(mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = parentWidth - params.width;
                    }
                } else {
                    if(mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = parentWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }

            mVideoPlaybackView.setLayoutParams(params);

            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)mLeftPlaybackIcon.getLayoutParams();
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            leftParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            leftParams.height = params.height;
            leftParams.width = (int) (leftParams.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(leftParams);
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)mRightPlaybackIcon.getLayoutParams();
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rightParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            rightParams.height = params.height;
            rightParams.width = (int) (rightParams.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(rightParams);
        }

        if(mInteractiveModule != null) {
            mInteractiveModule.onScreenPortrait();
        }

        // Re-enables the top-fifth touch check that posts ShowTitleBarEvent.
        mRootView.setOnTouchListener(this);

        if(mBackIcon != null) {
            mBackIcon.setVisibility(View.GONE);
        }
        if(mRotateIcon != null) {
            mRotateIcon.setVisibility(View.VISIBLE);
        }

        // quitFullScreen also clears FLAG_LAYOUT_NO_LIMITS.
        quitFullScreen();
    }

    private void getMetadata() {
        // Fetches the metadata asynchronously and builds the page in the callback. A nonzero
        // result code or an empty list shows a toast and finishes. onError only shows the toast,
        // and the activity stays open with no modules.
        AppService.getInstance().getInteractiveMetadataAsync(mUUID, new AsyncCallbackWrapper<ApiDataResult<List<Metadata>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Metadata>> result) {
                super.onComplete(result);
                if(result.resultCode != 0) {
                    Toast.makeText(InteractiveClassActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();

                    finish();
                }
                else {
                    if (result.data == null || result.data.size() == 0) {
                        Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();

                        finish();
                    } else {
                        mMetadatas = result.data;

                        // The lists are created fresh just before createModule. genModuleHeight
                        // appends to mModuleHeights, so slot positions line up with the metadata
                        // order only when the list starts empty.
                        mModuleList = new ArrayList<>();
                        mModuleHeights = new ArrayList<>();

                        createModule();
                    }
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            mParentHeight = getAreaHeight(this);
            if(!mInited) {
                getMetadata();
                mInited = true;
            }
        }
    }

    /**
     * Height of the window's content frame, read from that view's drawing rect.
     */
    private int getAreaHeight(Activity context) {
        Rect outRect = new Rect();
        context.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
        return outRect.height();
    }

    /**
     * Walks the records in order after genModuleHeight has sized the slots. Each record's type
     * picks a module, and each stacked view takes the next slot and anchors below the previous
     * stacked view. After the loop it adds the rotation icons and the touch, layout and scroll
     * listeners. It then posts the start event and replays any position or image saved before
     * recreation.
     */
    private void createModule() {
        genModuleHeight();

        // position in mModuleHeights of the next module that has a height
        int index = 0;
        for(int i = 0; i < mMetadatas.size(); i++)
        {
            Metadata metadata = mMetadatas.get(i);

            // 学堂
            if(1L == metadata.type)
            {
                // reject metadata made by a newer creator version
                if(metadata.version > CREATOR_VERSION) {
                    Toast.makeText(this, getString(R.string.interactive_class_low_version), Toast.LENGTH_LONG).show();

                    finish();
                    return;
                }

                // The class record (type 1) carries page-wide settings and takes no height slot,
                // so index is not advanced.
                mTitle = metadata.title;
                mShare_enable = metadata.share_enable;
                mShare_title = metadata.share_title;
                mShare_content = metadata.share_content;
                mShare_image = metadata.share_image;
                mShare_url = metadata.share_url;
                mShare_ciclr_type = metadata.share_circle_type;

                mRotateButtonY = metadata.rotateButtonY;
                mFixedTitle = metadata.fixedTitle;
                mOnExitUrl = metadata.onExit;
                // -1 locks portrait: any existing orientation listener is disabled, onResume will
                // not start one, and no rotate or back icon is created.
                if(mRotateButtonY == -1) {
                    if(mOrientationListener != null) {
                        mOrientationListener.disable();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // 数据大屏
            else if(2L == metadata.type)
            {
                // Pattern shared by the stacked views: take the next precomputed height, sit BELOW
                // the previous stacked view or at the parent top, advance index, then take a fresh
                // id that becomes the anchor for the next view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }

                index++;

                MonitorView view = new MonitorView(this);
                view.setLayoutParams(params);
                view.setBackgroundColor(getResources().getColor(R.color.black));
                view.setTextColor(getResources().getColor(R.color.green1));
                view.setTextSize(14);
                view.setGravity(Gravity.CENTER);
                view.setMovementMethod(ScrollingMovementMethod.getInstance());
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);
            }

            else if(4L == metadata.type)
            {
                // Types 4, 8, 16, 65536 and 131072 create non-view modules. They join mModuleList
                // so onDestroy destroys them, but they take no height slot and do not change the
                // anchor.
                PlatformModule platformModule = new PlatformModule();
                platformModule.initModule(this, metadata);

                mModuleList.add(platformModule);
            }

            else if(8L == metadata.type)
            {
                ReplayModule replayModule = new ReplayModule();
                replayModule.initModule(this, metadata);

                mModuleList.add(replayModule);
            }

            else if(16L == metadata.type)
            {
                SysMsgModule sysMsgModule = new SysMsgModule();
                sysMsgModule.initModule(this, metadata);

                mModuleList.add(sysMsgModule);
            }

            // 翻屏讲义
            else if(32L == metadata.type)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    // Saved so setPortrait can reattach the slide below this view after landscape
                    // detached it.
                    mSlideBelowID = mCurrentViewId;
                }
                index++;

                SlideView view = new SlideView(this);
                view.setLayoutParams(params);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);

                mSlideView = view;
            }

            // 原翻屏讲义
            else if(64L == metadata.type)
            {
                // Unlike the other stacked views, the legacy slide gets an explicit screen width,
                // centered. Its height is also passed to it directly, from the slot just consumed
                // (index − 1).
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), mModuleHeights.get(index));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mLegacySlideBelowID = mCurrentViewId;
                }
                index++;

                LegacySlideView view = new LegacySlideView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);
                view.setViewHeight(mModuleHeights.get(index - 1));

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);

                mLegacySlideView = view;
            }

            // 聊天列表
            else if(128L == metadata.type)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                index++;

                ChatListView view = new ChatListView(this);
                view.setLayoutParams(params);
                // Transparent cache hint and selector, no divider, and 10 dp top and bottom
                // padding. Stacking from the bottom with the always-scroll transcript mode keeps
                // the newest messages in view as items arrive.
                view.setCacheColorHint(0x00000000);
                view.setSelector(R.color.transparent);
                view.setDivider(null);
                view.setScrollContainer(true);
                view.setPadding(0, UnitUtil.dip2px(10), 0, UnitUtil.dip2px(10));
                view.setStackFromBottom(true);
                view.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                view.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);

                // Touching the chat list hides attachments and asks the outer ScrollView not to
                // intercept during the gesture; the request is released on ACTION_UP. It also
                // hides both video controllers. Returning false leaves the touch to the list.
                view.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        EventBus.getDefault().post(new HideAttachEvent());

                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }

                        if(mVideoPlaybackView != null) {
                            mVideoPlaybackView.hideContorller();
                        }
                        if(mVideoLiveView != null) {
                            mVideoLiveView.hideContorller();
                        }

                        return false;
                    }
                });
            }

            // 聊天输入框
            else if(256L == metadata.type)
            {
                // The chat input wraps its content. Its slot is still consumed (index++) so the
                // later views read the right heights, even though this view ignores the value.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                index++;

                ChatView view = new ChatView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);
                view.setSendVoiceListenter(this);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);

                mChatView = view;

                // Pan mode keeps the layout size when the keyboard opens, with the keyboard hidden
                // at start. onSIMShow then repositions this input itself.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // The chat input receives the outer ScrollView.
                mChatView.setScrollView(mScrollView);
            }

            // 细节
            else if(512L == metadata.type)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                index++;

                DetailView view = new DetailView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);
            }

            // 原聊天列表
            else if(1024L == metadata.type)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                index++;

                LegacyChatView view = new LegacyChatView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);

                mLegacyChatView = view;

                // The legacy chat uses resize mode instead; onSIMShow then shortens the list to
                // fit above the keyboard. If both chat types appear, the record processed last
                // sets the window's mode.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                view.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }

                        if(mVideoPlaybackView != null) {
                            mVideoPlaybackView.hideContorller();
                        }
                        if(mVideoLiveView != null) {
                            mVideoLiveView.hideContorller();
                        }

                        return false;
                    }
                });
            }

            // 广告
            else if(2048L == metadata.type)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                index++;

                AdvView view = new AdvView(this);
                view.setLayoutParams(params);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);
            }

            // 视屏直播
            else if(4096L == metadata.type)
            {
                // Marks the page as live, which createModule later checks before restoring a
                // pending image. Small style takes 30% of the screen width and fullscreen the full
                // width; any other style leaves the width at 0.
                mHasLiveModule = true;

                int style_width = 0;
                if(metadata.style.equals("small")) {
                    style_width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if(metadata.style.equals("fullscreen")) {
                    style_width = ScreenUtil.getScreenWidth(this);
                }

                // A slot height of 0 is replaced by width × videoHeightScale; for example, 324 px
                // × 0.5625 gives 182 px. The updated slot is the one reused for this view.
                if(mModuleHeights.get(index) == 0) {
                    mModuleHeights.set(index, (int)(style_width * metadata.videoHeightScale));
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(style_width, mModuleHeights.get(index));
                // Videos dock at the right. A style-changeable video aligns its bottom with the
                // previous view, overlaying it. One that cannot change style goes BELOW the
                // previous view. The anchor is saved for setPortrait.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    if(metadata.canChangeStyle) {
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);

                        mVideoLiveBottomID = mCurrentViewId;
                    } else {
                        params.addRule(RelativeLayout.BELOW, mCurrentViewId);

                        mVideoLiveBelowID = mCurrentViewId;
                    }
                }

                index++;

                VideoLiveView view = new VideoLiveView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);
                // The activity's onTouch sends this view's touches to the live gesture detector.
                view.setOnTouchListener(this);
                // Long-clickable makes the view's own onTouchEvent consume ACTION_DOWN when the
                // detector returns false, so the rest of each gesture still arrives and taps and
                // flings are recognized.
                view.setLongClickable(true);
                view.setId(mVideoLiveViewId);

                // The fixed id, not a generated one, becomes the anchor for the next stacked view.
                mCurrentViewId = mVideoLiveViewId;

                // The controller is attached to the view and anchored to it; the gesture listeners
                // toggle it and several touch handlers hide it.
                mLiveVideoController = new VideoLiveController(this);
                view.setMediaController(mLiveVideoController);
                mLiveVideoController.setAnchorView(view);

                mRootView.addView(view);
                mModuleList.add(view);

                mVideoLiveView = view;
                mVideoLiveView.setBackgroundColor(getResources().getColor(R.color.transparent));

                // The edge tabs start hidden and aligned to the video's bottom at the screen
                // edges. hideSurfaceView sizes and reveals them, and onClick hides them again and
                // returns the video.
                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                leftParams.addRule(RelativeLayout.ALIGN_BOTTOM ,mVideoLiveViewId);
                leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                mLeftLiveIcon = new IcomoonTextView(this);
                mLeftLiveIcon.setLayoutParams(leftParams);
                mLeftLiveIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftLiveIcon.setGravity(Gravity.CENTER);
                mLeftLiveIcon.setText(getString(R.string.video_left_icon));
                mLeftLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftLiveIcon.setTextSize(22f);
                mLeftLiveIcon.setVisibility(View.GONE);
                mLeftLiveIcon.setId(LEFT_LIVE_ICON_ID);

                RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightParams.addRule(RelativeLayout.ALIGN_BOTTOM ,mVideoLiveViewId);
                rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                mRightLiveIcon = new IcomoonTextView(this);
                mRightLiveIcon.setLayoutParams(rightParams);
                mRightLiveIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightLiveIcon.setGravity(Gravity.CENTER);
                mRightLiveIcon.setText(getString(R.string.video_right_icon));
                mRightLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightLiveIcon.setTextSize(22f);
                mRightLiveIcon.setVisibility(View.GONE);
                mRightLiveIcon.setId(RIGHT_LIVE_ICON_ID);

                mRootView.addView(mLeftLiveIcon);
                mRootView.addView(mRightLiveIcon);

                mLeftLiveIcon.setOnClickListener(this);
                mRightLiveIcon.setOnClickListener(this);
            }

            // 视屏回放
            else if(8192L == metadata.type)
            {
                // Same setup as live video, with the playback ids, controller, tabs and anchor
                // fields. It does not set mHasLiveModule.
                int style_width = 0;
                if(metadata.style.equals("small")) {
                    style_width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if(metadata.style.equals("fullscreen")) {
                    style_width = ScreenUtil.getScreenWidth(this);
                }

                if(mModuleHeights.get(index) == 0) {
                    mModuleHeights.set(index, (int)(style_width * metadata.videoHeightScale));
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(style_width, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    if(metadata.canChangeStyle) {
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);

                        mVideoPlaybackBottomID = mCurrentViewId;
                    } else {
                        params.addRule(RelativeLayout.BELOW, mCurrentViewId);

                        mVideoPlaybackBelowID = mCurrentViewId;
                    }
                }

                index++;
                VideoPlayBackView view = new VideoPlayBackView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);
                view.setOnTouchListener(this);
                view.setLongClickable(true);
                view.setId(mVideoPlaybackViewId);

                mCurrentViewId = mVideoPlaybackViewId;

                mPlaybackVideoController = new VideoPlayBackController(this);
                view.setMediaController(mPlaybackVideoController);
                mPlaybackVideoController.setAnchorView(view);

                mRootView.addView(view);
                mModuleList.add(view);

                mVideoPlaybackView = view;
                mVideoPlaybackView.setBackgroundColor(getResources().getColor(R.color.transparent));

                RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                leftParams.addRule(RelativeLayout.ALIGN_BOTTOM ,mVideoPlaybackViewId);
                leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                mLeftPlaybackIcon = new IcomoonTextView(this);
                mLeftPlaybackIcon.setLayoutParams(leftParams);
                mLeftPlaybackIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftPlaybackIcon.setGravity(Gravity.CENTER);
                mLeftPlaybackIcon.setText(getString(R.string.video_left_icon));
                mLeftPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftPlaybackIcon.setTextSize(22f);
                mLeftPlaybackIcon.setVisibility(View.GONE);
                mLeftPlaybackIcon.setId(LEFT_PLAYBACK_ICON_ID);

                RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightParams.addRule(RelativeLayout.ALIGN_BOTTOM ,mVideoPlaybackViewId);
                rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                mRightPlaybackIcon = new IcomoonTextView(this);
                mRightPlaybackIcon.setLayoutParams(rightParams);
                mRightPlaybackIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightPlaybackIcon.setGravity(Gravity.CENTER);
                mRightPlaybackIcon.setText(getString(R.string.video_right_icon));
                mRightPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightPlaybackIcon.setTextSize(22f);
                mRightPlaybackIcon.setVisibility(View.GONE);
                mRightPlaybackIcon.setId(RIGHT_PLAYBACK_ICON_ID);

                mRootView.addView(mLeftPlaybackIcon);
                mRootView.addView(mRightPlaybackIcon);

                mLeftPlaybackIcon.setOnClickListener(this);
                mRightPlaybackIcon.setOnClickListener(this);
            }

            // 语音直播
            else if(16384L == metadata.type)
            {
                mHasLiveModule = true;

                // Audio live gets a full-width, 1 px view with no position rule, so it sits at the
                // parent's top-left. It does not become an anchor. index advances to skip its
                // slot.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                index++;
                AudioLiveView view = new AudioLiveView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);

                mRootView.addView(view);
                mModuleList.add(view);
            }

            // 语音回放
            else if(32768L == metadata.type)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                index++;

                AudioPlayBackView view = new AudioPlayBackView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);
            }

            // 模块
            else if(65536L == metadata.type)
            {
                InteractiveModule interactiveModule = new InteractiveModule();
                interactiveModule.initModule(this, metadata);

                mModuleList.add(interactiveModule);
                mInteractiveModule = interactiveModule;
            }

            // webview框架
            else if(131072L == metadata.type)
            {
                WebviewModule webviewModule = new WebviewModule();
                webviewModule.initModule(this, metadata);

                mModuleList.add(webviewModule);
                mWebviewModule = webviewModule;
            }

            else if(262144L == metadata.type)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if(mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                index++;

                TitleBarView view = new TitleBarView(this);
                view.setLayoutParams(params);
                view.initModule(this, metadata);

                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);

                mRootView.addView(view);
                mModuleList.add(view);
            }
        }

        // Rotation icons exist only when rotation is allowed. The rotate icon sits at the top
        // right, its top margin being mRotateButtonY × screen width. The back icon sits at the top
        // left and stays hidden until landscape.
        if(mRotateButtonY != -1) {
            RelativeLayout.LayoutParams rotateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rotateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rotateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rotateParams.rightMargin = UnitUtil.dip2px(14);
            rotateParams.topMargin = (int)(mRotateButtonY * ScreenUtil.getScreenWidth(this));

            mRotateIcon = new IcomoonTextView(this);
            mRotateIcon.setLayoutParams(rotateParams);
            mRotateIcon.setGravity(Gravity.CENTER);
            mRotateIcon.setText(getString(R.string.video_rotate));
            mRotateIcon.setTextColor(getResources().getColor(R.color.srs_text));
            mRotateIcon.setTextSize(26f);
            mRotateIcon.setId(ROTATE_ICON_ID);
            mRotateIcon.setOnClickListener(this);

            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backParams.leftMargin = UnitUtil.dip2px(14);
            backParams.topMargin = UnitUtil.dip2px(12);

            mBackIcon = new IcomoonTextView(this);
            mBackIcon.setLayoutParams(backParams);
            mBackIcon.setGravity(Gravity.CENTER);
            mBackIcon.setText(getString(R.string.icomoon_back_empty_111));
            mBackIcon.setTextColor(getResources().getColor(R.color.black));
            mBackIcon.setTextSize(22f);
            mBackIcon.setId(BACK_ICON_ID);
            mBackIcon.setVisibility(View.GONE);
            mBackIcon.setOnClickListener(this);

            mRootView.addView(mRotateIcon);
            mRootView.addView(mBackIcon);
        }

        // Root touches go to onTouch, which posts ShowTitleBarEvent for a press in the top fifth
        // of the screen.
        mRootView.setOnTouchListener(this);

        // Runs on every layout pass and posts a show or hide event each time, not only when the
        // state changes. The events reach onSIMShow and onSIMHide only while the activity is
        // registered.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (keyboardShown(mRootView.getRootView())) {
                    EventBus.getDefault().post(new HideAttachEvent());
                    EventBus.getDefault().post(new SIMShowEvent());
                }
                else {
                    EventBus.getDefault().post(new SIMHideEvent());
                }
            }
        });

        // Any touch on the scroll view hides attachments and both video controllers without
        // consuming the touch.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(new HideAttachEvent());

                if(mVideoPlaybackView != null) {
                    mVideoPlaybackView.hideContorller();
                }
                if(mVideoLiveView != null) {
                    mVideoLiveView.hideContorller();
                }

                return false;
            }
        });

        // Posted only after every module has been created and added to the root.
        EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));

        // After recreation, mPrePos holds the saved position, which modules receive through
        // RestorePositionEvent. With a live module, a pending image is also sent to chat at that
        // position. mPrePos is reset to -1 afterwards in every case.
        if(mPrePos != -1) {
            EventBus.getDefault().post(new RestorePositionEvent(mPrePos));
        }

        if(mHasLiveModule && null != mTempUri) {

            if(mChatView != null) {
                mChatView.setTempUri(mTempUri);
                mChatView.sendImageMsg(mPrePos);
            }

            mTempUri = null;
        }

        mPrePos = -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendRestoreImgMsg(SendRestoreImgMsgEvent event) {
        if(null != mTempUri) {
            if(mChatView != null) {
                mChatView.setTempUri(mTempUri);
                mChatView.sendImageMsg(event.mPosition);
            }

            mTempUri = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mModuleList != null) {
            for(Module module : mModuleList) {
                module.destroyModule();
            }
        }

        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mPlayReceiver);
    }

    /**
     * Parses a height spec. Any '*' gives MATCH_PARENT (-1, an auto slot), and any '@' gives
     * WRAP_CONTENT (-2, the type's default). Otherwise the number is scaled by the screen width,
     * so "0.5" on 1080 px gives 540. A non-numeric string throws NumberFormatException from
     * parseDouble.
     */
    private int getViewHeight(String heightString, int defaultHeight) {
        int height = defaultHeight;

        if(heightString.contains("*")) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if(heightString.contains("@")) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            double scale = Double.parseDouble(heightString);
            height = (int) (ScreenUtil.getScreenWidth(this) * scale);
        }

        return height;
    }

    /*
    1.根据自动/固定的位置，计算聊天输入框的Y坐标。
    2.只有最后一个自动高度的模块分配剩余高度。
    */
    private void genModuleHeight() {
        // autoIndex is the slot of the last auto-height module, and sum is the total of the fixed
        // heights. chatEdit records whether an auto module comes before the chat input, in which
        // case the leftover height is added to the input's Y.
        int autoIndex = -1;
        int sum = 0;
        int height = 0;
        boolean chatEdit = false;

        for(int i = 0; i < mMetadatas.size(); i++) {
            Metadata m = mMetadatas.get(i);
            // The -1 and -2 returned here are the MATCH_PARENT and WRAP_CONTENT markers that each
            // branch below tests.
            height = getViewHeight(m.height, -1);

            // 数据大屏
            if(2L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = MonitorView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 翻屏讲义
            else if(32L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = SlideView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
                // Saved so setPortrait can restore it after landscape.
                mSlideViewHeight = height;
            }

            // 原翻屏讲义
            else if(64L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = LegacySlideView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
                mLegacySlideViewHeight = height;
            }

            // 聊天列表
            else if(128L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = ChatListView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 聊天输入框
            else if(256L == m.type) {
                if(autoIndex != -1) {
                    chatEdit = true;
                }

                // The input's Y is the sum of the fixed heights above it, taken before its own
                // height is added.
                mChatViewY = sum + 0;

                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = ChatView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 细节
            else if(512L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = DetailView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 原聊天列表
            else if(1024L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                    // Flags the legacy chat list as auto-sized, so its normal height becomes the
                    // leftover computed after the loop.
                    mIsLegacyChatListAutoHeight = true;
                } else if(height == -2) {
                    height = LegacyChatView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
                mLegacyChatListViewHeight = height;
            }

            // 广告
            else if(2048L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = AdvView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 视屏直播
            else if(4096L == m.type)
            {
                int style_width = 0;
                if(m.style.equals("small")) {
                    style_width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if(m.style.equals("fullscreen")) {
                    style_width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // A numeric spec for video is still scaled by the full screen width, not by the
                // 30% style width; the style width is passed only as getViewHeight's default.
                height = getViewHeight(m.height, style_width);

                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = VideoLiveView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 视屏回放
            else if(8192L == m.type) {
                int style_width = 0;
                if(m.style.equals("small")) {
                    style_width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if(m.style.equals("fullscreen")) {
                    style_width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                height = getViewHeight(m.height, style_width);

                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = VideoPlayBackView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 语音直播
            else if(16384L == m.type)
            {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = AudioLiveView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // 语音回放
            else if(32768L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = AudioPlayBackView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }

            // TitleBarView
            else if(262144L == m.type) {
                if(height == -1) {
                    autoIndex = mModuleHeights.size();
                } else if(height == -2) {
                    height = TitleBarView.getViewHeight();

                    sum += height;
                } else {
                    sum += height;
                }

                mModuleHeights.add(new Integer(height));
            }
        }

        // Worked example: a content area of 1700 px and fixed heights of 300 + 120 + 100 = 520
        // give the auto slot 1180 px. If several modules ask for auto, only the last gets this
        // value.
        if(autoIndex != -1) {
            height = mParentHeight - sum;

            mModuleHeights.set(autoIndex, height);
        }

        // With an auto slot present, height holds the leftover at this point, so the auto-sized
        // legacy list records that value as its normal height.
        if(mIsLegacyChatListAutoHeight) {
            mLegacyChatListViewHeight = height;
        }

        // An auto module above the input pushes it down by the leftover; for example, 300 px of
        // fixed height above it plus 1180 puts the input at 1480.
        if(chatEdit) {
            mChatViewY += height;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mWebviewModule != null) {
            mWebviewModule.onFinish();
        }

        EventBus.getDefault().register(this);

        if(mRotateButtonY != -1) {
            startListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        // The sensor listener is disabled while paused; startListener re-enables it on the next
        // resume.
        if(mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    @Override
    public void showWantToCancelPopup() {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.showWantToCancelPopup();
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showWantToCancelPopup();
        }
    }

    @Override
    public void showRecordingPopup() {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.showRecordingPopup();
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showRecordingPopup();
        }
    }

    @Override
    public void hidePopup() {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }
    }

    @Override
    public void updateVoiceLevel(int level) {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.updateVoiceLevel(level);
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.updateVoiceLevel(level);
        }
    }

    @Override
    public void showTooShortPopup() {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.showTooShortPopup();
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showTooShortPopup();
        }
    }

    private void addSendVoiceDialog() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v instanceof RelativeLayout) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && event.getRawY() >= 0
                    && event.getRawY() < ScreenUtil.getScreenHeight(this) / 5) {
                EventBus.getDefault().post(new ShowTitleBarEvent());
            }

            return false;
        } else if(v instanceof VideoLiveView) {
            return mLiveGestureDetector.onTouchEvent(event);
        } else {
            return mPlaybackGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Creates the sensor listener once and re-enables it on each resume. Readings within 30° of 0
     * or 360 count as portrait. Readings of 50–130 and 230–310 count as landscape: 230–310
     * requests normal landscape and 50–130 reverse landscape. A reading between those bands, or
     * the unknown value -1 when the device lies flat, leaves the state unchanged.
     */
    private final void startListener() {
        if (mOrientationListener == null) {

            mOrientationListener = new OrientationEventListener(this) {

                @Override
                public void onOrientationChanged(int rotation) {

                    if (((rotation >= 0) && (rotation <= 30))
                            || (rotation >= 330)) {
                        // While a button rotation is pending, a portrait reading clears mClick
                        // only if the page is already portrait (after back) or the device reached
                        // landscape after the rotate tap. Otherwise the reading is ignored, so the
                        // sensor does not undo the tap.
                        if(mClick) {
                            if(!mIsLand || mClickLand) {
                                mClickPort = true;
                                mClick = false;
                                mIsLand = false;
                            }
                        } else {
                            // When the sensor is in control, an orientation is requested only when
                            // the state actually differs, so repeated readings in the same band do
                            // nothing.
                            if(mIsLand) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                mIsLand = false;
                                mClick = false;
                            }
                        }

                    } else if (((rotation >= 230) && (rotation <= 310))
                            || ((rotation >= 50) && (rotation <= 130))) {
                        // Mirror of the portrait case: after the back icon or a back press,
                        // mClickPort is false, so holding the device in landscape does not flip
                        // the page back until the device has been portrait.
                        if(mClick) {
                            if(mIsLand || mClickPort) {
                                mClickLand = true;
                                mClick = false;
                                mIsLand = true;
                            }
                        } else {
                            if(!mIsLand) {
                                if ((rotation >= 230) && (rotation <= 310)) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                }
                                mIsLand = true;
                                mClick = false;
                            }
                        }
                    }
                }
            };
        }

        mOrientationListener.enable();
    }

    private void showTitleView() {
        // Shows the page title in a top snackbar with a transparent background and white,
        // single-line, centered text. If the snackbar's view is a LinearLayout, a back button is
        // inserted at its start and a share button appended at its end.
        TSnackbar snackbar = TSnackbar.make(mRootView, mTitle, TSnackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(com.ixrorex.shouxiner.R.id.snackbar_text);
        sbView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        textView.setTextColor(getResources().getColor(R.color.white1));
        textView.setTextSize(19);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        if(sbView instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout)sbView;

            Button backView = new Button(this);
            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
            backParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            backParams.leftMargin = 28;
            backView.setLayoutParams(backParams);
            backView.setBackgroundResource(R.drawable.back_icon);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button runs the exit scheme, if any, before closing, just as
                    // onBackPressed does in portrait.
                    onExit();

                    finish();
                }
            });

            layout.addView(backView, 0);

            Button shareView = new Button(this);
            LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
            shareParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            shareParams.rightMargin = 28;
            shareView.setLayoutParams(shareParams);
            shareView.setBackgroundResource(R.drawable.forward_icon);
            if(mShare_enable) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's 25 dp of space in the row.
                shareView.setVisibility(View.INVISIBLE);
            }
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share message is built from the fields copied from the class record,
                    // with isShareCircle set.
                    ServiceChatMessage.Message msg = new ServiceChatMessage.Message();
                    msg.mid = mUUID;
                    msg.url = mShare_url;
                    msg.title = mShare_title;
                    msg.image = mShare_image;
                    msg.summary = mShare_content;
                    msg.type = mShare_ciclr_type;
                    msg.isShareCircle = true;
                    ShareDialog dialog = new ShareDialog(InteractiveClassActivity.this, msg);
                    dialog.show();
                }
            });

            layout.addView(shareView, -1);
        }

        snackbar.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMShow(SIMShowEvent event) {
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        if(mVideoPlaybackView != null) {
            mVideoPlaybackView.hideContorller();
        }
        if(mVideoLiveView != null) {
            mVideoLiveView.hideContorller();
        }

        if(mRotateIcon != null) {
            mRotateIcon.setVisibility(View.GONE);
        }

        Log.e("Rowan", "Show sim");

        if(mChatView != null) {
            mChatView.setX(0);

            Rect outRect= new Rect();
            mRootView.getWindowVisibleDisplayFrame(outRect);

            float height = mScrollView.getHeight();
            int y = 0;
            // If the input's stacked Y lies past the scroll view's height, it is placed 40% of an
            // input height above the visible bottom plus that overflow. Otherwise it goes 1.5
            // input heights above the bottom. With bottom 1000, input height 100 and scroll height
            // 1600: Y 800 gives 850, and Y 1800 gives 1000 − 40 + 200 = 1160.
            if(mChatViewY > height) {
                y = outRect.bottom - (int) (ChatView.getViewHeight() * 0.4) + (int) (mChatViewY - height);
            } else {
                y = outRect.bottom - ChatView.getViewHeight() - (int) (ChatView.getViewHeight() * 0.5);
            }
            mChatView.setY(y);
        }

        if(mLegacyChatView != null) {
            Rect outRect= new Rect();
            mRootView.getWindowVisibleDisplayFrame(outRect);
            // The legacy chat may end at the visible bottom less 40% of 55 dp. It shrinks only
            // when its normal height is larger than that limit and is never made taller.
            int height = outRect.bottom - (int) (UnitUtil.dip2px(55) * 0.4);

            if(mLegacyChatListViewHeight > height) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
                params.height = height;

                mLegacyChatView.setLayoutParams(params);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMHide(SIMHideEvent event) {
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        if(mRotateIcon != null) {
            mRotateIcon.setVisibility(View.VISIBLE);
        }

        Log.e("Rowan", "Hide sim");

        if(mChatView != null) {
            mChatView.setX(0);
            mChatView.setY(mChatViewY);
        }

        if(mLegacyChatView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
            params.height = mLegacyChatListViewHeight;

            mLegacyChatView.setLayoutParams(params);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachShow(ShowAttachEvent event) {
        if(mScrollView != null) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                    super.handleMessage(msg);
                }
            };

            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLiveVideoSize(ChangeLiveVideoSizeEvent event) {
        if(mVideoLiveView != null) {
            if (mVideoLiveView.mStyle.equals("fullscreen")) {
                Log.e("vitamio", "change to small");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                params.width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);

                if(mVideoLiveView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
                }

                if(mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    params.rightMargin = ScreenUtil.getScreenWidth(this) - params.width;
                } else {
                    params.rightMargin = 0;
                }

                mVideoLiveView.setLayoutParams(params);

                mVideoLiveView.mStyle = "small";
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlaybackVideoSize(ChangePlaybackVideoSizeEvent event) {
        if(mVideoPlaybackView != null) {
            if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();

                params.width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);

                if(mVideoPlaybackView.mVideoHeightScale == 0.0) {
                    params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
                }

                if(mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    params.rightMargin = ScreenUtil.getScreenWidth(this) - params.width;
                } else {
                    params.rightMargin = 0;
                }

                mVideoPlaybackView.setLayoutParams(params);

                mVideoPlaybackView.mStyle = "small";
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTitleBar(ShowTitleBarEvent event) {
        if(!mFixedTitle) {
            showTitleView();
        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends more than 100 dp above the root
     * view's bottom; at density 3 the gap must exceed 300 px.
     */
    private boolean keyboardShown(View rootView){
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Moves a SurfaceView sideways over 500 ms by shifting its laid-out bounds each frame.
     * offsetLeftAndRight takes only the change since the last frame, tracked in preDx. At the end
     * the view is laid out at its final edge, and its right margin is set so the next layout pass
     * keeps it there.
     */
    private void slideSurfaceView(final SurfaceView view, final int fromXDelta, final int toXDelta) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromXDelta, toXDelta);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();

                view.offsetLeftAndRight(value.intValue() - (int) preDx);

                preDx = value;
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                int left = 0;
                // A non-positive delta means it moved left, so its left edge is 0; otherwise it
                // ends flush right at screenWidth − width.
                if(toXDelta <= 0) {
                    left = 0;
                } else {
                    left = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                }

                int top = view.getTop();
                int right = left + view.getWidth();
                int bottom = top + view.getHeight();

                view.clearAnimation();
                view.layout(left, top, right, bottom);

                // A left-docked video keeps ALIGN_PARENT_RIGHT with a right margin of screenWidth
                // − width (756 px for a 324 px view on 1080); a right-docked one uses 0.
                if(toXDelta <= 1) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                    view.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    params.rightMargin = 0;
                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Pushes the video one more width toward the edge with an overshoot, then parks it fully off
     * screen through its right margin. It reveals the matching edge tab, as tall as the video and
     * a fifth as wide, sliding in from outside the screen. isLive picks the live or playback tab.
     */
    private void hideSurfaceView(final SurfaceView view, final int fromXDelta, final int toXDelta, final boolean isLive) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromXDelta, toXDelta);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();

                view.offsetLeftAndRight(value.intValue() - (int) preDx);

                preDx = value;
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.clearAnimation();

                // Off the left: a margin of screenWidth puts the video's right edge at x = 0. Off
                // the right: a margin of −width puts its left edge at the screen's right edge.
                if(toXDelta <= 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
                    view.setLayoutParams(params);

                    if(isLive) {
                        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
                        leftParams.height = view.getHeight();
                        leftParams.width = (int) (leftParams.height * 0.2);
                        mLeftLiveIcon.setLayoutParams(leftParams);
                        // Only the left tab gets its text set again here; the right tab keeps the
                        // text set at creation.
                        mLeftLiveIcon.setText(getString(R.string.video_left_icon));
                        mLeftLiveIcon.setVisibility(View.VISIBLE);

                        slideView(mLeftLiveIcon, -leftParams.width, 0);
                    } else {
                        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
                        leftParams.height = view.getHeight();
                        leftParams.width = (int) (leftParams.height * 0.2);
                        mLeftPlaybackIcon.setLayoutParams(leftParams);
                        mLeftPlaybackIcon.setText(getString(R.string.video_left_icon));
                        mLeftPlaybackIcon.setVisibility(View.VISIBLE);

                        slideView(mLeftPlaybackIcon, -leftParams.width, 0);
                    }
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    params.rightMargin = 0 - view.getWidth();
                    view.setLayoutParams(params);

                    if(isLive) {
                        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
                        rightParams.height = view.getHeight();
                        rightParams.width = (int) (rightParams.height * 0.2);
                        mRightLiveIcon.setLayoutParams(rightParams);
                        mRightLiveIcon.setVisibility(View.VISIBLE);

                        slideView(mRightLiveIcon, rightParams.width, 0);
                    } else {
                        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
                        rightParams.height = view.getHeight();
                        rightParams.width = (int) (rightParams.height * 0.2);
                        mRightPlaybackIcon.setLayoutParams(rightParams);
                        mRightPlaybackIcon.setVisibility(View.VISIBLE);

                        slideView(mRightPlaybackIcon, rightParams.width, 0);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Plays a 1 s linear translate from fromXDelta to toXDelta pixels. It is a view animation, so
     * only the drawing moves while the layout position stays put; the animation is cleared when it
     * ends.
     */
    private void slideView(final View view, int fromXDelta, int toXDelta) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case LEFT_LIVE_ICON_ID:
                mLeftLiveIcon.setVisibility(View.GONE);

                RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                leftParams.rightMargin = (int) (ScreenUtil.getScreenWidth(this) - (ScreenUtil.getScreenWidth(this) * 0.3));

                mVideoLiveView.setLayoutParams(leftParams);
                break;
            case RIGHT_LIVE_ICON_ID:
                mRightLiveIcon.setVisibility(View.GONE);

                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                rightParams.rightMargin = 0;

                mVideoLiveView.setLayoutParams(rightParams);
                break;
            case LEFT_PLAYBACK_ICON_ID:
                mLeftPlaybackIcon.setVisibility(View.GONE);

                RelativeLayout.LayoutParams leftPlaybackParams = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                leftPlaybackParams.rightMargin = (int) (ScreenUtil.getScreenWidth(this) - (ScreenUtil.getScreenWidth(this) * 0.3));

                mVideoPlaybackView.setLayoutParams(leftPlaybackParams);
                break;
            case RIGHT_PLAYBACK_ICON_ID:
                mRightPlaybackIcon.setVisibility(View.GONE);

                RelativeLayout.LayoutParams rightPlaybackParams = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                rightPlaybackParams.rightMargin = 0;

                mVideoPlaybackView.setLayoutParams(rightPlaybackParams);
                break;
            case ROTATE_ICON_ID:
                mClick = true;

                if(!mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLand = true;
                    mClickLand = false;
                }
                break;
            case BACK_ICON_ID:
                mClick = true;

                if(mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                    mClickPort = false;
                }
                break;
            default:
                break;
        }
    }

    private void fullScreen(){
        // Sets the window's full-screen flag; setLandscapeLayout calls this as its last step.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        // Clears the full-screen bit through the window attributes and also clears
        // FLAG_LAYOUT_NO_LIMITS.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void startReceiver() {
        mPlayReceiver = new MediaPlayerUtil.PlayReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mPlayReceiver, intentFilter);
    }

    private int genViewId() {
        // Post-increment returns the current id and then advances, so each stacked view gets a new
        // id above the fixed icon ids.
        return mViewId ++;
    }

    /**
     * Picked or captured image uri carried across recreation. It is read from saved state in
     * onCreate and onRestoreInstanceState, and consumed and cleared by createModule or
     * sendRestoreImgMsg.
     */
    private Uri mTempUri = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(50 == requestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
        } else if (60 == requestCode){

            Uri uri = null;
            if(data != null && data.getData() != null) {
                uri = data.getData();
            }

            if(mChatView != null) {
                mChatView.setTempUri(uri);
            }
        }

        String imageUrl;
        try {
            if(mChatView != null && mChatView.getTempUri() != null) {
                imageUrl = PhotoUtil.getImageUrlFromActivityResult(this, mChatView.getTempUri());
                new ExifInterface(imageUrl);
            }
        } catch (IOException e) {
        }

        if (null != mChatView && null != mChatView.getTempUri()) {
            mChatView.sendImageMsg();
        }
    }

    /**
     * mCurPos follows the TimerMessageEvent positions and is what gets saved. mPrePos is the saved
     * value read back, and -1 means none.
     */
    private long mPrePos = -1;
    private long mCurPos = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePos(TimerMessageEvent event) {
        mCurPos = event.pos;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (null != mChatView) {
                outState.putParcelable("tempuri", mChatView.getTempUri());
            }

            outState.putLong("pos", mCurPos);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null) {
            mTempUri = (Uri) savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }

        if(mChatView != null) {
            mChatView.setTempUri(mTempUri);
        }
    }

    @Override
    public void onBackPressed() {
        mClick = true;

        if(mIsLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;
            mClickPort = false;
        } else {
            onExit();

            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when the first requested permission was granted. Code 1 checks the camera
        // separately and chains request 2 while it is missing, so capture starts only once the
        // camera is allowed.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//当用户同意权限
            switch (requestCode) {
                case PERMISSION_REQUEST_1:
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                PERMISSION_REQUEST_2);

                    } else {
                        if(mChatView != null) {
                            mChatView.chooseCap();
                        }
                    }
                    break;
                case PERMISSION_REQUEST_2:
                    if(mChatView != null) {
                        mChatView.chooseCap();
                    }
                    break;
                case PERMISSION_REQUEST_3:
                    if(mChatView != null) {
                        mChatView.choosePic();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If the class record supplied an exit url, it is handed to the scheme parser with an empty
     * title parameter; both exit paths call this before closing.
     */
    private void onExit() {
        if(!TextUtils.isEmpty(mOnExitUrl)) {
            Map<String, Object> param = new HashMap<>();
            param.put("title", "");

            SchemeParserManager.showScheme(this, mOnExitUrl, param);
        }
    }
}
