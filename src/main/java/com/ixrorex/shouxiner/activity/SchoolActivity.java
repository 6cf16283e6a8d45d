/*
 * Shows one school's profile (name, motto, icon, banner) and up to six navigation tiles, using a
 * school list fetched asynchronously from AppService. onCreate binds the views, styles the title
 * bar, wires the listeners and starts the fetch. On success the callback stores the list in
 * mSchools, resets mChooseIndex to 0 and calls updateUI. Tapping the name or arrow opens a school
 * popup; onItemClick then changes mChooseIndex and redraws. Tile i opens navigation i of the
 * chosen school through SchemeParserManager, passing the navigation's name as the "title"
 * parameter.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.School;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.SchoolPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the school name and arrow, and passes itself to the popup, so
 * both opening the popup and picking a school are handled here.
 */
public class SchoolActivity extends ActivityBase implements OnClickListener,OnItemClickListener {

	private  TitleView  mTitleView = null;
	private TextView mSchoolNameText = null;
	private IcomoonTextView mSchoolArrow = null;
	private RoundImageView mSchoolIcon = null;
	private TextView mSchoolMotto = null;
	private ImageView mSchoolBanner = null;
	
	/**
	 * Row containers for the six tiles in navigation-list order: item1 holds index 0 and item6
	 * holds index 5.
	 */
	private RelativeLayout mItem1RL = null;
	private RelativeLayout mItem2RL = null;
	private RelativeLayout mItem3RL = null;
	private RelativeLayout mItem4RL = null;
	private RelativeLayout mItem5RL = null;
	private RelativeLayout mItem6RL = null;
	
	/**
	 * Tile labels, filled with the matching navigation's name in updateUI.
	 */
	private TextView mSchoolNewsText = null;
	private TextView mSchoolDynamicText = null;
	private TextView mSchoolCourseText = null;
	private TextView mSchoolCultureText = null;
	private TextView mSchoolClassText = null;
	private TextView mSchoolIntroductionText = null;
	
