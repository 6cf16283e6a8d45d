/*
 * Lets the user pick several contacts from a letter-sorted, searchable list, then either returns
 * them to the caller or creates a new chat group with them. onCreate shows the locally cached
 * contacts at once, then queues LoadContactTask, which checks a remote version number and, when it
 * is newer, replaces the local contact and member-type tables and rebuilds the list. Both tasks
 * imitate a pre/background/post cycle: the constructor posts the pre step to the main-thread
 * Handler, run() does the work on the executor thread, and the post step is posted back to the
 * Handler. Because the executor has a single thread, a group creation submitted while the contact
 * sync is still running waits behind it. Checked state lives in the adapter, while selectedView
 * ties each checked entry to its avatar thumbnail in the strip above the list.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.ContactList;
import com.lanratix.shouxinparent.biz.api.CreateGroupInfo;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.contact.helper.ContactDatabaseHelper;
import com.lanratix.shouxinparent.biz.contact.model.Contact;
import com.lanratix.shouxinparent.biz.contact.model.MemberType;
import com.lanratix.shouxinparent.biz.view.CharacterParser;
import com.lanratix.shouxinparent.biz.view.ClearEditText;
import com.lanratix.shouxinparent.biz.view.MultiChoiceSortAdapter;
import com.lanratix.shouxinparent.biz.view.PinyinComparator;
import com.lanratix.shouxinparent.biz.view.SideBar;
import com.lanratix.shouxinparent.biz.view.SortModel;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.groupmanager.Group;
import com.lanratix.shouxinparent.groupmanager.GroupManagerService;
import com.lanratix.shouxinparent.groupmanager.GroupMember;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageService;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.JidHelper;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 群聊联系人界面
 */
public class GroupTalkContactActivity extends Activity {

	
	/**
	 * Used as the text of the placeholder group message stored right after a group is created on
	 * the server.
	 */
	public static String EMPTYMESSAGE = "GROUPTALKCONTACTACTIVITY_EMPTY_MESSAGE";
	
    private ImageLoader mImageLoader = ImageLoaderFactory.getInstance()
            .createImageLoader();
    
    protected static final String TAG = "GroupTalkContactActivity";
    private List<Contact> mContacts;

