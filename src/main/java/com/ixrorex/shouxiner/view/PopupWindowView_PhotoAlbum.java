package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.PhotoAlbumListViewAdapter;

/**
 * 相册选择菜单: the list of photo albums dropped down under the title bar over a dimmed screen.
 * Choosing an album closes the menu and reports the album's id and name.
 */
public class PopupWindowView_PhotoAlbum {

    private Activity mActivity;
    private View mAnchorView;
    private boolean mIsAnimation;
    private PopupWindow mPopupWindow;
    private ListView mListView;

    private OnPhotoAlbumMenuItemClickListener mOnPhotoAlbumMenuItemClickListener;
    private OnPhotoAlbumMenuDismiss mOnPhotoAlbumMenuDismiss;

    /**
     * @param isAnimation the list slides in when the menu opens
     */
    public PopupWindowView_PhotoAlbum(Context context, PhotoAlbumListViewAdapter adapter, View anchorView,
                                      boolean isAnimation, Activity activity) {
        mActivity = activity;
        mAnchorView = anchorView;
        mIsAnimation = isAnimation;

        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(Color.parseColor("#80000000"));
        mListView = new ListView(context);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setAdapter(adapter);
        int listHeight = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        content.addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        // A tap on the dimmed part below the list closes the menu.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter.setOnImageBucketListItemClickListener(new PhotoAlbumListViewAdapter.OnImageBucketListItemClickListener() {
            @Override
            public void onImageBucketListItemClick(int id, String name) {
                dismiss();
                if (mOnPhotoAlbumMenuItemClickListener != null) {
                    mOnPhotoAlbumMenuItemClickListener.onPhotoAlbumMenuItemClick(id, name);
                }
            }
        });

        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnPhotoAlbumMenuDismiss != null) {
                    mOnPhotoAlbumMenuDismiss.onPhotoAlbumMenuDismiss();
                }
            }
        });
    }

    public void showPopupWindow() {
        if (mPopupWindow.isShowing() || mActivity.isFinishing()) {
            return;
        }
        if (mIsAnimation) {
            mListView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.popup_window_view_photo_album_in_anim));
        }
        mPopupWindow.showAsDropDown(mAnchorView);
    }

    private void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setOnPhotoAlbumMenuItemClickListener(OnPhotoAlbumMenuItemClickListener listener) {
        mOnPhotoAlbumMenuItemClickListener = listener;
    }

    public void setOnPhotoAlbumMenuDismiss(OnPhotoAlbumMenuDismiss listener) {
        mOnPhotoAlbumMenuDismiss = listener;
    }

    public interface OnPhotoAlbumMenuItemClickListener {
        void onPhotoAlbumMenuItemClick(int itemPosition, String bucketName);
    }

    public interface OnPhotoAlbumMenuDismiss {
        void onPhotoAlbumMenuDismiss();
    }
}
