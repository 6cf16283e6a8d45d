/*
 * Shows a dropdown of titles in a PopupWindow below a title view and rotates an arrow image to
 * mark it open. showTitleWindow fills the list through the inner adapter, centers the popup under
 * the anchor and hands item clicks to the caller after dismissing. The arrow turns from 0 to 180
 * degrees on open and back again from the dismiss listener, so each way of closing restores it. A
 * second call is ignored while a popup is still showing.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.List;

public class AskCenterPopupWindowView {
    private PopupWindow mPopupWindow;
    private Activity mActivity;
    public static int clickId = R.id.pop_all_view;
    public AskCenterPopupWindowView(Activity activity) {
        mActivity = activity;
    }


    public void showTitleWindow(TitleView titleLayout, final AdapterView.OnItemClickListener onItemClickListener, List<String> titleList, final ImageView titleView) {
        // Returning here also skips the rotation, so a second tap while the popup is open does not
        // turn the arrow again.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            return;
        }
        startRotateAnimation(titleView, 0,	180);
        BaseAdapter adapter = new AskTitleAdapter(mActivity,titleList);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_ask_dropdown, null);
        ListView listView = (ListView) linearLayout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        mPopupWindow = new PopupWindow(titleLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fixed width is set because the centering offset below reads it back through getWidth.
        mPopupWindow.setWidth(UnitUtil.dip2px(175));
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(linearLayout);
        // The x offset centers the popup under the anchor: for an anchor 600 px wide and a popup
        // 350 px wide it is 300 - 175 = 125 px.
        mPopupWindow.showAsDropDown(titleLayout,titleLayout.getWidth()/2-mPopupWindow.getWidth()/2,0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                startRotateAnimation(titleView, 180,	0);
            }
        });
        // This listener replaces the one set above; it dismisses first, which fires the dismiss
        // listener and rotates the arrow back, then forwards the click to the caller's listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                onItemClickListener.onItemClick(parent,view,position,id);
            }
        });

    }
    /**
     * Rotates about the view's center; fillAfter keeps the final angle after the 300 ms run, so
     * the arrow stays flipped while the popup is open.
     */
    public static void startRotateAnimation(View view, int fromDegrees, int toDegrees) {
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }
    /**
     * Binds each title to one row; a null list counts as empty in getCount and getItem, and item
     * ids are the positions.
     */
    class AskTitleAdapter extends BaseAdapter{
        Context mContext;
        List<String> mTitles;
        ViewHolder mViewHolder;
        public AskTitleAdapter( Context context, List<String> titleList) {
            mContext = context;
            mTitles = titleList;
        }

        @Override
        public int getCount() {
            if(mTitles==null){
                return  0;
            }
            return mTitles.size();
        }

        @Override
        public Object getItem(int position) {
            if(mTitles==null){
                return  null;
            }
            return mTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ask_dropdown_items, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.text1);
                mViewHolder.mLineView = convertView.findViewById(R.id.lineview);
                convertView.setTag(mViewHolder);
            }else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The divider line is hidden on the first row only, so the list does not start with a
            // line.
            if(position==0){
                mViewHolder.mLineView.setVisibility(View.GONE);
            }else {
                mViewHolder.mLineView.setVisibility(View.VISIBLE);
            }
            mViewHolder.mTitleTV.setText(mTitles.get(position));
            // Backgrounds follow the row's place: a single row gets the all-round shape, otherwise
            // the first gets head, the last gets foot and the rest get center, so three titles
            // give head, center, foot. Every branch sets a background, so a recycled row never
            // keeps its old one.
            if(1==mTitles.size()){
                convertView.setBackgroundResource(R.drawable.askitem_bg_all);
            }else if(position==0){
                convertView.setBackgroundResource(R.drawable.askitem_bg_head);
            }else if(position==mTitles.size()-1){
                convertView.setBackgroundResource(R.drawable.askitem_bg_foot);
            }else {
                convertView.setBackgroundResource(R.drawable.askitem_bg_center);
            }

            return convertView;
        }
        class  ViewHolder{
            TextView mTitleTV;
            View mLineView;
        }

    }
}
