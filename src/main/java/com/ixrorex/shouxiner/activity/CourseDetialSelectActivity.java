/*
 * Shows a small option sheet for one course: share it as a new topic, edit it, end it, or cancel.
 * A caller prepares it with startSelect, which stores the callback, course id and course in static
 * fields. onCreate, the click handlers and onActivityResult then read those fields, and onDestroy
 * clears them. Edit and end are hidden for non-owners, and end is also hidden unless the course is
 * running. The result code or the "k" extra coming back from the share or edit screen decides
 * whether the caller is told to refresh details or to close.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.sendTopic.SendSomethingActivity;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ClassCourse;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.IntentUtil;

import java.util.HashMap;

/** @see CreateOrModifyCourseActivity 编辑课程精品 */
public class CourseDetialSelectActivity extends ActivityBase 
{
	private RelativeLayout cdselect_body;
	private TextView cdselect_send_course;
	private TextView cdselect_edit_course;
	private TextView cdselect_finish_course;
	private TextView cdselect_cancel;
	private View cdselect_l2;
    private View cdselect_l3;
	
	/**
	 * Static so that the data set by startSelect reaches the new instance; only one sheet's data
	 * can be held at a time.
	 */
	private static long crouseId;
	private static ClassCourse classCourse;
	private static DetialSelectInterface interfaces;

	/**
	 * One request code serves both the share screen and the edit screen, so onActivityResult
	 * cannot tell which one returned.
	 */
	private static final int REQUESET_CODE_SELECT2CREATE = 124;
    /**
     * Extra key that carries FLUSH_DETIAL_RESULT_CODE inside a result Intent, for when the result
     * code itself must stay something else such as RESULT_OK.
     */
    private static final String KEY = "k";
	/**
	 * Custom result code meaning "refresh the detail view" rather than "close"; it is checked both
	 * as the result code and as the value under KEY.
	 */
	private static final int FLUSH_DETIAL_RESULT_CODE = 130;

	public static void startSelect(Activity context , DetialSelectInterface i , long id , ClassCourse classCourse)
	{
		// The statics are assigned after this call; if classCourse is still null when onCreate
		// runs, the sheet finishes at once.
		IntentUtil.newIntent(context, CourseDetialSelectActivity.class);
		interfaces = i;
		crouseId = id;
		CourseDetialSelectActivity.classCourse = classCourse;	
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if(classCourse == null)
        {
        	finish();
        	return;
        }
        setContentView(R.layout.activity_course_detial_select);
        initView();
    	// The owner check runs only when the service, the current user, the course and its owner
    	// are all non-null; if any is missing, both owner-only options stay visible.
    	if(AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null
    			&& classCourse != null && classCourse.ownerUser != null 
    			&& AppService.getInstance().getCurrentUser().uid != classCourse.ownerUser.uid)
    	{
    		cdselect_finish_course.setVisibility(View.GONE); //如果不是课程拥有者, 就不显示 "结束课程"
    		cdselect_l2.setVisibility(View.GONE); 
    		cdselect_edit_course.setVisibility(View.GONE); //如果不是课程拥有者, 就不显示 "编辑课程"
    		cdselect_l3.setVisibility(View.GONE);
    	}
    	// Applied after the owner check, so "end course" is hidden for a non-owner and also for an
    	// owner whose course is not running.
    	if(!checkShowCloseCourse())
    	{
    		cdselect_finish_course.setVisibility(View.GONE); //课程未在进行中, 就不显示 "结束课程"
    		cdselect_l2.setVisibility(View.GONE); 
    	}
    }
    
    private boolean checkShowCloseCourse()
    {
    	// endTime is treated as seconds and scaled to milliseconds, and 1000L makes the product a
    	// long; e.g. endTime 500 becomes 500000 and is compared with the current epoch millis.
    	// state must also equal 1.
    	return classCourse.state == 1 && 
	    classCourse.endTime * 1000L > System.currentTimeMillis();
    }
    