	/**
	 * Tile images, which also act as the click targets that open each navigation.
	 */
	private ImageView mSchoolNews = null;
	private ImageView mSchoolDynamic = null;
	private ImageView mSchoolCourse = null;
	private ImageView mSchoolCulture = null;
	private ImageView mSchoolClass = null;
	private ImageView mSchoolIntroduction = null;
	/**
	 * Null until a response arrives with result code 0 and at least one school; an error or empty
	 * response leaves it unchanged.
	 */
	private List<School> mSchools = null;
	/**
	 * Taken straight from a list position in onItemClick, so every reader checks it against
	 * mSchools.size() before indexing.
	 */
	private int mChooseIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_info);		
		// Must run first, because setTitle, setListener and updateUI all dereference the bound
		// view fields.
		bindView();
		setTitle();
		setListener();
		// Started last so that the callback's updateUI finds every view already bound.
		getSchoolInfo();		
	}
	
	private void bindView() {
		mTitleView = (TitleView)this.findViewById(R.id.mTitleBar);
		mSchoolNameText = (TextView)this.findViewById(R.id.school_name_text);
		mSchoolArrow = (IcomoonTextView)this.findViewById(R.id.school_name_arrow);
		mSchoolIcon = (RoundImageView)this.findViewById(R.id.school_icon);
		mSchoolMotto = (TextView)this.findViewById(R.id.school_motto);
		mSchoolBanner = (ImageView)this.findViewById(R.id.school_banner);
		mSchoolNewsText =  (TextView)this.findViewById(R.id.news_text);
		mSchoolDynamicText = (TextView)this.findViewById(R.id.dynamic_text);
		mSchoolCourseText = (TextView)this.findViewById(R.id.course_text);
		mSchoolCultureText = (TextView)this.findViewById(R.id.culture_text);
		mSchoolClassText = (TextView)this.findViewById(R.id.class_text);
		mSchoolIntroductionText  = (TextView)this.findViewById(R.id.introduction_text);
		
		mSchoolNews = (ImageView)this.findViewById(R.id.imgbtn_news);
		mSchoolDynamic = (ImageView)this.findViewById(R.id.imgbtn_dynamic);
		mSchoolCourse = (ImageView)this.findViewById(R.id.imgbtn_course);
		mSchoolCulture = (ImageView)this.findViewById(R.id.imgbtn_culture);
		mSchoolClass = (ImageView)this.findViewById(R.id.imgbtn_class);
		mSchoolIntroduction = (ImageView)this.findViewById(R.id.imgbtn_introduction);
		mItem1RL =(RelativeLayout)this.findViewById(R.id.item1);
		mItem2RL =(RelativeLayout)this.findViewById(R.id.item2);
		mItem3RL =(RelativeLayout)this.findViewById(R.id.item3);
		mItem4RL =(RelativeLayout)this.findViewById(R.id.item4);
		mItem5RL =(RelativeLayout)this.findViewById(R.id.item5);
		mItem6RL =(RelativeLayout)this.findViewById(R.id.item6);
		// Every image view starts with the same fixed drawable URI until updateUI loads the
		// school's real images.
		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolBanner);
		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolIcon);	

		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolNews);
		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolDynamic);
		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolCourse);	
		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolCulture);	
		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolClass);	
		ImageManager.getImageLoader().displayImage("drawable://2131230865",mSchoolIntroduction);	
	}
	
    private void setTitle() {
        mTitleView.setLeftButtonAsFinishWhite(this);
        // The title bar keeps only its white finish button; the title colour is set to transparent
        // and the bottom line is hidden.
        mTitleView.setTitleColor(getResources().getColor(R.color.transparent));
        mTitleView.showBottomLine(false);
    }
	private void setListener() {
		mSchoolArrow.setOnClickListener(this);
		mSchoolNameText.setOnClickListener(this);
		// Tile 0 opens navigation 0 only when a school is loaded, mChooseIndex is in range and
		// that entry exists and is non-null; otherwise the tap does nothing. For example, with two
		// navigations the check size() > 0 passes.
		mSchoolNews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null && mSchools.get(mChooseIndex).navigations.size() > 0
						&& mSchools.get(mChooseIndex).navigations.get(0) != null) {
					School.Navigation naviation =  mSchools.get(mChooseIndex).navigations.get(0);
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("title", naviation.name);
					SchemeParserManager.showScheme(SchoolActivity.this,naviation.uri, params);
				}				
			}
		});	
		
		// Same guard and action as tile 0, but for navigation index 1.
		mSchoolDynamic.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null && mSchools.get(mChooseIndex).navigations.size() > 1
						&& mSchools.get(mChooseIndex).navigations.get(1) != null) {
					School.Navigation naviation =  mSchools.get(mChooseIndex).navigations.get(1);
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("title", naviation.name);
					SchemeParserManager.showScheme(SchoolActivity.this,naviation.uri, params);
				}
			}
		});	
		
		// Opens navigation index 2 under the same guard.
		mSchoolCourse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null && mSchools.get(mChooseIndex).navigations.size() > 2
						&& mSchools.get(mChooseIndex).navigations.get(2) != null) {
					School.Navigation naviation =  mSchools.get(mChooseIndex).navigations.get(2);
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("title", naviation.name);
					SchemeParserManager.showScheme(SchoolActivity.this,naviation.uri, params);
				}
			}
		});	
		
		// Opens navigation index 3 under the same guard.
		mSchoolCulture.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null && mSchools.get(mChooseIndex).navigations.size() > 3
						&& mSchools.get(mChooseIndex).navigations.get(3) != null) {
					School.Navigation naviation =  mSchools.get(mChooseIndex).navigations.get(3);
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("title", naviation.name);
					SchemeParserManager.showScheme(SchoolActivity.this,naviation.uri, params);
				}				
			}
		});	
		
		// Opens navigation index 4 under the same guard.
		mSchoolClass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null && mSchools.get(mChooseIndex).navigations.size() > 4
						&& mSchools.get(mChooseIndex).navigations.get(4) != null) {
					School.Navigation naviation =  mSchools.get(mChooseIndex).navigations.get(4);
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("title", naviation.name);
					SchemeParserManager.showScheme(SchoolActivity.this,naviation.uri, params);
				}				
			}
		});		
		
		// Opens navigation index 5 under the same guard; any navigations beyond index 5 have no
		// tile.
		mSchoolIntroduction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSchools != null && mSchools.size() > mChooseIndex && mSchools.get(mChooseIndex).navigations != null && mSchools.get(mChooseIndex).navigations.size() > 5
						&& mSchools.get(mChooseIndex).navigations.get(5) != null) {
					School.Navigation naviation =  mSchools.get(mChooseIndex).navigations.get(5);
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("title", naviation.name);
					SchemeParserManager.showScheme(SchoolActivity.this,naviation.uri, params);
				}
			}
		});	
	
	}
	
	private void getSchoolInfo() {
		AppService.getInstance().getSchoolListAsync(new AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
			
			@Override
			public void onComplete(ApiDataResult<List<School>> result) {
				// A non-zero result code shows the server message and returns before
				// super.onComplete is reached.
				if(result.resultCode != 0){
					Toast.makeText(SchoolActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				// An empty or null list skips updateUI, so the rows keep whatever visibility the
				// layout gave them.
				if(result.data != null && result.data.size() > 0)
				{
					mSchools = result.data;
					// A fresh list always starts on its first school, because the old index may be
					// out of range for the new list.
					mChooseIndex = 0;
					updateUI();
				}
					
				// Reached only when the result code is 0, whether or not the list held any
				// schools.
				super.onComplete(result);
			}
			
		});
	}
	
	/**
	 * Redraws the header and tiles for mSchools[mChooseIndex]; onItemClick calls it again after
	 * each popup selection.
	 */
	private void updateUI() {
		// All rows are hidden first so that tiles left over from a previously chosen school with
		// more navigations disappear.
		mItem1RL.setVisibility(View.INVISIBLE);
		mItem2RL.setVisibility(View.INVISIBLE);
		mItem3RL.setVisibility(View.INVISIBLE);
		mItem4RL.setVisibility(View.INVISIBLE);
		mItem5RL.setVisibility(View.INVISIBLE);
		mItem6RL.setVisibility(View.INVISIBLE);
		// If there is no list or the index is out of range, the rows stay hidden and the header
		// keeps its previous content.
		if(mSchools == null || mSchools.size() <= mChooseIndex) {
			return ;
		}
		mSchoolNameText.setText(mSchools.get(mChooseIndex).name);
		// The avatar and banner keys go through AttachHelper.getMmlogoUrl; the two drawable ids
		// passed to displayImage are shown while the image loads and if it fails.
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(mSchools.get(mChooseIndex).avatar), mSchoolIcon, R.drawable.xiaohui166, R.drawable.xiaohui166);		
		mSchoolMotto.setText(mSchools.get(mChooseIndex).sign);
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(mSchools.get(mChooseIndex).banner), mSchoolBanner, R.drawable.bgfail, R.drawable.bgfail);
		// With no navigation list, the header is updated but all six rows stay hidden.
		if(mSchools.get(mChooseIndex).navigations == null) return;
		// Row visibility follows each entry's position, not a running count. For example, the list
		// [A, null, C] shows item1 and item3 and leaves item2 hidden.
		for(int i = 0; i < mSchools.get(mChooseIndex).navigations.size(); i++) {
			School.Navigation naviation =  mSchools.get(mChooseIndex).navigations.get(i);
			if(naviation == null) continue;
			switch (i) {
			case 0:
				mItem1RL.setVisibility(View.VISIBLE);
				mSchoolNewsText.setText(naviation.name);
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(naviation.avatar), mSchoolNews, R.drawable.xiaohui166, R.drawable.xiaohui166);
				break;
			case 1:
				mItem2RL.setVisibility(View.VISIBLE);
				mSchoolDynamicText.setText(naviation.name);
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(naviation.avatar), mSchoolDynamic,R.drawable.xiaohui166, R.drawable.xiaohui166);
				break;
			case 2:
				mItem3RL.setVisibility(View.VISIBLE);
				mSchoolCourseText.setText(naviation.name);
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(naviation.avatar), mSchoolCourse, R.drawable.xiaohui166, R.drawable.xiaohui166);
				break;
			case 3:
				mItem4RL.setVisibility(View.VISIBLE);
				mSchoolCultureText.setText(naviation.name);
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(naviation.avatar), mSchoolCulture, R.drawable.xiaohui166, R.drawable.xiaohui166);
				break;
			case 4:
				mItem5RL.setVisibility(View.VISIBLE);
				mSchoolClassText.setText(naviation.name);
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(naviation.avatar), mSchoolClass, R.drawable.xiaohui166, R.drawable.xiaohui166);
				break;
			case 5:
				mItem6RL.setVisibility(View.VISIBLE);
				mSchoolIntroductionText.setText(naviation.name);
				ImageManager.displayImage(AttachHelper.getMmlogoUrl(naviation.avatar), mSchoolIntroduction, R.drawable.xiaohui166, R.drawable.xiaohui166);
				break;
			// Entries at index 6 and above are ignored.
			default:
				break;
			}
		}		
		
	}
	
	@Override
    public void onClick(View view) {
		// The arrow and the name text both open the same school popup.
		switch (view.getId()) {
		case R.id.school_name_arrow:
		case R.id.school_name_text:
			// A new popup object is created on every tap; it is given the title bar, this
			// activity, the current list and the arrow view.
			SchoolPopupWindowView titleWindowView = new SchoolPopupWindowView(this);
			titleWindowView.showTitleWindow(mTitleView, this, mSchools,mSchoolArrow);
			break;
		default:
			break;
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only selections from the view with id R.id.listView change the school; other
		// AdapterViews are ignored.
		switch (parent.getId()) {
		case R.id.listView:
			// The position is stored without a range check; updateUI's size guard hides every row
			// if the position is out of range.
			mChooseIndex = position;
			updateUI();
		break;
		default:
			break;
		}		
	}
}
