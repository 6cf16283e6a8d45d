/*
 * Shows a centred single-choice dialog listing sign-in moods and reports the choice through two
 * optional callbacks. The constructors only store the activity, the listeners, the list and an
 * optional title. The views are built in onCreate, which sizes the window and then calls initViews
 * to attach a DialogAdapter over the list and wire the OK button. The adapter and the dialog share
 * the caller's SignInMoodModel objects: a row click clears every isSelected flag, sets the clicked
 * row's flag, records that model in mSignInMoodModel and redraws the list. OK then passes the
 * recorded model to SelectDialogOKListener and dismisses the dialog.
 */
package com.ixrorex.shouxiner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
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

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;

import java.util.List;

/**
 * 目的: 选择签到心情Dialog <br>
 * 详细:单选; <br>
 */
public class SelectSigninMoodListDialog extends Dialog implements android.view.View.OnClickListener {
	private Activity mActivity;
	/**
	 * Either listener may be null, depending on which constructor was used, and every call site
	 * checks for null before invoking it.
	 */
	private SelectDialogListener mListener;
	private SelectDialogOKListener mOKListener;

	/** 标题 */
	private String mTitle;
	/** 列表 */
	private List<SignInMoodModel> mDataList;
	/** TextView参数 */
	private TextView mTv_Title;
	/** 按钮参数 */
	private Button mBtn_OK;
	/** 单选实体 */
	private SignInMoodModel mSignInMoodModel;

	/**
	 * Without a title, the title view keeps its layout text, because initViews only overwrites it
	 * when mTitle is non-null.
	 */
	public SelectSigninMoodListDialog(Activity activity, int theme, SelectDialogListener listener,
			List<SignInMoodModel> dadaList) {
		super(activity, theme);
		this.mActivity = activity;
		this.mListener = listener;
		this.mDataList = dadaList;
		setCanceledOnTouchOutside(true);
	}