    private void initView()
    {
        cdselect_body = (RelativeLayout) findViewById(R.id.cdselect_body);
        // mutate() gives this view its own drawable state, so the alpha of 120 (out of 255) does
        // not change other users of the same background resource.
        cdselect_body.getBackground().mutate().setAlpha(120);
    	cdselect_send_course = (TextView) findViewById(R.id.cdselect_send_course);
    	cdselect_edit_course = (TextView) findViewById(R.id.cdselect_edit_course);
    	cdselect_finish_course = (TextView) findViewById(R.id.cdselect_finish_course);
    	cdselect_cancel = (TextView) findViewById(R.id.cdselect_cancel);
    	cdselect_l2 = (View)findViewById(R.id.cdselect_l2);
    	cdselect_l3 = (View)findViewById(R.id.cdselect_l3);
    	cdselect_send_course.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				sendCourse();
			}
		});
    	cdselect_edit_course.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				editCourse();
			}
		});
    	cdselect_finish_course.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				finishCourse();
			}
		});
    	cdselect_cancel.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
    }
    
    private void sendCourse()
    {
    	HashMap<String, Object> hashMaps = new HashMap<String, Object>();
    	hashMaps.put("title", getString(R.string.course_share_title));
        hashMaps.put("content", classCourse.name); //分享的具体内容 -- 课程名称
        hashMaps.put("courseid", crouseId + ""); //分享的课程ID
        
        IntentUtil.newIntent(this, SendSomethingActivity.class, hashMaps, REQUESET_CODE_SELECT2CREATE, true); // 新建话题
    }
    
    private void editCourse()
    {
		HashMap<String, Object> hashMaps = new HashMap<String, Object>();
		hashMaps.put("ClassCourseData", classCourse);
		IntentUtil.newIntent(this, CreateOrModifyCourseActivity.class, hashMaps, REQUESET_CODE_SELECT2CREATE, true); // 调用编辑精品课程页面
    }
    
    /** 结束课程 */
    private void finishCourse()
    {
    	// Only a result with resultCode 0 closes the sheet and notifies the caller; onError has an
    	// empty body, so a failed call leaves the sheet open with no message.
    	AppService.getInstance().stopBbCourseAsync(crouseId, new IAsyncCallback<ApiResult>() 
    	{
			@Override
			public void onError(ErrorInfo error) 
			{
				
			}
			
			@Override
			public void onComplete(ApiResult result) 
			{
				if(result != null && result.resultCode == 0)
				{
					// On success: close this sheet, tell the caller to close the course view for
					// this id, then report completion.
					finish();
					close();
					finishBack();
				}
			}
		});
    }
    
    private void flushDetial()
    {
    	if(interfaces != null)
    		interfaces.flushDetial();
    }
    
    private void finishBack()
    {
    	if(interfaces != null)
    		interfaces.selectFinish();
    }
    
    private void close()
    {
    	if(interfaces != null)
    		interfaces.close(crouseId);
    }


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		/* 销毁释放资源 */
		interfaces = null;
		classCourse = null;
		// Clearing the statics lets a later onCreate detect, through its null check, a launch that
		// came without fresh data.
		crouseId = 0;
	}

    /** 关闭编辑精品课程界面  */
    public static void createOrEditScuess(Activity mActivity)
    {
        // The result code itself is FLUSH_DETIAL_RESULT_CODE, which onActivityResult takes as a
        // refresh request.
        mActivity.setResult(FLUSH_DETIAL_RESULT_CODE);
        mActivity.finish();
    }

    /** 带刷新标记返回结果并关闭界面 */
    public static void createOrEditScuess(Activity mActivity, Intent intent, int resultCode) {
        // Here the flag travels in the Intent under KEY, so a caller can return RESULT_OK with
        // data and still get the refresh path, because that check comes first.
        intent.putExtra(KEY,FLUSH_DETIAL_RESULT_CODE);
        mActivity.setResult(resultCode,intent);
        mActivity.finish();
    }

    /**发布完成后的处理*/
    public static void courseComit(Activity mActivity){
        // Falls back to the refresh-flagged result only when CourseListActivity.createScuess
        // returns false.
        if(!CourseListActivity.createScuess(mActivity)){
            createOrEditScuess(mActivity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        int fluch=0;
        if(data!=null){
            fluch = data.getIntExtra(KEY,0);
        }
    	if(requestCode == REQUESET_CODE_SELECT2CREATE && (resultCode == RESULT_OK || (resultCode == FLUSH_DETIAL_RESULT_CODE)||(fluch == FLUSH_DETIAL_RESULT_CODE)))
    	{
            // Example: RESULT_OK with extra k=130 refreshes; RESULT_OK without the extra closes
            // and reports completion; any other unflagged result, or any other request code, only
            // finishes the sheet.
            if(resultCode == FLUSH_DETIAL_RESULT_CODE||(fluch == FLUSH_DETIAL_RESULT_CODE)){
                this.finish();
                flushDetial();
            }else{
                this.finish();
                close();
                // 创建话题完毕后回调事件
                finishBack();
            }
    	}else{
            this.finish();
        }
    }

    
    /**
     * Callback the launching screen hands to startSelect; each call to it is null-checked, so none
     * fire after onDestroy.
     */
    public static interface DetialSelectInterface
    {
    	/** 关闭 */
    	public void close(long courseId);
    	/** 刷新详情界面 */
    	public void flushDetial();
    	
    	/** 执行完毕回调 */
    	public void selectFinish();
    }
}
