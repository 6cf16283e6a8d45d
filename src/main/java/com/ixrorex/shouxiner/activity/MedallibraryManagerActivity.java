/*
 * Medal management screen: it takes a category list from the starting activity, or fetches one
 * when that list is empty, and loads the user's honors from AppService into a pull-to-refresh grid
 * filtered by type and category id. Two filter labels open popup selectors, and picking a new
 * value updates type or impressId and triggers a refresh that runs getListInfo. The adapter's add
 * and delete callbacks lead to the create screen and to the server delete. Create and delete
 * outcomes go back to this screen's caller through setFlushResult, which the caller reads with
 * needFlush, createType and creatCatoryId.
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
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.NewBadgeEditeAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.MyHonorHelper;
import com.ixrorex.shouxiner.model.Honor;
import com.ixrorex.shouxiner.model.HonorCategory;
import com.ixrorex.shouxiner.view.HonorCategoryPopupWindowView;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//勋章管理
public class MedallibraryManagerActivity extends ActivityBase {
	/**
	 * Extra keys and the request code shared by start, setFlushResult and the static readers;
	 * needFlush matches REQUEST_CODE 702 in the caller's onActivityResult.
	 */
	private static final String KEY = "k";
	private static final int REQUEST_CODE = 702;
	private static final String TYPE = "t";
	private static final String CATEGORY = "c";
	
	/**
	 * Serializable wrapper so the whole category list travels as one Intent extra under KEY;
	 * getIntentInfo casts it back.
	 */
	public static class Bean implements Serializable{
		private List<HonorCategory> categoryList;

		public List<HonorCategory> getCategoryList() {
			return categoryList;
		}

		public void setCategoryList(List<HonorCategory> categoryList) {
			this.categoryList = categoryList;
		}
	}
	//跳转到这个页面
	public static void start(Activity activity,List<HonorCategory> categoryList){
		Bean bean =new Bean();
		bean.setCategoryList(categoryList);
		Intent intent=new Intent(activity,MedallibraryManagerActivity.class);
		intent.putExtra(KEY,bean);
		// Started for result so the caller receives the RESULT_OK intent built by setFlushResult.
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
	
	/**============================================数据初始化======================================================*/
	private String down;
	/**
	 * Arrow suffixes for the filter labels, loaded in onCreate before initView calls setTextDown;
	 * setTextUp and setTextDown strip both before appending one, so a label never carries two
	 * arrows.
	 */
	private String up; 
	private List<HonorCategory> categoryList;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getIntentInfo();
		setContentView(R.layout.activity_medal_manager_layout);
		
		down = getString(R.string.filter_down);
		up = getString(R.string.filter_up);
		
		initTitle();
		initView();
		setFilterControl();
	}
	private void getIntentInfo(){
		Bean bean = (Bean) getIntent().getSerializableExtra(KEY);
		categoryList = bean.getCategoryList();
		// A null or empty list triggers getCategory, which fills categoryList later and
		// asynchronously, so showSelect2 must cope with an empty list.
		if(categoryList==null||categoryList.size()==0){
			getCategory();
		}
	}	
	/**============================================UI初始化======================================================*/
	//成员
	private TitleView mTitle;
	//初始化标题栏
	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.mTitle);
		mTitle.setTitle(R.string.mlm_title);
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonText(getString(R.string.icomoon_plus_circle_empty_127));
		mTitle.setRightButtonTextSize(25);
		mTitle.setFixRightButtonPadingTop();
		mTitle.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));
		
		//添加
		mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same chooser as the adapter's add callback, so both entry points
				// behave the same.
				addDo();
			}
		});
	}
	//成员
	private TextView mlm_filter1;
	private TextView mlm_filter2;
	private PullToRefreshGridView mlm_gv;
	private NewBadgeEditeAdapter adapter;
	//初始化视图
	private void initView() {
		mlm_filter1 = (TextView)findViewById(R.id.mlm_filter1);
		setTextDown(mlm_filter1);
		// Tag true means the filter is closed and the next tap opens its popup; the click handlers
		// set it to false while the popup is shown.
		mlm_filter1.setTag(true);
		
		mlm_filter2 =(TextView)findViewById(R.id.mlm_filter2);
		setTextDown(mlm_filter2);
		mlm_filter2.setTag(true);
	
		mlm_gv =(PullToRefreshGridView)findViewById(R.id.mlm_gv);		
		adapter = new NewBadgeEditeAdapter(this, new ArrayList<Honor>(),new NewBadgeEditeAdapter.ControlInterface() {
			@Override
			public void add() {
				addDo();
			}
			@Override
			public void delet(int position) {
				deletDo(position);
			}
		});
		mlm_gv.getRefreshableView().setAdapter(adapter);
		// Only pull-from-start is enabled, and its listener reloads the whole list through
		// getListInfo.
		mlm_gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mlm_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			//下拉
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getListInfo();
			}
			//这个代码根本不会被调用
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getListInfo();
			}		
		});
		//开始刷新
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				// setRefreshing fires the refresh listener, so the first load starts 200 ms after
				// onCreate.
				mlm_gv.setRefreshing();
				}
			}, 200);	
	}
	//添加
	private void addDo(){
		List<String> list = new ArrayList<String>();
		list.add(Resource.getResourceString(R.string.mlm_add_string1));
		list.add(Resource.getResourceString(R.string.mlm_add_string2));		
		SelectDialog dialog = new SelectDialog(MedallibraryManagerActivity.this, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 start the create screen with modes -1 and -2; its outcome
				// comes back through onActivityResult.
				switch (position) {
				case 0:
					MedallibraryCreateActivity.start(MedallibraryManagerActivity.this, -1);
					break;
				case 1:
					MedallibraryCreateActivity.start(MedallibraryManagerActivity.this, -2);
					break;
				}
			}
		}, list);
		dialog.show();
	}
	//删除
	private void deletDo(final int position){
		// On confirm the server delete starts for this position; on cancel the adapter's goneDelet
		// is called.
		SendCircleClassActivitySelectToastActivity.startSelectCustom(this,new SendCircleClassActivitySelectToastActivity.SelectToastBacker() {
			@Override
			public void ok() {
				deletItem(position);
			}
			@Override
			public void cancel() {
				adapter.goneDelet();
			}
		}, getString(R.string.mlm_delet_toast_title), getString(R.string.mlm_delet_toast_cancel), getString(R.string.mlm_delet_toast_ok),true);
	}
	private void deletItem(int position){
		List<Honor> photoList = adapter.getList();
		// The adapter position is one ahead of the list index, so position 3 reads photoList index
		// 2.
		long honorId = photoList.get(position-1).id;//第一行无效
		deletHonor(honorId);
	}
	
	/**
	 * type -1 and impressId 0 are the starting filters sent to getMyHonorListAsync; ownerType
	 * stays 2 for every request.
	 */
	private int type = -1;
	private HonorCategoryPopupWindowView selectlist2 = new HonorCategoryPopupWindowView(this);
	private ListItemPopupWindowView selectlist1 = new ListItemPopupWindowView(this);
	private int impressId=0;//默认是所有的勋章种类
	private int ownerType = 2;
	//筛选
	private void setFilterControl() {
		//类型	
		mlm_filter1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Tag true opens the type popup and marks the label active; tag false restores the
				// closed look. In both cases the other label is reset, so at most one filter looks
				// active.
				if((Boolean) mlm_filter1.getTag()){
					mlm_filter1.setTag(false);
					setTextUp(mlm_filter1);
					mlm_filter1.setTextColor(getResources().getColor(R.color.orange));
					showSelect1(v);
				}else{
					doneFilter1Select();
				}
				setTextDown(mlm_filter2);
				mlm_filter2.setTextColor(getResources().getColor(R.color.srs_text));
			}
		});	
		//种类
		mlm_filter2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the type filter, applied to the category label.
				if((Boolean) mlm_filter2.getTag()){
					mlm_filter2.setTag(false);
					setTextUp(mlm_filter2);
					mlm_filter2.setTextColor(getResources().getColor(R.color.orange));
					showSelect2(v);
				}else{
					doneFilter2Select();
				}
				setTextDown(mlm_filter1);
				mlm_filter1.setTextColor(getResources().getColor(R.color.srs_text));
			}
		});	
	}
	//筛选，选框
	private void showSelect1(View v) {
		final List<String> contentList = new ArrayList<String>();
		contentList.add(getString(R.string.ml_filter1_1));
		contentList.add(getString(R.string.ml_filter1_2));
	
		int clearIndex=0;
		selectlist1.showTitleWindow(v, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String content = contentList.get(position);
				int honorType = MyHonorHelper.getHonorType(MedallibraryManagerActivity.this, content);
				// The label is mapped to a type code by MyHonorHelper, and the list reloads only
				// when that code differs, so picking the current option again does nothing.
				if(honorType!=type){
					mlm_filter1.setText(content	+ down);	
					type =honorType;
					mlm_gv.setRefreshing();
				}
			}
		}, new PopupWindow.OnDismissListener() {
		
			@Override
			public void onDismiss() {
				doneFilter1Select();
			}
		}, contentList, clearIndex);
	}
	//种类选框
	private void showSelect2(View v) {
		// With no categories yet, for example while getCategory is still pending, the label is
		// reset and no popup opens.
		if(categoryList==null||categoryList.isEmpty()){
			doneFilter2Select();
			return;
		}
		selectlist2.showTitleWindow(v,new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String content = categoryList.get(position).name;
				int categoryId = categoryList.get(position).id;
				// Matching is by category id, not by name; the appended all entry has id 0, which
				// equals impressId's default.
				if(categoryId!=impressId){
					mlm_filter2.setText(content	+ down);
					impressId = categoryId;
					mlm_gv.setRefreshing();
				}			
			}
		}, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				doneFilter2Select();
			}
		}, categoryList, categoryList.size()-1);
	}
	
	/**选择框消失*/
	private void doneFilter1Select() {
		mlm_filter1.setTag(true);
		setTextDown(mlm_filter1);
		mlm_filter1.setTextColor(getResources().getColor(R.color.srs_text));
	}
	private void doneFilter2Select() {
		mlm_filter2.setTag(true);
		setTextDown(mlm_filter2);
		mlm_filter2.setTextColor(getResources().getColor(R.color.srs_text));
	}
	private void setTextUp(TextView mlc_filter){
		// Example: a label reading the name plus down becomes the name plus up, and calling it
		// again leaves the label unchanged.
		mlc_filter.setText(mlc_filter.getText().toString().replace(up, new String()).replace(down, new String()) 
				+up);
	}
	private void setTextDown(TextView mlc_filter){
		mlc_filter.setText(mlc_filter.getText().toString().replace(up, new String()).replace(down, new String()) 
				+down);	
	}
	
	/**============================================ServerInterface====================================================**/
	/**获取勋章种类*/
	private void getCategory() {
		AppService.getInstance().getHonorMainCategoryListAsync(new IAsyncCallback<ApiDataResult<List<HonorCategory>>>() {
			@Override
			public void onError(IAsyncCallback.ErrorInfo errInfo) {
			
			}
			@Override
			public void onComplete(ApiDataResult<List<HonorCategory>> item) {
				// On success the server list gets an all entry from setAllType2Category before it
				// replaces categoryList; errors leave categoryList as it was.
				if(item.resultCode!=0){
					Toast.makeText(MedallibraryManagerActivity.this, item.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
		
				if(item !=null){
					if(item.resultCode==0){
						if(item.data!=null) {
							categoryList = setAllType2Category(item.data);	
						}			
					}
				}
			}
		});
	}
	private List<HonorCategory> setAllType2Category(List<HonorCategory> dataList) {
		String all = getString(R.string.ml_all);
		boolean inList=false;
		// Linear search for the localized all label; setting i to the size ends the loop at the
		// first match.
		for(int i =0;i<dataList.size();i++){
			if(all.equals(dataList.get(i).name)){
				inList =true;
				i =dataList.size();
			}
		}
		// Appends an entry with id 0 so the category filter can go back to unfiltered; the list
		// passed in is modified and returned.
		if(!inList){
			HonorCategory c = new HonorCategory();
			c.id =0;
			c.name =all;
			dataList.add(c);
		}
		return dataList;
	}
	/**获取列表*/
	private void getListInfo(){
		// Sends the current type, impressId and ownerType; every callback path calls
		// onRefreshComplete, so the pull indicator stops even on error.
		AppService.getInstance().getMyHonorListAsync(type,impressId, ownerType, new IAsyncCallback<ApiDataResult<List<Honor>>>() {			
			@Override
			public void onError(IAsyncCallback.ErrorInfo errInfo) {
				mlm_gv.onRefreshComplete();
			}		
			@Override
			public void onComplete(ApiDataResult<List<Honor>> item) {
				if(item.resultCode!=0){
					Toast.makeText(MedallibraryManagerActivity.this, item.resultMsg, Toast.LENGTH_SHORT).show();
					mlm_gv.onRefreshComplete();
					return;
				}
				if(item !=null){
					if(item.resultCode==0){
						// Replaces the adapter contents wholesale rather than merging pages.
						setInfo2Adapter(item.data);
					}
				}
				mlm_gv.onRefreshComplete();
			}
		});
	}
	/**删除*/
	private void deletHonor(final long honorId){
		
		// The local item is found by id rather than by the earlier position, since the list may
		// have been reloaded while the request was pending. After removal, setFlushResult tells
		// the caller to refresh the current filter.
		AppService.getInstance().deleteHonorAsync(honorId, new IAsyncCallback<ApiResult>() {		
			@Override
			public void onError(IAsyncCallback.ErrorInfo errInfo) {
			
			}
			@Override
			public void onComplete(ApiResult item) {
				if(item==null||item.resultCode!=0)
					return;
				List<Honor> photoList = adapter.getList();
				for(int i=0;i<photoList.size();i++){
					if(photoList.get(i).id==honorId){
						adapter.deletItem(i);
						setFlushResult(type, impressId);
						return;
					}
				}
			}
		});
	}
	private void setInfo2Adapter(List<Honor> list){
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	/**============================================BackInterface====================================================**/	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The grid reloads when the created honor's type equals the current type and either its
		// category matches or the filter is all (impressId 0). Example: filter type 1 with
		// category 0 and a created honor of type 1 in category 5 gives a refresh.
		if(MedallibraryCreateActivity.needFlush(requestCode, resultCode, data)){
			int createType = MedallibraryCreateActivity.createType(data);
			int createCatoryId = MedallibraryCreateActivity.createCatoryId(data);
			//检测是否为当前界面
			if((impressId==0&&type==createType)||impressId==createCatoryId&&type==createType){
				mlm_gv.setRefreshing();
			}
			// The result is forwarded to the caller whether or not this grid refreshed.
			setFlushResult(createType,createCatoryId);
		}
	}
	/**
	 * Each call overwrites the earlier result, so the caller sees only the last create or delete.
	 */
	private void setFlushResult(int type,int creatCatoryId){
		Intent i =new Intent();
		i.putExtra(TYPE,type);
		i.putExtra(CATEGORY,creatCatoryId);
		setResult(RESULT_OK, i);
	}
	/**
	 * Caller-side check: true only for this screen's request code with RESULT_OK and non-null
	 * data.
	 */
	public static boolean needFlush(int requestCode, int resultCode, Intent data) {
		if(data ==null) return false;
		if(requestCode==REQUEST_CODE&&resultCode == RESULT_OK){
			return true;
		}
		return false;
	}
	public static int creatCatoryId(Intent data) {
		// Returns 0 when data or the extra is absent; createType does the same.
		if(data==null)return 0;
		return data.getIntExtra(CATEGORY, 0);
	}
	public static int createType(Intent data) {
		if(data==null)return 0;
		return data.getIntExtra(TYPE, 0);
	}

	@Override
	public void onBackPressed() {
		//处于删除模式中
		if(adapter!=null&&adapter.onBackPressGoneDelet()){
				
		}else{
			// Back first leaves delete mode when the adapter reports that it handled the press;
			// only otherwise does the activity close.
			super.onBackPressed();
		}
	}
	
}
