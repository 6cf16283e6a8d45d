/*
 * Shows a dropdown list of schools under a TitleView in a PopupWindow. showTitleWindow refuses to
 * open a second popup or an empty list, rotates the caller's arrow view to 180 degrees, sizes the
 * popup from the school names and centers it under the title. Picking a row dismisses the popup
 * and then forwards the click to the caller's listener; any dismissal rotates the arrow back to 0.
 * SchoolListAdapter renders each school's name from the list it was given.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.School;
import com.ixrorex.shouxiner.util.AnimationUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校搜索的列表
 */
public class SchoolPopupWindowView
{
    private Activity mActivity;
    /**
     * Kept between calls, so a second showTitleWindow while the popup is showing returns early.
     */
    private PopupWindow mPopupWindow;

    public SchoolPopupWindowView(Activity activity)
    {
        mActivity = activity;
    }

    public void showTitleWindow(TitleView titleView, final AdapterView.OnItemClickListener itemClickListener, List<School> schoolList, final View mTitleArrows)
    {
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            // 如果已经开启了搜索学校的弹出窗口，就不重复开启了
            return;
        }
        // Null or empty list: nothing opens and the arrow stays put.
        if (schoolList == null || schoolList.size() == 0)
        {
            return;
        }
        // 执行箭头转180度的动画
        AnimationUtil.startRotateAnimation(mTitleArrows,0,180);

        final SchoolListAdapter adapter = new SchoolListAdapter(mActivity, schoolList);
        LinearLayout dropdownNavigation = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.view_navigate_dropdown, null);
        ListView listView = (ListView)dropdownNavigation.findViewById(R.id.listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Constructed with the title view as content, which setContentView replaces below.
        mPopupWindow = new PopupWindow(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 这里设置的是 搜索学校的下拉列表 两边空出来的区域
        mPopupWindow.setWidth(UnitUtil.dip2px(175));
        // 如果匹配中的任何一个 文字过长 就设置一个较大的宽度
        for (School school:schoolList)
        {
            // Any name over 8 characters widens the popup to 70% of screen width; on a 1080 px
            // screen that is 756 px, replacing the 175 dp default.
            if (school.name.length() > 8)
            {
                mPopupWindow.setWidth((int)(0.7 * ScreenUtil.getScreenWidth(mActivity)));
            }
        }
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets taps outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(dropdownNavigation);

        // The x offset centers the popup: a title 1080 px wide and a popup 756 px wide give 540 −
        // 378 = 162 px.
        mPopupWindow.showAsDropDown(titleView, titleView.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // 执行箭头转回0度的动画
                AnimationUtil.startRotateAnimation(mTitleArrows,180,0);
            }
        });

        // Replaces the listener set earlier, so the popup closes before the caller handles the
        // click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                mPopupWindow.dismiss();
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * 学校匹配的列表的adapter
     */
    private static class SchoolListAdapter extends BaseAdapter
    {
        List<School> mDataList;
        LayoutInflater mInflater;

        public SchoolListAdapter(Activity act, List<School> dataList)
        {
            // Keeps the caller's list itself, so refresh and add change that list too.
            this.mDataList = dataList;
            mInflater = LayoutInflater.from(act);
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows, and getItem then returns null.
            if (mDataList != null)
            {
                return mDataList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            if (mDataList != null)
                return mDataList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in their tag instead of looking up the text
            // view again.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.view_navigate_dropdown_items, null);

                holder = new ViewHolder();
                holder.mTextView = (TextView)convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.mTextView.setText(mDataList.get(position).name);
            return convertView;
        }

        /**
         * 学校列表更新刷新
         */
        public void refresh(List<School> dataList)
        {
            // Clears, then copies; the argument must not be the adapter's own list, or the list
            // ends up empty.
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        }

        /**
         * 列表增加一条学校信息
         */
        public void add(School school)
        {
            mDataList.add(school);
            notifyDataSetChanged();
        }

        /**
         * 列表增加一组学校信息
         */
        public void add(ArrayList<School> school)
        {
            mDataList.addAll(school);
            notifyDataSetChanged();
        }

        private static class ViewHolder
        {
            public TextView mTextView;
        }
    }
}
