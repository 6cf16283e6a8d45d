/*
 * Builds the discover tab. On view creation it turns cached JSON for banners, grid ads and
 * services into lists and renders them at once, then fetches fresh data asynchronously. It
 * re-renders only the sections whose newly serialized JSON differs from the cached string, writing
 * that JSON back to the cache. Banners feed a ViewPager whose PageIndicator polling starts on
 * resume and stops on pause. Grid ads and service rows open a scheme through SchemeParserManager
 * when clicked. Services are inflated into one of three LinearLayouts picked by each service's
 * group number.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.adapter.DiscoverNewGridAdapter;
import com.ixrorex.shouxiner.adapter.NewDiscoverPagerAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.async.NewMessageCountAsync;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Banner;
import com.ixrorex.shouxiner.model.DiscoverAd;
import com.ixrorex.shouxiner.model.DiscoverInfoNew;
import com.ixrorex.shouxiner.model.DiscoverServiceNew;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.CacheUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.PageIndicator;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the grid's item click listener; the tab activation callbacks and the message count
 * callback are left empty.
 */
public class NewDiscoverFragment extends FragmentBase  implements MainActivity.ActiveTabChanged, AdapterView.OnItemClickListener{

    /**
     * Created in bindViews from the banner pager and the dot layout; onResume and onPause call it
     * directly, so onCreateView must have run before them.
     */
    private PageIndicator adPageIndicator;

    /**
     * Container for the banner area; bindViews sets its height to 0.3125 of the screen width, and
     * adIsShow toggles it against the title view.
     */
    private RelativeLayout mAd_rel;
    private ViewPager mAd_viewpager;
    private LinearLayout mAd_layout;

    private NoScrollingGridView mDiscover_grid;

    /**
     * Targets for service rows: groupNum 1 and 2 map to the first two layouts, and every other
     * value, including 3, maps to the third.
     */
    private LinearLayout mDiscover_layout1;
    private LinearLayout mDiscover_layout2;
    private LinearLayout mDiscover_layout3;

    private TitleView mTitle_view;

    private Gson gson = new Gson();
    /**
     * Holds the banners and grid ads currently on screen; services are kept apart in
     * discoverInfo_discoverservice.
     */
    private DiscoverInfoNew disCoverInfo;
    /**
     * The cached JSON read in onCreateView; refreshView compares fresh serialized data against
     * these strings to decide what to redraw.
     */
    private String bannserJson;
    private String adJson;
    private String serviceJson;

    private NewDiscoverPagerAdapter adapter;
    private DiscoverNewGridAdapter gridAdapter;

    /**
     * Shared instance returned by newInstance; onDestroy clears it so the next call builds a new
     * fragment.
     */
    private static NewDiscoverFragment newDiscoverFragment;

    /**
     * Flat list of services from all groups, in server order; each item's groupNum decides which
     * layout it lands in.
     */
    private List<DiscoverServiceNew> discoverInfo_discoverservice;

    /**
     * 首页发现实例化
     */
    public static NewDiscoverFragment newInstance() {
        if (newDiscoverFragment == null) {
            newDiscoverFragment = new NewDiscoverFragment();
        }
        return newDiscoverFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout given by getLayoutResId; views must be bound before
        // showView touches them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        disCoverInfo = new DiscoverInfoNew();
        //从缓存取到数据集合转换为list集合
        bannserJson = CacheUtil.getInstance().getBannerCache();
        adJson = CacheUtil.getInstance().getAdCache();
        serviceJson = CacheUtil.getInstance().getServiceCache();

        // Gson returns null for null input, so any of these lists may be null; the set methods
        // then hide their section instead of failing.
        disCoverInfo.bannerAds = gson.fromJson(bannserJson, new TypeToken<List<Banner>>() {
        }.getType());
        disCoverInfo.discoverAds = gson.fromJson(adJson, new TypeToken<List<DiscoverAd>>() {
        }.getType());
        discoverInfo_discoverservice = gson.fromJson(serviceJson, new TypeToken<List<DiscoverServiceNew>>() {
        }.getType());

        // Cached content is drawn first so the page is filled before the network reply arrives.
        showView(inflater);

        //异步从后台获取广告数据
        getDiscoverInfoAsync(inflater);
        return view;
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_new_discover;
    }

