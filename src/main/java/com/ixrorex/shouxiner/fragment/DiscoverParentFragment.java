/*
 * Builds the discover tab: it shows banner ads and paged service tiles first from locally stored
 * data, then updates them from the server, and it loads a web page beneath them. onCreateView
 * starts two local reads and waits for both. It then shows that data through showView and only
 * afterwards requests the server copy. If that request succeeds, refreshView syncs each list
 * against the stored one and rebuilds a pager only when the sync call returns true. The ad
 * indicator's polling is started after a successful refresh and in onResume, and stopped in
 * onPause. newInstance hands out one static instance, which onDestroy clears.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.AsyncTaskCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.adapter.DiscoverPagerAdapter;
import com.ixrorex.shouxiner.adapter.DiscoverPagerParentAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.DataSyncService;
import com.ixrorex.shouxiner.db.GlobalDbService;
import com.ixrorex.shouxiner.model.Ad;
import com.ixrorex.shouxiner.model.DiscoverInfo;
import com.ixrorex.shouxiner.model.DiscoverService;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.PageIndicator;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DiscoverParentFragment extends FragmentBase  implements MainActivity.ActiveTabChanged{
    private ViewPager mAd_viewpager;
    private ViewPager mActivity_viewpager;
    private TitleView mTitle_view;
    private LinearLayout mAd_layout;
    private LinearLayout mActivity_layout;
    private ShouxinerWebView mDiscover_webveiw;
    private RelativeLayout mAdRel;
    private PageIndicator adPageIndicator;
    private PageIndicator servicePageIndicator;
    private DiscoverPagerAdapter adapter;
    private DiscoverPagerParentAdapter parentAdapter;

    /**
     * Shared instance returned by newInstance; onDestroy sets it back to null, so the next
     * newInstance call builds a new fragment.
     */
    private static DiscoverParentFragment parentFragment = null;
    /**
     * Locally loaded content. refreshView passes its lists to the sync calls as the local side. It
     * is set inside the waitAll callback before the server request is issued, so it is never null
     * when the reply arrives.
     */
    private DiscoverInfo disCoverInfo;

    public static DiscoverParentFragment newInstance() {
        if (parentFragment == null) {
            parentFragment = new DiscoverParentFragment();
        }
        return parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        mTitle_view.setTitle(Resource.getResourceString(R.string.discover_text));
        final AsyncTaskCallback<List<Ad>> atcAd = new AsyncTaskCallback<>();

        final AsyncTaskCallback<List<DiscoverService>> atcDSL = new AsyncTaskCallback<>();

        // Both reads are asynchronous; waitAll below runs its callback once both callbacks have
        // completed.
        GlobalDbService.getInstance().getAdListAsync(2, atcAd);
        GlobalDbService.getInstance().getDiscoverServiceListAsync(atcDSL);

        AsyncTaskCallback.waitAll(new IAsyncComplete<AsyncTaskCallback<?>[]>() {
            @Override
            public void onComplete(AsyncTaskCallback<?>[] result) {
                // The results are read from the two callback objects directly rather than from the
                // array passed to onComplete.
                disCoverInfo = new DiscoverInfo();
                disCoverInfo.bannerAds = atcAd.result;
                disCoverInfo.services = atcDSL.result;
                showView(disCoverInfo);

                AppService.getInstance().getDiscoverInfoAsync(new AsyncCallbackWrapper<ApiDataResult<DiscoverInfo>>() {
                    @Override
                    public void onComplete(ApiDataResult<DiscoverInfo> result) {
                        // On a nonzero result code the locally loaded view stays as it is and
                        // polling is not started here; onResume starts it later if the ad pager
                        // has an adapter.
                        if (result.resultCode == 0) {
                            refreshView(result);
                            adPageIndicator.startPolling();
                        }
                    }
                });
            }
        }, atcAd, atcDSL);

        // The web view loads a fixed page, independent of the ad and service loading above.
        mDiscover_webveiw.openUrl("https://www.app.example/webview/webview_login/groupon/find/gfind");
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only if it is stopped and the ad pager already has an adapter, that is,
        // only after ads have been shown at least once.
        if (!adPageIndicator.getPollingFlag() && mAd_viewpager.getAdapter()!= null){
            adPageIndicator.startPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adPageIndicator.stopPolling();
    }
    private void bindViews(View view) {
        mTitle_view = (TitleView) view.findViewById(R.id.title_view);
        mAd_viewpager = (ViewPager) view.findViewById(R.id.ad_viewpager);
        mActivity_viewpager = (ViewPager) view.findViewById(R.id.activity_viewpager);
        mDiscover_webveiw = (ShouxinerWebView) view.findViewById(R.id.discover_webveiw);
        mAd_layout = (LinearLayout) view.findViewById(R.id.ad_layout);
        mActivity_layout = (LinearLayout) view.findViewById(R.id.activity_layout);
        // Each indicator is tied to its pager and to the layout that holds its dots; both are
        // recreated every time the view is inflated.
        adPageIndicator = new PageIndicator(App.getAppContext(),mAd_viewpager,mAd_layout);
        servicePageIndicator = new PageIndicator(App.getAppContext(),mActivity_viewpager,mActivity_layout);
        mAdRel = (RelativeLayout) view.findViewById(R.id.ad_rel);
    }
    /**
     * A null or empty list hides its section. For services, the pager height is set before the
     * adapter so that the first layout uses the right size.
     */
    private void showView(DiscoverInfo disCoverInfo) {
        List<Ad> bannerAds = disCoverInfo.bannerAds;
        List<DiscoverService> services= disCoverInfo.services;
        if (bannerAds != null && bannerAds.size() >0) {
            setAdAdapter(bannerAds);
            adIsShow(true);
        } else {
            adIsShow(false);
        }
        if (services != null && services.size()>0) {
            serviceIsShow(true);
            setServiceLayoutSize(services);
            setServiceAdapter(services);
        } else {
            serviceIsShow(false);
        }
    }
    /**
     * Both sync calls run before any emptiness check, so each list is synced even when the server
     * sends none. A null or empty server list is replaced by an empty LinkedList and its section
     * is hidden. A non-empty list rebuilds its pager only if its sync call returned true;
     * otherwise the pages from showView stay.
     */
    private void refreshView(ApiDataResult<DiscoverInfo> result) {
        boolean adRefresh = DataSyncService.syncForFull(disCoverInfo.bannerAds,result.data.bannerAds,true,GlobalDbService.getInstance(),-1);
        boolean serviceRefresh = DataSyncService.syncForFull(disCoverInfo.services,result.data.services,true,GlobalDbService.getInstance(),-1);

        if (result.data.bannerAds== null||result.data.bannerAds.size() ==0) {
            result.data.bannerAds = new LinkedList<>();
            adIsShow(false);
        } else if (adRefresh) {
            setAdAdapter(result.data.bannerAds);
            adIsShow(true);
        }

        if (result.data.services== null||result.data.services.size() ==0) {
            result.data.services = new LinkedList<>();
            serviceIsShow(false);
        } else if(serviceRefresh){

            setServiceLayoutSize(result.data.services);
            setServiceAdapter(result.data.services);
            serviceIsShow(true);
        }
    }


    /**
     * The adapter is replaced as a whole; the indicator gets one dot per ad.
     */
    private void setAdAdapter(List<Ad> adList) {
        adapter = new DiscoverPagerAdapter(adList,getActivity());
        mAd_viewpager.setAdapter(adapter);
        adPageIndicator.setPoint(adList.size());
    }

    /**
     * The indicator gets one dot per page of up to 8 services, not one per service.
     */
    private void setServiceAdapter(List<DiscoverService> serviceList) {
        List<List<DiscoverService>> list;
        list = paging(serviceList);
        parentAdapter = new DiscoverPagerParentAdapter(list,getActivity());
        mActivity_viewpager.setAdapter(parentAdapter);
        servicePageIndicator.setPoint(list.size());
    }
    /**
     * This sorts the caller's list in place by ascending orderNo, then cuts it into pages of 8.
     * For example, 19 services give pages of 8, 8 and 3; 16 give exactly two pages, because no
     * empty trailing page is added.
     */
    private List<List<DiscoverService>> paging(List<DiscoverService> serviceList) {
        //根据order排序
        Collections.sort(serviceList, new Comparator<DiscoverService>() {
            @Override
            public int compare(DiscoverService lhs, DiscoverService rhs) {
                return Integer.valueOf(lhs.orderNo).compareTo(Integer.valueOf(rhs.orderNo));
            }
        });
        List<List<DiscoverService>> listPage = new ArrayList<>();
        List<DiscoverService> discoverServiceList = new ArrayList<>();
        for (int i = 0; i < serviceList.size(); i++) {
            discoverServiceList.add(serviceList.get(i));
            // Every 8th item (i = 7, 15, ...) closes the current page and starts a new one.
            if ((i + 1) % 8 == 0) {
                listPage.add(discoverServiceList);
                discoverServiceList = new ArrayList<>();
            }
        }
        // This adds the final partial page; it is skipped when the count is an exact multiple of
        // 8.
        if (discoverServiceList.size() > 0) {
            listPage.add(discoverServiceList);
        }
        return listPage;
    }
    /**
     * The banner area and the title view are shown alternately: the title is visible only while
     * there are no ads.
     */
    private void adIsShow(Boolean isShow) {
        if (isShow) {
            mAdRel.setVisibility(View.VISIBLE);
            mTitle_view.setVisibility(View.GONE);

            mAd_viewpager.setVisibility(View.VISIBLE);
            mAd_layout.setVisibility(View.VISIBLE);


        } else  {
            mAdRel.setVisibility(View.GONE);
            mTitle_view.setVisibility(View.VISIBLE);

            mAd_viewpager.setVisibility(View.GONE);
            mAd_layout.setVisibility(View.GONE);
        }
    }
    private void serviceIsShow(Boolean isShow) {
        if (isShow) {
            mActivity_viewpager.setVisibility(View.VISIBLE);
            mActivity_layout.setVisibility(View.VISIBLE);
        } else {
            mActivity_viewpager.setVisibility(View.GONE);
            mActivity_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The height follows the total service count, not the size of a page. More than 4 gives
     * 157.5dp, and 1 to 4 gives 78.75dp, exactly half. For example, 5 services give 157.5dp. An
     * empty list leaves the height unchanged.
     */
    private void setServiceLayoutSize(List<DiscoverService> serviceList) {

        ViewGroup.LayoutParams params = mActivity_viewpager.getLayoutParams();
        if (serviceList.size() > 4) {
            params.height = UnitUtil.dip2px(157.5F);
            mActivity_viewpager.setLayoutParams(params);
        }
        if (serviceList.size() <= 4 && serviceList.size() > 0){
            params.height = UnitUtil.dip2px(78.75F);
            mActivity_viewpager.setLayoutParams(params);
        }
    }
    @Override
    public void onTabActive(Activity activity) {

    }

    @Override
    public void onTabUnactive(Activity activity) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance so newInstance creates a new fragment after this one is
        // destroyed.
        parentFragment = null;
    }

    @LayoutRes
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_discover_parent;
    }
}
