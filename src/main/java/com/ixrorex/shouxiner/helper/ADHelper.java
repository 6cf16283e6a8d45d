/*
 * Fetches ads for the user's last selected group and shows them in two ways: a banner pager with a
 * close button and an optional countdown, and a full-screen dialog after login. Without a current
 * user config neither shows anything, and showLoginAfterAd then calls its listener straight away.
 * The banner countdown runs on a TimeThread that posts text updates to the UI thread. It stops
 * when isClickClose is set or when timeThread no longer refers to it, so starting a new banner
 * cancels the old countdown. The login dialog calls showAfter when it is dismissed, or directly
 * when no ad comes back.
 */
package com.ixrorex.shouxiner.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.AdAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.PopupAd;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.view.photo.HackyViewPager;

import java.util.HashMap;
import java.util.List;

public class ADHelper {
    /**
     * Created lazily by instance(); adClean drops it so the next call builds a fresh helper.
     */
    private static ADHelper adHelper;
    /**
     * Set when the banner is closed by the button or the countdown, and polled by TimeThread to
     * stop early. AdAdapter receives the Boolean value held at construction time, and later
     * reassignments don't reach it.
     */
    private Boolean isClickClose = false;
    /**
     * Volatile because the countdown thread re-reads it each second to check it is still the
     * current countdown.
     */
    private volatile TimeThread timeThread;

    public static ADHelper instance() {
        if (adHelper == null) {
            return adHelper = new ADHelper();
        }
        return adHelper;
    }

    private ADHelper() {
    }

    public void adClean() {
        adHelper = null;
    }

