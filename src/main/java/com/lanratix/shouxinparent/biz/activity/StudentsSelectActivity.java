/*
 * Shows a searchable, letter-indexed list of the current group's students with checkboxes and
 * returns the chosen ones to the caller as a parcelable list under EXTRA_SELECT_MULTI_STUDENT.
 * onCreate builds the views and shows an empty list. A single-thread executor then runs
 * LoadStudentTask, which fetches the group over HTTP and posts the result back through mHandler,
 * where updateUI rebuilds the adapter. Selection lives in the adapter's itemStatus map, keyed by
 * student id, and selectedView keeps the "@name" labels in the strip above the list in step with
 * it. Filtering and the side letter bar both work on the StudentSortModel list sorted by pinyin
 * first letter.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.CharacterParser;
import com.lanratix.shouxinparent.biz.view.ClearEditText;
import com.lanratix.shouxinparent.biz.view.SideBar;
import com.lanratix.shouxinparent.biz.view.StudentInfo;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StudentsSelectActivity extends Activity {

	protected static final String TAG = "StudentsSelectActivity";
	/**
	 * Key used both for the preselected students read in onCreate and for the chosen students put
	 * into the result intent.
	 */
	public static final String EXTRA_SELECT_MULTI_STUDENT = "com.lanratix.shouxinteacher.extra_select_multi_student";
	
	private ListView mSortListView;
	private SideBar mSideBar;
	private TextView mLiterdialog;
	private ClearEditText mClearEditText;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser mCharacterParser;
	/**
	 * Full list sorted by pinyin first letter; filterData hands it back to the adapter when the
	 * query is empty, and updateUI replaces it on each call.
	 */
	private List<StudentSortModel> mSortedDateList;
	
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private StudentPinyinComparator mPinyinComparator;

	/**
	 * Loaded students; the confirm handlers match selected ids against this list, so it holds
	 * every student, not only the filtered rows.
	 */
	private List<StudentInfo> mStudents;

	private long mGroupId;

	private ProgressDialog mProgressDialog;

	/**
	 * One worker thread runs LoadStudentTask off the UI thread; onDestroy shuts it down.
	 */
	private ExecutorService mLoadContactExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Created on the UI thread together with the activity, so runnables that LoadStudentTask posts
	 * to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	private TitleView mTitleBar;
    
	private TextView mTv_NoResult;

	//grid view 选中部分
    private LinearLayout mGridview;
    /**
     * Maps a student id (cid narrowed to int) to its label in the selected strip; setStudent
     * checks it so one student never gets two labels.
     */
    private  HashMap<Integer,TextView> selectedView =new HashMap<Integer,TextView>();

	private TextView mLauncher;

	private MultiStudentChoiceSortAdapter mMultiChoiceadapter;
	
	/**
	 * Students already chosen by the caller; updateUI marks their ids as checked in each new
	 * adapter.
	 */
	private ArrayList<StudentInfo> inf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_select_student);
		// May be null when the caller passed no preselection; updateUI checks for that.
		this.inf = getIntent().getParcelableArrayListExtra(EXTRA_SELECT_MULTI_STUDENT);
		long groupid = PrefUtil.getLastSelectedGroupId();
		// The "groupid" extra wins; without it the group last saved in preferences is used.
		this.mGroupId = getIntent().getLongExtra("groupid", groupid);
		//{{ title 
		mTitleBar = (TitleView)findViewById(R.id.mTitleBar);
		mTitleBar.setTitle("学生列表");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
		mTitleBar.setRightButton("确定", new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View arg0) {
				// Collects every loaded student whose id is marked true; getSelectedItemIndexes
				// returns null when nothing was ever toggled, so the list can stay empty.
				ArrayList<StudentInfo> selected = new ArrayList<StudentInfo>();
				List<Integer> ids = mMultiChoiceadapter.getSelectedItemIndexes();
				if (ids != null && ids.size() > 0) {
					for(Integer id : ids) {
						for(StudentInfo s : mStudents) {
							if (s.getId() == id) {
								selected.add(s);
							}
						}
					}
				}
				// An empty list is still returned with RESULT_OK, so the caller gets a result
				// whether or not any student was picked.
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra(EXTRA_SELECT_MULTI_STUDENT, selected);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		//}}
		
		initViews();
		mStudents = new ArrayList<StudentInfo>();
		
		// Installs an adapter right away so the list, side bar and filter all have one before the
		// network load finishes.
		updateUI(mStudents);
		boolean needBlock = true;
		// mStudents was just created empty, so needBlock stays true here and the blocking progress
		// dialog appears during the load.
		if (mStudents != null && mStudents.size() > 0) {
			needBlock = false;
		}
		mLoadContactExecutor.submit(new LoadStudentTask(mHandler, needBlock));
	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts a running load; a result already posted to mHandler still reaches
		// onPostExecute.
		mLoadContactExecutor.shutdownNow();
		super.onDestroy();
	}
	
	private void initViews() {
		mTv_NoResult = (TextView)findViewById(R.id.mTv_NoResult);
		mGridview =(LinearLayout) findViewById(R.id.gridview);
		mLauncher = (TextView) findViewById(R.id.mTv_Launcher);
		// Same confirm action as the title bar's right button.
		mLauncher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<StudentInfo> selected = new ArrayList<StudentInfo>();
				List<Integer> ids = mMultiChoiceadapter.getSelectedItemIndexes();
				if (ids != null && ids.size() > 0) {
					for(Integer id : ids) {
						for(StudentInfo s : mStudents) {
							if (s.getId() == id) {
								selected.add(s);
							}
						}
					}
				}
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra(EXTRA_SELECT_MULTI_STUDENT, selected);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		//实例化汉字转拼音类
		mCharacterParser = CharacterParser.getInstance();
		
		mPinyinComparator = new StudentPinyinComparator();
		mSideBar = (SideBar) findViewById(R.id.mSbr_SideBar);
		mLiterdialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(mLiterdialog);
		
		//{{设置右侧触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = mMultiChoiceadapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no row in the current, possibly filtered,
				// list carries that letter; the list then does not scroll.
				if (position != -1) {
					mSortListView.setSelection(position);
				}
			}
		});
		//}}
		
		mSortListView = (ListView) findViewById(R.id.mLv_Country);
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the ViewHolder set in getView, so the row's checkbox is reached
				// without another lookup.
				MultiStudentChoiceSortAdapter.ViewHolder holder = (MultiStudentChoiceSortAdapter.ViewHolder)view.getTag();
				//点击的时候将checkbox翻转
				holder.checkbox.toggle();
				// Records the new state in itemStatus under the row's student id; the checkbox
				// alone would lose it when the row view is recycled.
				mMultiChoiceadapter.updateSelected(position, holder.checkbox.isChecked());
				
				TextView ok = (TextView) findViewById(R.id.mTv_Launcher);
				
				// With two checked students the label reads "确定（2）"; a count of 0 restores the
				// plain text.
				if (mMultiChoiceadapter.getSelectedItemCount() == 0) {
					ok.setText("确定");
				} else {
					ok.setText("确定（"+mMultiChoiceadapter.getSelectedItemCount()+"）");
				}
				LinearLayout gridview=(LinearLayout)findViewById(R.id.gridview);
				if(holder.checkbox.isChecked()){
					//选中的学生显示在grideview中
					setStudent(position,gridview);
				}else{
					// selectedView is keyed by student id, so the label removed is the one
					// added for this student.
					TextView child=selectedView.remove((int)((StudentSortModel)mMultiChoiceadapter.getItem(position)).getCid());
					if(child!=null)
						gridview.removeView(child);
				}
			}
		});

		mClearEditText = (ClearEditText)findViewById(R.id.mCEdt_Filter_Edit);
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			// Filters on every keystroke; an empty string restores the full list.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// 点击软键盘搜索按钮，进行过滤搜索
		mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Enter or the IME send action reruns the same filter and consumes the event;
				 // other actions fall through to default handling.
				 if (actionId == EditorInfo.IME_ACTION_SEND || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) { 
					 filterData(v.getText().toString());
					 return true;
				 } 
				 return false;
			}
		});
	}
	
	/**
	 * Each call builds a new adapter whose selection map starts from the ids in inf only.
	 */
	private void updateUI(List<StudentInfo> studnets) {
		//根据a-z进行排序源数据
		mSortedDateList = filledData(studnets);
		Collections.sort(mSortedDateList, mPinyinComparator);
		
		HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();;
		if (inf != null) {
			for (int i = 0; i < inf.size(); i++) {
				// Keys are student ids narrowed to int, the same key form used by updateSelected,
				// getView and selectedView.
				map.put((int)inf.get(i).getId(), true);
			}
		}
		mMultiChoiceadapter = new MultiStudentChoiceSortAdapter(this, mSortedDateList,map);
		mSortListView.setAdapter(mMultiChoiceadapter);
	}


	private void setStudent(int position , LinearLayout gridview){
		StudentSortModel model=(StudentSortModel)mMultiChoiceadapter.getItem(position);
		if(selectedView.containsKey((int)model.getCid()))
			return;
		TextView tv=new TextView(this);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(18);
		//对要显示的文字做@ 操作
		SpannableStringBuilder style=new SpannableStringBuilder("@"+model.getUsername());
		// The span covers the "@" plus the whole name, so for "@Li" it runs from 0 to 3.
		style.setSpan(new ForegroundColorSpan(Color.rgb(74, 127, 157)),0,model.getUsername().length()+1,
		Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(style);
		int i=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The left margin is in raw pixels.
		param.setMargins(10, 0, 0, 0);
		tv.setLayoutParams(param);
		gridview.addView(tv);
		selectedView.put((int)model.getCid(),tv);
	}
	
	/**
	 * 为ListView填充数据
	 * @param list
	 * @return
	 */
	private List<StudentSortModel> filledData(List<StudentInfo> list) {
		List<StudentSortModel> mSortList = new ArrayList<StudentSortModel>();
		for (int i = 0; i < list.size(); i++) {
			// id is the index in the source list and cid the student id; the adapter and selection
			// maps key on cid.
			StudentSortModel sortModel = new StudentSortModel();
			sortModel.setId(i);
			sortModel.setCid(list.get(i).getId());
			sortModel.setUsername(list.get(i).getUname());
			//汉字转换成拼音
			String pinyin = mCharacterParser.getSelling(list.get(i).getUname());
			if (TextUtils.isEmpty(pinyin)) {
				pinyin = "#";
			}
			// Only the first pinyin character counts: "zhang" gives "Z", empty pinyin was turned
			// into "#", and any first character outside A-Z also maps to "#" below.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}


	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<StudentSortModel> filterDateList = new ArrayList<StudentSortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// With no query the adapter gets the full sorted list itself, not a copy.
			filterDateList = mSortedDateList;
		} else {
			filterDateList.clear();
			for (StudentSortModel sortModel : mSortedDateList) {
				String name = sortModel.getUsername();
				// A row matches when its name contains the query or its pinyin starts with it,
				// e.g. query "zh" matches a name whose pinyin is "zhangsan"; both checks are
				// case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1 || mCharacterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, mPinyinComparator);
		// Only the adapter's rows change; itemStatus is kept, so selections survive filtering.
		mMultiChoiceadapter.updateListView(filterDateList);
		
		if (filterDateList.size() == 0) {
			mTv_NoResult.setVisibility(View.VISIBLE);
			mTv_NoResult.setText("无结果");
		} else {
			mTv_NoResult.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 在后台线程加载学生列表，通过handler回到UI线程更新界面
	 */
	private class LoadStudentTask implements Runnable{
		
		/**
		 * Response type handed to HttpClient.get: list maps a group id to that group's students
		 * keyed by student id.
		 */
		class StudentList extends Result{
			public HashMap<Long, HashMap<Long,Student>> list;// 学生列表（key:groupid）
			public long ts;// 学生列表时间戳
		}
		
		class Student {
			public String uname;// 名称
		}
		
		
		private boolean needblock = true;
		private final Handler handler;
		
		/**
		 * onPreExecute is posted before the task is submitted, so it is queued ahead of the
		 * onPostExecute that run later posts to the same handler, and the dialog is shown before
		 * it is dismissed.
		 */
		public LoadStudentTask(Handler handler, boolean needBlock) {
			this.needblock = needBlock;
			this.handler = handler;
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
		}

		protected void onPreExecute() {
			if (needblock) {
				showProcessDialog("正在同步学生列表，请稍后....");
			}
		}

		protected List<StudentInfo> doInBackground() {
			StudentList groupList = HttpClient.get(
					"http://api.parentapp.example/mapi/getGroupStudent?gids=" + mGroupId, StudentList.class, DefaultHttpErrorHandler.INSTANCE);
			// The result stays null unless the response is non-null, errno is 0 and the map holds
			// a non-empty entry for mGroupId.
			if(groupList != null &&	groupList.errno == 0
				&&	(groupList.list != null && groupList.list.size() > 0)
				
				&& 	(groupList.list.get(mGroupId) != null && groupList.list.get(mGroupId).size() > 0)) {
				List<StudentInfo> list = new ArrayList<StudentInfo>();
				
				// Each map key becomes StudentInfo.id with its name; order follows HashMap
				// iteration, and sorting is left to updateUI.
				HashMap<Long, Student> students = groupList.list.get(mGroupId);
				Set<Map.Entry<Long, Student>> entrys = students.entrySet();
				Iterator<Entry<Long, Student>> it = entrys.iterator();
				while(it.hasNext()) {
					Entry<Long, Student> entity = it.next();
					StudentInfo info = new StudentInfo();
					info.id = entity.getKey();
					info.uname = entity.getValue().uname;
					list.add(info);
				}
				return list;
			}
			return null;
		}

		protected void onPostExecute(List<StudentInfo> list) {
			if (needblock) {
				dismissProcessDialog();
			}
			// An empty or failed load keeps the current list; only a non-empty result replaces
			// mStudents and rebuilds the adapter.
			if (list != null && list.size() > 0) {
				mStudents = list;
				updateUI(mStudents);
			}
		}
		
		@Override
		public void run() {
			// The network call runs on the executor thread; the result is handed back through the
			// handler so updateUI touches views only on the UI thread.
			final List<StudentInfo> result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}
	/**
	 * list holds the rows currently shown, which filterData swaps through updateListView;
	 * itemStatus maps a student id (cid as int) to its checked state and outlives those swaps.
	 */
	class MultiStudentChoiceSortAdapter extends BaseAdapter implements SectionIndexer {
		private List<StudentSortModel> list = null;
		private Context mContext;
		private HashMap<Integer, Boolean> itemStatus;

		public MultiStudentChoiceSortAdapter(Context mContext, List<StudentSortModel> list, HashMap<Integer, Boolean> itemStatus) {
			this.mContext = mContext;
			this.list = list;
			this.itemStatus = itemStatus;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<StudentSortModel> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The row id is the position, not the student id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final StudentSortModel mContent = list.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.student_multi_choice_list_item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.checkbox = (CheckBox)view.findViewById(R.id.checkBoxEdit);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			//根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if(position == getPositionForSection(section)){
				// A row shows the letter header only when it is the first row with that letter:
				// sorted letters A, A, B get headers at rows 0 and 2.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			}else{
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(this.list.get(position).getUsername());

			//记录选定的学生
			StudentSortModel sortModel=list.get(position);

			//根据state 选中部分的checkbox；
			boolean state=itemStatus.get((int)sortModel.getCid())==null?false:itemStatus.get((int)sortModel.getCid()).booleanValue();
			if (state) {
				viewHolder.checkbox.setChecked(true);
				// Checked rows also register their label in the strip, which covers students
				// preselected through inf; setStudent ignores ones already shown.
				setStudent(position, mGridview);
			}else{
				viewHolder.checkbox.setChecked(false);
			}
			
			return view;
		}

		/**
		 * 返回被选中学生的id列表
		 * 
		 * @return
		 */
		public List<Integer> getSelectedItemIndexes() {
			StringBuffer sb = new StringBuffer();
			// Returns the student ids, not row positions, of every entry set to true, and null
			// rather than an empty list when itemStatus is empty.
			List<Integer> temp = null;
			if (itemStatus != null && itemStatus.size() != 0) {
				temp = new ArrayList<Integer>();
				Set<Entry<Integer, Boolean>> es=itemStatus.entrySet();
				for (Iterator<Entry<Integer, Boolean>> it=es.iterator();it.hasNext();) {
					Entry<Integer, Boolean> entry=it.next();
					int p=entry.getKey();
					boolean b = entry.getValue();
					if (b == true) {
						temp.add(p);
					}
				}
			}
			return temp;
		}

		/**
		 * 返回选中项的个数
		 * 
		 * @return
		 */
		public int getSelectedItemCount() {
			int sum = 0;
			// Counts only true entries, because unchecking stores false instead of removing the
			// key.
			if (itemStatus.size() > 0) {
				Set<Entry<Integer, Boolean>> es = itemStatus.entrySet();
				for (Iterator<Entry<Integer, Boolean>> it = es.iterator(); it
						.hasNext();) {
					Entry<Integer, Boolean> entry = it.next();
					int p = entry.getKey();
					boolean b = entry.getValue();
					if (b == true) {
						sum++;
					}
				}
				return sum;
			}
			return sum;
		}

		/**
		 * 返回当前位置的char的assic值
		 */
		public int getSectionForPosition(int position) {
			// The section is the char code of the row's sort letter, e.g. "B" gives 66, the same
			// form the side bar listener passes to getPositionForSection.
			return list.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 如果当前的分类首字母assical的值与char值相同，则返回第一次出现的位置
		 */
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose letter matches; -1 when none does.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * 提取汉字的首字母
		 * 
		 * @param str
		 * @return
		 */
		@SuppressWarnings("unused")
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) { // 正则表达式，判断首字母是否是英文字母
				return sortStr;
			} else {
				return "#";
			}
		}

		@Override
		public Object[] getSections() {
			// No section array is supplied; indexing goes only through the two position methods.
			return null;
		}

		//将状态放入list
		public void updateSelected(int position, boolean isChecked) {
			if(isChecked){
				// Unchecking stores false rather than removing the key, so the entry stays but is
				// no longer counted or returned.
				itemStatus.put((int)list.get(position).getCid(), true);
			}else{
				itemStatus.put((int)list.get(position).getCid(), false);
			}
			
		}
	
		class ViewHolder{
			public TextView tvTitle;
			public TextView tvLetter;
			public CheckBox checkbox;
		}

	}

	
	public class StudentSortModel {
		
		/**
		 * id is the row's index in the loaded list; cid is the student id used as the selection
		 * key.
		 */
		public int id;//列表的学生序号
		public long cid;//学生的id（学号）
		private String username;
		private String sortLetters;  //显示数据拼音的首字母

		public Integer getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public long getCid() {
			return cid;
		}
		public void setCid(long cid) {
			this.cid = cid;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getSortLetters() {
			return sortLetters;
		}
		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
	}

	class StudentPinyinComparator implements Comparator<StudentSortModel> {

		/**
		 * "@" sorts before everything, "#" after everything, and other letters alphabetically;
		 * e.g. o1 "#" against o2 "A" returns 1. Equal letters give 0, and Collections.sort is
		 * stable, so students with the same letter keep their loaded order.
		 */
		public int compare(StudentSortModel o1, StudentSortModel o2) {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@")
					|| o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")
					|| o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}
	
	//{{ progress dialog

	/**
	 * 显示进度对话框
	 * 
	 * @param hint
	 *            提示的文本
	 */
	public void showProcessDialog(String hint) {

		// Dismisses any dialog still showing before the reference is replaced, so none stays on
		// screen untracked.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if (mProgressDialog.getWindow() != null)
				mProgressDialog.dismiss();
		}

		ProgressDialog dialog = new ProgressDialog(this);
		mProgressDialog = dialog;
		dialog.setMessage(hint);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable; it stays up until dismissProcessDialog runs after the load.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public boolean shouldContcats() {
		return true;
	}
	/*
	 * 关闭加载中的图标
	 */
	public void dismissProcessDialog() {
		// Exceptions from dismiss are caught and printed, and the reference is cleared either way
		// so the next show starts fresh.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if (mProgressDialog.getWindow() != null)
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		mProgressDialog = null;
	}
}
