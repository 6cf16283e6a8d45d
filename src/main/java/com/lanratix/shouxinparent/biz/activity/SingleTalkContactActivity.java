/*
 * Shows a contact picker sorted by pinyin initial, with a letter side bar, a search box and
 * teacher/parent filter buttons. onCreate shows contacts from the local database at once, filtered
 * to one group when a non-zero "groupid" extra is given. It then submits LoadContactTask to a
 * single-thread executor. The task asks the server for a contacts version and, when that version
 * is newer than the stored one, replaces the local contacts and member types and rebuilds the list
 * on the UI thread. The state shared between the screen and the task is mContacts, memberTypes,
 * filterClass and mDestroyed.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.ContactList;
import com.lanratix.shouxinparent.biz.contact.helper.ContactDatabaseHelper;
import com.lanratix.shouxinparent.biz.contact.model.Contact;
import com.lanratix.shouxinparent.biz.contact.model.MemberType;
import com.lanratix.shouxinparent.biz.view.CharacterParser;
import com.lanratix.shouxinparent.biz.view.ClearEditText;
import com.lanratix.shouxinparent.biz.view.PinyinComparator;
import com.lanratix.shouxinparent.biz.view.SideBar;
import com.lanratix.shouxinparent.biz.view.SingleChoiceSortAdapter;
import com.lanratix.shouxinparent.biz.view.SortModel;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleTalkContactActivity extends Activity {


	private SingleChoiceSortAdapter mSortAdapter;

	private SideBar mSideBar;
	private TextView mLiterdialog;// dialog
	private ClearEditText mClearEditText;
	/**
	 * A single thread runs the submitted load tasks one at a time, and onDestroy shuts it down.
	 */
	private ExecutorService mLoadContactExecutor = Executors.newSingleThreadExecutor();

	private TitleView mTitleBar;//标题栏控件

	private ListView mSortListView;

	private CharacterParser mCharacterParser;// 汉字转换成拼音的类
	private List<SortModel> mSortedDateList;// ListView里面的数据
	private PinyinComparator mPinyinComparator;// 根据拼音来排列ListView里面的数据类
	List<Contact> mContacts;// get all contact
	ContactDatabaseHelper mDB;
	List<MemberType> memberTypes; // all membertypes by gropuid
	private ProgressDialog mProgressDialog;
	/**
	 * Created in a field initializer on the UI thread, so everything LoadContactTask posts through
	 * it runs there.
	 */
	private Handler mHandler=new Handler();
	/**
	 * Read by the posted runnables so that they skip any UI work after onDestroy.
	 */
	private boolean mDestroyed=false;
	// 0: 全部, 1: 老师, 2: 家长
	private int filterClass=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_single_talk_contact);
		mDB=new ContactDatabaseHelper(this, App.getUid());
		 Intent intent=getIntent();
		 long groupud=intent.getLongExtra("groupid",0l);
		 // When the extra is missing this falls back to 1, so the list shows only teachers.
		 filterClass=intent.getIntExtra("filterClass",1);

		 mTitleBar=(TitleView)findViewById(R.id.title);
		 if(filterClass==2){
			 mTitleBar.setTitle("家长");
		 }else{
			 mTitleBar.setTitle("同事");
		 }



		 String title_name=intent.getStringExtra("name");
		 if(title_name!=null){
			 mTitleBar.setTitle(title_name);
		 }
		 //设置返回键
		 mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,new TitleView.OnButtonClickListener(){
			@Override
			public void onClick(View button) {
				SingleTalkContactActivity.this.finish();
			}
		 });
		 mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		 mTitleBar.setRightButtonTextSize(12);
		 mTitleBar.setRightButton("聊天室",new TitleView.OnButtonClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SingleTalkContactActivity.this,GroupTalkContactActivity.class));
			}
		 });
		 mTitleBar.removeRightButton();
		 // initWidgets must run before updateUI, which needs the list view, parser and comparator
		 // that initWidgets sets up.
		 mTitleBar.findViewById(R.id.tablayout).setVisibility(View.INVISIBLE);
		 mTitleBar.setFilterButton(new LeftFilterButtonListener(),new RightFilterButtonListener());
		 initWidgets();

		 mContacts=mDB.getAllContactList();
		 // memberTypes must be set before updateUI, because filledData reads it; an empty list
		 // means no group filter.
		 if(groupud!=0l)
			 memberTypes=mDB.getMemberTypeByGroupId(groupud);
		 else
			 memberTypes=new ArrayList<MemberType>();
		updateUI(mContacts);

		boolean needBlock=false;
		// A spinner that cannot be cancelled is shown only when there is nothing local to display
		// during the sync.
		if(mContacts==null||mContacts.size()<=0){
			needBlock=true;
		}
		mLoadContactExecutor.submit(
				new LoadContactTask(mHandler,needBlock));
	}

	 @Override
	 protected void onResume() {
		super.onResume();
	 }

	@Override
	protected void onDestroy() {
		mDestroyed=true;
		// shutdownNow interrupts a running task, and removeCallbacksAndMessages drops runnables it
		// has already posted; the dialog is dismissed so its window does not outlive the activity.
		mLoadContactExecutor.shutdownNow();
		mHandler.removeCallbacksAndMessages(null);
		dismissProcessDialog();
		super.onDestroy();
	}

	private void initWidgets() {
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
				int position = mSortAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no entry starts with that letter, and the
				// list is then left where it is.
				if (position != -1) {
					mSortListView.setSelection(position);
				}
			}
		});

		// 搜索框
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters again on every keystroke, using the current text.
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
                boolean ret = false;
                // Some keyboards send IME_ACTION_SEND with a null event, while others send an
                // Enter key event, so both cases are checked.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    filterData(v.getText().toString());
                    ret = true;
                }
                return ret;
            }
        });
		mSortListView = (ListView) findViewById(R.id.country_lvcountry);
	}

	private void updateUI(List<Contact> list) {
		//根据a-z进行排序源数据
		mSortedDateList = filledData(list);
		// Builds a new adapter on each call, and filterData("") then shows every contact of the
		// current class with no search text.
		Collections.sort(mSortedDateList, mPinyinComparator);
		mSortAdapter = new SingleChoiceSortAdapter(this, mSortedDateList);
		mSortListView.setAdapter(mSortAdapter);
		mSortAdapter.notifyDataSetChanged();

		filterData("");
	}

	/**
	 * 为ListView填充数据
	 * @param list
	 * @return
	 */
	private List<SortModel> filledData(List<Contact> list){
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// A username whose pinyin starts with "z" gets the letter "Z". Empty pinyin becomes "#",
		// and so does pinyin that starts with a digit such as "3", because it fails the [A-Z]
		// test.
		for(int i=0; i<list.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setUid(list.get(i).uid);
			sortModel.setUsername(list.get(i).username);
			sortModel.setAvatar(list.get(i).avatar);
			sortModel.setMobile(list.get(i).mobile);
			sortModel.setJid(list.get(i).jid);
			sortModel.activated=list.get(i).activated;
			sortModel.isParent=list.get(i).isParent;
			sortModel.isTeacher=list.get(i).isTeacher;
			//汉字转换成拼音
			String pinyin = mCharacterParser.getSelling(list.get(i).username);
			if(TextUtils.isEmpty(pinyin)){
				pinyin="#";
			}
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			 //过滤掉不属于本组的成员
			if(memberTypes.size()!=0){
				for(MemberType memberType:memberTypes){
					if(list.get(i).uid==memberType.getUid()){
						mSortList.add(sortModel);
					}
				}
			}else{
				mSortList.add(sortModel);
			}

		}
		return mSortList;

	}

	/**
	 * 根据过滤框输入的内容来过滤ListView显示的内容
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		filterDateList.clear();
		for(SortModel sortModel:mSortedDateList){
			// filterClass 0 keeps everyone, 1 keeps isTeacher and 2 keeps isParent; the search
			// then keeps names whose pinyin contains the pinyin of the query.
			if(filterClass==0||
					( filterClass==1&&sortModel.isTeacher)||
					( filterClass==2&&sortModel.isParent) ){
			//过滤正常模式
			if(TextUtils.isEmpty(filterStr)){
				filterDateList.add(sortModel);
			}else{
				String name = sortModel.getUsername();
				if(mCharacterParser.getSelling(name).indexOf(mCharacterParser.getSelling(filterStr.toString()))!=-1 ){
					filterDateList.add(sortModel);
				}
			}
		}}
		//根据a-z进行排序
		Collections.sort(filterDateList, mPinyinComparator);
		//更新界面
		mSortAdapter.updateListView(filterDateList);
	}


	private class LeftFilterButtonListener implements TitleView.OnButtonClickListener {
		@Override
		public void onClick(View button) {
			filterClass=1;
			filterData(mClearEditText.getText().toString());
		}
	}

	private class RightFilterButtonListener implements TitleView.OnButtonClickListener {
		@Override
		public void onClick(View button) {
			filterClass=2;
			filterData(mClearEditText.getText().toString());
		}
	}

	public void showProcessDialog(String tip){ 
		// Any dialog already showing is dismissed first, so only one spinner is ever visible.
		if(mProgressDialog!=null&&mProgressDialog.isShowing()&&
		     mProgressDialog.getWindow()!=null){
			mProgressDialog.dismiss();
		 }
		ProgressDialog dialog=new ProgressDialog(this);
		mProgressDialog=dialog;
		dialog.setMessage(tip);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}

	public boolean shouldContcats(){
		 return true;
	 }

	public void dismissProcessDialog(){
		if(mProgressDialog!=null&&mProgressDialog.isShowing()&&
			     mProgressDialog.getWindow()!=null){
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {					
					e.printStackTrace();
				}
		}
		// The field is cleared even when no dialog was showing, so the next show starts fresh.
		mProgressDialog=null;
	}

	public class CheckVersionResult extends Result{
		public long version;
	}

	/**
	 * Runs as a Runnable on the executor but copies the AsyncTask stages: onPreExecute and
	 * onPostExecute are posted to the UI handler, and doInBackground blocks the worker thread
	 * between them.
	 */
	private class LoadContactTask implements Runnable{
	        private final Handler handler;
	        private boolean needblock=false;
	       public LoadContactTask(Handler handler,boolean needBlock) {
				needblock=needBlock;
	            this.handler = handler;
	       }

			protected void onPreExecute() {

				if(needblock)
				 showProcessDialog("正在同步通讯录，请稍后....");
			}

			protected List<Contact> doInBackground() {
				long latestVersion=PrefUtil.getLastContactVersion();
				CheckVersionResult version=null;
				version = HttpClient.get("https://www.campus-app.example/mapi/getContactsVersion",
						CheckVersionResult.class,
						DefaultHttpErrorHandler.INSTANCE);
				boolean shouldUpdateContact=false;
				// For example, a stored version of 5 and a server version of 7 start a full
				// refetch. Server versions of 5 or lower, a failed request or a non-zero errno all
				// lead to a return of null.
				if(version!=null&&version.errno==0){
					if(version.version>latestVersion)
						shouldUpdateContact=true;
				}
				if(shouldUpdateContact){
					Log.e("获取通讯录","-----------------------开始远程获取通讯录");
					ContactList result = HttpClient.get("https://www.campus-app.example/mapi/getContacts",
							ContactList.class,
							DefaultHttpErrorHandler.INSTANCE);
					// The old rows are deleted only after a non-empty list has arrived, so a
					// failed fetch leaves the local data in place.
					if (result != null&&result.errno==0&&result.list!=null&&result.list.size()>0) {
						//删除原有通讯录、树结构关系表
						mDB.deleteAllContact();
						mDB.deleteAllMemberType();
						for (Map.Entry<Long,ContactList.ContactItem> entity:result.list.entrySet()) {
							Long uid=entity.getKey();
							ContactList.ContactItem item=entity.getValue();

							Contact c=new Contact();
							c.setAvatar(item.avatar);
							c.setJid(item.jid);
							c.setMobile(item.mobile);
							c.setUid(item.uid);
							c.setUsername(item.username);
							c.activated=item.activated;
							c.isTeacher=item.isTeacher;
							c.isParent=item.isParent;
							mDB.insertContact(c);

							Log.e("获取通讯录", "-----------------------插入通讯录记录");
							if(item.groups!=null&&item.groups.size()>0){
								for (Map.Entry<Long,Long> entry:item.groups.entrySet()) {
									Long groupid=entry.getKey();
									// Each entry maps a group id to this member's type in that
									// group, and the type is narrowed from long to int.
									int type=entry.getValue().intValue();

									MemberType membertype=new MemberType();
									membertype.setGroupid(groupid);
									membertype.setUid(uid);
									membertype.setMembertype(type);
									mDB.insertMemberType(membertype);
									Log.e("获取通讯录", "-----------------------插入组类型");
								}
							}
						}
						// The version is stored only after every row has been inserted, so an
						// aborted sync is tried again next time.
						PrefUtil.setLastContactVersion(version.version);
					}else{
						return null;
					}
					//手机本地获取 通讯录
					return mDB.getAllContactList();
				}else{
					return null;
				}
			}

			protected void onPostExecute(List<Contact> list) {
				 if(needblock)
				 dismissProcessDialog();
				 // A null or empty result leaves the list already on screen unchanged.
				 if(list!=null&&list.size()>0){
					 mContacts=list;

					 updateUI(mContacts);
					 
				 }
			 }
			 
			@Override
			public void run() {
				handler.post(new Runnable(){

					@Override
					public void run() {
						// The check stops UI work from happening after onDestroy, in case this
						// post was queued first.
						if(!mDestroyed)
							onPreExecute();
					}
					
				});
				final List<Contact> result=doInBackground();
				handler.post(new Runnable(){

					@Override
					public void run() {
						if(!mDestroyed)
							onPostExecute(result);
					}
					
				});
			}
      }
}
