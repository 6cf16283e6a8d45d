/*
 * Lets the user pick a Group and hands it back to the calling activity as a result. onCreate reads
 * the class id extra and first loads groups from the local database; if that yields nothing or
 * fails, it fetches them from the server through AppService. Whichever list arrives is bound by
 * setInfo2List to a CircleSelectGroupAdapter together with the class id. Tapping a row puts that
 * Group in the result intent under KEY, sets RESULT_OK and finishes, and callers read it back with
 * isRightResult and getSelectGroup.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CircleSelectGroupAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewClassSelectActivity extends ActivityBase {

    private TitleView mTitle;
    private ListView mSelect_list;

    /**
     * Used by the two-argument start and checked by isRightResult, so only launches made with this
     * code are recognised there.
     */
    private static final int REQUEST_CODE = 500;
    /**
     * G_ID carries the class id in and KEY carries the chosen group out; start/onCreate and
     * setSelectResultIntent/getSelectGroup must use the same keys.
     */
    private static final String G_ID = "i";
    private static final String KEY = "g";

    private List<Group> mGroups;
    /**
     * Stays -1 when no intent or no extra is present, because getLongExtra uses the same default;
     * the value is passed unchanged to the adapter.
     */
    private long classId = -1;
    private CircleSelectGroupAdapter mSelectGroupAdapter;

    public static void start(Activity activity, long classId) {
        Intent i = new Intent(activity, NewClassSelectActivity.class);
        i.putExtra(G_ID, classId);
        activity.startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * isRightResult returns false for any request code other than REQUEST_CODE, so a caller
     * passing its own code must match the result itself.
     */
    public static void start(Activity activity, long classId, int requestCode) {
        Intent i = new Intent(activity, NewClassSelectActivity.class);
        i.putExtra(G_ID, classId);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_select_group);
        initView();
        if (getIntent() != null) {
            classId = getIntent().getLongExtra(G_ID, -1);
        }
        // Ensures a non-null list before the async load, so classSelectBack's null check holds
        // even if no data arrives.
        if (mGroups == null)
            mGroups = new ArrayList<Group>();
        getGropListFromDataBase();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.title);
        mSelect_list = (ListView) findViewById(R.id.select_list);
        mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitle(getString(R.string.select_group_title));
        mTitle.setLeftButtonAsFinish(NewClassSelectActivity.this);
    }

    /**
     * Called again each time a list arrives, replacing the adapter and click listener with ones
     * built on the new mGroups.
     */
    private void setInfo2List() {
        if (mGroups == null) {
            mGroups = new ArrayList<Group>();
        }
        mSelectGroupAdapter = new CircleSelectGroupAdapter(mGroups, NewClassSelectActivity.this, classId);
        mSelect_list.setAdapter(mSelectGroupAdapter);
        mSelect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                classSelectBack(position);
            }
        });
    }

    /**
     * position indexes mGroups directly; that is the same list given to the adapter, so rows and
     * groups line up.
     */
    private void classSelectBack(int position) {
        if (mSelectGroupAdapter != null && mGroups != null) {
            setSelectResultIntent(mGroups.get(position));
        }
    }

    private void setSelectResultIntent(Group group) {
        Intent i = new Intent();
        // getSelectGroup reads this back with getSerializableExtra under the same KEY.
        i.putExtra(KEY, group);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Returns null when the intent is null or carries nothing under KEY; otherwise the stored
     * value is cast to Group.
     */
    public static Group getSelectGroup(Intent i) {
        if (i != null) {
            Serializable obj = i.getSerializableExtra(KEY);
            if (obj != null) {
                return (Group) obj;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reached only as a fallback from getGropListFromDataBase, when the local list is empty or its
     * load fails.
     */
    private void getGropListFromNewWork(){
        AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                // A non-zero resultCode or null data leaves the list unset. onError shows a
                // message and also leaves the list unset.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    mGroups = result.data;
                    setInfo2List();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(NewClassSelectActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * First step of loading: a non-empty cached list is shown directly, and an empty, null or
     * failed result falls through to the server request.
     */
    private void getGropListFromDataBase(){
        UserDbService.getCurrentUserInstance().getGroupListAsync(new IAsyncCallback<List<Group>>() {
            @Override
            public void onComplete(List<Group> result) {
                if (result != null && result.size() != 0){
                    mGroups = result;
                    setInfo2List();
                }else {
                    // nothing cached locally, fall back to the server
                    getGropListFromNewWork();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                getGropListFromNewWork();
            }
        });
    }


    /**
     * Checks only the intent and request code, not the result code, so callers should also confirm
     * RESULT_OK.
     */
    public static boolean isRightResult(Intent i, int requestCode) {
        return i != null && requestCode == REQUEST_CODE;
    }
}
