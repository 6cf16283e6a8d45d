/*
 * Collects a medal template, a name, a two-level category and a point option, sends them to
 * AppService to create a medal, and reports back to the screen that opened it. Callers open it
 * with start(), which passes a type under KEY and uses REQUEST_CODE; onCreate reads that type and
 * loads the category list asynchronously into beanTemp for the category wheel. Picker popups write
 * their choices into the TextViews and the index fields, check() validates the TextViews, and
 * create2Web() turns the indices into ids. After each successful create the user can clear the
 * form to add another or leave; creatCount decides whether leaving returns RESULT_OK with the type
 * and main category id, which needFlush, createType and createCatoryId read on the caller's side.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.HonorCategory;
import com.ixrorex.shouxiner.model.HonorTemplate;
import com.ixrorex.shouxiner.view.EditeStringViewPopup;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.WheelView1Popup;
import com.ixrorex.shouxiner.view.WheelView2Popup;

import java.util.ArrayList;
import java.util.List;

public class MedallibraryCreateActivity extends ActivityBase{
	private TitleView mTitle;

	/**
	 * Used both for the incoming type extra and for the type extra in the result intent.
	 */
	private static final String KEY = "k";
	private static final int REQUEST_CODE = 701;
    private static final String CATEGORY = "c";
    
    /**
     * Longest trimmed name that check() accepts; a 5-character name is rejected.
     */
    private static final int EDIT_MAXL = 4;

	private RelativeLayout mlc_body;
	private TextView mlc_img_text;
	private ImageView mlc_img;
	private RelativeLayout mlc_name_body;
	private TextView mlc_name;
	private RelativeLayout mlc_category_body;
	private TextView mlc_category;
	private RelativeLayout mlc_point_body;
	private TextView mlc_point;
	
	/**
	 * Read from the intent with default 0; -1 selects the "apoint" labels and positive point ids,
	 * and any other value selects the "dpoint" labels and negative ids.
	 */
	private int creatType;
	private HonorTemplate honorTemplate;
	private List<HonorCategory>  categoryList=new ArrayList<HonorCategory>();
	/**
	 * Stays null until getCategory succeeds, and is passed to the category wheel as it is.
	 */
	private WheelView2Popup.BeanTemp beanTemp;
	private int point_index=0;
	private int category_mindex=0;
	private int category_cindex=0;
	/**
	 * Set while a create request is pending so a second tap on the right button only shows a
	 * warning.
	 */
	private boolean creating=false;
	/**
	 * Filled as a side effect of getCategoryId and returned to the caller under CATEGORY.
	 */
	private int categoryMid=0;
	
	/**
	 * Number of successful creates; any nonzero value makes leaving return RESULT_OK.
	 */
	private int creatCount=0;
	
	public static void start(Activity from,int type){
		Intent in=new Intent(from,MedallibraryCreateActivity.class);
		in.putExtra(KEY, type);
		from.startActivityForResult(in, REQUEST_CODE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_create_layout);
        // Missing extra gives type 0, which takes the negative point id path.
        creatType=this.getIntent().getIntExtra(KEY, 0);
        initTitle();
        initView();
        getCategory();
	}
	
	 private void initTitle() {
	        mTitle = (TitleView)findViewById(R.id.mTitle);
	        mTitle.setTitle(R.string.mlc_title);
	        mTitle.setLeftButtonAsFinish(this);
	        mTitle.setRightButtonText(getString(R.string.send_back_right));
	        mTitle.setRightButtonTextSize(25);
			mTitle.setFixRightButtonPadingTop();
	        mTitle.changeRightButtonTextColor(this.getResources().getColor(R.color.srs_text));
	        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					create();
				}
			});
	        // Routes through finishDo so a result is set when medals were created before
	        // finishing.
	        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finishDo(true);
				}
			});

	    }
	 private void create(){
		 if(creating){
			 warmToast(getString(R.string.mlc_warm6));
			 return;
		 }
		 if(check()){
			 create2Web();
		 }
	 }
	
	
	private void initView(){
		mlc_body=(RelativeLayout)findViewById(R.id.mlc_body);
		
		mlc_img_text=(TextView)findViewById(R.id.mlc_img_text);
		mlc_img=(ImageView)findViewById(R.id.mlc_img);
		
		mlc_name_body=(RelativeLayout)findViewById(R.id.mlc_name_body);
		mlc_name=(TextView)findViewById(R.id.mlc_name);
		
		mlc_category_body=(RelativeLayout)findViewById(R.id.mlc_category_body);
		mlc_category=(TextView)findViewById(R.id.mlc_category);
		
		mlc_point_body=(RelativeLayout)findViewById(R.id.mlc_point_body);
		mlc_point=(TextView)findViewById(R.id.mlc_point);
		
		// The placeholder text and the image both open template selection, so the template can be
		// changed after an image is shown.
		mlc_img_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toSelectTemplate();
			}
		});
		mlc_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toSelectTemplate();
			}
		});
		
		mlc_name_body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editName();
			}
		});
		
		mlc_category_body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editCategory();
			}
		});
		
		mlc_point_body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editPoint();
			}
		});
	}
	
	private void editName(){
		// Prefills the popup with the current trimmed name; the result is stored unchecked and its
		// length is only tested in check().
		new EditeStringViewPopup(this, getString(R.string.mlc_setname), mlc_name.getText().toString().trim(), new EditeStringViewPopup.SelectInterface() {
			@Override
			public void selected(String result) {
				mlc_name.setText(result);
			}
		}).show(mlc_body);
	}
	
	private void editCategory(){
		// Current indices are passed so the wheel reopens at the previous choice; the shown
		// "main-sub" text is only tested for being non-empty.
		new WheelView2Popup(this, beanTemp, getString(R.string.mlc_lab_category), category_mindex,
				category_cindex, new WheelView2Popup.SelectInterface() {
					@Override
					public void selected(int m_index, String m_text, int c_index,
							String c_text) {
						category_mindex=m_index;
						category_cindex=c_index;
						mlc_category.setText(m_text+"-"+c_text);
					}
				}).show(mlc_body);
	}
	
	private void editPoint(){
		List<String> list=new ArrayList<String>();
		// Each branch adds five labels, so the stored index runs 0 to 4 before getPointId maps it.
		if(creatType==-1){
			list.add(getString(R.string.mlc_apoint1));
			list.add(getString(R.string.mlc_apoint2));
			list.add(getString(R.string.mlc_apoint3));
			list.add(getString(R.string.mlc_apoint4));
			list.add(getString(R.string.mlc_apoint5));
		}else{
			list.add(getString(R.string.mlc_dpoint1));
			list.add(getString(R.string.mlc_dpoint2));
			list.add(getString(R.string.mlc_dpoint3));
			list.add(getString(R.string.mlc_dpoint4));
			list.add(getString(R.string.mlc_dpoint5));
		}
		new WheelView1Popup(this, list, getString(R.string.mlc_lab_point), point_index, new WheelView1Popup.SelectInterface() {
			@Override
			public void selected(int index, String result) {
				point_index=index;
				mlc_point.setText(result);
			}
		}).show(mlc_body);
	}
	
	
	private void toSelectTemplate(){
		// The chosen template comes back through onActivityResult.
		MedallibraryModeSelectActivity.start(this, creatType);
	}
	
	private void flushTemplate(){
		if(honorTemplate==null) return;
		if(mlc_img_text.getVisibility()==View.VISIBLE){
			mlc_img_text.setVisibility(View.GONE);
		}
		if(mlc_img.getVisibility()!=View.VISIBLE){
			mlc_img.setVisibility(View.VISIBLE);
		}
		// Loads the middle-size icon, with default_avatar shown while loading and on failure.
		ImageManager.displayImage(AttachHelper.getMiddleUrl(honorTemplate.icon), mlc_img, R.drawable.default_avatar, R.drawable.default_avatar);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results accepted by checkBack replace the current template.
		if(MedallibraryModeSelectActivity.checkBack(requestCode, resultCode, data)){
			honorTemplate=MedallibraryModeSelectActivity.getTemplate(data);
			flushTemplate();
		}
	}
	
	private void getCategory(){
		AppService.getInstance().getHonorSubCategoryListAsync(new IAsyncCallback<ApiDataResult<List<HonorCategory>>>() {
			@Override
			public void onError(ErrorInfo error) {
				warmToast(getString(R.string.send_ask_activity_cannot_get_category));
			}
			@Override
			public void onComplete(ApiDataResult<List<HonorCategory>> data) {
				// On a non-zero result code or a null list, categoryList and beanTemp keep their
				// earlier values.
				if(data.resultCode!=0) return;
				 if(data!=null&&data.resultCode==0){
					 if(data.data==null) return;
					 categoryList=data.data;
					 beanTemp=WheelView2Popup.creatBean(categoryList);
				 }
				
			}
		});
	}
	

	 private void warmToast(String info){
		 Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	 }
	 
	 /**
	  * Clears the form for another medal while keeping categoryList, beanTemp, creatCount and
	  * categoryMid.
	  */
	 private void toDefult(){
		 String empty=new String();
		 mlc_name.setText(empty);
		 mlc_category.setText(empty);
		 mlc_point.setText(empty);
		 mlc_img_text.setVisibility(View.VISIBLE);
		 mlc_img.setVisibility(View.GONE);
		 honorTemplate=null;
		 point_index=0;
		 category_mindex=0;
		 category_cindex=0;
	 }
	 
	 
	 private void createFinish(){
		 // Counted before the dialog, so even the cancel path returns RESULT_OK when the screen is
		 // left later.
		 creatCount++;
		 SendCircleClassActivitySelectToastActivity.startSelectCustom(this, new SendCircleClassActivitySelectToastActivity.SelectToastBacker(){
			 @Override
			public void cancel() {
				toDefult();
			}

			@Override
			public void ok() {
				setFlushResult();
			}
			 
		 }, getString(R.string.mlm_add_toast_title),getString(R.string.mlm_add_toast_content) , getString(R.string.mlm_add_toast_cancel), getString(R.string.mlm_add_toast_ok), true);
	 }
	
	 /**
	  * Tests template, name, category and point in that order; the first failure shows its toast
	  * and returns false. It checks the shown texts, not the stored indices.
	  */
	 public boolean check(){
		 String name=mlc_name.getText().toString().trim();
		 String category=mlc_category.getText().toString().trim();
		 String point=mlc_point.getText().toString().trim();
		 if(honorTemplate==null){
			 warmToast(getString(R.string.mlc_warm1));
			 return false;
		 }
		 if(name==null||name.length()==0){
			 warmToast(getString(R.string.mlc_warm2));
			 return false;
		 }else if(name.length()>EDIT_MAXL){
			 warmToast(getString(R.string.mlc_warm3));
			 return false;
		 }
		 if(category==null||category.length()==0){
			 warmToast(getString(R.string.mlc_warm4));
			 return false;
		 }
		 if(point==null||point.length()==0){
			 warmToast(getString(R.string.mlc_warm5));
			 return false;
		 }
		 return true;
	 }
	
	
	public void create2Web(){
		// Set before the request; both callbacks clear it so another create is possible after the
		// reply.
		creating=true;
		AppService.getInstance().createHonorAsync(creatType, getTemplateId(), getCategoryId(), getCreateName(), getPointId(), new IAsyncCallback<ApiDataResult<Long>>() {
			@Override
			public void onError(ErrorInfo error) {
				creating=false;
				warmToast(getString(R.string.network_error));
			}
			@Override
			public void onComplete(ApiDataResult<Long> data) {
				creating=false;
				// A server-side failure shows the server's message and keeps the form as filled.
				if(data.resultCode!=0){
					Toast.makeText(MedallibraryCreateActivity.this, data.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				 if(data!=null&&data.resultCode==0){
				 	createFinish();
				 }
			}
		});
	}
	
	
	private String getCreateName(){
		return mlc_name.getText().toString().trim();
	}
	
	private int getTemplateId(){
		return honorTemplate.id;
	}
	
	/**
	 * The main index picks an HonorCategory and the sub index picks one of its subCategory
	 * entries; for example indices 1 and 2 return categoryList.get(1).subCategory.get(2).id and
	 * store categoryList.get(1).id in categoryMid.
	 */
	private int getCategoryId(){
		if(categoryList==null) return 0;
		categoryMid=categoryList.get(category_mindex).id;
		return categoryList.get(category_mindex).subCategory.get(category_cindex).id;
	}
	
	// point policy ids are negative unless the type is -1
	private int getPointId(){
		// The zero-based wheel index becomes a 1-based id; index 2 gives 3, then -3 for type 0 or
		// 3 for type -1.
		int res=point_index+1;
		if(creatType!=-1){
			res*=-1;
		}
		return res;
	}
	
	
	/**
	 * Returns the type and the main category id of the last create, then closes the screen.
	 */
	public void setFlushResult(){
		Intent back=new Intent();
		back.putExtra(KEY, creatType);
		back.putExtra(CATEGORY, categoryMid);
		setResult(RESULT_OK, back);
		finish();
	}
	
	/**
	 * Sets the same result without finishing, for the back-press path where the platform closes
	 * the screen.
	 */
	public void setFlushResultNoFinish(){
		Intent back=new Intent();
		back.putExtra(KEY, creatType);
		back.putExtra(CATEGORY, categoryMid);
		setResult(RESULT_OK, back);
	}
	
	/**
	 * With no successful creates the screen closes without setting a result, so the caller gets
	 * the default canceled result.
	 */
	public void finishDo(boolean finish){
		if(creatCount!=0){
			if(finish){
				setFlushResult();
			}else{
				setFlushResultNoFinish();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Gives 0 when the intent or the extra is missing.
	 */
	public static int createType(Intent ret){
		if(ret==null) return 0;
		return ret.getIntExtra(KEY, 0);
	}
	
	public static int createCatoryId(Intent ret){
		if(ret==null) return 0;
		return ret.getIntExtra(CATEGORY, 0);
	}
	
	/**
	 * Returns true for a non-null intent with this screen's request code and RESULT_OK.
	 */
	public static boolean needFlush(int requestCode,int resultCode,Intent data){
		if(data==null) return false;
		data.getIntExtra(KEY, -1);
		if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK){
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		finishDo(false);
		
		super.onBackPressed();
	}
	
}
