/*
 * Shows course categories in a grid popup dropped below a title bar and reports the tapped
 * category. The constructor starts with one local "all" entry with id 0, which is selected, and
 * asks AppService for the server list. On success, the "all" entry is added to the end of that
 * list and becomes the selected cell. showTitleWindow builds a new popup each time it is shown.
 * Tapping a cell marks it selected, passes the category id to the caller and closes the popup.
 * getName reads names from the same adapter list.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryPopupWindowView {
    private Activity                    mActivity;
    private PopupWindow                 mPopupWindow;
    private List<AskCategory>           items;
    private CourseCategoryAdapter adapter;

    
    /**
     * The fetch uses the context argument directly, because mActivity is assigned only after it.
     */
    public CourseCategoryPopupWindowView(Activity context) {
    	getItemFormWeb(context);
    	mActivity = context;
    }

    public void showTitleWindow(LinearLayoutAskBarView titleView, AdapterView.OnItemClickListener itemClickListener, 
    		PopupWindow.OnDismissListener dismissListener) {
    	// If the popup is already open, a second call is ignored instead of opening another popup.
    	if(mPopupWindow != null && mPopupWindow.isShowing()) {
    		return;
    	}

    	// This creates an empty adapter only if none exists. The constructor normally creates one,
    	// so the fetched or seeded list is kept.
    	if(adapter == null){
    		items = new ArrayList<AskCategory>();
    		adapter = new CourseCategoryAdapter(mActivity, items);
    	}

    	LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_ask_filter_grid_dropdown, null);
    	GridView mGridView = (GridView) layout.findViewById(R.id.gridView);
    	mGridView.setAdapter(adapter);
    	mPopupWindow = new PopupWindow(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    	mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    	// A background drawable is set so that outside touches and the back key can dismiss the
    	// popup.
    	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	mPopupWindow.setOutsideTouchable(true);
    	mPopupWindow.setFocusable(true);
        // 设置出入动画   
    	mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
    	mPopupWindow.setContentView(layout);
    	// The popup width is MATCH_PARENT, so it already spans the parent and needs no x offset.
    	mPopupWindow.showAsDropDown(titleView, 0, 0);
    	mPopupWindow.setOnDismissListener(dismissListener);
    	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			if(adapter != null) {
    				adapter.setSelect(position);
    				// The fourth argument is the category id, not the row id. For example, the
    				// "all" cell passes 0 whatever its position.
    				int itemid = adapter.getList().get(position).id;
    				itemClickListener.onItemClick(parent, view, position, itemid);
    			}
    			mPopupWindow.dismiss();
    		}
    	});
    }

    private void getItemFormWeb(Activity context){
    	// Seed list: until the server answers, the grid shows only "all", at index 0, selected.
    	items = new ArrayList<AskCategory>();
		final AskCategory category = new AskCategory();
        category.name = context.getString(R.string.course_top_all);
        category.id = 0;
		items.add(category);
		adapter = new CourseCategoryAdapter(context, items);
		adapter.setSelect(0);
    	AppService.getInstance().getBbCourseCategoryList(
				new IAsyncCallback<ApiDataResult<List<AskCategory>>>() {
					@Override
					public void onComplete(ApiDataResult<List<AskCategory>> result) {
						// Only a zero resultCode is treated as success. The server's list then
						// replaces the seed, and the "all" entry is appended to it.
						if(result.resultCode==0){
							List<AskCategory> courseList = result.data;
							courseList.add(category);
							adapter.setList(courseList);
							// The state array is resized to the new list before setSelect.
							// Otherwise setSelect would index the old one-element array. With 5
							// server categories, the list has 6 items and "all" is at index 5.
							adapter.updateState();
							adapter.setSelect(courseList.size() - 1);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(ErrorInfo errorInfo) {
						// On error the message is only printed, and the grid keeps just the seeded
						// "all" entry.
						System.out.println("getBbCourseCategoryList - onError");
					}
				}
		);
    }
    
    /**
     * 根据索引获取课程分类名称
     * @param index
     */
    public String getName(int index) {
    	// This returns null only when there is no adapter. index must be within the current list,
    	// whose order can change once the server list arrives.
    	String name = null;
    	if(adapter != null) {
    		AskCategory course = adapter.getList().get(index);
    		name = course.name;
    	}
    	return name;
    }
    
    class CourseCategoryAdapter extends BaseAdapter {
    	private List<AskCategory> list;
    	private Context mContext;
    	/**
    	 * One flag per list item. It must match the list length, and setList does not resize it,
    	 * so updateState must follow setList.
    	 */
    	private boolean[] mItemsState;
    	/**
    	 * This holder serves only within each getView call. The holder for a recycled view is read
    	 * from its tag.
    	 */
    	private ViewHolder mViewHolder;

    	public CourseCategoryAdapter(Context context, List<AskCategory> list) {
    		mContext = context;
    		setList(list);
    		updateState();
    	}

    	/**
    	 * 初始化列表状态 --所有项为未点击状态(false)
    	 */
    	public void updateState() {
    		mItemsState = new boolean[getList().size()];
    		int size = getList().size();
    		for(int i=0; i<size; i++) {
    			mItemsState[i] = false;
    		}
    	}

    	@Override
    	public int getCount() {
    		return (getList() == null) ? 0 : getList().size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return (getList() == null) ? null : getList().get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		// The row id is the position. Callers of the popup get the category id instead.
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
            	LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.view_coursecategory_filter_grid_item, null);
                
                mViewHolder = new ViewHolder();
                mViewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // The selection flag picks both the text color and the cell background.
            if(mItemsState[position]) {
            	mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.orange5));
            	convertView.setBackgroundResource(R.drawable.coursecategory_item_select_bg);
            } else {
            	mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.gray9));
            	convertView.setBackgroundResource(R.drawable.coursecategory_item_unselect_bg);
            }

            AskCategory course = getList().get(position);
            mViewHolder.mTitleTv.setText(course.name);

            return convertView;
    	}

    	/**
    	 * 更新选中状态
    	 * @param position 选中索引
    	 */
    	public void setSelect(int position) {
    		// Clears every flag so that only one cell is selected at a time. position must be
    		// below the flag count, and notifyDataSetInvalidated makes the grid redraw.
    		for(int i=0; i<mItemsState.length; i++) {
    			mItemsState[i] = false;
    		}

    		mItemsState[position] = true;
    		notifyDataSetInvalidated();
    	}

    	public List<AskCategory> getList() {
    		return list;
    	}

    	public void setList(List<AskCategory> list) {
    		this.list = list;
    	}

    	class ViewHolder{
    		TextView mTitleTv;
    	}
    }
}