    /**
     * 读取广告并显示广告条
     */
    public void showCircleAdBanner(final View adReal, final Activity activity) {
        UserConfig userConfig = UserConfig.getCurrentUserInstance();
        if (null == userConfig) return;
        isClickClose = false;
        // Clearing it makes a countdown from an earlier banner see it is no longer current and
        // exit.
        timeThread = null;
        AppService.getInstance().getGroupPopupAdAsync(userConfig.getLastSelectedGroupId(), new IAsyncCallback<ApiDataResult<List<PopupAd>>>() {
            @Override
            public void onComplete(ApiDataResult<List<PopupAd>> result) {
                // Null or empty data leaves the banner's visibility unchanged; only onError hides
                // it.
                if (null != result && null != result.data && result.data.size() > 0) {
                    adReal.setVisibility(View.VISIBLE);
                    HackyViewPager adPager = (HackyViewPager) adReal.findViewById(R.id.ad_pager);
                    ImageButton adCloseButton = (ImageButton) adReal.findViewById(R.id.ad_close);
                    adPager.setAdapter(new AdAdapter(LayoutInflater.from(activity), result.data, activity, adReal, isClickClose));
                    adCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isClickClose = true;
                            adReal.setVisibility(View.GONE);
                        }
                    });
                    // Only the first ad's showCloseButtonTime drives the countdown. At zero or
                    // below there is no countdown, and the banner stays until closed.
                    if (result.data.get(0).showCloseButtonTime > 0) {
                        TextView adTime = (TextView) adReal.findViewById(R.id.ad_time);
                        adTime.setVisibility(View.VISIBLE);
                        // On reaching zero the countdown hides the banner just as the close button
                        // does.
                        timeThread = new TimeThread(adTime, result.data.get(0).showCloseButtonTime, new IAsyncComplete<Void>() {
                            @Override
                            public void onComplete(Void data) {
                                isClickClose = true;
                                adReal.setVisibility(View.GONE);
                            }

                        }, activity);
                        timeThread.start();

                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                adReal.setVisibility(View.GONE);
            }
        });
    }

    public interface ShowAdListenter {
        void showAfter();
    }

    /**
     * 登录后广告读取和显示
     */
    public void showLoginAfterAd(final Activity activity, final ShowAdListenter adListenter) {
        // With no user config there is nothing to request, so the caller continues at once.
        final UserConfig userConfig = UserConfig.getCurrentUserInstance();
        if (null == userConfig) {
            if (null != adListenter) {
                adListenter.showAfter();
            }
            return;
        }
        AppService.getInstance().getLoginAfterAdAsync(userConfig.getLastSelectedGroupId(), new AsyncCallbackWrapper<ApiDataResult<PopupAd>>() {
            @Override
            public void onComplete(final ApiDataResult<PopupAd> result) {
                if (null != result && null != result.data) {
                    final Dialog adDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    // Not cancelable, so the back key doesn't close it; only the close button, an
                    // image tap or the timer dismiss it.
                    adDialog.setCancelable(false);
                    // The handler binds to the looper of the thread running this callback and
                    // carries the optional auto-dismiss.
                    final Handler dismissHandler = new Handler();
                    adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Drops a pending auto-dismiss. Every way of closing the dialog ends
                            // here, so showAfter runs once per shown dialog.
                            dismissHandler.removeCallbacksAndMessages(null);
                            if (null != adListenter)
                                adListenter.showAfter();
                        }
                    });
                    RelativeLayout adLayout = (RelativeLayout) LayoutInflater.from(activity)
                            .inflate(R.layout.view_ad_full, null);
                    final ImageView adImage = (ImageView) adLayout.findViewById(R.id.ad_fullimage);
                    ImageButton adClose = (ImageButton) adLayout.findViewById(R.id.ad_full_close);
                    if (result.data.showCloseButton) {
                        adClose.setVisibility(View.VISIBLE);
                    } else
                        adClose.setVisibility(View.GONE);
                    // For example, a showCloseButtonTime of 5 dismisses the dialog after 5000 ms,
                    // unless it is already gone or the activity is finishing.
                    if (result.data.showCloseButtonTime > 0) {
                        dismissHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adDialog.isShowing() && !activity.isFinishing())
                                            adDialog.dismiss();
                                    }
                                });
                            }
                        }, result.data.showCloseButtonTime * 1000);
                    }


                    adClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adDialog.dismiss();
                        }
                    });
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing first triggers showAfter. The ad URL is then opened
                            // through the scheme parser with the ad title passed along.
                            adDialog.dismiss();
                            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("title", result.data.title);

                            SchemeParserManager.showScheme(activity,
                                    result.data.url, hashMap);
                        }
                    });
                    ImageManager.displayImage("" + AttachHelper.getBigUrl(result.data.image), adImage, R.drawable.image_default, R.drawable.image_error);
                    adDialog.setContentView(adLayout);
                    if (null != activity && !activity.isFinishing())
                        adDialog.show();
                } else {
                    // No ad was returned, so the flow continues straight away.
                    if (null != adListenter) {
                        adListenter.showAfter();
                    }
                }
            }
        });
    }

    /**
     * Counts down once per second on its own thread and pushes the remaining time and the final
     * completion to the UI thread.
     */
    class TimeThread extends Thread {
        /**
         * Copies the loop counter into a field because the posted UI runnable can't read the local
         * showTime.
         */
        int remainingSeconds = 0;
        private TextView mTimeText;
        private int mTime;
        private IAsyncComplete<Void> mComplete;
        private Activity mActivity;

        public TimeThread(TextView timeText, int time, IAsyncComplete<Void> complete, Activity activity) {
            mTimeText = timeText;
            mTime = time;
            mComplete = complete;
            mActivity = activity;
        }

        @Override
        public void run() {
            super.run();
            int showTime = mTime;
            // Tracing mTime 3: it shows 3, 2 and 1 a second apart, then at 0 posts completion and
            // leaves the loop, about three seconds in all.
            while (showTime >= 0) {
                // Stops as soon as the banner was closed or a newer countdown replaced this one.
                if (!isClickClose && timeThread == this) {
                    remainingSeconds = showTime;
                    if (showTime == 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mComplete.onComplete(null);
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTimeText.setText(remainingSeconds + Resource.getResourceString(R.string.ad_time));
                            }
                        });
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    showTime--;
                } else {
                    break;
                }
            }
        }
    }
}
