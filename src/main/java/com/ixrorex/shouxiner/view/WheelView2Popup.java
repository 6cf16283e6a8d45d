/*
 * Shows a two-level linked picker in a bottom PopupWindow, fed by a BeanTemp that holds the main
 * item list and a map from each main item to its child list. Each constructor stores its arguments
 * and calls initView. initView inflates the layout, fills both WheelViewV2 wheels and wires
 * listeners, so that picking a main item reloads the second wheel from the map. Tapping the OK
 * text passes the current indices and texts to SelectInterface and dismisses the popup. While the
 * popup exists the activity window is dimmed to half alpha, and dismiss restores it; creatBean
 * builds a BeanTemp from a HonorCategory tree.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.HonorCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二级联动 滚轮选择器
 */
public class WheelView2Popup extends PopupWindow {

	/**
	 * Activity that supplies the window service, the layout inflater and the window whose alpha is
	 * dimmed and later restored.
	 */
	private Activity mActivity;
	/** 弹出框标题 */
	private String titleString;
	/** 标题文本 */
	private TextView pwheel2text;
	/** wheelView1 所选内容  */
	private String mainContent;
	/** wheelView2 所选内容  */
	private String childContent;
	/** 确定按钮 */
	private TextView pwheel2_ok;
	/** popup窗口显示View  */
	private View body;
	/** wheelview1 */
	private WheelViewV2 pwheelview1;
	/** wheelview2 */
	private WheelViewV2 pwheelview2;

	/**
	 * Receives the chosen values when OK is tapped; it is called without a null check, so it must
	 * be set.
	 */
	private SelectInterface selectInterface;

	/** 数据内容  */
	private BeanTemp bean;
	/** wheelview1 当前选中位置  */
	private int mainIndex = 0;
	/** wheelview2 当前选中位置  */
	private int childIndex = 0;

	/**
	 * 无标题
	 */
	public WheelView2Popup(Activity activity,BeanTemp bean,int mainIndex,int childIndex,SelectInterface selectInterface) {
		this.mActivity = activity;
		this.bean = bean;
		this.mainIndex = mainIndex;
		this.childIndex = childIndex;
		this.selectInterface = selectInterface;
		initView();
	}

	/**
	 * 无标题 无默认选中
	 */
	public WheelView2Popup(Activity activity,BeanTemp bean,SelectInterface selectInterface) {
		// Leaves mainIndex and childIndex at 0 and titleString null, so the title view is hidden
		// and the first item of each wheel is selected.
		this.mActivity = activity;
		this.bean = bean;
		this.selectInterface = selectInterface;
		initView();
	}

	/**
	 * 有标题
	 */
	public WheelView2Popup(Activity activity,BeanTemp bean,String title,int mainIndex,int childIndex,SelectInterface selectInterface) {
		this.mActivity = activity;
		this.titleString = title;
		this.bean = bean;
		this.mainIndex = mainIndex;
		this.childIndex = childIndex;
		this.selectInterface = selectInterface;
		initView();
	}