    @Override
    public void onTabActive(Activity activity) {

    }

    @Override
    public void onTabUnactive(Activity activity) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only if it is not already running and a banner adapter exists; setAdList
        // sets an adapter only when there is at least one banner.
        if (!adPageIndicator.getPollingFlag()) {
            if (mAd_viewpager.getAdapter() != null) {
                adPageIndicator.startPolling();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner auto-scroll while the fragment is not visible.
        adPageIndicator.stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points at this fragment, so a newer instance is left
        // alone.
        if (newDiscoverFragment == this) {
            newDiscoverFragment = null;
        }
    }

    private void bindViews(View view) {

        mTitle_view = (TitleView) view.findViewById(R.id.title_view);

        mAd_rel = (RelativeLayout) view.findViewById(R.id.ad_rel);
        mAd_viewpager = (ViewPager) view.findViewById(R.id.ad_viewpager);
        mAd_layout = (LinearLayout) view.findViewById(R.id.ad_layout);

        mDiscover_grid = (NoScrollingGridView) view.findViewById(R.id.discover_grid);

        mDiscover_layout1 = (LinearLayout) view.findViewById(R.id.discover_layout1);
        mDiscover_layout2 = (LinearLayout) view.findViewById(R.id.discover_layout2);
        mDiscover_layout3 = (LinearLayout) view.findViewById(R.id.discover_layout3);

        adPageIndicator = new PageIndicator(App.getAppContext(), mAd_viewpager, mAd_layout);

        mTitle_view.setTitle(Resource.getResourceString(R.string.discover_text));


        // Banner height follows screen width; for example, a 1080 px wide screen gives (int)(1080
        // * 0.3125) = 337 px.
        int width = ScreenUtil.getScreenWidth(getActivity());
        LinearLayout.LayoutParams layoutParmas = (LinearLayout.LayoutParams) mAd_rel.getLayoutParams();
        layoutParmas.height = (int) (width * 0.3125);
        mAd_rel.setLayoutParams(layoutParmas);

        RelativeLayout.LayoutParams pagerparmas = (RelativeLayout.LayoutParams) mAd_viewpager.getLayoutParams();
        // The pager is given the same height as its container so the banners fill the whole area.
        pagerparmas.height = layoutParmas.height;
        mAd_viewpager.setLayoutParams(pagerparmas);


    }

    /**
     * 异步获取发现页数据
     */
    private void getDiscoverInfoAsync(final LayoutInflater inflater) {
        AppService.getInstance().getDiscoverInfoNewAsync(new AsyncCallbackWrapper<ApiDataResult<DiscoverInfoNew>>() {
            @Override
            public void onComplete(ApiDataResult<DiscoverInfoNew> discoverResult) {
                // Only a reply with resultCode 0 and non-null data triggers a refresh; otherwise
                // the cached view stays as is.
                if (discoverResult != null && discoverResult.resultCode == 0 && discoverResult.data != null) {
                    List<DiscoverServiceNew> discoverServices = new ArrayList<DiscoverServiceNew>();
                    if (discoverResult.data.serviceGroups != null) {
                        // Flattens the groups in order into one list; a null serviceGroups yields
                        // an empty list, which refreshView still compares and caches.
                        for (int i = 0; i < discoverResult.data.serviceGroups.size(); i++) {
                            discoverServices.addAll(discoverResult.data.serviceGroups.get(i).services);
                        }
                    }
                    refreshView(discoverResult.data, discoverServices, inflater);
                }
            }
        });
    }

    /**
     * 显示广告轮播，grid列表，列表数据
     */
    private void showView(LayoutInflater inflater) {
        setAdList();
        setGridList();
        setDiscoverServiceList(inflater);
    }

    /**
     * 刷新新发现页数据
     *
     * @param disCoverInfo ：新数据
     * @param disCoverList ：新列表
     * @param inflater     ：用于加载列表项布局
     */
    private void refreshView(DiscoverInfoNew disCoverInfo, List<DiscoverServiceNew> disCoverList, LayoutInflater inflater) {
        //将新数据转换为json串
        String bannerJson = gson.toJson(disCoverInfo.bannerAds);
        String ad_Json = gson.toJson(disCoverInfo.discoverAds);
        String discoverService_Json = gson.toJson(disCoverList);
        //新数据与之前数据相同则不需要刷新
        if (!bannserJson.equals(bannerJson)) {
            CacheUtil.getInstance().setBannerCache(bannerJson);
            this.disCoverInfo.bannerAds = disCoverInfo.bannerAds;
            setAdList();
        }
        if (!adJson.equals(ad_Json)) {
            CacheUtil.getInstance().setAdCache(ad_Json);
            this.disCoverInfo.discoverAds = disCoverInfo.discoverAds;
            setGridList();
        }
        if (!serviceJson.equals(discoverService_Json)) {
            CacheUtil.getInstance().setServiceCache(discoverService_Json);
            discoverInfo_discoverservice = disCoverList;
            setDiscoverServiceList(inflater);
        }
        // One save after all setters persists whichever caches were updated.
        CacheUtil.getInstance().save();
    }

    /**
     * 刷新发现页列表数据
     */
    private void setDiscoverServiceList(LayoutInflater inflater) {
        // All three layouts are emptied first, so calling this again on refresh does not duplicate
        // rows.
        mDiscover_layout1.removeAllViews();
        mDiscover_layout2.removeAllViews();
        mDiscover_layout3.removeAllViews();
        if (discoverInfo_discoverservice != null) {
            for (int i = 0; i < discoverInfo_discoverservice.size(); i++) {
                View view;
                // Index 0 of the whole flat list gets the first-item layout, regardless of its
                // group.
                if (i == 0) {
                    view = inflater.inflate(R.layout.view_newdiscover_list_first_item, null);
                } else {
                    view = inflater.inflate(R.layout.view_newdiscover_listitem, null);
                }
                if (view != null) {
                    final DiscoverServiceNew discoverService = discoverInfo_discoverservice.get(i);
                    ImageView mNdl_image;
                    TextView mNdl_name;
                    final TextView mNdl_new;
                    TextView mNdl_intro;
                    mNdl_image = (ImageView) view.findViewById(R.id.ndl_image);
                    mNdl_name = (TextView) view.findViewById(R.id.ndl_name);
                    mNdl_new = (TextView) view.findViewById(R.id.ndl_new);
                    mNdl_intro = (TextView) view.findViewById(R.id.ndl_intro);

                    //只有每组的第一项显示顶部分隔线
                    View tpLine = view.findViewById(R.id.topline);
                    tpLine.setVisibility(View.VISIBLE);

                    // The target layout's child count is read before this row is added. For
                    // services with groupNum 1, 1, 2, the first and third rows show the line and
                    // the second hides it.
                    if (switchLayout(discoverService.groupNum).getChildCount() == 0) {
                        tpLine.setVisibility(View.VISIBLE);
                    } else {
                        tpLine.setVisibility(View.GONE);
                    }
                    mNdl_name.setText(discoverService.title);
                    mNdl_intro.setText(discoverService.subTitle);

                    // The "new" badge reflects the service's isNew flag.
                    if (discoverService.isNew) {
                        mNdl_new.setVisibility(View.VISIBLE);
                    } else {
                        mNdl_new.setVisibility(View.GONE);
                    }
                    // FIT_START with adjustViewBounds keeps the image aligned to the start and
                    // lets the view size follow the image's aspect ratio.
                    mNdl_image.setScaleType(ImageView.ScaleType.FIT_START);
                    mNdl_image.setAdjustViewBounds(true);
                    ImageManager.displayImageByCutBlank(discoverService.image, mNdl_image, R.drawable.default_avatar, R.drawable.default_avatar);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The title is passed to the scheme handler as an extra alongside the
                            // service uri.
                            HashMap<String, Object> extras = new HashMap<>();
                            extras.put("title", discoverService.title);
                            SchemeParserManager.showScheme(getActivity(), discoverService.uri, extras);

                            //点击后更新消息标志
                            if (discoverService.isNew) {
                                // This mutates the same object held in
                                // discoverInfo_discoverservice, so the recount below sees the
                                // cleared flag.
                                discoverService.isNew = false;
                                mNdl_new.setVisibility(View.GONE);
                                //更新发现中tab内容提示
                                NewMessageCountAsync.instance().setTabItemNewCount(discoverInfo_discoverservice);
                            }
                        }
                    });

                    // The row is added only after the top-line check, so that check sees the count
                    // from before this row.
                    switchLayout(discoverService.groupNum).addView(view);
                }

            }
        }
    }

    /**
     * 切换列表对应layout
     */
    private LinearLayout switchLayout(int layoutNum) {

        LinearLayout currentLayout;
        // Unknown group numbers, such as 0 or 5, fall back to the third layout.
        switch (layoutNum) {
            case 1:
                currentLayout = mDiscover_layout1;
                break;
            case 2:
                currentLayout = mDiscover_layout2;
                break;
            case 3:
                currentLayout = mDiscover_layout3;
                break;
            default:
                currentLayout = mDiscover_layout3;
                break;
        }
        return currentLayout;
    }

    /**
     * 显示广告
     */
    private void setAdList() {
        //显示banner
        List<Banner> bannerAds = disCoverInfo.bannerAds;

        // A null or empty banner list hides the banner area and shows the title instead; otherwise
        // a new adapter replaces any previous one.
        if (bannerAds != null && bannerAds.size() > 0) {
            adapter = new NewDiscoverPagerAdapter(bannerAds, getActivity());
            mAd_viewpager.setAdapter(adapter);
            // Sizes the page indicator to the banner count, for example 4 for four banners.
            adPageIndicator.setPoint(bannerAds.size());
            adIsShow(true);
        } else {
            adIsShow(false);
        }
    }

    /**
     * 显示网格列表
     */
    private void setGridList() {
        List<DiscoverAd> discoverAds = disCoverInfo.discoverAds;

        // With no grid ads the grid is hidden; otherwise it gets a fresh adapter over the same
        // list that onItemClick indexes into.
        if (discoverAds != null && discoverAds.size() > 0) {
            mDiscover_grid.setVisibility(View.VISIBLE);
            gridAdapter = new DiscoverNewGridAdapter(getActivity(), discoverAds);
            mDiscover_grid.setAdapter(gridAdapter);
            mDiscover_grid.setOnItemClickListener(this);
        } else {
            mDiscover_grid.setVisibility(View.GONE);
        }
    }

    /**
     * 广告展示或隐藏,根据banner不为空才会展示，如果为空，广告大布局消失，显示标题布局
     */
    private void adIsShow(Boolean b) {
        // The title view is visible exactly when the banner area is hidden, so the page always has
        // one header.
        if (b) {
            mAd_rel.setVisibility(View.VISIBLE);
            mTitle_view.setVisibility(View.GONE);

            mAd_viewpager.setVisibility(View.VISIBLE);
            mAd_layout.setVisibility(View.VISIBLE);
        } else {

            mAd_rel.setVisibility(View.GONE);
            mTitle_view.setVisibility(View.VISIBLE);

            mAd_viewpager.setVisibility(View.GONE);
            mAd_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> extras = new HashMap<>();
        // Position indexes disCoverInfo.discoverAds, the list the grid adapter was built from in
        // setGridList.
        extras.put("title", disCoverInfo.discoverAds.get(position).title);
        SchemeParserManager.showScheme(getActivity(), disCoverInfo.discoverAds.get(position).uri, extras);
    }

    @Override
    public void updateNewMessageCount(int totalNewMessageCount) {
    }
}
