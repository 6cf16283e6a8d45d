/*
 * Shows a paged list of new ask messages fetched from AppService. onCreate loads page 0, and
 * pulling up from the end requests the next page through loadingMore; each response is appended to
 * the adapter's list. pageIndex is shared by every request and is rolled back when a request
 * fails. The pull mode is reset after each response, so pull-up is offered only while more pages
 * remain.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.adapter.NewAskMessageListAdapter;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessageList;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class NewAskMessageListActivity extends ActivityBase {


    /**
     * Opens this screen through IntentUtil, passing only the context and this class.
     */
    public static void start(Context context){
        IntentUtil.newIntent(context,NewAskMessageListActivity.class);
    }

    private TitleView mTitle;
    private PullToRefreshListView askmsg_list;

    private NewAskMessageListAdapter adapter;

    /**
     * Zero-based page number sent with each request: loading resets it, loadingMore raises it, and
     * onError lowers it again.
     */
    private int pageIndex = 0;
    private static final int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asknewmsg_list_layout);
        initTitle();
        initView();
        loading();
    }

    private void initView(){
        askmsg_list = (PullToRefreshListView) findViewById(R.id.askmsg_list);
        // Built with a null list so that setAdapter can tell that no page has been shown yet and
        // replace this adapter.
        adapter = new NewAskMessageListAdapter(this,getLayoutInflater(),null);
        askmsg_list.setAdapter(adapter);
        // Pull stays off until a response shows that more pages exist. The pull-down callback
        // below is left empty.
        askmsg_list.setMode(PullToRefreshBase.Mode.DISABLED);
        askmsg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadingMore();
            }
        });
    }

    private void initTitle(){
        mTitle = (TitleView) findViewById(R.id.mTitleBar);
        mTitle.setTitle(R.string.circle_newmsg);
        mTitle.setLeftButtonAsFinish(this);
    }

    private void loading(){
        pageIndex = 0;
        getInfoFromWeb();
    }

    private void loadingMore(){
        // The index is raised before the request, and onError lowers it again, so a failed pull-up
        // retries the same page next time.
        pageIndex++;
        getInfoFromWeb();
    }

    private void getInfoFromWeb(){
        AppService.getInstance().getAskNotifyListAsync(pageIndex,PAGE_SIZE, new IAsyncCallback<ApiDataResult<AskNewMessageList>>() {
            @Override
            public void onComplete(ApiDataResult<AskNewMessageList> result) {
                if(result.data!=null){
                    setAdapter(result.data.newMessages);
                    // Pull-up loading is enabled only when the list is non-empty and the server
                    // reports pages beyond the current one.
                    if (adapter.getCount() == 0 || pageIndex + 1 >= result.data.totalPageCount) {
                        askmsg_list.onRefreshComplete();
                        askmsg_list.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        askmsg_list.onRefreshComplete();
                        askmsg_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                }
                // Also ends the refresh when data is null, where the branch above is skipped.
                askmsg_list.onRefreshComplete();
            }

            @Override
            public void onError(ErrorInfo error) {
                // Page 0 is never lowered, so the index cannot go below zero.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                askmsg_list.onRefreshComplete();
            }
        });
    }
    private void setAdapter(List<AskNewMessage> list){
        if(list == null){
            return;
        }
        List<AskNewMessage> myModels = adapter.getList();
        // A null list means no page has been shown yet, so a new adapter takes the page as its
        // list. Later pages are appended to the current list and the view is notified.
        if(myModels == null){
            myModels = new ArrayList<>();
            adapter = new NewAskMessageListAdapter(this,getLayoutInflater(),list);
            askmsg_list.setAdapter(adapter);
        }else{
            myModels.addAll(list);
            adapter.setList(myModels);
            adapter.notifyDataSetChanged();
        }
    }

}