	private void initView(){

		// With no data nothing is inflated and no content view is set on the popup.
		if(bean == null){
			return ;
		}

		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// Each wheel then gets half the display width in pixels, e.g. a width of 1080 gives 540
		// per wheel.
		int width = wm.getDefaultDisplay().getWidth();

		body = mActivity.getLayoutInflater().inflate(R.layout.wheelview2_popup_layout, null);
		pwheel2text		= (TextView) body.findViewById(R.id.pwheel2text);
		pwheel2_ok		= (TextView) body.findViewById(R.id.pwheel2_ok);
		pwheelview1		= (WheelViewV2) body.findViewById(R.id.pwheelview1);
		pwheelview2		= (WheelViewV2) body.findViewById(R.id.pwheelview2);

		ViewGroup.LayoutParams pwoLp1 = pwheelview1.getLayoutParams();
		pwoLp1.width = width / 2;
		ViewGroup.LayoutParams pwoLp2 = pwheelview2.getLayoutParams();
		pwoLp2.width = width / 2;

		pwheelview1.setLayoutParams(pwoLp1);
		pwheelview2.setLayoutParams(pwoLp2);

		// Only a null title hides the header view.
		if(titleString == null){
			pwheel2text.setVisibility(View.GONE);
		}
		pwheel2text.setText(titleString);

		//滚轮控件1
		pwheelview1.setItems(bean.getList());
		pwheelview1.setSeletion(mainIndex);
		// mainIndex must lie within bean.getList(), or get throws.
		mainContent = bean.getList().get(mainIndex);
		pwheelview1.setOnWheelViewListener(new WheelViewV2.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The index is stored as the reported index minus one, and this stored value is
				// what selected() receives.
				mainIndex = selectedIndex - 1;
				mainContent = item;
				List<String> childItem = bean.getMap().get(item);
				// If the map has no list for the chosen item, the second wheel keeps its old
				// items, childIndex and childContent.
				if(childItem != null){
					pwheelview2.setItems(childItem , mActivity);
					pwheelview2.setSeletion(0);
					childIndex = 0;
					childContent = childItem.get(0);
				}
			}
		});

		// The child list for the initial main item must be in the map and must contain childIndex,
		// since it is used without a null or range check.
		List<String> childItem = bean.getMap().get(bean.getList().get(mainIndex));
		//滚轮控件2
		pwheelview2.setItems(childItem);
		pwheelview2.setSeletion(childIndex);
		childContent = childItem.get(childIndex);

		pwheelview2.setOnWheelViewListener(new WheelViewV2.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				childIndex = selectedIndex - 1;
				childContent = item;
			}
		});

		pwheel2_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports whatever the listeners last stored; if neither wheel was moved, these
				// are the values set up from the constructor indices.
				selectInterface.selected(mainIndex,mainContent,childIndex,childContent);
				dismiss();
			}
		});

		initPop(body, mActivity);
	}


	private void initPop(final View mBody, Activity mActivity) {

		this.setContentView(mBody);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The dimming happens here, during construction and before show; only dismiss sets the
		// alpha back to 1.0.
		setBackgroundAlpha(0.5f, mActivity);

		mBody.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final int height = mBody.getTop();
				final int y = (int) event.getY();
				// A press whose y is less than the body's top closes the popup; either way,
				// returning true consumes every touch event on the body.
				if ((event.getAction() == MotionEvent.ACTION_DOWN) && (y < height)) {
					dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * 弹出框取消接口定义，改变屏幕亮度
	 */
	@Override
	public void dismiss() {
		// Restores the alpha before the window closes, so the activity does not stay dimmed.
		setBackgroundAlpha(1.0f, mActivity);
		super.dismiss();
	}

	private void setBackgroundAlpha(float f, Activity mActivity) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = f;
		mActivity.getWindow().setAttributes(lp);
	}

	/** 显示 */
	public void show(View view) {
		// Anchored at the bottom centre of the window that holds the given view, with no offset.
		this.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 选择接口
	 */
	public interface SelectInterface{
		/**
		 * 		选择后
		 * @param mainIndex   wheelview1  所在位置
		 * @param mainContent   wheelview1  选中内容
		 * @param childIndex   wheelview2  所在位置
		 * @param childContent   wheelview2  选中内容
		 */
		public void selected(int mainIndex,String mainContent,int childIndex,String childContent);
	}

	/**
	 * 数据内容定义
	 */
	public static class BeanTemp{
		private List<String> list;  // 主内容
		private Map<String, List<String>> map;  //  每个主内容对应的附加内容

		public List<String> getList() {
			return list;
		}
		public void setList(List<String> list) {
			this.list = list;
		}
		public Map<String, List<String>> getMap() {
			return map;
		}
		public void setMap(Map<String, List<String>> map) {
			this.map = map;
		}

	}


	/**
	 * 		重新封装bean
	 * @param category		荣誉分类
	 */
	public static BeanTemp creatBean(List<HonorCategory> category){
		BeanTemp bean =  new BeanTemp();

		List<String> list = new ArrayList<String>();
		Map<String, List<String>> map = new HashMap<String, List<String>>();

		// Names go into the list in input order, and each subCategory must be non-null. A repeated
		// name appears twice in the list, but map.put keeps only the later child list for it.
		for (int i = 0; i < category.size(); i++) {
			HonorCategory h1 = category.get(i);
			String name = h1.name;
			list.add(name);

			List<HonorCategory> category2 = h1.subCategory;

			List<String> list2 = new ArrayList<String>();
			for (int j = 0; j < category2.size(); j++) {
				String name2 = category2.get(j).name;
				list2.add(name2);
			}
			map.put(name, list2);
		}

		bean.setList(list);
		bean.setMap(map);

		return bean;
	}

}
