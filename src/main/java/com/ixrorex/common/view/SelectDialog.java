/*
 * Shows a list of strings as a dialog near the bottom of the screen, reports the tapped row to a
 * listener and then closes. Constructors only store the activity, listeners, list, optional title
 * and prompt, and style. onCreate then picks a layout by style, stretches the window to full width
 * and offsets it downward. initViews binds the list through the inner adapter and shows or hides
 * the title, divider and prompt. The adapter chooses each row's text color and background from the
 * style, the row's position and the list size, using colors from setItemColor when it has been
 * called. The cancel button calls the optional cancel listener before dismissing.
 */
package com.ixrorex.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.common.R;

import java.util.List;

/**
 * 封装一些dialog 目前可用来做选择类型
 * 
 */
public class SelectDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView mTv_Title;
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_FULL = 1;
	private Activity mActivity;
	private View mV_Line;
	
	private TextView mTv_Prompt;
	private SelectDialogListener mListener;
	private SelectDialogCancelListener mCancelListener;
	private List<String> mName;
	private String mTitle;
	private int mStyle = STYLE_NORMAL;
	private String mPrompt;
	private Button mMBtn_Cancel;
	private int mFirstItemColor;
	private int mOtherItemColor;
	private boolean mUseCustomColor =false;

	/**
	 * Only this overload and the one that also takes a title keep a cancel listener. This is the
	 * only constructor that stops outside touches from closing the dialog; every other path
	 * enables it.
	 */
	public SelectDialog(Activity activity, int theme,
			SelectDialogListener listener,
			SelectDialogCancelListener cancelListener, List<String> name) {
		super(activity, theme);

		this.mActivity = activity;
		this.mListener = listener;
		this.mCancelListener = cancelListener;
		this.mName = name;
		this.setCanceledOnTouchOutside(false);
	}

	public SelectDialog(Activity activity, int theme,
			SelectDialogListener listener,
			SelectDialogCancelListener cancelListener, List<String> name,
			String title) {
		super(activity, theme);

		this.mActivity = activity;
		this.mListener = listener;
		this.mCancelListener = cancelListener;
		this.mName = name;
		this.mTitle = title;
		this.setCanceledOnTouchOutside(true);
	}

	public SelectDialog(Activity activity, int theme,
			SelectDialogListener listener, List<String> name) {
		super(activity, theme);

		this.mActivity = activity;
		this.mListener = listener;
		this.mName = name;
		this.setCanceledOnTouchOutside(true);
	}

	public SelectDialog(Activity activity, int theme,
			SelectDialogListener listener, List<String> name, String title) {
		super(activity, theme);

		this.mActivity = activity;
		this.mListener = listener;
		this.mName = name;
		this.mTitle = title;
		this.setCanceledOnTouchOutside(true);
	}
	/**
	 * Chains to the four-argument constructor, then replaces the default STYLE_NORMAL, which
	 * onCreate and the adapter both read to choose layouts.
	 */
	public SelectDialog(Activity activity, int theme, SelectDialogListener listener,
			List<String> name,int style) {
		this(activity,theme, listener, name);
		this.mStyle = style;
	}

	public SelectDialog(Activity activity, int theme, SelectDialogListener listener,
			List<String> name,int style,String title,String prompt) {
		this(activity,theme, listener, name);
		this.mStyle = style;
		this.mTitle = title;
		this.mPrompt = prompt;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// STYLE_FULL selects the full bottom layout, and any other style value falls back to the
		// normal one. The root is inflated with a null parent, so the explicit width and height
		// params here decide its size.
		setContentView(
				mStyle == STYLE_FULL?
				getLayoutInflater().inflate(R.layout.hkcomm_view_bottom_full_dialog, null):
				getLayoutInflater().inflate(R.layout.hkcomm_view_dialog, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is the display height in pixels, so on a 1920-pixel-tall screen y is
		// 1920, which shifts the window toward the bottom.
		wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗口的宽，高
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes so width, height and offset take effect. initViews must
		// run after setContentView, because its findViewById calls need the inflated layout.
		onWindowAttributesChanged(wl);

		initViews();

	}

	private void initViews() {
		DialogAdapter adapter = new DialogAdapter(mName);
		ListView listView = (ListView) findViewById(R.id.dialog_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		mMBtn_Cancel = (Button) findViewById(R.id.mBtn_Cancel);
		mTv_Title = (TextView)findViewById(R.id.mTv_Title);
		mTv_Prompt = (TextView)findViewById(R.id.mTv_Prompt);
		mV_Line = findViewById(R.id.top_line);
		// The cancel callback runs before dismiss, so the listener sees the dialog while it is
		// still showing.
		mMBtn_Cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onCancelClick(v);
				}
				SelectDialog.this.dismiss();
			}
		});
		// The title and its top divider line are shown or hidden together, and a null or empty
		// title hides both.
		if(!TextUtils.isEmpty(mTitle) && mTv_Title != null){
			mTv_Title.setVisibility(View.VISIBLE);
			mTv_Title.setText(mTitle);
			mV_Line.setVisibility(View.VISIBLE);
		}else{
			mTv_Title.setVisibility(View.GONE);
			mV_Line.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mPrompt) && mTv_Prompt != null){
			mTv_Prompt.setVisibility(View.VISIBLE);
			mTv_Prompt.setText(mPrompt);
		}else{
			mTv_Prompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The caller's listener receives the tap first, then the dialog closes whichever row was
		// chosen.
		mListener.onItemClick(parent, view, position, id);
		this.dismiss();
	}

	/**
	 * Binds the strings passed to the constructor. The viewholder field only holds the holder of
	 * the row currently being bound.
	 */
	private class DialogAdapter extends BaseAdapter {
		private List<String> mStrings;
		private LayoutInflater layoutInflater;
		private Viewholder viewholder;

		public DialogAdapter(List<String> list) {
			this.mStrings = list;
			layoutInflater = mActivity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mStrings.size();
		}

		@Override
		public Object getItem(int position) {
			return mStrings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the TextView stored in its tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				viewholder = new Viewholder();
				if(mStyle == STYLE_FULL){
					convertView = layoutInflater.inflate(
							R.layout.hkcomm_view_full_dialog_item, null);
				}else{
					convertView = layoutInflater.inflate(
							R.layout.hkcomm_view_dialog_item, null);
				}
				viewholder.dialogItemButton = (TextView) convertView
						.findViewById(R.id.dialog_item_bt);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			viewholder.dialogItemButton.setText(mStrings.get(position));
			
			// Without setItemColor, both colors are reset from resources on every bind: srs_text
			// for the full style and dialog_blue otherwise, so the first row and the other rows
			// look the same.
			if(!mUseCustomColor){
				if(mStyle == STYLE_FULL){
					mFirstItemColor = mActivity.getResources().getColor(R.color.srs_text);
					mOtherItemColor = mActivity.getResources().getColor(R.color.srs_text);
				}
				else{
					mFirstItemColor = mActivity.getResources().getColor(R.color.dialog_blue);
					mOtherItemColor = mActivity.getResources().getColor(R.color.dialog_blue);
				}
			}
			// In the full style every row gets the same center background, and only the text color
			// can set row 0 apart.
			if (mStyle == STYLE_FULL ) {
				if(1 == mStrings.size()){
					viewholder.dialogItemButton.setTextColor(mFirstItemColor);
				}
				else if (position == 0 ) {
					viewholder.dialogItemButton.setTextColor(mFirstItemColor);
				} else {
					viewholder.dialogItemButton.setTextColor(mOtherItemColor);
				}
				viewholder.dialogItemButton
						.setBackgroundResource(R.drawable.hkcomm_full_dialog_item_bg_center);
			} else {
				// The normal style picks a background by the row's place in the list. A single row
				// gets the standalone shape. With three rows, row 0 gets the top shape, row 2 the
				// bottom shape and row 1 the center shape.
				if(1 == mStrings.size()){
					viewholder.dialogItemButton.setTextColor(mFirstItemColor);
					viewholder.dialogItemButton
					.setBackgroundResource(R.drawable.hkcomm_dialog_item_bg_only);
					
				}else if(position == 0 ){
					viewholder.dialogItemButton.setTextColor(mFirstItemColor);
					viewholder.dialogItemButton
					.setBackgroundResource(R.drawable.hkcomm_dialog_item_bg_top);
				}else if(position == mStrings.size() -1){
					viewholder.dialogItemButton.setTextColor(mOtherItemColor);
					viewholder.dialogItemButton
					.setBackgroundResource(R.drawable.hkcomm_dialog_item_bg_buttom);
				}else{
					viewholder.dialogItemButton.setTextColor(mOtherItemColor);
					viewholder.dialogItemButton
					.setBackgroundResource(R.drawable.hkcomm_dialog_item_bg_center);
				}
			}
			return convertView;
		}
	}

	public interface SelectDialogListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}
	
	public interface SelectDialogCancelListener {
		public void onCancelClick(View v);
	}

	public static class Viewholder {
		public TextView dialogItemButton;
	}
	
	/**
	 * Sets the flag that stops getView from overwriting these colors with resource defaults. The
	 * new colors apply to rows bound after this call.
	 */
	public void setItemColor(int firstColor,int otherColor){
		this.mFirstItemColor = firstColor;
		this.mOtherItemColor = otherColor;
		this.mUseCustomColor = true;
	}

}
