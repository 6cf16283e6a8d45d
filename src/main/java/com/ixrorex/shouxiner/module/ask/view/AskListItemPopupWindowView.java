/*
 * Shows a dropdown list of categories under an anchor view and remembers which entry was last
 * picked. Each call to showTitleWindow inflates a fresh layout, list and PopupWindow, but keeps a
 * single adapter whose boolean array marks the selected row. A row click sets the mark for that
 * position alone, redraws the rows, closes the popup and then forwards the click to the caller's
 * listener. The adapter reads the activity's resources for the highlight and normal text colors. A
 * call made while the popup is still showing does nothing.
 */
package com.ixrorex.shouxiner.module.ask.view;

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
import com.ixrorex.shouxiner.module.ask.model.AskCategory;

import java.util.Arrays;
import java.util.List;

public class AskListItemPopupWindowView {

    private PopupWindow mPopupWindow;
    private Activity mActivity;
    /**
     * Created on the first show and kept afterwards, so its selection array carries over from one
     * show to the next.
     */
    private AskFilterItemAdapter mItemAdapter = null;
    private ListView mListView = null;

    public AskListItemPopupWindowView(Activity activity) {
        super();
        mActivity = activity;
    }

    public void showTitleWindow(View view, final AdapterView.OnItemClickListener itemListener,
                                final PopupWindow.OnDismissListener dismissListener, List<AskCategory> items) {
        // Prevents a second popup from stacking over one that is already on screen; once
        // dismissed, a new popup replaces the old one below.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_ask_filter_dropdown, null, false);
        mListView = (ListView) layout.findViewById(R.id.listView);
        // The adapter is reused across shows, so selection marks carry over; mItemsState grows to
        // fit a longer list.
        if (mItemAdapter == null) {
            // On the first show, items must be non-null, because the constructor sizes the
            // selection array from it.
            mItemAdapter = new AskFilterItemAdapter(mActivity, items);
        } else {
            mItemAdapter.mItems = items;
            // The array only grows. Going from 3 items to 5, copyOf keeps the first three marks
            // and pads indices 3 and 4 with false. With a shorter list, the extra trailing marks
            // stay but are never drawn, since getCount follows mItems.
            if (items != null && items.size() > mItemAdapter.mItemsState.length) {
                mItemAdapter.mItemsState = Arrays.copyOf(mItemAdapter.mItemsState, items.size());
            }
        }
        mListView.setAdapter(mItemAdapter);
        mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setContentView(layout);
        // getWidth returns MATCH_PARENT (-1) here, and -1 / 2 is 0 in integer division. So an
        // anchor 200 px wide gives an x offset of 100.
        mPopupWindow.showAsDropDown(view, view.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
        mPopupWindow.setOnDismissListener(dismissListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的项标记为选中，其他的取消选中
                for (int i = 0; i < mItemAdapter.mItemsState.length; i++) {
                    if (position == i) {
                        mItemAdapter.mItemsState[i] = true;
                    } else {
                        mItemAdapter.mItemsState[i] = false;
                    }
                }
                // Invalidating forces every visible row to rebind, so the orange highlight and
                // check image move to the new mark.
                mItemAdapter.notifyDataSetInvalidated();
                // The popup is closed before the caller is told which position was clicked.
                mPopupWindow.dismiss();
                // 回传点击的位置
                itemListener.onItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * 设置屏幕透明度
     */
    private void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the activity's whole window through its layout attributes; 1.0 is
        // fully opaque and lower values make it translucent.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    private void performItemClick() {
    }

    /**
     * Rows show each category's name in orange with a visible check image when the row's mark is
     * set, and in gray without the image otherwise.
     */
    class AskFilterItemAdapter extends BaseAdapter {
        // 记录各项的选中状态
        public boolean[] mItemsState;
        public List<AskCategory> mItems;
        Context mContext;
        /**
         * Points to the holder of whichever row getView bound last; each getView call reassigns it
         * before use.
         */
        ViewHolder mViewHolder;

        public AskFilterItemAdapter(Context context, List<AskCategory> items) {
            mContext = context;
            mItems = items;
            // The length is fixed to the list size here; showTitleWindow enlarges the array later
            // when a longer list arrives.
            mItemsState = new boolean[items.size()];
            for (int i = 0; i < items.size(); i++) {
                mItemsState[i] = false;
            }
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows.
            if (mItems == null) return 0;
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null) return null;
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ask_filter_items, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.text1);
                mViewHolder.mLineView = convertView.findViewById(R.id.lineview);
                mViewHolder.mSelect = (ImageView) convertView.findViewById(R.id.checked);
                // The holder is stored in the tag so recycled rows skip the findViewById lookups.
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the first row hides its line view; every other row shows it.
            if (position == 0) {
                mViewHolder.mLineView.setVisibility(View.GONE);
            } else {
                mViewHolder.mLineView.setVisibility(View.VISIBLE);
            }
            // Indexed by position, which relies on the array being at least as long as the list.
            if (mItemsState[position]) {
                mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.orange5));
                mViewHolder.mSelect.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.mTitleTv.setTextColor(mActivity.getResources().getColor(R.color.gray9));
                mViewHolder.mSelect.setVisibility(View.GONE);
            }
            mViewHolder.mTitleTv.setText(mItems.get(position).name);
            return convertView;
        }

        class ViewHolder {
            TextView mTitleTv;
            ImageView mSelect;
            View mLineView;
        }
    }
}
