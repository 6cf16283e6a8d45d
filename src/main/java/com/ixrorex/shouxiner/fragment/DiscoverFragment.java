/*
 * Shows a discovery tab with a banner pager of ads above a grid of service entries. onCreateView
 * first reads both lists from the local database in parallel and renders once both reads finish,
 * then fetches the same info from the server, syncs the services into the database and refreshes
 * the view. The grid's cell count is padded up to a minimum that depends on whether any banners
 * exist. Tapping an entry opens its URL through the scheme parser, clears its new flag and
 * recomputes the tab badge count. newInstance hands out one shared instance until onDestroy clears
 * it.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.AsyncTaskCallback;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.adapter.DiscoverGridAdapter;
import com.ixrorex.shouxiner.adapter.DiscoverPagerAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.DataSyncService;
import com.ixrorex.shouxiner.db.GlobalDbService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.Ad;
import com.ixrorex.shouxiner.model.DiscoverInfo;
import com.ixrorex.shouxiner.model.DiscoverService;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.PageIndicator;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DiscoverFragment extends FragmentBase implements AdapterView.OnItemClickListener, MainActivity.ActiveTabChanged {
    LayoutInflater mInflater = null;
    public NoScrollingGridView mGridview;
    private DiscoverGridAdapter mGridAdapter;
    private DiscoverInfo disCoverInfo;
    /**
     * Number of grid cells given to the adapter; getGridSize sets it to at least 9 with banners
     * and at least 12 without.
     */
    private int mCount = 9;
    private TitleView mTitle;
    /**
     * Shared instance handed out by newInstance and cleared in onDestroy.
     */
    private static DiscoverFragment discoverFragment;
    private RelativeLayout discoverTop;
    private ViewPager discoverViewpager;
    private LinearLayout pointLayout;
    private PageIndicator pageIndicator;
    private DiscoverPagerAdapter adapter;


    public static DiscoverFragment newInstance() {
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
        }
        return discoverFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(inflater, rootView);

        final AsyncTaskCallback<List<Ad>> atcAd = new AsyncTaskCallback<>();
        final AsyncTaskCallback<List<DiscoverService>> atcDSL = new AsyncTaskCallback<>();
        // Both local reads start at once, and waitAll runs the completion only after both
        // callbacks finish, so the first render has both banners and services.
        GlobalDbService.getInstance().getAdListAsync(2, atcAd);
        GlobalDbService.getInstance().getDiscoverServiceListAsync(atcDSL);
        AsyncTaskCallback.waitAll(new IAsyncComplete<AsyncTaskCallback<?>[]>() {
            public void onComplete(AsyncTaskCallback<?>[] task) {
                disCoverInfo = new DiscoverInfo();
                disCoverInfo.bannerAds = atcAd.result;
                disCoverInfo.services = atcDSL.result;
                showView();
                // The server request starts only after the local render, so the server data
                // replaces what was read from the database.
                getDiscoverNews(new AsyncCallbackWrapper<ApiDataResult<DiscoverInfo>>() {
                    public void onComplete(ApiDataResult<DiscoverInfo> result) {
                        // Only result code 0 is applied; any other code keeps the locally loaded
                        // data on screen.
                        if (result.resultCode == 0) {
                            // syncForFull compares the local and server service lists against
                            // GlobalDbService; its boolean result chooses between rebuilding the
                            // grid adapter and only resizing the existing one.
                            boolean isEmpty = DataSyncService.syncForFull(disCoverInfo.services, result.data.services, true, GlobalDbService.getInstance(), -1);
                            disCoverInfo.bannerAds = result.data.bannerAds;
                            disCoverInfo.services = result.data.services;
                            refreshBannerAd();
                            if (isEmpty) {
                                refreshGridView();
                            } else {
                                // A null server list is treated as empty so size() can be taken.
                                if (disCoverInfo.services == null) {
                                    disCoverInfo.services = new LinkedList<>();
                                }
                                int row = disCoverInfo.services.size();
                                getGridSize(disCoverInfo.bannerAds, row);
                                // Resizes the existing adapter in place instead of creating a new
                                // one.
                                mGridAdapter.count = mCount;
                                mGridAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }, atcAd, atcDSL);
        return rootView;
    }

    private void bindViews(LayoutInflater inflater, View view) {
        // The grid adapter receives this inflater, built from the application context.
        mInflater = LayoutInflater.from(App.getAppContext());
        mGridview = (NoScrollingGridView) view.findViewById(R.id.discover_grid);
        mGridview.setOnItemClickListener(this);
        mTitle = (TitleView) view.findViewById(R.id.title_view);
        discoverTop = (RelativeLayout) view.findViewById(R.id.discover_top);
        discoverViewpager = (ViewPager) view.findViewById(R.id.discover_viewpager);
        pointLayout = (LinearLayout) view.findViewById(R.id.point_layout);

        mTitle.setTitle(Resource.getResourceString(R.string.discover_text));
    }

    private void showView() {
        refreshGridView();
        refreshBannerAd();

    }

    private void refreshBannerAd() {
        List<Ad> list = disCoverInfo.bannerAds;
        // The banner area is shown only for a non-empty list; each refresh builds a new indicator
        // with one point per ad and a new pager adapter.
        if (null != list && list.size() > 0) {
            discoverTop.setVisibility(View.VISIBLE);
            pageIndicator = new PageIndicator(App.getAppContext(), discoverViewpager, pointLayout);
            pageIndicator.setPoint(list.size());
            adapter = new DiscoverPagerAdapter(list, getActivity());
            discoverViewpager.setAdapter(adapter);
        } else {
            discoverTop.setVisibility(View.GONE);
        }
    }

    private void refreshGridView() {
        List<Ad> list = disCoverInfo.bannerAds;
        List<DiscoverService> services = disCoverInfo.services;
        // A null service list becomes an empty list, so the adapter always gets a list.
        if (services == null) {
            services = new LinkedList<>();
        }
        int size = services.size();
        getGridSize(list, size);

        mGridAdapter = new DiscoverGridAdapter(mInflater, services, mCount);
        mGridview.setAdapter(mGridAdapter);
    }

    /**
     * For example, no ads and 5 services give 12 cells, ads and 5 services give 9, and ads and 15
     * services give 15.
     */
    private void getGridSize(List<Ad> ads, int size) {
        if (null == ads || ads.size() <= 0) {
            if (size < 12) {
                mCount = 12;
            } else {
                mCount = size;
            }
        } else {
            if (size < 9) {
                mCount = 9;
            } else {
                mCount = size;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        List<DiscoverService> dsl = mGridAdapter.services;
        // Taps on padding cells beyond the real service count are ignored.
        if (position >= 0 && position < dsl.size()) {
            DiscoverService ds = dsl.get(position);
            HashMap<String, Object> objecr = new HashMap<>();
            objecr.put("title", ds.title);
            SchemeParserManager.showScheme(getActivity(), ds.url, objecr);

            // The new flag is cleared once: the change is saved asynchronously in the user
            // database, the grid is redrawn and the tab badge is recounted.
            if (ds.isNew) {
                ds.isNew = false;
                UserDbService.getCurrentUserInstance().updateModelAsync(null, ds);
                mGridAdapter.notifyDataSetChanged();
                UpdateNews(dsl);
            }
        }
    }

    public static void getDiscoverNews(IAsyncCallback<ApiDataResult<DiscoverInfo>> callback) {
        AppService.getInstance().getDiscoverInfoAsync(callback);
    }

    /**
     * Counts the entries still flagged new and sets that number on tab item 2; a null list gives
     * 0.
     */
    public static void UpdateNews(List<DiscoverService> dsl) {
        int cnt = 0;
        if (dsl != null) {
            for (int i = 0; i < dsl.size(); i++) {
                if (dsl.get(i).isNew) {
                    cnt++;
                }
            }
        }
        TabbarService.setTabItemNewCount(2, cnt);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared instance lets newInstance build a new fragment.
        discoverFragment = null;
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void onTabActive(Activity last) {
    }

    @Override
    public void onTabUnactive(Activity next) {
    }
}
