/*
 * Edits filter conditions in a FilterFragment in one of three modes chosen by the intent's edit
 * type: TYPE_SELF with a User, TYPE_OTHER with a DemondAnother, or TYPE_SEARCH with a SearchQuery.
 * initData reads the mode and loads the starting data from the intent, PrefUtil or the current
 * user, and onCreate builds the fragment from it and keeps a baseline object. Back and the home
 * item both go through checkEditSave, which compares the fragment's current data with that
 * baseline and either finishes or asks whether to save.
 */
package com.lanratix.shouxinparent.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.SearchQuery;
import com.lanratix.shouxinparent.json.DemondAnother;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.fragment.FilterFragment;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.StrConstant;

public class FilterActivity extends BaseFragmentActivity {
    /**
     * 点击类型，自己，还是查看别人
     */
    public static final String INTENT_KEY_EDIT_TYPE = "edit_type";
    /**
     * 如果是查看自己， 提供当前用户
     */
    public static final String INTENT_KEY_USER = "user_self";
    public static final String INTENT_KEY_SEARCH = "user_search";
    private FilterFragment mFilterFragment;

    private boolean mIsSelf;
    private boolean mIsOther;
    /**
     * 新搜差条件
     */
    public static final int TYPE_SEARCH = 3;

    /**
     * 查看自己
     * 
     * @see #INTENT_KEY_USER
     */
    public static final int TYPE_SELF = 1;
    /**
     * 查看别人
     */
    public static final int TYPE_OTHER = 2;

    private User mUser;

    private DemondAnother mDemondAnother;// 个人资质另存起来

    private SearchQuery mSearchQuery;// 新搜搜索条件另存起来

    private boolean mIsSearch;
    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initData();

        // The fragment receives the data loaded by initData; the field for the active mode is then
        // replaced by a new object built from that data, which is the baseline checkEditSave
        // compares against.
        FilterFragment f = new FilterFragment(mType, mUser, mSearchQuery, mDemondAnother);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f, "filter_fragment").commit();
        mFilterFragment = f;
        if (mIsSelf) {
            mUser = new User(mUser);
        } else if (mIsOther) {
            mDemondAnother = new DemondAnother(mDemondAnother);
        } else if (mIsSearch) {
            mSearchQuery = new SearchQuery(mSearchQuery);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs again on every resume, including the first one after onCreate, reloading
        // the mode and the data fields from the intent, preferences or current user.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        int type = intent.getIntExtra(INTENT_KEY_EDIT_TYPE, 0);
        // A missing or 0 edit type shows an error toast and finishes the activity.
        if (type == 0) {
            Toast.makeText(getApplicationContext(), "出现错误，请重新进入该界面", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            this.mType = type;
            // At most one of the three flags is true; a type other than 1, 2 or 3 leaves all
            // false, so no title is set and checkEditSave always shows the save prompt.
            mIsSearch = (type == TYPE_SEARCH);
            mIsSelf = (type == TYPE_SELF);
            mIsOther = (type == TYPE_OTHER);
            mUser = (User) intent.getSerializableExtra(INTENT_KEY_USER);

            // 初始化数据
            if (mIsSearch) {// 新搜索
                mSearchQuery = PrefUtil.getSearchQuery();
            }
            // 设置title
            if (mIsSearch) {
                setTitle(R.string.filter_title_search);
            } else if (mIsSelf) {// 设置filter
                setTitle(R.string.filter_title_myself);
            } else if (mIsOther) {
                setTitle(R.string.filter_title_other);
                User user = App.getInstance().mUser;
                // The current user's qualification is used when present, wrapped in a new
                // DemondAnother; otherwise the value stored through PrefUtil.
                if (user != null && user.qualification != null) {// 如果个人信息填了资质，到时候就拿个人信息填；否则拿新搜当中的
                    mDemondAnother = new DemondAnother(user.qualification);
                } else {
                    mDemondAnother = PrefUtil.getDemondAnother();
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            checkEditSave();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void checkEditSave() {
        boolean noEdit = false;
        if (mIsOther) {
            DemondAnother other = mFilterFragment.getOtherData();
            // Each comparison relies on the data class's equals; equal means nothing was edited
            // and the activity closes without a prompt.
            noEdit = other.equals(mDemondAnother);
        } else if (mIsSearch) {
            SearchQuery query = mFilterFragment.getSearchData();
            noEdit = query.equals(mSearchQuery);
        } else if (mIsSelf) {
            User user = mFilterFragment.getUserData();
            noEdit = user.equals(mUser);
        }

        if (noEdit) {
            finish();
        } else {
            showNoScoreDialog();
        }
    }

    private void showNoScoreDialog() {
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only asks the fragment to save; this listener does not finish the activity
                // itself.
                mFilterFragment.save();
            }

        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        };
        // Not cancelable, so the user must pick save or discard; discard finishes without saving.
        Dialog dialog = new AlertDialog.Builder(FilterActivity.this).setMessage(StrConstant.SAVE_TIPS)
                .setCancelable(false).setPositiveButton(StrConstant.BTN_SAVE, ok)
                .setNegativeButton(StrConstant.BTN_NO_SAVE, cancel).create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        checkEditSave();
    }

}
