/*
 * Shows a pull-to-refresh grid of the user's honors so one can be picked and returned to the
 * calling activity. The three filter headers each open a popup that sets type, impressId or
 * ownerType; a changed value re-triggers the grid refresh, which calls getListInfo with all three
 * values. The category list for the second filter and for the manager screen loads asynchronously
 * in onCreate and stays null until that request succeeds. Tapping a cell marks it selected, puts
 * the honor and a label string into the result Intent and finishes, and the static helpers read
 * those extras back.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.NewBadgeAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.MyHonorHelper;
import com.ixrorex.shouxiner.model.Honor;
import com.ixrorex.shouxiner.model.HonorCategory;
import com.ixrorex.shouxiner.view.HonorCategoryPopupWindowView;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class MedallibraryActivity extends ActivityBase {

    private TitleView mTitle;
    private TextView ml_filter1, ml_filter2, ml_filter3;
    private PullToRefreshGridView ml_gv;

    /**
     * Short extra keys, kept private; callers read results only through getHonorFromIntent,
     * getTypeFromIntent and set2newIntent.
     */
    private static final String ID_KEY = "i";
    private static final String SELECT_HONOR = "s";
    private static final String SELECT_TYPE = "type";
    /**
     * Arrow suffixes from string resources, appended to the filter header texts by setTextUp and
     * setTextDown.
     */
    private String up, down;
    /**
     * Used by the first start overload; checkResult compares only against this code, so results
     * from the overload with a custom requestCode fail that check.
     */
    private static final int REQUEST_CODE = 702;

    /**
     * Id of the honor shown as selected, or -1 when the starting Intent carries none.
     */
    private long honorId;
    private NewBadgeAdapter adapter;
    private ListItemPopupWindowView selectlist1 = new ListItemPopupWindowView(this);
    private HonorCategoryPopupWindowView selectlist2 = new HonorCategoryPopupWindowView(this);
    private ListItemPopupWindowView selectlist3 = new ListItemPopupWindowView(this);

    private List<HonorCategory> categoryList;

    /**
     * Starts the activity for a result using the default request code.
     */
    public static void start(Activity context, long honorId) {
        Intent intent = new Intent(context, MedallibraryActivity.class);
        intent.putExtra(ID_KEY, honorId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void start(Activity context, long honorId, int requestCode) {
        Intent intent = new Intent(context, MedallibraryActivity.class);
        intent.putExtra(ID_KEY, honorId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fires the asynchronous category request before the layout is set; until it completes,
        // categoryList is null.
        getCategory();
        setContentView(R.layout.activity_medal_library_layout);
        down = getString(R.string.filter_down);
        up = getString(R.string.filter_up);

        honorId = getIntent().getLongExtra(ID_KEY, -1);

        initTitle();
        initView();
        setFilterControl();
    }

    /**
     * Filter state sent to the server; type stays -1 until the first filter picks a value, and
     * setResult checks for that -1.
     */
    private int type = -1;
    private int impressId = 0; // 0 为显示全部
    private int ownerType = 0;

    private void initTitle() {
        mTitle = (TitleView) findViewById(R.id.mTitle);
        mTitle.setTitle(R.string.ml_title);
        mTitle.setLeftButtonAsFinish(this);
        // Sets the right button's text to an icon-font string resource and sizes it, then wires it
        // to the manager screen.
        mTitle.setRightButtonText(getString(R.string.icomoon_settings_empty_120));
        mTitle.setRightButtonTextSize(25);
        mTitle.setFixRightButtonPadingTop();
        mTitle.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes categoryList as it stands at click time, which is null if the category
                // request has not succeeded yet.
                MedallibraryManagerActivity.start(MedallibraryActivity.this, categoryList);
            }
        });
    }

    private void initView() {
        ml_filter1 = (TextView) findViewById(R.id.ml_filter1);
        setTextDown(ml_filter1);
        // A true tag means the header's popup is closed; the click handlers flip it to false while
        // the popup is open.
        ml_filter1.setTag(true);

        ml_filter2 = (TextView) findViewById(R.id.ml_filter2);
        setTextDown(ml_filter2);
        ml_filter2.setTag(true);

        ml_filter3 = (TextView) findViewById(R.id.ml_filter3);
        setTextDown(ml_filter3);
        ml_filter3.setTag(true);

        ml_gv = (PullToRefreshGridView) findViewById(R.id.ml_gv);

        // Starts empty; the list is replaced on every successful refresh, and honorId marks the
        // preselected cell.
        adapter = new NewBadgeAdapter(this, new ArrayList<Honor>(), honorId);
        ml_gv.getRefreshableView().setAdapter(adapter);
        // Only pull-down is enabled, so the pull-up branch below is not reached in this mode.
        ml_gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ml_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                getListInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                getListInfo();
            }
        });

        ml_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the adapter's current list, which is the last list set by
                // setInfo2Adapter.
                Honor honor = adapter.getList().get(position);
                adapter.setHonorId(honor.id);
                adapter.notifyDataSetChanged();
                // Returns immediately, so the redraw above is only briefly visible before the
                // activity finishes.
                setResult(honor);
            }
        });

        Handler handler = new Handler();
        // Triggers the first load: setRefreshing shows the header and invokes the refresh
        // listener, which calls getListInfo. It runs 200 ms after setup rather than inside
        // onCreate.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ml_gv.setRefreshing();
            }
        }, 200L);
    }

    private void setFilterControl() {
        ml_filter1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closed header: open its popup, flip the arrow up and highlight it. Open header:
                // close its state without touching the popup.
                if ((Boolean) ml_filter1.getTag()) {
                    ml_filter1.setTag(false);
                    setTextUp(ml_filter1);
                    ml_filter1.setTextColor(getResources().getColor(R.color.orange));
                    showSelect1(v);
                } else {
                    doneFilter1Select();
                }

                // The other two headers get a down arrow and normal colour, but their tags are
                // left as they are.
                setTextDown(ml_filter2);
                ml_filter2.setTextColor(getResources().getColor(R.color.srs_text));

                setTextDown(ml_filter3);
                ml_filter3.setTextColor(getResources().getColor(R.color.srs_text));
            }
        });
        ml_filter2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((Boolean) ml_filter2.getTag()) {
                    ml_filter2.setTag(false);
                    setTextUp(ml_filter2);
                    ml_filter2.setTextColor(getResources().getColor(R.color.orange));
                    showSelect2(v);
                } else {
                    doneFilter2Select();
                }
                setTextDown(ml_filter1);
                ml_filter1.setTextColor(getResources().getColor(R.color.srs_text));

                setTextDown(ml_filter3);
                ml_filter3.setTextColor(getResources().getColor(R.color.srs_text));
            }
        });
        ml_filter3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((Boolean) ml_filter3.getTag()) {
                    ml_filter3.setTag(false);
                    setTextUp(ml_filter3);
                    ml_filter3.setTextColor(getResources().getColor(R.color.orange));
                    showSelect3(v);

                } else {
                    doneFilter3Select();
                }

                setTextDown(ml_filter1);
                ml_filter1.setTextColor(getResources().getColor(R.color.srs_text));

                setTextDown(ml_filter2);
                ml_filter2.setTextColor(getResources().getColor(R.color.srs_text));
            }
        });
    }

    /**
     * Offers two fixed options; MyHonorHelper maps the chosen label to a type value, and the list
     * refreshes only when that value differs from the current type.
     */
    private void showSelect1(View parent) {
        final List<String> contentList = new ArrayList<String>();
        contentList.add(getString(R.string.ml_filter1_1));
        contentList.add(getString(R.string.ml_filter1_2));
        selectlist1.showTitleWindow(parent, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectContent = contentList.get(position);
                int historyType = MyHonorHelper.getHonorType(MedallibraryActivity.this, selectContent);
                // Selecting the value already in effect does nothing, so the grid is not reloaded.
                if (historyType != type) {
                    ml_filter1.setText(selectContent + down);
                    type = historyType;
                    ml_gv.setRefreshing();
                }
            }
        }, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                doneFilter1Select();
            }
        }, contentList, 0);
    }

    private void showSelect2(View parent) {
        // With no categories loaded yet the popup cannot open, so the header is reset to its
        // closed state right away.
        if (categoryList == null) {
            doneFilter2Select();
            return;
        }
        selectlist2.showTitleWindow(parent, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectContent = categoryList.get(position).name;

                // impressId takes the category's id; the "all" entry added by setAllType2Category
                // has id 0, matching the show-all value.
                int categoryId = categoryList.get(position).id;
                if (impressId != categoryId) {
                    ml_filter2.setText(selectContent + down);
                    impressId = categoryId;
                    ml_gv.setRefreshing();
                }
            }
        }, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                doneFilter2Select();
            }
        }, categoryList, categoryList.size() - 1);
    }

    /**
     * Same pattern as showSelect1 with three owner options mapped through
     * MyHonorHelper.getOwnerType, defaulting to the last one.
     */
    private void showSelect3(View parent) {
        final List<String> contentList = new ArrayList<String>();
        contentList.add(getString(R.string.ml_filter3_1));
        contentList.add(getString(R.string.ml_filter3_2));
        contentList.add(getString(R.string.ml_filter3_3));
        selectlist3.showTitleWindow(parent, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectContent = contentList.get(position);
                int historyType = MyHonorHelper.getOwnerType(MedallibraryActivity.this, selectContent);
                if (historyType != ownerType) {
                    ml_filter3.setText(selectContent + down);
                    ownerType = historyType;
                    ml_gv.setRefreshing();
                }
            }
        }, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                doneFilter3Select();
            }
        }, contentList, contentList.size() - 1);
    }

    /**
     * Called from the popup dismiss listener and from a second header click; resets tag, arrow and
     * colour together so they stay in step.
     */
    private void doneFilter1Select() {
        ml_filter1.setTag(true);
        setTextDown(ml_filter1);
        ml_filter1.setTextColor(getResources().getColor(R.color.srs_text));
    }

    private void doneFilter2Select() {
        ml_filter2.setTag(true);
        setTextDown(ml_filter2);
        ml_filter2.setTextColor(getResources().getColor(R.color.srs_text));
    }

    private void doneFilter3Select() {
        ml_filter3.setTag(true);
        setTextDown(ml_filter3);
        ml_filter3.setTextColor(getResources().getColor(R.color.srs_text));
    }

    private void setTextUp(TextView textView) {
        // Strips any existing arrow before appending the new one, so repeated calls never stack
        // suffixes: a header whose text is "All" followed by the down arrow becomes "All" followed
        // by the up arrow.
        textView.setText(textView.getText().toString().replace(up, new String()).replace(down, new String()) + up);
    }

    private void setTextDown(TextView textView) {
        textView.setText(textView.getText().toString().replace(up, new String()).replace(down, new String()) + down);
    }

    private void getCategory() {
        // 这个方法主要是给名字，供管理界面使用方便
        AppService.getInstance().getHonorMainCategoryListAsync(new IAsyncCallback<ApiDataResult<List<HonorCategory>>>() {

            @Override
            public void onComplete(ApiDataResult<List<HonorCategory>> data) {
                // A non-zero result code, or any error, leaves categoryList null, so the category
                // filter stays unusable for this screen's lifetime.
                if (data.resultCode != 0) {
                    return;
                }

                if (data != null && data.resultCode == 0 && data.data != null) {
                    categoryList = setAllType2Category(data.data);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * Modifies the given list in place and returns it: if no entry's name equals the "all" string,
     * an id-0 entry with that name is appended at the end.
     */
    private List<HonorCategory> setAllType2Category(List<HonorCategory> categorys) {
        String all = getString(R.string.ml_all);
        boolean added = false;

        for (int i = 0; i < categorys.size(); i++) {
            HonorCategory category = categorys.get(i);
            if (all.equals(category.name)) {
                added = true;
                // Setting i to the size ends the loop at the first match.
                i = categorys.size();
            }
        }
        if (!added) {
            HonorCategory category = new HonorCategory();
            category.id = 0;
            category.name = all;
            categorys.add(category);
        }
        return categorys;
    }

    private void getListInfo() {
        // Reads the three filter fields at call time, so a popup selection must update them before
        // calling setRefreshing.
        AppService.getInstance().getMyHonorListAsync(type, impressId, ownerType, new IAsyncCallback<ApiDataResult<List<Honor>>>() {

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                ml_gv.onRefreshComplete();
            }

            @Override
            public void onComplete(ApiDataResult<List<Honor>> data) {
                if (data.resultCode != 0) {
                    // A server-side failure shows the server's message and keeps the old list.
                    Toast.makeText(MedallibraryActivity.this, data.resultMsg, Toast.LENGTH_SHORT).show();
                    ml_gv.onRefreshComplete();
                    return;
                }

                if (data != null && data.resultCode == 0) {
                    setInfo2Adapter(data.data);
                }
                // Always stops the refresh animation, whether or not a new list was set.
                ml_gv.onRefreshComplete();
            }
        });
    }

    private void setInfo2Adapter(List<Honor> honors) {
        adapter.setList(honors);
        adapter.notifyDataSetChanged();
    }

    /**
     * The label is the left-title string while the type filter is untouched at -1, and the
     * right-title string once a type has been chosen.
     */
    private void setResult(Honor honor) {
        String pre = getString(R.string.badge_title_left);
        String last = pre;
        if (type != -1) {
            last = getString(R.string.badge_title_right);
        }

        Intent data = new Intent();
        data.putExtra(SELECT_HONOR, honor);
        data.putExtra(SELECT_TYPE, last);
        setResult(RESULT_OK, data);
        finish();
    }

    public static Honor getHonorFromIntent(Intent data) {
        return (Honor) (data.getSerializableExtra(SELECT_HONOR));
    }

    public static String getTypeFromIntent(Intent data) {
        return (data.getStringExtra(SELECT_TYPE));
    }

    /**
     * Copies the selected honor and label from one result Intent to another, for example to pass
     * them further back; if either Intent is null it does nothing.
     */
    public static
    void set2newIntent(Intent newData, Intent oldData) {
        if (newData == null || oldData == null) {
            return;
        }

        newData.putExtra(SELECT_HONOR, getHonorFromIntent(oldData));
        newData.putExtra(SELECT_TYPE, getTypeFromIntent(oldData));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the honor created in the manager screen would appear under the current
        // filters: same type, owner filter not set to 1, and category filter either "all" (0) or
        // the new honor's category.
        if (MedallibraryManagerActivity.needFlush(requestCode, resultCode, data)) {
            int createType = MedallibraryManagerActivity.createType(data);
            int creatCatoryId = MedallibraryManagerActivity.creatCatoryId(data);

            if (createType == type && ownerType != 1 && (impressId == 0 || impressId == creatCatoryId)) {
                ml_gv.setRefreshing();
            }
        }
    }

    /**
     * Lets the caller recognize this screen's result in its own onActivityResult before reading
     * the extras.
     */
    public static boolean checkResult(int requestCode, int resultCode) {
        return requestCode == REQUEST_CODE && resultCode == RESULT_OK;
    }
}