	public SelectSigninMoodListDialog(Activity activity, int theme, SelectDialogOKListener OKListener,
			List<SignInMoodModel> dadaList) {
		super(activity, theme);
		this.mActivity = activity;
		this.mOKListener = OKListener;
		this.mDataList = dadaList;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 描述：有点击监听 <br>
	 * 
	 * @param activity
	 * @param theme
	 * @param listener
	 * @param okListener
	 * @param dataList
	 */
	public SelectSigninMoodListDialog(Activity activity, int theme, SelectDialogListener listener,
			SelectDialogOKListener okListener,
			List<SignInMoodModel> dataList) {
		// Unlike the other constructors, this one passes false to setCanceledOnTouchOutside, so
		// touching outside the dialog does not cancel it.
		super(activity, theme);
		this.mActivity = activity;
		this.mListener = listener;
		this.mOKListener = okListener;
		this.mDataList = dataList;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 详情： 无OK按钮监听 <br>
	 * 
	 * @param activity
	 * @param theme
	 * @param listener
	 * @param dadaList
	 * @param title
	 */
	public SelectSigninMoodListDialog(Activity activity, int theme, SelectDialogListener listener,
			List<SignInMoodModel> dadaList, String title) {
		super(activity, theme);
		this.mActivity = activity;
		this.mListener = listener;
		this.mDataList = dadaList;
		this.mTitle = title;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 详情： 有OK按钮监听 <br>
	 * 
	 * @param activity
	 * @param theme
	 * @param listener
	 * @param okListener
	 * @param dadaList
	 * @param title
	 */
	public SelectSigninMoodListDialog(Activity activity, int theme, SelectDialogListener listener,
			SelectDialogOKListener okListener,
			List<SignInMoodModel> dadaList, String title) {
		super(activity, theme);
		this.mActivity = activity;
		this.mListener = listener;
		this.mOKListener = okListener;
		this.mDataList = dadaList;
		this.mTitle = title;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View dialogView = getLayoutInflater().inflate(R.layout.view_select_signin_mood_list_dialog, null);
		// The root is inflated without a parent, so the content view gets its size from these
		// explicit MATCH_PARENT by WRAP_CONTENT params.
		setContentView(dialogView, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		Window dialogWindow = this.getWindow();
		dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window size is fixed from 320 and 500 passed through UnitUtil.dip2px, whatever the
		// number of moods. onWindowAttributesChanged then applies the edited attributes.
		lp.width = UnitUtil.dip2px(320);
		lp.height = UnitUtil.dip2px(500);
		lp.gravity = Gravity.CENTER;
		onWindowAttributesChanged(lp);

		initViews();
	}

	/**
	 * 描述：初始化列表界面 <br>
	 */
	private void initViews() {
		// The adapter receives the same list instance as the dialog, so the flags it sets are
		// visible to setDataListSelectStatus and to the caller that passed the list in.
		DialogAdapter mAdapter = new DialogAdapter(mDataList);
		ListView lv_DataList = (ListView) findViewById(R.id.mLV_DataList);
		lv_DataList.setAdapter(mAdapter);

		// 确定按钮
		mBtn_OK = (Button) findViewById(R.id.mBtn_OK);
		mTv_Title = (TextView) findViewById(R.id.mTv_Title);
		if (mTitle != null) {
			mTv_Title.setText(mTitle);
		}

		// 确定按钮监听
		mBtn_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mSignInMoodModel is null if no row was clicked and no row with isSelected true
				// has been drawn yet, so the listener must accept a null model. The dialog closes
				// in every case, even when there is no OK listener.
				if (mOKListener != null) {
					mOKListener.onOKClick(v, mSignInMoodModel);
				}
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	/** 重置list选中状态 */
	private void setDataListSelectStatus() {
		// Clearing every flag before the clicked one is set keeps at most one model selected. A
		// null or empty list is skipped.
		if ((mDataList != null) && (mDataList.size() > 0)) {
			for (int i = 0; i < mDataList.size(); i++) {
				mDataList.get(i).isSelected = false;
			}
		}
	}

	/**
	 * The adapter reads isSelected to choose each row's icon, so passing true here preselects that
	 * mood.
	 */
	public static class SignInMoodModel {
		public int id;
		public String content;
		public boolean isSelected = false;

		public SignInMoodModel(int id, String content, boolean isSelect) {
			this.id = id;
			this.content = content;
			this.isSelected = isSelect;
		}

	}

	/**
	 * ListView adapter that reuses one row layout per item and turns each row click into the
	 * dialog's single selection.
	 */
	private class DialogAdapter extends BaseAdapter {
		private List<SignInMoodModel> mDataList;
		private LayoutInflater layoutInflater;
		/**
		 * Holds the holder of the row bound most recently. It is reassigned on every getView call,
		 * so it is only valid inside that call.
		 */
		private ViewHolder mViewHolder;
		private int mInt_ID = 0;

		public DialogAdapter(List<SignInMoodModel> dataList) {
			mDataList = dataList;

			layoutInflater = mActivity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			if (mDataList == null)
				return 0;

			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			if (mDataList == null)
				return null;

			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View v = convertView;

			// A recycled convertView already carries its ViewHolder as its tag, so inflation and
			// findViewById run only for new rows.
			if (v == null) {
				mViewHolder = new ViewHolder();
				v = layoutInflater.inflate(R.layout.view_sign_in_mood_listitem, null);

				mViewHolder.mLLIV_Item = (LinearLayoutListItemView) v.findViewById(R.id.mLLIV_Item);

				v.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) v.getTag();
			}

			if ((mDataList != null) && (mViewHolder.mLLIV_Item != null)) {
				final SignInMoodModel model = mDataList.get(position);
				final View itemView = v;

				mViewHolder.mLLIV_Item.setLeftText(model.content);
				mViewHolder.mLLIV_Item.setLeftTextFontSize(12);
				mViewHolder.mLLIV_Item.setLeftText_MarginLeft(32);

				// 选择
				if (model.isSelected) {
					mViewHolder.mLLIV_Item.setRightIcon(R.drawable.compose_photo_preview_right);
					// Drawing a preselected row records it as the current choice, so OK can return
					// it without a click. This happens only once that row has been bound.
					mSignInMoodModel = model;
				} else {
					mViewHolder.mLLIV_Item.setRightIcon(R.drawable.compose_photo_preview_default);
				}

				// 点击事件
				mViewHolder.mLLIV_Item.setNomalClickFlag(true);
				mViewHolder.mLLIV_Item.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

					@Override
					public void onLinearLayoutListItemClick(Object arg0) {

						// Runs on a row click. The flag reset, the new flag and
						// notifyDataSetChanged together move the check icon from the old row to
						// this one. position and model come from the binding call that created
						// this listener.
						setDataListSelectStatus();
						mDataList.get(position).isSelected = true;
						mInt_ID = mDataList.get(position).id;
						mSignInMoodModel = model;
						DialogAdapter.this.notifyDataSetChanged();
						if (mListener != null) {
							// parent is passed on only when it is an AdapterView, otherwise null.
							// The id equals the position, since getItemId returns the position.
							mListener.onItemClick((parent instanceof AdapterView) ? (AdapterView<?>) parent : null,
									itemView, position, getItemId(position));
						}
					}

				});

			}

			return v;
		}
	}

	/**
	 * Cached row views, stored as each row's tag.
	 */
	public static class ViewHolder {
		public LinearLayoutListItemView mLLIV_Item;
	}

	/**
	 * 列表项点击监听器
	 */
	public interface SelectDialogListener {
		void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3);
	}

	/** 确定按钮监听器，回传选中的心情 */
	public interface SelectDialogOKListener {
		void onOKClick(View v, Object typeModel);
	}
}
