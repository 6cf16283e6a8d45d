/*
 * A bottom popup that edits one field of a score report: a text name, a number, a date, or a
 * choice from a wheel list. The one-argument constructor builds the window and dims the host
 * activity at once. The mode constructors then store the mode and starting text and call initView,
 * which shows only that mode's layout, preloads the current value, sets a dismiss listener that
 * restores the activity's opacity, and wires the done button. On done, the value is read from
 * whichever widget the mode uses and passed with the mode to the registered listener.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreGroup;
import com.ixrorex.shouxiner.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EditPopupWindow extends PopupWindow{
	
	/**
	 * These numbers pick which layout initView shows and which widget the done button reads, and
	 * the same number is handed back as the mode in onDoneButtonClick.
	 */
	public static final int SHOW_MODE_EDIT_NAME = 0;
	public static final int SHOW_MODE_EDIT_FULL_SCORE = 1;
	public static final int SHOW_MODE_EDIT_SCORE = 2;
	public static final int SHOW_MODE_EDIT_DATE = 3;
	public static final int SHOW_MODE_EDIT_SUBJECT = 4;
	public static final int SHOW_MODE_EDIT_TYPE = 5;
	public static final int SHOW_MODE_EDIT_SET = 6;
	public static final int SHOW_MODE_EDIT_SCORE_GROUP_NAME = 7;
	public static final int SHOW_MODE_EDIT_SCORE_GROUP_TYPE = 8;
	
	/**
	 * Stays null until setOnDoneButtonClickListener is called; while it is null, taps on the done
	 * button do nothing.
	 */
	private onDoneButtonClickListener mListener = null;
	/**
	 * Separator between the group name and the group id in the set-mode result, e.g. a group named
	 * A with id 42 yields "A,42".
	 */
	public static final String SET_SPLIT = ",";
	
	private int mMode;
	
	private View mBodyView;
	private IcomoonTextView mDoneView;
	private TextView mTitleView;
	private TextView mStudentNameView;
	private EditText mWordEditView;
	private EditText mNumberEditView;
	private DatePicker mDateEditView;
	private WheelViewV2 mChooseContentView;
	private LinearLayout mStudentNameLayout;
	private RelativeLayout mEditNameLayout;
	private RelativeLayout mEditFullScoreLayout;
	private RelativeLayout mEditDateLayout;
	private LinearLayout mEditWheelLayout;
	
	private String mContent;
	private List<ScoreGroup> mScoreGroups;
	/**
	 * Index of the group whose id matched currentId in the five-argument constructor, or -1 if
	 * none matched or the list was null; the other constructor leaves it at 0.
	 */
	private int mCurrentIndex;
	private String mStudentName;
	
	private static final int MAX_LENGTH = 5;
	private static final int DECIMAL_DIGITS = 1;
	// Rejects input once the text exceeds MAX_LENGTH and trims digits beyond DECIMAL_DIGITS after the decimal point
	InputFilter mLengthFilter = new InputFilter() {  
        public CharSequence filter(CharSequence source, int start, int end,  
            Spanned dest, int dstart, int dend) {  
        	
        	// An empty source means characters are being deleted; returning null lets the edit
        	// through unchanged.
        	if("".equals(source.toString())){     
        		return null;     
        	} 
        	
        	// This tests the text already in the field, not the result: "12345" has length 5, so a
        	// sixth character is still accepted, and only after that are insertions dropped.
        	if ((dest.toString()).length() > MAX_LENGTH)
                return "";
        	
        	
        	// split drops a trailing empty piece, so "9." yields one element and any next digit is
        	// allowed; only once a fraction digit exists does text have two parts.
        	String[] text = dest.toString().split("\\.");
        	
            if(text.length>1){ 
            	// diff counts how far the fraction would exceed DECIMAL_DIGITS after one more
            	// character: with "9.5" in the field, 1 + 1 - 1 = 1, so a typed "3" is cut to an
            	// empty string and rejected.
            	int diff = text[1].length() + 1 - DECIMAL_DIGITS;
                if(diff>0){
                	return source.subSequence(start, Math.max(start, end-diff));  
                }
            }  
        	
            // Returning null accepts the source as typed.
            return null;  
        }  
    };  

	
	/**
	 * Inflates the shared layout, looks up every widget used by any mode, and configures the
	 * window as a focusable, full-width, bottom-animated popup so its EditText can take keyboard
	 * input. The activity is dimmed here, at construction, not when the popup is shown.
	 */
	public EditPopupWindow(Activity context)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		mBodyView = inflater.inflate(R.layout.activity_edit_popwindow, null);
		mDoneView = (IcomoonTextView)mBodyView.findViewById(R.id.commit_btn);
		mTitleView = (TextView)mBodyView.findViewById(R.id.title_view);
		mStudentNameView = (TextView)mBodyView.findViewById(R.id.student_name);
		mWordEditView = (EditText)mBodyView.findViewById(R.id.name_edt);
		mNumberEditView = (EditText)mBodyView.findViewById(R.id.score_edt);
		mDateEditView = (DatePicker)mBodyView.findViewById(R.id.datepicker);
		mChooseContentView = (WheelViewV2)mBodyView.findViewById(R.id.content_wheel_picker);
		mStudentNameLayout = (LinearLayout)mBodyView.findViewById(R.id.edit_student_score_layout);
		mEditNameLayout = (RelativeLayout)mBodyView.findViewById(R.id.edit_name_layout);
		mEditFullScoreLayout = (RelativeLayout)mBodyView.findViewById(R.id.edit_full_score_layout);
		mEditDateLayout = (RelativeLayout)mBodyView.findViewById(R.id.edit_date_layout);
		mEditWheelLayout = (LinearLayout)mBodyView.findViewById(R.id.edit_wheel_layout);
		
		this.setContentView(mBodyView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
		// Resize mode lets the window shrink when the keyboard opens, so the edit field stays
		// visible.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setBackgroundAlpha(0.5f,context);
		
		// A press whose y lies above the top of popup_layout (the dimmed area) closes the popup;
		// returning true consumes every touch on the body view.
		mBodyView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				int height = mBodyView.findViewById(R.id.popup_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
	}
	
	public EditPopupWindow(Activity context,int mode,String content)
	{
		this(context);
		
		mMode = mode;
		mContent = content;
		
		initView(context);
	}
	
	/**
	 * Finds the group whose id equals currentId by linear search; the first match wins, and
	 * mCurrentIndex stays -1 if nothing matches.
	 */
	public EditPopupWindow(Activity context,int mode,String content,List<ScoreGroup> scoreGroups,long currentId){
		this(context);
		
		mMode = mode;
		mContent = content;
		mScoreGroups = scoreGroups;
		mCurrentIndex = -1;
		if(mScoreGroups != null)
		{
			for(int i=0;i<mScoreGroups.size();i++)
			{
				if(currentId == mScoreGroups.get(i).id)
				{
					mCurrentIndex = i;
					break;
				}
			}
		}
		
		initView(context);
	}
	
	/**
	 * Each branch sets the title and switches the student row and the four content layouts on or
	 * off, so exactly one input is visible; a mode outside the constants leaves the layout's own
	 * defaults.
	 */
	private void initView(final Activity context){
		this.setOnDismissListener(new OnDismissListener() {
			
			public void onDismiss() {
				setBackgroundAlpha(1f,context);
			}
		});
		// The length and decimal filter is attached only to the number field, which serves both
		// full-score and score modes.
		mNumberEditView.setFilters(new InputFilter[] {mLengthFilter }); 
		
		int index;
		if(mMode == SHOW_MODE_EDIT_NAME){
			if(!TextUtils.isEmpty(mContent)){
				mWordEditView.setText(mContent);
				ViewUtil.setCursorLocation(mWordEditView);
			}
			
			mTitleView.setText(context.getString(R.string.report_set_test_name));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mEditNameLayout.setVisibility(View.VISIBLE);
			mEditFullScoreLayout.setVisibility(View.GONE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.GONE);
			
			// The keyboard request is deferred 200 ms so it runs after the caller has had time to
			// show the popup; it runs on the Timer's own thread, not the UI thread.
			new Timer().schedule(new TimerTask() {  
                public void run() {
                	InputMethodManager imm = (InputMethodManager) mWordEditView.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                	imm.showSoftInput(mWordEditView, 0);
                }  
			}, 200); 
		}else if(mMode == SHOW_MODE_EDIT_FULL_SCORE){
			
			if(!TextUtils.isEmpty(mContent)){
				mNumberEditView.setText(mContent);
				ViewUtil.setCursorLocation(mNumberEditView);
			}
			
			mTitleView.setText(context.getString(R.string.report_set_test_score_full));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mEditNameLayout.setVisibility(View.GONE);
			mEditFullScoreLayout.setVisibility(View.VISIBLE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.GONE);
			
			new Timer().schedule(new TimerTask() {  
                public void run() {
                	InputMethodManager imm = (InputMethodManager) mNumberEditView.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                	imm.showSoftInput(mNumberEditView, 0);
                }  
			}, 200); 
		}else if(mMode == SHOW_MODE_EDIT_DATE){
			
			if(!TextUtils.isEmpty(mContent)){
				// Expects three dash-separated numbers, year first; any other shape leaves the
				// picker at its default, and a non-numeric part makes Integer.valueOf throw.
				String[] date = mContent.split("-");
				if(date.length == 3){
					
					int year = Integer.valueOf(date[0]);
					// The text holds a 1-based month while DatePicker counts months from 0, so
					// month text 3 becomes picker month 2.
					int month = Integer.valueOf(date[1])-1;
					int day = Integer.valueOf(date[2]);
					mDateEditView.updateDate(year, month, day);
				}
			}
			mTitleView.setText(context.getString(R.string.report_set_test_date));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mEditNameLayout.setVisibility(View.GONE);
			mEditFullScoreLayout.setVisibility(View.GONE);
			mEditDateLayout.setVisibility(View.VISIBLE);
			mEditWheelLayout.setVisibility(View.GONE);
		}else if(mMode == SHOW_MODE_EDIT_SUBJECT){
			mTitleView.setText(context.getString(R.string.report_set_test_subject));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mChooseContentView.setOffset(1);
			mChooseContentView.setItems(ScoreBasicReport.getTestSubject());
			// Falls back to the first item when the content is empty or not among the subjects.
			index = getWheelItemIndex(ScoreBasicReport.getTestSubject(), mContent);
			mChooseContentView.setSeletion(index);
			mChooseContentView.setOnWheelViewListener(new WheelViewV2.OnWheelViewListener() {
				public void onSelected(int selectedIndex, String item) {
				}
			});
			mEditNameLayout.setVisibility(View.GONE);
			mEditFullScoreLayout.setVisibility(View.GONE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.VISIBLE);
		}else if(mMode == SHOW_MODE_EDIT_TYPE){
			mTitleView.setText(context.getString(R.string.report_set_test_type));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mChooseContentView.setOffset(1);
			mChooseContentView.setItems(ScoreBasicReport.getTestType());
			index = getWheelItemIndex(ScoreBasicReport.getTestType(), mContent);
			mChooseContentView.setSeletion(index);
			mChooseContentView.setOnWheelViewListener(new WheelViewV2.OnWheelViewListener() {
				public void onSelected(int selectedIndex, String item) {
				}
			});
			mEditNameLayout.setVisibility(View.GONE);
			mEditFullScoreLayout.setVisibility(View.GONE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.VISIBLE);
		}else if(mMode == SHOW_MODE_EDIT_SET)
		{
			mTitleView.setText(context.getString(R.string.report_set_test_set));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mChooseContentView.setOffset(1);
			// This mode iterates mScoreGroups, so the list must be non-null, which means the
			// five-argument constructor must be used.
			List<String> list = new ArrayList<String>();
			for(ScoreGroup scoreGroup : mScoreGroups)
			{
				list.add(scoreGroup.name);
			}
			mChooseContentView.setItems(list);
			index = getWheelItemIndex(list, mContent);
			// The id match from the constructor overrides the name match, so groups that share a
			// name still resolve to the right entry.
			if(mCurrentIndex != -1)
			{
				index = mCurrentIndex;
			}
			mChooseContentView.setSeletion(index);
			mChooseContentView.setOnWheelViewListener(new WheelViewV2.OnWheelViewListener() {
				public void onSelected(int selectedIndex, String item) {
				}
			});
			mEditNameLayout.setVisibility(View.GONE);
			mEditFullScoreLayout.setVisibility(View.GONE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.VISIBLE);
		}else if(mMode == SHOW_MODE_EDIT_SCORE){
			if(!TextUtils.isEmpty(mContent)){
				mNumberEditView.setText(mContent);
				ViewUtil.setCursorLocation(mNumberEditView);
			}
			
			if(!TextUtils.isEmpty(mStudentName))
				mStudentNameView.setText(mStudentName);
			
			// Score mode hides the title, shows the student row in its place, and reuses the
			// full-score number field.
			mTitleView.setVisibility(View.GONE);
			mStudentNameLayout.setVisibility(View.VISIBLE);
			mEditNameLayout.setVisibility(View.GONE);
			mEditFullScoreLayout.setVisibility(View.VISIBLE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.GONE);
			
			new Timer().schedule(new TimerTask() {  
                public void run() {
                	InputMethodManager imm = (InputMethodManager) mNumberEditView.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                	imm.showSoftInput(mNumberEditView, 0);
                }  
			}, 200); 
		}else if(mMode == SHOW_MODE_EDIT_SCORE_GROUP_NAME){
			
			if(!TextUtils.isEmpty(mContent)){
				mWordEditView.setText(mContent);
				ViewUtil.setCursorLocation(mWordEditView);
			}
			
			mTitleView.setText(context.getString(R.string.score_group_set_test_set));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mEditNameLayout.setVisibility(View.VISIBLE);
			mEditFullScoreLayout.setVisibility(View.GONE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.GONE);
			
			new Timer().schedule(new TimerTask() {  
                public void run() {
                	InputMethodManager imm = (InputMethodManager) mWordEditView.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                	imm.showSoftInput(mWordEditView, 0);
                }  
			}, 200); 
		}else if(mMode == SHOW_MODE_EDIT_SCORE_GROUP_TYPE)
		{
			mTitleView.setText(context.getString(R.string.report_set_test_type));
			mTitleView.setVisibility(View.VISIBLE);
			mStudentNameLayout.setVisibility(View.GONE);
			mChooseContentView.setOffset(1);
			mChooseContentView.setItems(ScoreBasicReport.getTestType());
			index = getWheelItemIndex(ScoreBasicReport.getTestType(), mContent);
			mChooseContentView.setSeletion(index);
			mChooseContentView.setOnWheelViewListener(new WheelViewV2.OnWheelViewListener() {
				public void onSelected(int selectedIndex, String item) {
				}
			});
			mEditNameLayout.setVisibility(View.GONE);
			mEditFullScoreLayout.setVisibility(View.GONE);
			mEditDateLayout.setVisibility(View.GONE);
			mEditWheelLayout.setVisibility(View.VISIBLE);
		}
		
		// This handler never dismisses the window; the listener must call dismiss if it wants the
		// popup closed.
		mDoneView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mListener != null){
					String value = "";
					if(mMode == SHOW_MODE_EDIT_NAME || mMode == SHOW_MODE_EDIT_SCORE_GROUP_NAME){
						value = mWordEditView.getText().toString();
					}else if(mMode == SHOW_MODE_EDIT_FULL_SCORE || mMode == SHOW_MODE_EDIT_SCORE){
						value = mNumberEditView.getText().toString();
					}else if(mMode == SHOW_MODE_EDIT_DATE){
						// Adds 1 to turn the picker's 0-based month back into a 1-based one, with
						// no zero padding, so month index 2, day 5 produces "...-3-5".
						value = (mDateEditView.getYear())+"-"+(mDateEditView.getMonth()+1)+"-"+mDateEditView.getDayOfMonth();
					}else if(mMode == SHOW_MODE_EDIT_SUBJECT || mMode == SHOW_MODE_EDIT_TYPE || mMode == SHOW_MODE_EDIT_SCORE_GROUP_TYPE){
						value = mChooseContentView.getSeletedItem();
					}else if(mMode == SHOW_MODE_EDIT_SET)
					{
						value = mChooseContentView.getSeletedItem();
						int seletedIndex = mChooseContentView.getSeletedIndex();
						// The index is bounds-checked against mScoreGroups before the group id is
						// appended, so a selection outside the list returns the name alone.
						if(seletedIndex>=0 && seletedIndex<mScoreGroups.size())
						{
							if(mScoreGroups.get(seletedIndex) != null)
								value += SET_SPLIT+mScoreGroups.get(seletedIndex).id;
						}
					}
					mListener.onDoneButtonClick(mMode, value);
				}
			}
		});
		
	}
	
	/**
	 * initView has already run by the time this can be called, so the label is updated directly
	 * here.
	 */
	public void setStudentName(String name){
		
		mStudentName = name;
		
		if(!TextUtils.isEmpty(mStudentName))
		{
			mStudentNameView.setText(mStudentName);
		}
	}
	
	/**
	 * A score of -1 means no score and clears the field; any other value uses Java's double text,
	 * so 95 shows as "95.0".
	 */
	public void setStudentScore(double score)
	{
		if(score == -1)
			mContent = "";
		else
			mContent = ""+score;

		mNumberEditView.setText(mContent);
        ViewUtil.setCursorLocation(mNumberEditView);
	}
	
	/**
	 * Returns the position of the first non-empty item equal to selectItem, or 0 when the list is
	 * empty or null, selectItem is empty, or nothing matches.
	 */
	private int getWheelItemIndex(List<String> items,String selectItem){
		if(items == null || items.size() == 0 || TextUtils.isEmpty(selectItem)){
			return 0;
		}
		
		for(int i=0;i<items.size();i++){
			String item = items.get(i);
			if(!TextUtils.isEmpty(item)){
				if(item.equals(selectItem)){
					return i;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Changes the alpha of the host activity's whole window: 0.5 dims it behind the popup, and 1
	 * restores it.
	 */
	private void setBackgroundAlpha(float bgAlpha,Activity context)
	{
	    WindowManager.LayoutParams lp = context.getWindow().getAttributes();
	    lp.alpha = bgAlpha; /** 0.0-1.0 */
	    context.getWindow().setAttributes(lp);
	}
	
	public void setOnDoneButtonClickListener(onDoneButtonClickListener listener){
		mListener = listener;
	}
	
	/**
	 * Receives the mode the popup was built with and the text value read for that mode.
	 */
	public interface onDoneButtonClickListener{
		
		public void onDoneButtonClick(int mode,String value);
	}

}
