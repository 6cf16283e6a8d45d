/*
 * A FrameLayout overlay that shows a ProgressBar with a message while content loads, plus a reload
 * TextView whose clicks go to a caller's listener. Every constructor inflates view_loading_view
 * into this view and caches its child views. Callers then use requestLoading to set the message
 * and pass this view to ViewUtil.showView, requestLoaded to pass it to ViewUtil.hideView, and
 * setOnReloadListener to react to the reload text. A background set on this view is also applied
 * to the inflated root layout.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.ViewUtil;

public class LoadingView extends FrameLayout {

    private Context mContext;
    @Nullable
    private OnReloadListener mOnClickListener;
    private View mRootLayout;
    private TextView mLoadingInfomation;
    private TextView mLoadingReload;
    private ProgressBar mLoadingAnimate;

    private int maxSize = 500;

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs);
    }

    @RequiresApi(api = 21)
    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView(attrs);
    }

    public LoadingView(Context context) {
        // Chains to the two-argument constructor and then to the three-argument one with
        // defStyleAttr 0, meaning no default style attribute.
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(AttributeSet attrs) {
        // With attachToRoot true, the layout's root becomes a child of this FrameLayout and
        // inflate returns this view itself, so the lookups below search this view's descendants.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_loading_view, this, true);
        mRootLayout = contentView.findViewById(R.id.loading_root);
        mLoadingAnimate = (ProgressBar) contentView.findViewById(R.id.loading_animate);
        mLoadingInfomation = (TextView) contentView.findViewById(R.id.loading_infomation);
        mLoadingReload = (TextView) contentView.findViewById(R.id.loading_reload);

    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // super keeps the original value, possibly null, while the inner root gets main_bg_color
        // instead of no background.
        if (background == null) {
            background = new ColorDrawable(getResources().getColor(R.color.main_bg_color));
        }
        // 父类构造过程中可能在布局加载前调用
        if (mRootLayout != null) {
            mRootLayout.setBackground(background);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void requestLoading() {
        requestLoading(null);
    }

    public void requestLoading(String infomation) {
        setInfomation(infomation);
        ViewUtil.showView(this);
    }

    public void setInfomation(String infomation) {
        if (infomation == null) {
            // Only null falls back to the srs_loading string; an empty string is shown as given.
            infomation = getResources().getString(R.string.srs_loading);
        }
        mLoadingInfomation.setText(infomation);
    }

    public void requestLoaded() {
        ViewUtil.hideView(this);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        // Fails at once if the layout had no loading_reload view, rather than losing the listener.
        if (mLoadingReload == null) throw new RuntimeException("mLoadingReload is null");
        mLoadingReload.setOnClickListener(listener);
    }

    /**
     * Extending OnClickListener lets an instance be passed straight to setOnClickListener.
     */
    public interface OnReloadListener extends OnClickListener {
        @Override
        void onClick(View v);
    }
}
