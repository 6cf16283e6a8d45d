/*
 * Template picker: loads honor templates for the type given to start from AppService into a
 * pull-to-refresh grid and returns the one the user marks. Each tap stores the adapter's selected
 * template in select. The title's right button returns that template with RESULT_OK, or finishes
 * without a result if nothing was picked. The caller checks the reply with checkBack and reads the
 * template with getTemplate.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.NewBadgeSelectAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.HonorTemplate;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class MedallibraryModeSelectActivity extends ActivityBase {
	/**
	 * type goes in under KEY and the chosen template comes back under SELECT; checkBack matches
	 * REQUEST_CODE 601.
	 */
	private static final String KEY = "k";
	private static final String SELECT = "s";
	private static final int REQUEST_CODE = 601;
	
	public static void start(Activity activity,int type){
		Intent intent=new Intent(activity,MedallibraryModeSelectActivity.class);
		intent.putExtra(KEY, type);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
	
	private int type;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getIntentInfo();
		setContentView(R.layout.activity_medal_mode_select_layout);
		initTitle();
		initView();
		getHonorInfo();
	}
	
	private void getIntentInfo() {
		Intent i =getIntent();
		// Defaults to 0 when the extra is missing; this value is sent with every template request.
		type = i.getIntExtra(KEY, 0);
	}
	
	//成员
	private TitleView mTitle;
	//初始化标题栏
	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.mTitle);
		mTitle.setTitle(R.string.mlc_select_img);
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonText(getString(R.string.send_back_right));
		mTitle.setRightButtonTextSize(25);
		mTitle.setFixRightButtonPadingTop();
		mTitle.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));// 发送
		mTitle.setRightButtonOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				selectBack();
			}
		});
	}
	//成员
	private PullToRefreshGridView mlms_gv;
	private NewBadgeSelectAdapter adapter;
	private HonorTemplate select;
	private void initView() {
		mlms_gv =(PullToRefreshGridView)findViewById(R.id.mlms_gv);
		adapter =new NewBadgeSelectAdapter(this, new ArrayList<HonorTemplate>());
		mlms_gv.setAdapter(adapter);
		mlms_gv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mlms_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getHonorInfo();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getHonorInfo();
			}			
		});
		mlms_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setSelect returns the template at the tapped position, and the adapter is
				// redrawn to show the mark.
				select =adapter.setSelect(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	//选择返回
	private void selectBack(){
		// Without a selection no result is set, so the caller gets the default canceled result and
		// checkBack returns false.
		if(select!=null){
			Intent intent = new Intent();
			intent.putExtra(SELECT, select);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	//获得徽章信息 
	private void getHonorInfo(){
		// Runs from onCreate and from both pull directions, reloading the full list each time;
		// every callback path ends the refresh indicator.
		AppService.getInstance().getHonorTemplateListAsync(type, new IAsyncCallback<ApiDataResult<List<HonorTemplate>>>() {	
			@Override
			public void onError(IAsyncCallback.ErrorInfo errInfo) {
				mlms_gv.onRefreshComplete();
			}
			@Override
			public void onComplete(ApiDataResult<List<HonorTemplate>> item) {
				if(item.resultCode!=0){
					Toast.makeText(MedallibraryModeSelectActivity.this, item.resultMsg, Toast.LENGTH_SHORT).show();
					mlms_gv.onRefreshComplete();
					return;
				}
				if(item !=null){
					if(item.resultCode==0){
						setInfo2Adapter(item.data);
					}
				}
				mlms_gv.onRefreshComplete();
			}
		});
	}
	private void setInfo2Adapter(List<HonorTemplate> list){
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	
	public static HonorTemplate getTemplate(Intent data) {
		// Expects non-null data, so call it only after checkBack has returned true.
		if(data.getSerializableExtra(SELECT)!=null){
			return (HonorTemplate) data.getSerializableExtra(SELECT);
		}else{
			return null;
		}
		
	}
	public static boolean checkBack(int requestCode, int resultCode, Intent data) {
		if(data==null) return false;
		if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK)
			return true;
		return false;
	}



	
}
