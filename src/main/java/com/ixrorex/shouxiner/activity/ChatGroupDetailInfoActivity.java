/*
 * Shows a chat group's details: its name, a grid of member avatars ending in an add tile, and
 * buttons to start chatting or to leave. The group id and name come from the launching intent.
 * initData loads the group by id, then loads the users for its member uids, and builds the grid
 * adapter from both. Adding members and editing the name both come back through onActivityResult.
 * Both lead to updateGroup, which reloads the group by gid and version, refreshes the grid and
 * stored name, and sets the result for the caller. Leaving removes the current user on the server
 * and deletes the local group and its messages before finishing. mGroup, mDataList and mAdapter
 * are shared state that the async callbacks replace.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.ChatGroupManager;
import com.ixrorex.shouxiner.biz.UserManager;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论组详细信息
 */
public class ChatGroupDetailInfoActivity extends ActivityBase implements
        View.OnClickListener {

    /**
     * Request codes tell onActivityResult which child activity returned: the contact picker opened
     * from the add tile, or the group-name editor.
     */
    private static final int REQUEST_ADD_MEMBER = 1001;
    private static final int REQUEST_EDIT_NAME = 1002;

    /**
     * Extra keys. The group name is read in onCreate and written back in updateGroup's result.
     * EXTRA_DATA_EXIT is set to true in the result after leaving the group.
     */
    public static final String EXTRA_DATA_GROUP_NAME = "GroupName";
    public static final String EXTRA_DATA_EXIT = "ExitGroup";

    private TitleView mMTitleBar;
    private GridView mGV_DataList;
    private Button mBtn_StartChat, mBtn_ExitAndDelete;
    private LinearLayoutListItemView mView_GroupName;

    /**
     * Users shown in the grid, rebuilt by every user fetch. The adapter is given this same list
     * object, so the add tile it appends also appears here.
     */
    private List<User> mDataList = new ArrayList<User>();
    private ChatGroupDetailInfoAdapter mAdapter;

    /**
     * Group id parsed from the "GroupID" string extra. Long.valueOf throws NumberFormatException
     * if that extra is absent or not numeric.
     */
    private long mGID;
    private String mGroupName;
    /**
     * Null until the first group fetch completes. exitGroup returns early while it is null.
     */
    private ChatGroup mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_group_detail_info);

        mGID = Long.valueOf(getIntent().getStringExtra(
                "GroupID"));
        mGroupName = getIntent().getStringExtra(EXTRA_DATA_GROUP_NAME);

        // bindViews must run after mGroupName is read, since it shows that name. setTitle and
        // setListenter both use views that bindViews looks up, so they must follow it.
        bindViews();
        setTitle();
        setListenter();
        initData();
    }

    private void setTitle() {
        mMTitleBar.setLeftButtonAsFinish(this);
        mMTitleBar
                .setTitle(R.string.discussion_group_detail_info_activity_title);
    }

    private void bindViews() {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mBtn_StartChat = (Button) findViewById(R.id.mBtn_Start_Chat);
        mBtn_ExitAndDelete = (Button) findViewById(R.id.mBtn_ExitAndDelete);
        mView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mView_GroupName.setClickable(false);
        mView_GroupName.setLeftTextFontSize(20);
        mView_GroupName.setRightTextFontSize(16);
        // Shows the name passed in the intent straight away, before any fetch, with null shown as
        // an empty string.
        mView_GroupName.setRightText(mGroupName == null ? "" : mGroupName);
        mGV_DataList = (NoScrollingGridView) findViewById(R.id.mGV_DataList);
    }

    private void setListenter() {
        mBtn_StartChat.setOnClickListener(this);
        mBtn_ExitAndDelete.setOnClickListener(this);

        // Opens the name editor with the loaded group's name and id; this reads mGroup, which is
        // set by the group fetch. The editor's result is handled under REQUEST_EDIT_NAME.
        mView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

            @Override
            public void onLinearLayoutListItemClick(Object obj) {
                Intent intent = new Intent(ChatGroupDetailInfoActivity.this,
                        EditGroupNameActivity.class);
                intent.putExtra("GroupName",
                        mGroup.name);
                intent.putExtra("GroupId",
                        mGroup.gid);
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }
        });
    }

    /**
     * Two chained async calls: fetch the group by mGID, collect its member uids, then fetch those
     * users and build a fresh adapter. A null result at either step leaves the grid as it was.
     */
    private void initData() {

        final AsyncCallbackWrapper<User[]> getUsersCallback =
                new AsyncCallbackWrapper<User[]>() {
                    @Override
                    public void onComplete(User[] result) {
                        if (result != null) {
                            mDataList = new ArrayList<User>(Arrays.asList(result));
                            // Passing true appends the add tile to the end of the list.
                            // mGroup.members supplies the nicknames shown under each avatar, keyed
                            // by uid.
                            mAdapter = new ChatGroupDetailInfoAdapter(ChatGroupDetailInfoActivity.this,
                                    mDataList, mGroup.members, true);
                            mAdapter.notifyDataSetChanged();
                            mGV_DataList.setAdapter(mAdapter);
                        }
                    }
                };

        AsyncCallbackWrapper<ChatGroup> getGroupCallback =
                new AsyncCallbackWrapper<ChatGroup>() {
                    @Override
                    public void onComplete(ChatGroup result) {
                        if (result != null) {
                            mGroup = result;
                            List<Long> uids = new ArrayList<Long>();
                            for (ChatGroup.ChatGroupMember member : result.members) {
                                uids.add(member.uid);
                            }
                            // The users callback is declared first and captured here, so the user
                            // fetch only starts once mGroup has been set.
                            UserManager.safeGetUsersByUidsAsync(getUsersCallback, uids);
                        }
                    }
                };
        ChatGroupManager.safeGetChatGroupByGidAsync(mGID, getGroupCallback);
    }

    /**
     * The dialog is always built and returned, but it is shown only while canUpdateUI() allows it.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener onSelectlistener,
            List<String> list, String title) {
        SelectDialog dialog = new SelectDialog(
                ChatGroupDetailInfoActivity.this, R.style.transparentFrameWindowStyle,
                onSelectlistener, list, title);

        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 删除并退出、开始聊天
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtn_ExitAndDelete:
                // The dialog has a single option, the confirm string, so position 0 is the only
                // choice that leads to exitGroup.
                List<String> list = new ArrayList<String>();
                list.add(Resource.getResourceString(R.string.affirm));
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        if (position == 0) {
                            exitGroup();
                        }
                    }
                },
                        list,
                        getString(R.string.discussion_group_detail_info_activity_delete_and_exit_dialog));
                break;
            case R.id.mBtn_Start_Chat:
                // 开始聊天
                HashMap<String, Object> params = new HashMap<>();
                // The chat screen receives its type, title and id as string parameters; the id is
                // turned into a string by concatenating it with an empty string.
                params.put("chat_type", "2");
                params.put("chat_title", mGroupName);
                params.put("chatid", mGID + "");
                // The detail screen finishes right after starting the chat, so backing out of the
                // chat does not return here.
                IntentUtil.newIntent(this, ChatActivity.class, params, 0, true);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ADD_MEMBER:
                // On a cancelled pick the add tile must be put back, because the tile's click
                // handler removed it before opening the picker.
                if (resultCode != RESULT_OK) {
                    if (mAdapter != null) {
                        mAdapter.insertAddButton();
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // The picker returns its selection as a serializable SelectListUser under the key
                // "select".
                ContactUser.SelectListUser contant = (ContactUser.SelectListUser) data
                        .getSerializableExtra("select");
                addGroupMembers(contant);
                break;
            case REQUEST_EDIT_NAME:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // The name editor returns the updated group under "Group"; only its gid and
                // version are used to reload it.
                ChatGroup group = (ChatGroup) data
                        .getSerializableExtra("Group");
                updateGroup(group);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result here. Any result set earlier by updateGroup is still
        // delivered.
        finish();
    }

    /**
     * Grid adapter over a list of users plus one placeholder user whose userName is "AddButton",
     * drawn as the add tile. Nicknames come from a uid-to-nickname map built from the group's
     * members.
     */
    private class ChatGroupDetailInfoAdapter extends BaseAdapter {

        private Context mContext;
        private List<User> mDataList;
        private LayoutInflater mInflater;
        private Map<Long, String> mNameMap;
        /**
         * A single holder field that each getView call overwrites; it is only valid for the row
         * currently being bound.
         */
        private ViewHolder mViewHolder;

        /**
         * @param dataList 头像
         * @param membersList 包含备注
         * @param addAddButton 是否添加一个添加按钮
         */
        public ChatGroupDetailInfoAdapter(Context context, List<User> dataList,
                List<ChatGroup.ChatGroupMember> membersList,
                Boolean addAddButton) {
            super();
            mContext = context;
            mDataList = dataList;
            mNameMap = new HashMap<>();
            for (ChatGroup.ChatGroupMember member : membersList) {
                mNameMap.put(member.uid, member.nickname);
            }
            mInflater = LayoutInflater.from(context);
            if (addAddButton) {
                insertAddButton();
            }
        }

        /**
         * Replaces the list and rebuilds the nickname map, but adds no add tile; updateGroup
         * appends it afterwards.
         */
        public void setData(List<User> dataList, List<ChatGroup.ChatGroupMember> membersList) {
            mDataList = dataList;
            mNameMap = new HashMap<>();
            for (ChatGroup.ChatGroupMember member : membersList) {
                mNameMap.put(member.uid, member.nickname);
            }
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            if (mDataList != null && mDataList.size() > position) {
                return mDataList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows: a new row is inflated and its holder stored as the tag, and an
            // existing row gets its holder back from the tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.view_discussion_group_detail_info_listitem,
                        null);
                mViewHolder.rlItem = (RelativeLayout) convertView
                        .findViewById(R.id.mRL_Item);
                mViewHolder.ivHead = (ImageView) convertView
                        .findViewById(R.id.mIv_HeadView);
                mViewHolder.tvName = (TextView) convertView
                        .findViewById(R.id.mTv_Name);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // An empty list or a null entry returns the row unbound.
            if (mDataList == null || mDataList.size() <= 0)
                return convertView;

            final User userModel = mDataList.get(position);

            if (userModel == null)
                return convertView;

            // The placeholder is recognised only by its userName. It shows no name, uses the
            // add_group drawable, and opens the contact picker on click.
            if (userModel.userName.equals("AddButton")) {
                mViewHolder.tvName.setText("");
                ImageManager.displayImage(null, mViewHolder.ivHead, R.drawable.add_group, R.drawable.add_group);

                // The same touch listener is used on both tile kinds to dim the avatar while it is
                // pressed.
                mViewHolder.ivHead.setOnTouchListener(onTouchListener);
                mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 添加一个群成员
                        ContactUser.SelectListUser selectUser = new ContactUser.SelectListUser();
                        // The placeholder is taken out before the list is handed over as the
                        // preselected users, so it is not sent as a contact. It is appended again
                        // when the picker is cancelled, or in updateGroup after members are added.
                        removeAddButton();
                        // The current members, now without the tile, are passed as the picker's
                        // preselected users.
                        selectUser.users = mDataList;
                        ContactListActivity.intentSelectContantList(
                                ChatGroupDetailInfoActivity.this, selectUser, REQUEST_ADD_MEMBER, 0);
                    }
                });
            } else {
                // The caption is the member's group nickname looked up by uid; a uid missing from
                // the map gives a null caption.
                mViewHolder.tvName.setText(mNameMap.get(userModel.uid));
                ImageManager.displayImage(userModel.icon,
                        mViewHolder.ivHead, R.drawable.default_avatar, R.drawable.default_avatar);

                mViewHolder.ivHead.setOnTouchListener(onTouchListener);
                mViewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a member opens that user's home page, passing the uid as
                        // EXTRA_DATA_UID.
                        Intent intent = new Intent(ChatGroupDetailInfoActivity.this, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID", userModel.uid);
                        ChatGroupDetailInfoActivity.this.startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        public void insertAddButton() {
            insertAddButton(null);
        }

        /**
         * A null index appends the placeholder at the end. Otherwise it is inserted at that index,
         * which must be within 0..size. A null list is first replaced by an empty one.
         */
        public void insertAddButton(Integer index) {
            if (mDataList == null) {
                mDataList = new ArrayList<User>();
            }
            User model = new User();
            model.userName = "AddButton";
            if (index == null) {
                mDataList.add(model);
            } else {
                mDataList.add(index, model);
            }
        }

        /**
         * Removes entries whose userName is "AddButton", skipping null users and null names.
         */
        public void removeAddButton() {
            if (mDataList != null) {
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i) != null
                            && mDataList.get(i).userName != null
                            && mDataList.get(i).userName.equals("AddButton")) {
                        mDataList.remove(i);
                    }
                }
            }
        }

        public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeLight((ImageView) v, -60);
                        break;
                    case MotionEvent.ACTION_UP:
                        changeLight((ImageView) v, 0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        changeLight((ImageView) v, 0);
                        break;
                    default:
                        break;

                }
                // Returning false leaves the event unconsumed, so the image's click listener still
                // receives the tap.
                return false;
            }
        };

        /**
         * Builds a 4x5 colour matrix that keeps each channel and adds brightness to the red, green
         * and blue offsets. For example, with -60 a pixel channel of 200 becomes 140, while 0
         * gives the identity matrix and restores the image.
         */
        private void changeLight(ImageView view, int brightness) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0,
                    brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
            view.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    public class ViewHolder {
        public RelativeLayout rlItem;
        public ImageView ivHead;
        public TextView tvName;
        public Boolean isAddButton;
    }

    /**
     * 更新群信息
     */
    private void updateGroup(ChatGroup group) {

        // Same two-step reload as initData, but fetched by gid and version and reusing the
        // existing adapter. It also updates the shown name, the stored recent-contact name and the
        // activity result.
        final AsyncCallbackWrapper<User[]> getUsersCallback =
                new AsyncCallbackWrapper<User[]>() {
                    @Override
                    public void onComplete(User[] result) {
                        if (result != null) {
                            mDataList = new ArrayList<User>(Arrays.asList(result));
                            // setData drops the add tile with the old list, so insertAddButton
                            // appends it again before the grid is refreshed.
                            mAdapter.setData(mDataList, mGroup.members);
                            mAdapter.insertAddButton();
                            mAdapter.notifyDataSetChanged();
                            mGV_DataList.setAdapter(mAdapter);
                        }
                    }
                };

        AsyncCallbackWrapper<ChatGroup> getGroupCallback =
                new AsyncCallbackWrapper<ChatGroup>() {
                    @Override
                    public void onComplete(ChatGroup result) {
                        if (result != null) {
                            mGroup = result;
                            List<Long> uids = new ArrayList<Long>();
                            for (ChatGroup.ChatGroupMember member : result.members) {
                                uids.add(member.uid);
                            }
                            UserManager.safeGetUsersByUidsAsync(getUsersCallback, uids);

                            // The name label takes the freshly fetched name, so a rename from the
                            // editor appears as soon as this fetch completes.
                            mGroupName = result.name;
                            mView_GroupName.setRightText(mGroupName == null ? "" : mGroupName);

                            // Rewrites the stored recent-contact name for this gid; when that
                            // completes, a local UpdateUI broadcast tells other screens to
                            // refresh.
                            UserDbService.getCurrentUserInstance().
                                    updateRecentContactName(2,
                                            result.gid, result.name, new AsyncCallbackWrapper<Void>() {
                                        @Override
                                        public void onComplete(Void result) {
                                            BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(
                                                    new Intent("com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI"));
                                        }
                                    });

                            // The result carries the latest group name back to the caller; it is
                            // only set once a non-null group has been fetched.
                            Intent data = new Intent();
                            data.putExtra(EXTRA_DATA_GROUP_NAME, mGroupName);
                            setResult(RESULT_OK, data);
                        }
                    }
                };
        // Reads mAdapter in its callback, so it relies on initData having built the adapter first.
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(getGroupCallback, group.gid, group.version);
    }

    /**
     * 退出讨论组
     */
    private void exitGroup() {
        if (mGroup == null) {
            return;
        }

        ChatGroup.ChatGroupMember removeMember = null;
        // Finds the current user's member entry by uid. Only that one entry is sent in the removal
        // request.
        for (ChatGroup.ChatGroupMember member : mGroup.members) {
            if (member.uid == AppService.getInstance().getCurrentUser().uid) {
                removeMember = member;
                break;
            }
        }
        // If the current user is not in the member list, nothing is sent.
        if (removeMember == null) {
            return;
        }
        List<ChatGroup.ChatGroupMember> members = new ArrayList<ChatGroup.ChatGroupMember>();
        members.add(removeMember);

        // Runs after the local group and its messages are deleted. It broadcasts UpdateUI,
        // refreshes the unread count, returns EXIT=true, and finishes.
        final AsyncCallbackWrapper<Void> deleteGroupCallback =
                new AsyncCallbackWrapper<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(
                                new Intent("com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI"));
                        MessageListFragment.updateMessageNewCount();
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_DATA_EXIT, true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                };

        AsyncCallbackWrapper<ApiDataResult<ChatGroup>> addGroupMembersCallback =
                new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                    @Override
                    public void onComplete(ApiDataResult<ChatGroup> result) {
                        // resultCode 0 means the server removed the member; only then is local
                        // data deleted. Any other code shows the server's message and keeps the
                        // screen open.
                        if (result.resultCode == 0) {
                            UserDbService.getCurrentUserInstance()
                                    .deleteChatGroupAndMsgByGidAsync(mGID, deleteGroupCallback);
                        } else {
                            Toast.makeText(ChatGroupDetailInfoActivity.this,
                                    result.resultMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
        AppService.getInstance().groupChatRemoveMemberAsync(mGID, members, addGroupMembersCallback);
    }

    /**
     * An empty selection does nothing. Each picked user becomes a member entry that carries only
     * its uid.
     */
    private void addGroupMembers(ContactUser.SelectListUser contant) {
        if (contant.users.size() > 0) {
            List<ChatGroup.ChatGroupMember> members = new ArrayList<ChatGroup.ChatGroupMember>();
            for (User user : contant.users) {
                ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
                member.uid = user.uid;
                members.add(member);
            }

            AsyncCallbackWrapper<ApiDataResult<ChatGroup>> resultCallback =
                    new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                        @Override
                        public void onComplete(ApiDataResult<ChatGroup> result) {
                            // The refresh needs result.data, because updateGroup reads its gid and
                            // version; otherwise the server message is shown.
                            if (result.resultCode == 0 && result.data != null) {
                                updateGroup(result.data);
                            } else {
                                Toast.makeText(ChatGroupDetailInfoActivity.this,
                                        result.resultMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
            AppService.getInstance().groupChatAddMemberAsync(mGID, members, resultCallback);
        }
    }
}