    private ListView mSortListView;
    private SideBar mSideBar;
    private TextView mLiterdialog;
    private MultiChoiceSortAdapter mMultiChoiceadapter;
    private ClearEditText mClearEditText;
    private List<SortModel> mSortedDateList;
    private TitleView mTitleBar;
    private ProgressDialog mProgressDialog;
    ContactDatabaseHelper mDB;
    private CharacterParser mCharacterParser;
    private PinyinComparator mPinyinComparator;
    /**
     * Stores the newly created group and its member list locally in CreateGroupTask.
     */
    private GroupManagerService gmr = new GroupManagerService();
    private LinearLayout mGridview;
    private TextView mLauncher;
    
    
    /**
     * Keyed by SortModel id, the contact's position in the list given to filledData; each value is
     * the thumbnail added to mGridview. It is cleared together with the grid whenever updateUI
     * builds a new adapter.
     */
    private HashMap<Integer, ImageView> selectedView = new HashMap<Integer, ImageView>();
    /**
     * One worker thread, so LoadContactTask and CreateGroupTask run strictly in submission order.
     */
    private ExecutorService mLoadContactExecutor = Executors
            .newSingleThreadExecutor();
    /**
     * Created with the activity on the main thread, so posted runnables, dialogs and list updates
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 1 when the intent carries a group id (add-members mode), -1 otherwise (create-group mode);
     * CreateGroup only checks whether it is greater than zero.
     */
    private int mRequestAddGroupMember = -1;
    protected static final String EXTRA_GROUP_ID = "group_id";
    protected static final String EXTRA_GROUP_JID = "extra_group_jid";
    public static final String EXTRA_GROUP_MEMBER_LIST = "group_member_list";
    public static final String EXTRA_SELECT_MULTI_MEMBER = "extra_select_multi_group_member";
    /**
     * 0 shows everyone, 1 only teachers, 2 only parents, as tested in filterData; both filter
     * listeners shown reset it to 0.
     */
    private int filterClass = 0;
    
    
    public static final String EXTRA_SINGLE_JID = "SINGLE_JID";
    public static final String EXTRA_SINGLE_NAME = "SINGLE_NAME";
    /**
     * Replaced from the intent in onCreate and may become null there; when non-empty, this contact
     * is hidden from the list and added to any group created here.
     */
    private String mStr_Single_Jid = "";
    private String mStr_Single_Name = "";
    /**
     * Replaced by the intent extra in onCreate and null when the extra is absent; jids listed here
     * are dropped from the choices in filledData.
     */
    private ArrayList<String> mGM_Lists = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shouxin_group_talk_contact);
        mDB = new ContactDatabaseHelper(this, App.getUid());
        
        mStr_Single_Jid = getIntent().getStringExtra(EXTRA_SINGLE_JID);
        mStr_Single_Name = getIntent().getStringExtra(EXTRA_SINGLE_NAME);
        
        mTitleBar = (TitleView) findViewById(R.id.title);
        mTitleBar.setTitle("联系人");
        mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
                new TitleView.OnButtonClickListener() {
                    
                    @Override
                    public void onClick(View button) {
                        GroupTalkContactActivity.this.finish();
                    }
                });
        
        
        mTitleBar.setRightButtonTextColor(this.getResources().getColor(
			                R.color.orange3));
        mTitleBar.setRightButtonTextSize(20);
        mTitleBar.setRightButton("确定", new TitleView.OnButtonClickListener() {
            
            @Override
            public void onClick(View button) {
                CreateGroup();
            }
        });
        
        
        // Only the presence of the group id extra matters here; its value is not read in this
        // class.
        if (getIntent().getStringExtra(EXTRA_GROUP_ID) != null) {
            mRequestAddGroupMember = 1;
            mTitleBar.setTitle("添加群组成员");
            mTitleBar.removeLeftFilterButton();
            mTitleBar.removeRightFilterButton();
        } else {
            mRequestAddGroupMember = -1;
        }
        
        // Must be set before updateUI runs, because filledData reads it to drop existing members.
        mGM_Lists = getIntent().getStringArrayListExtra(EXTRA_GROUP_MEMBER_LIST);
        
        initViews();
        // Cached rows are shown immediately so the list is usable while the sync runs.
        mContacts = mDB.getAllContactList();
        updateUI(mContacts);
        
        // The blocking progress dialog is only wanted when there is nothing cached to show;
        // LoadContactTask uses the same flag to decide whether to dismiss it.
        boolean needBlock = false;
        if (mContacts == null || mContacts.size() <= 0) {
            needBlock = true;
        }
        // 开始装载联系人列表
        mLoadContactExecutor.submit(new LoadContactTask(mHandler, needBlock));
    }
    
    /**
     * Treats each index reported by the adapter as a position in mContacts. In add mode it returns
     * the chosen Contact objects under EXTRA_SELECT_MULTI_MEMBER with RESULT_OK and finishes, even
     * when nothing is chosen (an empty list). In create mode an empty selection does nothing;
     * otherwise indexes such as [0, 3] become ["0", "3"] and a CreateGroupTask is queued.
     */
    private void CreateGroup() {
    	
        ArrayList<Contact> selected = new ArrayList<Contact>();
        List<Integer> ids = mMultiChoiceadapter.getSelectedItemIndexes();
        if (mRequestAddGroupMember > 0) {
            if (ids != null) {
                for(Integer id : ids){
                	selected.add(mContacts.get(id));
                }
            }
            
            Intent resultIntent = new Intent();
            resultIntent.putParcelableArrayListExtra(EXTRA_SELECT_MULTI_MEMBER, selected);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            if (ids != null && ids.size() > 0) {
                String[] stringArrayIDs = new String[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    stringArrayIDs[i] = String.valueOf(ids.get(i));
                }
                // 执行创建群组任务
                mLoadContactExecutor.submit(new CreateGroupTask(mHandler, stringArrayIDs));
            }
        }
    }        
    
    /**
     * 创建群组任务
     */
    public class CreateGroupTask implements Runnable {
        
        /**
         * String forms of mContacts positions; doInBackground parses each back with
         * Integer.valueOf.
         */
        String[] ids;
        
        private final Handler handler;
        
        /**
         * Called on the main thread from CreateGroup, so the posted onPreExecute runs right after
         * the current click handler returns, before or while the worker starts.
         */
        public CreateGroupTask(Handler handler, String... ids) {
            this.handler = handler;
            this.ids = ids;
            this.handler.post(new Runnable() {
                
                @Override
                public void run() {
                    onPreExecute();
                }
            });
        }
        
        protected void onPreExecute() {
            showProcessDialog("正在创建聊天群，请稍后....");
        }
        
        /**
         * Posts a "members" list built from the chosen contacts' jids, then the user's own jid,
         * then the single-chat jid when given. The result counts as success only when a response
         * arrives with errno 0; a null response or any other errno logs and returns false.
         */
        protected Boolean doInBackground() {
            // 构建post的数据
            final String createGroupUrl = "http://im.chat-app.example/chat/chatgroup/createGroup";
            
            Map<String, List<String>> data = new HashMap<String, List<String>>();
            List<String> jids = new ArrayList<String>();

            for (String id : ids) {
                jids.add(mContacts.get(Integer.valueOf(id)).jid);
            }
            // The creator is always sent as a member, so the server group includes the user even
            // when only one contact is chosen.
            jids.add(App.getInstance().getAccountInfo().jid);
            
            if (mStr_Single_Jid != null && !mStr_Single_Jid.equals("")) {
            	jids.add(mStr_Single_Jid);
            }
            
            data.put("members", jids);
            
            CreateGroupInfo info = HttpClient.post(createGroupUrl, data,
                    CreateGroupInfo.class, DefaultHttpErrorHandler.INSTANCE);
            
            // From here a local copy of the group is built with the server-assigned group JID, so
            // the chat can open without another request.
            if (info != null && info.errno == 0) {
                Log.e("TAG",
                        "---------------------------------"
                                + " GROUP_ID=" + info.groupJID);
                // 同时创建好本地的
                
                
                Group group = new Group();
                group.setGroupJID(info.groupJID);
                
                List<GroupMember> list = new ArrayList<GroupMember>();
                
                for (String id : ids) {
                    
                    GroupMember gm = new GroupMember();
                    gm.setAvatar(mContacts.get(Integer.valueOf(id)).avatar);
                    gm.setMsgGroupJID(info.groupJID);
                    gm.setUserJID(mContacts.get(Integer.valueOf(id)).jid);
                    gm.setUserName(mContacts.get(Integer.valueOf(id)).username);
                    
                    list.add(gm);
                }
                // The user's own entry is added only when a cached profile exists, since its name
                // comes from that profile; no avatar is set for it.
                GroupMember gm = new GroupMember();
                gm.setUserJID(App.getInstance().getAccountInfo().jid);
                Profile p = ManageSelfAPI.getInstance().getProfileCache(
                        String.valueOf(App.getInstance().getAccountInfo().uid));
                if (p != null) {
                    gm.setUserName(p.username);
                    gm.setMsgGroupJID(info.groupJID);
                    list.add(gm);
                }
                
                if (mStr_Single_Jid != null && !mStr_Single_Jid.equals("")) {
                	GroupMember singleGroupMember = new GroupMember();
                	singleGroupMember.setUserJID(mStr_Single_Jid);
                	singleGroupMember.setUserName(mStr_Single_Name);
                	singleGroupMember.setMsgGroupJID(info.groupJID);
                	list.add(singleGroupMember);
                }
                
                
                group.setMemberList(list);
                // 创建群
                long ret = gmr.createGroup(group);
                
                
                // The placeholder message is stored whatever createGroup returned, as long as the
                // server call succeeded.
                MessageService mService = new MessageService();
            	AlravanMsg fmsg = buildGroupMessage(info.groupJID,0);
                fmsg.setMsgText(EMPTYMESSAGE);
                fmsg.setStatus(0);
                mService.insertAlravanGroupMessage(fmsg);
                
                // Opening the group chat and closing this screen happen only when the local insert
                // reports a positive result.
                if (ret > 0) {
                    // 跳转到群聊界面
                    Intent intent2 = new Intent(GroupTalkContactActivity.this,
                            GroupChatMessageList.class);
                    intent2.putExtra("group_chat_id", info.groupJID);
                    GroupTalkContactActivity.this.startActivity(intent2);
                    GroupTalkContactActivity.this.finish();
                }
                // true means only that the server created the group; the value reaches
                // onPostExecute, which just dismisses the dialog.
                return true;
            }
            Log.e(TAG, "创建群组失败");
            return false;
        }
        
        
        

		/**
		 * Both belong and uname come from JidHelper.GetPreJid(jid); the server id and creation
		 * time are both set from the current time in milliseconds, and flag, read state and
		 * message type are fixed values.
		 */
		private AlravanMsg buildGroupMessage(String jid,int contentType) {
            AlravanMsg msg = new AlravanMsg();
            String uname = JidHelper.GetPreJid(jid);
            msg.setMsgServerID(System.currentTimeMillis());
            msg.setBelong(uname);
            msg.setCreateTime(System.currentTimeMillis());
            msg.setFlag(2);
            msg.setIsReaded(1);
            msg.setJid(jid);
            msg.setUname(uname);
            msg.setContentType(contentType);
            msg.setMsgType(2);
            return msg;
        }

		/**
		 * Runs on the main thread via the Handler after doInBackground has finished, whatever its
		 * result.
		 */
		protected void onPostExecute(Boolean ret) {
            dismissProcessDialog();
        }
        
        /**
         * Runs on the executor thread; the result is handed back to the main thread through the
         * Handler.
         */
        @Override
        public void run() {
            final Boolean result = doInBackground();
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Wires the header, alphabet side bar, list, search box and confirm button; must run before
     * updateUI, which uses mGridview and mSortListView.
     */
    private void initViews() {
        mGridview = (LinearLayout)findViewById(R.id.gridview);
        mLauncher = (TextView)findViewById(R.id.launcher);

        // The bottom confirm button does the same as the title bar's right button.
        mLauncher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CreateGroup();
			}
		});
        
        mCharacterParser = CharacterParser.getInstance();
        
        mPinyinComparator = new PinyinComparator();
        
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        mLiterdialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(mLiterdialog);
        
        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mMultiChoiceadapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no visible entry starts with that letter, so the list keeps
                // its current scroll position.
                if (position != -1) {
                	mSortListView.setSelection(position);
                }
                
            }
        });
        
        mSortListView = (ListView) findViewById(R.id.country_lvcountry);
        mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The tag is the adapter's ViewHolder; the checkbox is toggled first and its new
                // state is then recorded in the adapter for this list position.
                MultiChoiceSortAdapter.ViewHolder vh = (MultiChoiceSortAdapter.ViewHolder) view.getTag();
                SortModel model = (SortModel) parent.getItemAtPosition(position);
                vh.checkbox.toggle();
                mMultiChoiceadapter.updateSelected(position, vh.checkbox.isChecked());
                
                TextView lancher = (TextView)findViewById(R.id.launcher);
                // Shows how many are checked, e.g. "确定（3）" after checking three contacts.
                lancher.setText("确定（" + mMultiChoiceadapter.getSelectedItemCount() + "）");
                
                LinearLayout list = (LinearLayout)findViewById(R.id.gridview);
                if (vh.checkbox.isChecked()) {
                	 RoundImageView iv = (RoundImageView)LayoutInflater.from(GroupTalkContactActivity.this)
                			 .inflate(R.layout.multi_choice_round_image, null);
                	 iv.setBackgroundResource(R.drawable.default_avatar);
                	 // 40 dp converted to pixels for this screen, e.g. 80 px at density 2.0; the
                	 // left margin of 10 is in raw pixels.
                	 int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, GroupTalkContactActivity.this.getResources().getDisplayMetrics());
                	 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
                	 params.setMargins(10, 0, 0, 0);
                	 iv.setLayoutParams(params);
                	 list.addView(iv);
                	 // Keyed by the model id rather than the list position, so unchecking finds
                	 // the same thumbnail even after filtering has moved the row.
                	 selectedView.put(model.getId(), iv);
                	 
                	 String avatar = model.avatar;

                    // With no avatar URL, the default avatar background set above stays visible.
                    if (!TextUtils.isEmpty(avatar)) {
                    	mImageLoader.displayImage(avatar, iv);
                    }
                } else {
                	// Returns null when the entry has no tracked thumbnail, e.g. after updateUI
                	// cleared the map, in which case nothing is removed.
                	ImageView iv = selectedView.remove(model.getId());
                	if (iv != null) {
                		list.removeView(iv);
                	}
                }
            }
        });
        
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        
        mClearEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this is "Send action, or a non-null Enter key
                // event"; event is null for plain IME actions, hence the null check before
                // getKeyCode.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    filterData(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 根据联系人列表，更新UI进行显示
     */
    private void updateUI(List<Contact> list) {
        
        // ------------------------更新列表数据---------------------------
        
        // 根据a-z进行排序源数据
        mSortedDateList = filledData(list);
        
        // The new adapter replaces the old one, so any earlier selection goes with it; the
        // thumbnails and their map are cleared to match.
        Collections.sort(mSortedDateList, mPinyinComparator);
        mMultiChoiceadapter = new MultiChoiceSortAdapter(this, mSortedDateList);
        selectedView.clear();
        mGridview.removeAllViews();
        mSortListView.setAdapter(mMultiChoiceadapter);
        
        // 更新列表内容
        filterData("");

    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<Contact> list) {
        // Ids are positions in the source list, so a SortModel id maps back to an index in
        // mContacts; entries removed later leave gaps rather than renumbering.
        List<SortModel> mSortList = new ArrayList<SortModel>();
        
        for (int i = 0; i < list.size(); i++) {
            SortModel sortModel = new SortModel();
            // 设置联系人Id
            sortModel.setId(i);
            // 设置UID
            sortModel.setUid(list.get(i).uid);
            // 设置姓名
            sortModel.setUsername(list.get(i).username);
            // 设置头像
            sortModel.setAvatar(list.get(i).avatar);
            // 设置手机号
            sortModel.setMobile(list.get(i).mobile);
            // 设置jid
            sortModel.setJid(list.get(i).jid);
            sortModel.activated = list.get(i).activated;
            sortModel.isParent = list.get(i).isParent;
            sortModel.isTeacher = list.get(i).isTeacher;
            // 汉字转换成拼音
            String pinyin = mCharacterParser.getSelling(list.get(i).username);
            // Takes the first character of the converted name, uppercased; empty results and
            // anything outside A–Z fall into "#". For example "zhang" gives "Z", while "1abc"
            // gives "#".
            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin
                    .substring(0, 1).toUpperCase();
            
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            
            mSortList.add(sortModel);
        }
        
        // 去掉已在群组中的成员
        if (mGM_Lists != null) {
	        // Walks backwards so remove(i) never shifts an entry not yet visited; break stops
	        // after the first matching member jid.
	        for (int i = mSortList.size()-1; i >= 0 ; i--) {
	        	for (int j = 0; j < mGM_Lists.size(); j++) {
					if (mSortList.get(i).getJid().toString().equals(mGM_Lists.get(j).toString())) {
						mSortList.remove(i);
						break;
					}
				}
			}
        }
        
        return mSortList;
        
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        
        filterDateList.clear();
        for (SortModel sortModel : mSortedDateList) {
            // The empty if-body means the entry passes the category filter; anything else is
            // skipped by continue.
            if (filterClass == 0
                    || (filterClass == 1 && sortModel.isTeacher)
                    || (filterClass == 2 && sortModel.isParent)) {
            } else {
                continue;
            }
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList.add(sortModel);
            } else {
                String name = sortModel.getUsername();
                // Matches when the converted query appears anywhere in the converted name, e.g. a
                // query of "zh" keeps a name converting to "zhangsan".
                if (mCharacterParser
                        .getSelling(name)
                        .indexOf(
                                mCharacterParser.getSelling(filterStr.toString())) != -1) {
                    filterDateList.add(sortModel);
                }
            }
        }
        
        // The single-chat contact is added to a new group separately, so it is removed from the
        // choices here.
        for (int i = 0; i < filterDateList.size(); i++) {
			if (filterDateList.get(i).getJid().equals(mStr_Single_Jid)) {
				filterDateList.remove(i);
			}
		}
        
        // 根据a-z进行排序
        Collections.sort(filterDateList, mPinyinComparator);
        // Only the adapter's view is replaced; mSortedDateList stays complete, so clearing the
        // query restores every entry.
        mMultiChoiceadapter.updateListView(filterDateList);
    }
    
    /**
     * Resets the category filter to show everyone and re-applies the current search text.
     */
    private class LeftFilterButtonListener implements
            TitleView.OnButtonClickListener {
        
        @Override
        public void onClick(View button) {
            filterClass = 0;
            filterData(mClearEditText.getText().toString());
        }
    }
    
    /**
     * Behaves the same as LeftFilterButtonListener: resets filterClass to 0 and refilters with the
     * current text.
     */
    private class RightFilterButtonListener implements
            TitleView.OnButtonClickListener {
        
        @Override
        public void onClick(View button) {
            filterClass = 0;
            filterData(mClearEditText.getText().toString());
        }
    }
    
    private class LoadContactTask implements Runnable {

        /**
         * True only when there was no cached contact list; controls both showing and dismissing
         * the progress dialog.
         */
        private boolean needblock = false;
        private final Handler handler;

        public LoadContactTask(Handler handler, boolean needBlock) {
            needblock = needBlock;
            this.handler = handler;
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    onPreExecute();
                }
            });
        }

        protected void onPreExecute() {
            if (needblock) {
                showProcessDialog("正在同步通讯录，请稍后....");
            }
        }

        /**
         * Fetches contacts only when the server version is positive and greater than the stored
         * one: stored 5 and server 7 triggers a fetch, while server 5 returns null at once. A
         * non-empty fetch wipes both tables, inserts every contact with its group memberships,
         * stores the new version and returns the re-read list; every other path returns null,
         * leaving the screen as it is.
         */
        protected List<Contact> doInBackground() {

            // 开始同步联系人

            // 获取本地缓存的版本
            long latestVersion = PrefUtil.getLastContactVersion();

            // 首先请求检查版本号
            SingleTalkContactActivity.CheckVersionResult version = HttpClient.get(
                    "http://www.chat-app.example/mapi/getContactsVersion",
                    SingleTalkContactActivity.CheckVersionResult.class,
                    DefaultHttpErrorHandler.INSTANCE);
            boolean shouldUpdateContact = false;
            if (version != null && version.errno == 0 && version.version > 0 &&
                    version.version > latestVersion) {
                shouldUpdateContact = true;
            }
            if (shouldUpdateContact) {
                Log.e("获取通讯录", "-----------------------开始远程获取通讯录");
                ContactList result = HttpClient.get(
                        "http://www.chat-app.example/mapi/getContacts", ContactList.class,
                        DefaultHttpErrorHandler.INSTANCE);

                if (result != null && result.list != null && result.list.size() > 0) {
                    // 在插入通讯录之前，删除数据库
                    mDB.deleteAllContact();
                    mDB.deleteAllMemberType();
                    for (Map.Entry<Long/* uid */, ContactList.ContactItem> entity : result.list
                            .entrySet()) {
                        // The map key is used as the uid for membership rows, while the contact
                        // row takes item.uid.
                        Long uid = entity.getKey();
                        ContactList.ContactItem item = entity.getValue();
                        // 插入通讯录数据库
                        Contact c = new Contact();
                        c.setAvatar(item.avatar);
                        c.setJid(item.jid);
                        c.setMobile(item.mobile);
                        c.setUid(item.uid);
                        c.setUsername(item.username);
                        c.activated = item.activated;
                        c.isTeacher = item.isTeacher;
                        c.isParent = item.isParent;
                        mDB.insertContact(c);
                        Log.e("获取通讯录", "-----------------------插入通讯录记录");
                        // 循环插入联系人所属组
                        if (item.groups != null && item.groups.size() > 0) {
                            for (Map.Entry<Long/* group id */, Long/* type */> entry : item.groups
                                    .entrySet()) {
                                Long groupid = entry.getKey();
                                // The type arrives as a Long and is narrowed to int for
                                // MemberType.
                                int type = entry.getValue().intValue();
                                MemberType membertype = new MemberType();
                                membertype.setGroupid(groupid);
                                membertype.setUid(uid);
                                membertype.setMembertype(type);
                                mDB.insertMemberType(membertype);
                                Log.e("获取通讯录", "-----------------------插入组类型");
                            }
                        }
                    }
                    // Saved only after every insert, so a failed or empty fetch leaves the old
                    // version and the next run tries again.
                    PrefUtil.setLastContactVersion(version.version);
                    return mDB.getAllContactList();
                }

            }

            return null;
        }

        /**
         * Runs on the main thread; a non-empty list replaces mContacts and rebuilds the UI, which
         * drops any checks the user made meanwhile.
         */
        protected void onPostExecute(List<Contact> list) {
            if (needblock) {
                dismissProcessDialog();
            }
            if (list != null && list.size() > 0) {
                // 这时再更新本地联系人列表并更新ui
                mContacts = list;
                updateUI(mContacts);
            }
        }

        @Override
        public void run() {
            final List<Contact> result = doInBackground();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

    }

    /**
     * Dismisses any dialog still showing first, so at most one is visible; the new one cannot be
     * cancelled by the user and must be closed with dismissProcessDialog.
     */
    public void showProcessDialog(String msg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()
                && mProgressDialog.getWindow() != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(GroupTalkContactActivity.this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public boolean shouldContcats() {
        return true;
    }

    /**
     * Exceptions from dismiss are caught and printed; the field is set to null in every case so a
     * later show starts fresh.
     */
    public void dismissProcessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()
                && mProgressDialog.getWindow() != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mProgressDialog = null;
    }
}
