/*
 * Shows a paged list of activity items fetched from AppService and hands the tapped item back to
 * the hosting activity as its result. The type argument picks the source. Type 1 loads the paged
 * Sx listing and puts the adapter in activity mode, type 2 loads the Bb listing for the given
 * group id, and any other value loads nothing. onCreateView builds the list and calls loading(),
 * which resets pageIndex to 0; a pull-down does the same, and a pull-up calls loadmore() with the
 * current pageIndex. Each response goes through setAdapter, which replaces the rows for a first
 * page and appends them for later pages, and then the callback decides whether pull-up stays on
 * and whether pageIndex advances.
 */
package com.ixrorex.shouxiner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.NewActivitysAtivity;
import com.ixrorex.shouxiner.adapter.ActivitysAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ActivitysModel;
import com.ixrorex.shouxiner.model.ActivitysResultModel;

import java.util.ArrayList;
import java.util.List;

public class ActivitysFragment extends FragmentBase {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String KEY = "k";
    private static final String ID = "id";
    private PullToRefreshListView listView;
    private int type;

    private ActivitysAdapter adapter;
    private View view;
    /**
     * Only the Bb request uses this group id.
     */
    private long groupId;
    /**
     * Zero-based page to request next; it advances only after a full page arrives, so a failed or
     * short page is never skipped.
     */
    private int pageIndex;
    /**
     * Rows per request; a page with fewer rows than this is treated as the last one.
     */
    private static final int PAGE_SIZE = 10;

    public static Fragment newInstance(int type, long groupId) {
        ActivitysFragment fragment = new ActivitysFragment();

        Bundle args = new Bundle();
        args.putInt(KEY, type);
        args.putLong(ID, groupId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt(KEY);
        groupId = getArguments().getLong(ID);

        // Only type 1 switches on activity mode, which goes to the adapter and into the result
        // intent.
        if (type == 1) {
            isActivity = true;
        }
    }

    /**
     * Set in onCreate, which runs before onCreateView builds the adapter, so the adapter gets the
     * final value.
     */
    boolean isActivity = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        listView = (PullToRefreshListView) view.findViewById(R.id.activitys_list);

        // Starts empty; the first response replaces this adapter through setAdapter.
        adapter = new ActivitysAdapter(view.getContext(), new ArrayList<ActivitysModel>(), isActivity);
        listView.setAdapter(adapter);
        // Pull-up stays off until a response shows that another full page exists.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loading();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadmore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickDo(position);
            }
        });

        loading();

        return view;
    }

    /**
     * Restarts from the first page; the fetched rows replace the list rather than extend it.
     */
    private void loading() {
        pageIndex = 0;
        if (type == 1) {
            getActivitysSxAsync(false);
        } else if (type == 2) {
            getActivitysBbAsync(false);
        }
    }

    /**
     * Requests the page at the current pageIndex, which the previous full response already
     * advanced.
     */
    private void loadmore() {
        if (type == 1) {
            getActivitysSxAsync(true);
        } else if (type == 2) {
            getActivitysBbAsync(true);
        }
    }

    private void getActivitysSxAsync(final boolean loadmore) {
        AppService.getInstance().getActivitysSxAsync(pageIndex, PAGE_SIZE, new IAsyncCallback<ApiDataResult<ActivitysResultModel>>() {
            @Override
            public void onComplete(ApiDataResult<ActivitysResultModel> result) {
                if (result != null && result.resultCode == 0 && result.data != null) {
                    ActivitysResultModel data = result.data;
                    if (data != null) {
                        final int totalPageCount = data.getTotalPageCount();
                        setAdapter(loadmore, data.getList());
                        // Paging stops when the reported page count is reached, the list is
                        // missing, or fewer than PAGE_SIZE rows came back; for example, with 3
                        // pages and pageIndex 2, 3 == 2+1 ends paging.
                        if (totalPageCount == pageIndex+1 || data.getList() == null || data.getList().size() < PAGE_SIZE) {
                            listView.onRefreshComplete();
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            return;
                        } else {
                            // Advances so the next pull-up asks for the following page, and
                            // enables pull-up.
                            pageIndex++;
                            listView.onRefreshComplete();
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onError(ErrorInfo error) {
                // On error, pageIndex and the mode stay unchanged, so the next pull requests the
                // same page again.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * This source reports no page count, so only a short page ends paging: 10 rows keep pull-up
     * on, 7 rows turn it off.
     */
    private void getActivitysBbAsync(final boolean loadmore) {

        AppService.getInstance().getActivitysBbAsync(groupId, pageIndex, PAGE_SIZE, new IAsyncCallback<ApiDataResult<List<ActivitysModel>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ActivitysModel>> result) {

                if (result != null && result.resultCode == 0 && result.data != null) {
                    setAdapter(loadmore, result.data);
                    if (result.data.size() < PAGE_SIZE) {
                        listView.onRefreshComplete();
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.onRefreshComplete();
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                        pageIndex++;
                    }
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onError(ErrorInfo error) {
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        });
    }

    private void setAdapter(boolean loadmore, List<ActivitysModel> activitys) {
        // Null or empty input becomes an empty list, so an empty first page clears the display and
        // an empty later page adds nothing.
        if (activitys == null || activitys.size() == 0) {
            activitys = new ArrayList<ActivitysModel>();
        }

        // A first page builds a fresh adapter on the new list instead of clearing the old one;
        // later pages are appended to the list the adapter returns from getList.
        if (!loadmore) {
            adapter = new ActivitysAdapter(view.getContext(), activitys, isActivity);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.getList().addAll(activitys);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the clicked row to an adapter entry, returns its id and name with the activity-mode
     * flag through setResult, and closes the host activity.
     */
    private void itemClickDo(int position) {
        if (adapter != null) {
            // The clicked position is one ahead of the adapter index, so position 1 reads entry 0.
            ActivitysModel model = adapter.getList().get(position - 1);
            Intent i = NewActivitysAtivity.getActivitysResultIntent(model.getId(), model.getName(), isActivity);
            getActivity().setResult(FragmentActivity.RESULT_OK, i);
            getActivity().finish();
        }
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_activitys;
    }
}
