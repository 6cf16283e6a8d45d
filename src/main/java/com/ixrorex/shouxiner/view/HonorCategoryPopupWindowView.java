/*
 * Shows a full-width drop-down PopupWindow under an anchor view, listing HonorCategory names with
 * checked rows. One adapter is kept across shows: the first show creates it and may mark a default
 * row, and later shows only swap its list. Tapping a row marks it alone as checked, refreshes the
 * list and dismisses the window. The tap is then passed on to the caller's listener.
 * cleanItemState clears every mark.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.HonorCategory;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.List;

public class HonorCategoryPopupWindowView {

    private PopupWindow mPopupWindow;
    private Activity mActivity;

    /**
     * Created on the first show and reused afterwards, so checked marks survive between shows.
     */
    private AskFilterItemAdapter mItemAdapter = null;

    public HonorCategoryPopupWindowView(Activity context) {

        mActivity = context;

    }

    /**
     * Whether the adapter existed is read before showing, so the default mark is applied only on
     * the first show. defultCategoryId is used directly as a list position by setDefult.
     */
    public void showTitleWindow(View v, final AdapterView.OnItemClickListener itemClickListener, final PopupWindow.OnDismissListener dismissListener, List<HonorCategory> filterMenuList, int defultCategoryId) {
        boolean adapterIsNull = mItemAdapter == null;
        showTitleWindow(v, itemClickListener, dismissListener, filterMenuList, false);
        if (adapterIsNull) {
            setDefultSelect(defultCategoryId);
        }
    }

    public void showTitleWindow(View v, final AdapterView.OnItemClickListener itemClickListener, final PopupWindow.OnDismissListener dismissListener, List<HonorCategory> filterMenuList, int defultCategoryId, boolean isHaveTabBar) {
        boolean adapterIsNull = mItemAdapter == null;
        showTitleWindow(v, itemClickListener, dismissListener, filterMenuList, isHaveTabBar);
        if (adapterIsNull) {
            setDefultSelect(defultCategoryId);
        }
    }

    public void showTitleWindow(View v, final AdapterView.OnItemClickListener itemClickListener, final PopupWindow.OnDismissListener dismissListener, List<HonorCategory> filterMenuList) {
        showTitleWindow(v, itemClickListener, dismissListener, filterMenuList, false);
    }

    public void showTitleWindow(View v, final AdapterView.OnItemClickListener itemClickListener, final PopupWindow.OnDismissListener dismissListener, List<HonorCategory> filterMenuList, boolean isHaveTabBar) {
        // A call while the window is already showing is ignored.
        if (mPopupWindow != null && mPopupWindow.isShowing())
            return;

        LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_ask_filter_dropdown, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        if (isHaveTabBar) {
            // Adds 45 dp bottom padding when isHaveTabBar is true; the other three sides keep the
            // layout's padding.
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), UnitUtil.dip2px(45));
        }

        if (mItemAdapter == null) {
            mItemAdapter = new AskFilterItemAdapter(mActivity, filterMenuList);
        } else {
            // Only the list reference is replaced; mItemsState keeps the length it got when the
            // adapter was built.
            mItemAdapter.mItems = filterMenuList;
        }
        listView.setAdapter(mItemAdapter);

        // A new PopupWindow is built on every show; its size is then reset to full width and
        // wrapped height.
        mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The background drawable with outside-touchable and focusable set lets a touch outside
        // the window dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

        mPopupWindow.setContentView(layout);
        // The x offset is half the anchor width minus half the window width; the width is
        // MATCH_PARENT (-1) and -1 / 2 is 0, so a 200 px anchor gives 100 - 0 = 100.
        mPopupWindow.showAsDropDown(v, v.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
        mPopupWindow.setOnDismissListener(dismissListener);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Marks only the tapped position and clears every other entry, so at most
                        // one row is checked.
                        for (int i = 0; i < mItemAdapter.mItemsState.length; i++) {
                            if (position == i) {
                                mItemAdapter.mItemsState[i] = true;
                            } else {
                                mItemAdapter.mItemsState[i] = false;
                            }
                        }
                        // The list is refreshed and the window dismissed before the caller's
                        // listener runs.
                        mItemAdapter.notifyDataSetInvalidated();
                        mPopupWindow.dismiss();
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                });
    }

    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Pairs the category list with a boolean array of checked rows, indexed by position.
     */
    class AskFilterItemAdapter extends BaseAdapter {
        Context mContext;
        List<HonorCategory> mItems;
        boolean mItemsState[];
        /**
         * One holder field is reused by every getView call and reassigned for each row.
         */
        ViewHolder mViewHolder;

        public AskFilterItemAdapter(Context context, List<HonorCategory> filterMenuList) {

            mContext = context;
            mItems = filterMenuList;
            mItemsState = new boolean[filterMenuList.size()];
            for (int i = 0; i < filterMenuList.size(); i++) {
                mItemsState[i] = false;
            }
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled view is passed; recycled rows carry their
            // holder in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.view_ask_filter_items, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.text1);
                mViewHolder.mLineView = convertView.findViewById(R.id.lineview);
                mViewHolder.mSelect = (ImageView) convertView.findViewById(R.id.checked);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // The first row hides its separator line.
            if (position == 0) {
                mViewHolder.mLineView.setVisibility(View.GONE);
            } else {
                mViewHolder.mLineView.setVisibility(View.VISIBLE);
            }
            // A checked row gets the orange text color and a visible check image; others get gray
            // text with the image GONE.
            if (mItemsState[position]) {
                mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.orange5));
                mViewHolder.mSelect.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.gray9));
                mViewHolder.mSelect.setVisibility(View.GONE);
            }
            String title = mItems.get(position).name;
            mViewHolder.mTitleTv.setText(title);
            return convertView;
        }

        /**
         * Adds a mark without clearing others; the position must lie inside mItemsState or an
         * ArrayIndexOutOfBoundsException is thrown.
         */
        public void setDefult(int position) {

            mItemsState[position] = true;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView mTitleTv;
            ImageView mSelect;
            View mLineView;
        }
    }

    /**
     * Clears every mark but does not notify the adapter, so rows repaint only when next bound.
     */
    public void cleanItemState() {
        if (mItemAdapter != null) {

            for (int i = 0; i < mItemAdapter.mItemsState.length; i++) {
                mItemAdapter.mItemsState[i] = false;
            }
        }
    }

    /**
     * Does nothing until the adapter has been created by a first show.
     */
    private void setDefultSelect(int defultCategoryId) {
        if (mItemAdapter != null) mItemAdapter.setDefult(defultCategoryId);
    }

}
