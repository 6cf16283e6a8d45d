/*
 * Binds search results into list rows that show an avatar and an optional auth-level badge, and
 * pulls more results in through a caller-supplied OnLoadDataRequest callback. Scroll-state events
 * set the scrolling flag, which holds back uncached avatar downloads while the list moves. When
 * the list goes idle, the adapter rebinds the visible rows so the skipped avatars load then.
 * setmPdListener must be called before showPendingView or dismissPendingView runs, since both call
 * the listener directly.
 */
package com.lanratix.shouxinparent.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.json.SearchInfo;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 搜索信 列表适配器 
 *
 */
public class CrowdAdapter extends AsyncLoadAdapterWrapper<SearchInfo> {

    private static final String TAG = "CrowedDatapter";
    /**
     * False only while appendInner is waiting on the load callback, and true otherwise.
     */
    private AtomicBoolean mNeedLoad = new AtomicBoolean(true);
    /**
     * Follows the scroll state; while true, getItemView loads only avatars that are already in the
     * image cache.
     */
    private boolean scrolling = false;
    private OnLoadDataRequest mLoadDataRequest;
    private PendingViewListener mPdListener;
    
    public void setmLoadUserRequest(OnLoadDataRequest mLoadUserRequest) {
        this.mLoadDataRequest = mLoadUserRequest;
    }

    public void setmPdListener(PendingViewListener mPdListener) {
        this.mPdListener = mPdListener;
    }
    
    public interface PendingViewListener {
        public void onShowPendingView();
        public void onDismissPendingView();
    }

    public interface OnLoadDataRequest {
        /**
         * Receives the start index and count passed to appendInner; a null or empty return adds no
         * rows.
         */
        public List<SearchInfo> onLoadDataRequest(int first, int max);
    }

    @Override
    protected void showPendingView(ViewGroup parent) {
        this.mPdListener.onShowPendingView();
    }

    @Override
    protected void dismissPendingView() {
        this.mPdListener.onDismissPendingView();
    }

    @Override
    View getItemView(int position, View convertView, ViewGroup parent) {
        SearchInfo searchInfo = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.fragment_crowd_item, null);

        }
        // Row views are reused, so the avatar and badge are reset before binding; without this, a
        // recycled row would keep the previous result's picture or badge.
        ImageView img = (ImageView) convertView.findViewById(R.id.crowd_avatar);
        img.setImageResource(R.drawable.icon_sea_default);
        ImageView v = (ImageView) convertView.findViewById(R.id.crowd_v);
        v.setVisibility(View.GONE);
        ImageLoader loader = ImageLoaderFactory.getInstance().createImageLoader();
        // Runs after the badge was hidden, so only levels 1 to 3 make it visible again.
        setAuthLevel(searchInfo.authlevel, v);
        // While scrolling, an uncached avatar keeps the default drawable; setScrolling(false)
        // later rebinds the row and loads it.
        if (shouldLoadIcon(searchInfo.getIcon(), img)) {
            loader.displayImage(searchInfo.getIcon(), img);
        }
        return convertView;
    }

    /**
     * Maps auth level "1", "2" and "3" to their badge drawables and shows the badge; null, empty
     * or any other value leaves the badge hidden as getItemView set it.
     */
    private void setAuthLevel(String authlevel, ImageView v) {
        if (!TextUtils.isEmpty(authlevel)) {
            if (authlevel.equals("1")) {
                v.setImageResource(R.drawable.itemv1_sea);
                v.setVisibility(View.VISIBLE);
            } else if (authlevel.equals("2")) {
                v.setImageResource(R.drawable.itemv2_sea);
                v.setVisibility(View.VISIBLE);
            } else if (authlevel.equals("3")) {
                v.setImageResource(R.drawable.item_sea);
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加本地缓存数据
     */
    @Override
    protected void appendCachedData(int fristResult, int mMaxResultSample) {
        appendInner(fristResult, mMaxResultSample);
    }

    /**
     * 拉取数据
     * 
     * @param firstResult
     * @param maxResult
     */
    private synchronized void appendInner(int firstResult, int maxResult) {
        // The method is synchronized, so two requests cannot interleave their callback and addData
        // steps; with no callback set, nothing is loaded.
        if (mLoadDataRequest != null) {
            mNeedLoad.set(false);
            List<SearchInfo> listSearchInfo = mLoadDataRequest.onLoadDataRequest(firstResult, maxResult);
            if (listSearchInfo != null && listSearchInfo.size() > 0) {
                addData(listSearchInfo.toArray(new SearchInfo[listSearchInfo.size()]));
            }
            mNeedLoad.set(true);
        }
    }

    /**
     * 滑动状态改，变更图片是否显示
     * 
     * @param state
     */
    public void setScrolling(boolean state) {
        this.scrolling = state;
        // Only the switch to idle triggers a refresh: notifyDataSetChanged rebinds the visible
        // rows, so avatars skipped during the scroll now pass shouldLoadIcon.
        if (!scrolling) {
            notifyDataSetChanged();
        }
    }

    private boolean shouldLoadIcon(String url, ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        // True when not scrolling, or when the image for this url and view is already cached, so
        // moving the list does not start new downloads.
        return !scrolling || loader.isImageOnCache(url, view);
    }

    /**
     * 列表滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * 列表滚动状态变更
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than idle, such as touch scrolling or flinging, counts as scrolling; the
        // flag is updated before the base class handles the event.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            setScrolling(false);
        } else
            setScrolling(true);
        super.onScrollStateChanged(view, scrollState);
    }
}
