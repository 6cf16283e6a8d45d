/*
 * Shows a group's students as an alphabetical list with pinned initial headers and an index bar,
 * so the user can tick students or, when selection is off, open a student's details. onCreate
 * reads the intent, preloads the students already chosen into mChoosesUsers and requests the
 * student list. The callback turns each UserBase into a ContactUser with a pinyin initial and
 * hands a copy of the list to the Poplulate task. That task builds the rows and section positions
 * off the UI thread, then swaps them into sortUsers and mListSectionPos and rebuilds the adapter.
 * Typing in the search box reruns the task on a filtered list. The title bar's right button
 * returns the chosen students, either directly or after MedallibraryActivity.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.adapter.ContactsHeaderAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.PinYinUtil;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.listviewfilter.IndexBarView;
import com.ixrorex.shouxiner.view.listviewfilter.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 单选多选学生界面
 */
public class SelectStudentListActivity extends ActivityBase implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Orders by userName ascending, ignoring case. A null userName sorts as an empty name.
     */
    public class SortIgnoreUserBase implements Comparator<UserBase> {
        @Override
        public int compare(UserBase object2, UserBase object1) {
            String name2 = object2.userName == null ? "" : object2.userName;
            String name1 = object1.userName == null ? "" : object1.userName;
            return name2.compareToIgnoreCase(name1);
        }
    }

    /**
     * Orders by pinyin initial, ignoring case, so students that share an initial end up next to
     * each other; Poplulate relies on this to emit one header per initial.
     */
    public class SortIgnoreUserCase implements Comparator<ContactUser> {
        @Override
        public int compare(ContactUser object2, ContactUser object1) {
            return object2.username_initial.compareToIgnoreCase(object1.username_initial);
        }
    }

    public static final String EXTRA_GID = "gid";

    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    /**
     * The string is the extra key, not a value: start puts true under it to switch on selection
     * mode.
     */
    public static final String EXTRA_ISSELECT = "TRUE";
    /** 是否只选择孩子 */
    private static final String EXTRA_ONLY_SELECT_CHILD = "osc";

    public static final String EXTRA_SELECTDATA = "select";

    public static final String EXTRA_TITLE = "title";

    private Intent intent;// 数据

    private ContactsHeaderAdapter mAdapter;// adapter

    private long mExtra_GroupID;

    private TitleView mMTitleBar;

    private EditText mSearchEditText;
    private TextView mSelect_affirm;

    private PinnedHeaderListView pinnedHeaderListView;

    /**
     * Row indexes in sortUsers where each initial's header sits; each Poplulate run replaces the
     * whole list, and the adapter and index bar read it.
     */
    private ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();// 用于存放section的索引数据

    /**
     * The full fetched list. Poplulate only gets copies or filtered lists, so its in-place sort
     * never reorders this one; the search filter scans this list.
     */
    private List<ContactUser> users = new ArrayList<ContactUser>();
    /**
     * Display rows, including a duplicated first entry per initial for the header; list positions
     * from onItemClick index into this list.
     */
    private List<ContactUser> sortUsers = new ArrayList<ContactUser>();

    /**
     * Students whose uid is a key here are left out when the fetched list is converted.
     */
    public HashMap<Long, User> mSelectedUsers = new HashMap<Long, User>();

    /**
     * Chosen students keyed by uid, seeded from the intent and handed to the adapter; onClick
     * refuses to return while it is empty.
     */
    public HashMap<Long, User> mChoosesUsers = new HashMap<Long, User>();

    private boolean showSelsect = true;

    private boolean mEnableSingle = false;

    private boolean onlySelectChild = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_contactlist);
        intent = getIntent();
        onlySelectChild = intent.getBooleanExtra(EXTRA_ONLY_SELECT_CHILD, false);
        showLoading(this);
        // bindViews must run before getSelectData and getContactData, because both use the title
        // bar it looks up.
        bindViews();
        getSelectData();
        getContactData();
        setSearchListenter();
    }

    private void getSelectData() {

        // Without this extra the screen acts as a plain contact list, and taps open details
        // instead of toggling selection.
        showSelsect = intent.getBooleanExtra(EXTRA_ISSELECT, false);

        if (showSelsect) {
            ContactUser.SelectListUser ChoicenessListUser = (ContactUser.SelectListUser) intent
                    .getSerializableExtra(EXTRA_SELECTDATA);
            mMTitleBar.setRightButtonTextVisibility(View.VISIBLE);

            if (ChoicenessListUser != null) {

                if (ChoicenessListUser.users != null && ChoicenessListUser.users.size() > 0) {
                    mEnableSingle = true;
                    List<User> users = ChoicenessListUser.users;
                    for (User user : users) {
                        // Keyed by uid, so when the passed list has duplicate uids only the last
                        // one is kept.
                        mChoosesUsers.put(user.uid, user);

                    }

                }

            }

        }
    }

    private void bindViews() {
        pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.contact_list_view);
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mSearchEditText = (EditText) findViewById(R.id.search_editText);
        mMTitleBar.setLeftButtonAsFinish(this);
        pinnedHeaderListView.setOnItemClickListener(this);
        mMTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mMTitleBar.setRightButtonTextSize(25);
        mMTitleBar.setFixRightButtonPadingTop();
        mMTitleBar.setRightButtonOnClickListener(this);

    }

    private void setSearchListenter() {

        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                List<ContactUser> searchUsers = new ArrayList<ContactUser>();

                // Case-sensitive substring match on the name; an empty query matches every user,
                // which brings back the full list.
                for (ContactUser user : users) {
                    if (user.user.userName.indexOf(s.toString()) != -1) {
                        searchUsers.add(user);
                    }
                }

                // Each keystroke builds a fresh list, so every task sorts its own input and never
                // touches users.
                CachedThreadPool.getInstance().execute(new Poplulate(), searchUsers);

            }

        });

    }

    private IAsyncCallback<ApiDataResult<List<UserBase>>> callback = new IAsyncCallback<ApiDataResult<List<UserBase>>>() {

        @Override
        public void onComplete(ApiDataResult<List<UserBase>> result) {
            // 处理学生列表返回的数据

            try {
                // 排序
                Collections.sort(result.data, new SortIgnoreUserBase());
                // The names were sorted first so users is filled in name order; entries with an
                // empty name are skipped because their first character is needed for the initial.
                for (UserBase userBase : result.data) {

                    String name = userBase.userName;
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }

                    if (mSelectedUsers.containsKey(userBase.uid)) {
                        continue;
                    }

                    ContactUser contactUser = new ContactUser();
                    contactUser.user = new User();

                    if (userBase != null && !TextUtils.isEmpty(userBase.userName)) {
                        contactUser.user.userName = userBase.userName;
                        contactUser.user.uid = userBase.uid;
                        contactUser.user.icon = userBase.icon;
                        contactUser.user.jid = userBase.jid;
                        contactUser.user.gender = userBase.gender;
                        // Only the first character of the name is turned into the initial, and
                        // that initial drives both sorting and grouping in Poplulate.
                        contactUser.username_initial = PinYinUtil.getPinYinHeadChar(name.substring(
                                0, 1));
                        users.add(contactUser);
                    }
                }

            } catch (Exception e) {
                // An exception stops the conversion part way through, but the users added so far
                // are still shown by the task started below.
                e.printStackTrace();
            }

            stopLoading();
            // Passes a copy because Poplulate sorts its argument in place on a worker thread;
            // users stays in fetch order for the search filter.
            CachedThreadPool.getInstance().execute(new Poplulate(), new ArrayList<ContactUser>(users));

        }

        @Override
        public void onError(ErrorInfo info) {
            // Loading stops but the list stays empty; no retry is made here.
            stopLoading();
            info.error.printStackTrace();
        }
    };

    private void getContactData() {
        // Defaults to -1 when the caller passed no group id; the value goes straight into the
        // student list request.
        mExtra_GroupID = getIntent().getLongExtra(EXTRA_GROUP_ID, -1);
        String groupName = intent.getStringExtra(EXTRA_GROUP_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        this.mMTitleBar.setTitle(R.string.select_student_activity_title);
        AppService.getInstance().getStudentListAsync(mExtra_GroupID, true, callback);
    }

    /**
     * Rebuilds the list display from sortUsers and mListSectionPos. It is called from
     * onPostExecute, so it runs on the UI thread.
     */
    private void setListAdaptor() {

        try {

            // The rows are already in initial order and Collections.sort is stable, so header
            // copies keep their places and mListSectionPos stays valid.
            Collections.sort(sortUsers, new SortIgnoreUserCase());

            pinnedHeaderListView.setAdapter(null);
            mAdapter = new ContactsHeaderAdapter(this, mListSectionPos, sortUsers, showSelsect,
                    mChoosesUsers, false);

            pinnedHeaderListView.setAdapter(mAdapter);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            View titleView = (View) layoutInflater.inflate(R.layout.view_section_row,
                    pinnedHeaderListView, false);
            pinnedHeaderListView.setPinnedHeaderView(titleView);

            IndexBarView indexBarView = (IndexBarView) layoutInflater.inflate(
                    R.layout.view_index_bar, pinnedHeaderListView, false);
            // The index bar gets the same rows and section positions as the adapter, so both agree
            // on where each header sits.
            indexBarView.setData(pinnedHeaderListView, sortUsers, mListSectionPos);
            pinnedHeaderListView.setIndexBarView(indexBarView);

            pinnedHeaderListView.setOnScrollListener(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
        if (showSelsect) {// 多选
            // positon indexes sortUsers directly, header copies included, so tapping a header row
            // acts on the first student of that initial.
            User selectUser = sortUsers.get(positon).user;
            ContactsHeaderAdapter.ViewHolder holder = (ContactsHeaderAdapter.ViewHolder) (view.getTag());
            if (holder.mContact_select_view != null) {
                // Tapping toggles: a uid that is absent is added and its check shown; a uid that
                // is present is removed and its check cleared.
                if (mAdapter.mSelectUsers.get(selectUser.uid) == null) {

                    holder.mContact_select_view.setSelected(true);
                    mAdapter.mSelectUsers.put(selectUser.uid, selectUser);

                } else {
                    holder.mContact_select_view.setSelected(false);
                    mAdapter.mSelectUsers.remove(selectUser.uid);
                }
            }

        } else {// 不是多选一般是打开详细信息
            // Only activated users open the details screen; the rest get a long toast.
            if (sortUsers.get(positon).user.activated) {
                Intent intent2 = new Intent(this, DetalInformationActivity.class);
                intent2.putExtra("InformationData", sortUsers.get(positon).user);
                startActivity(intent2);
            } else {
                Toast.makeText(this, this.getResourceString(R.string.message_welcome2),
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    public void onClick(View arg0) {
        // Nothing is returned while mChoosesUsers is empty; a short toast asks the user to pick a
        // student instead.
        if (mChoosesUsers == null || mChoosesUsers.size() == 0) {
            Toast.makeText(this, R.string.send_behavior_activity_select_student_toast,
                    Toast.LENGTH_SHORT).show();

            return;
        }

        BadgeAdapter.cleanChoose();

        // The chosen map is flattened into a list because SelectListUser carries its students as a
        // List<User>.
        List<User> list = Convert.mapToList(mChoosesUsers);
        ContactUser.SelectListUser selectListUser = new ContactUser.SelectListUser();
        selectListUser.users = list;

        // Child-only callers get the students back at once; other callers go on to
        // MedallibraryActivity, and its result is handled in onActivityResult.
        if (onlySelectChild) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTDATA, selectListUser);
            SelectStudentListActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
        } else {

            MedallibraryActivity.start(this, -1L);
        }

    }

    /**
     * Builds the launch intent both public starters share: selection mode on, plus the group id
     * and the preselected students.
     */
    private static Intent start(Activity activity, ContactUser.SelectListUser selectListUser, int resultCode,
            long groupID) {
        Intent intent = new Intent(activity, SelectStudentListActivity.class);
        intent.putExtra(EXTRA_ISSELECT, true);

        intent.putExtra(EXTRA_GROUP_ID, groupID);
        intent.putExtra(EXTRA_SELECTDATA, selectListUser);
        return intent;
    }

    /**
     * 选择联系人<br>
     * SelectStudentListActivity.getUseList(data) 接口进行获取选中数据
     */
    public static void intentSelectContantList(Activity activity, ContactUser.SelectListUser selectListUser,
            int resultCode, long groupID) {
        Intent intent = start(activity, selectListUser, resultCode, groupID);
        // Not child-only, so confirming continues to MedallibraryActivity before anything is
        // returned.
        intent.putExtra(EXTRA_ONLY_SELECT_CHILD, false);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * 选择我的小孩<br />
     * <br>
     * SelectStudentListActivity.getUseList(data) 接口进行获取选中数据
     * @param selectListUser 当前候选集合，可传为null
     * @param resultCode 返回后带上的请求标志
     */
    public static void startOnlySelectChild(Activity activity, ContactUser.SelectListUser selectListUser,
            int resultCode, long groupID) {
        Intent intent = start(activity, selectListUser, resultCode, groupID);
        // Child-only, so confirming sets the chosen students as the result and the screen finishes
        // right away.
        intent.putExtra(EXTRA_ONLY_SELECT_CHILD, true);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * <pre>
     * 获取
     * public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
     *         if (requestCode != 0) {
     *             super.onActivityResult(requestCode, resultCode, data);
     *         }else{ 
     *          List<User> mAdapter = getUseList(data).users;
     *         }
     * </pre>
     * 
     * @return SelectListUser<br>
     *         ((SelectListUser)Object)mAdapter.users<br>
     */
    public static ContactUser.SelectListUser getUseList(Intent data) {
        // Returns null when the result carries no selection extra.
        if (data.getExtras().get(EXTRA_SELECTDATA) == null) {
            return null;
        }
        ContactUser.SelectListUser selectListUser = (ContactUser.SelectListUser) data.getExtras().get(EXTRA_SELECTDATA);
        return selectListUser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a MedallibraryActivity result that has data; it then returns the chosen
        // students together with what that screen put into data.
        if (MedallibraryActivity.checkResult(requestCode, resultCode)) {
            if (data == null) {
                return;
            }
            List<User> list = Convert.mapToList(mChoosesUsers);
            ContactUser.SelectListUser selectListUser = new ContactUser.SelectListUser();
            selectListUser.users = list;

            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTDATA, selectListUser);
            // 这里就是MedallibraryActivity返回的内容
            MedallibraryActivity.set2newIntent(intent, data);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds display rows and header positions on a worker thread, then applies them on the UI
     * thread. The first student of each initial is added twice, and the first copy stands for the
     * section header. For example, sorted initials A, A, B give rows A1, A1, A2, B1, B1 and
     * section positions 0 and 3.
     */
    private class Poplulate extends AsyncTask<List<ContactUser>, Void, Void> {

        /**
         * Each task instance keeps its own rows and positions and publishes them only in
         * onPostExecute, so a running task never changes what the list shows.
         */
        private final List<ContactUser> mRows = new ArrayList<ContactUser>();

        private final ArrayList<Integer> mSectionPos = new ArrayList<Integer>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(List<ContactUser>... contactUsers) {
            mRows.clear();
            mSectionPos.clear();// 清理索引信息
            // 排序
            List<ContactUser> users = contactUsers[0];
            if (users.size() > 0) {
                Collections.sort(users, new SortIgnoreUserCase());
                String last_initail = "";
                for (ContactUser user : users) {
                    // Grouping compares upper-cased initials, so a and A share one header.
                    String initial = user.username_initial.toUpperCase(Locale.getDefault());
                    if (!last_initail.equals(initial)) {
                        mRows.add(user);
                        mRows.add(user);
                        // 记录下头部的坐标
                        mSectionPos.add(mRows.indexOf(user));
                        last_initail = initial;
                    } else {
                        mRows.add(user);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Swaps the list references instead of copying them; setListAdaptor then rebuilds the
            // adapter around the new lists.
            sortUsers = mRows;
            mListSectionPos = mSectionPos;
            setListAdaptor();
        }
    }
}
