/*
 * Shows four kinds of popup for a class-circle screen: a group dropdown under the title, a filter
 * menu, a comment/praise menu beside a topic, and a copy button. All of them share one
 * mPopupWindow field, which each show method replaces. Every popup gets a background drawable,
 * focus and outside-touch, so a tap elsewhere dismisses it. The dropdown and the filter menu
 * rotate an indicator view 0→180 degrees on show and back on dismiss. Only showTitleWindow refuses
 * to open while a popup is already showing.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.adapter.NavigateListAdapter;
import com.ixrorex.shouxiner.listenter.CircleRightCornerListenter;
import com.ixrorex.shouxiner.listenter.TopicCommentListenter;
import com.ixrorex.shouxiner.listenter.TopicPraiseListenter;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.util.AnimationUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.List;

/**
 * 班级圈首页顶部气泡动画
 */
public class CirclePopupWindowView
{
    /**
     * Holds the most recently created popup; each show method overwrites it.
     */
    private PopupWindow mPopupWindow;

    private Activity mActivity;
    /**
     * 记录班级圈过滤条件资源的Id值
     */
    public static int clickId = R.id.pop_all_view;

    public CirclePopupWindowView(Activity activity)
    {
        this.mActivity = activity;    
    }

    /**
     * 弹出显示可切换班级的按钮
     * @param title 用于显示此气泡的位置
     * @param listener 在点击item的时候需要的监听
     */
    public void showTitleWindow(final TitleView title, final AdapterView.OnItemClickListener listener, List<Group> groups, final View  mTitleArrows)
    {
        // Prevents a second dropdown, and a second arrow rotation, while one is open.
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            return;
        }
        AnimationUtil.startRotateAnimation(mTitleArrows, 0, 180);
        NavigateListAdapter listAdapter = new NavigateListAdapter(mActivity, groups);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_navigate_dropdown, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listener);
        // The title given here as content is replaced by the dropdown layout before the popup is
        // shown.
        mPopupWindow = new PopupWindow(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The width is 175 dp unless any group's nickname has more than 8 characters, in which
        // case it is 70% of the screen width; for example, 756 px on a 1080 px screen.
        mPopupWindow.setWidth(UnitUtil.dip2px(175));
        for(Group group :groups){
            if(group.nickName.length()>8){
                mPopupWindow.setWidth((int) (ScreenUtil.getScreenWidth(mActivity)*0.7));
            }
        }
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(layout);
        // Centres the popup under the title: with a 1080 px title and a 756 px popup, the x offset
        // is 540 - 378 = 162.
        mPopupWindow.showAsDropDown(title, title.getWidth() / 2 - mPopupWindow.getWidth() / 2 , 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                AnimationUtil.startRotateAnimation(mTitleArrows, 180, 0);
            }
        });
        // Replaces the listener set above, so the popup is dismissed before the caller's listener
        // runs.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mPopupWindow.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * 显示右上角菜单按钮(全部、作业、刷新)
     * @param clickView
     * @param titleView
     */
    public void showRightCornerPopMenu(final View clickView, TitleView titleView)
    {
        // Unlike the dropdown, there is no guard here, so each call rotates the view and creates a
        // new popup.
        AnimationUtil.startRotateAnimation(clickView, 0, 180);
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.view_circle_popwindow, null);
        final TextView pop_all_view = (TextView)popView.findViewById(R.id.pop_all_view);
        final TextView pop_homework_view = (TextView)popView.findViewById(R.id.pop_homework_view);
        final TextView pop_refresh_view = (TextView)popView.findViewById(R.id.pop_refresh_view);
        mPopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(popView);
        // Puts the popup's left edge 135 dp left of the title's right edge.
        mPopupWindow.showAsDropDown(titleView, titleView.getWidth() - UnitUtil.dip2px(135), 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {       
            @Override
            public void onDismiss()
            {
                AnimationUtil.startRotateAnimation(clickView, 180, 0);
            }
        });
        pop_all_view.setOnClickListener(new CircleRightCornerListenter(mPopupWindow));
        pop_homework_view.setOnClickListener(new CircleRightCornerListenter(mPopupWindow));
        pop_refresh_view.setOnClickListener(new CircleRightCornerListenter(mPopupWindow));
        //初始化是否置灰，每次点开都得记住上次选择的按钮   
        switch(clickId)
        {
            case R.id.pop_all_view:      
                pop_all_view.setSelected(true);
                pop_homework_view.setSelected(false);
                break;
            case R.id.pop_homework_view:
                pop_all_view.setSelected(false);
                pop_homework_view.setSelected(true);
                break;
        }
    }
    
    /**
     * 显示评论&赞按钮
     * @param clickView
     * @param topic
     * @param cListAdapter
     * @param viewholder
     */
    public void showCommentAndPraisePopMenu(View clickView, Topic topic,CircleListAdapter cListAdapter,CircleListAdapter.Viewholder viewholder)
    {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.view_circle_comment_layout, null);
        TextView praise = (TextView) popView.findViewById(R.id.praise);
        RelativeLayout comment_layout = (RelativeLayout) popView.findViewById(R.id.comment_layout);
        RelativeLayout praise_layout = (RelativeLayout) popView.findViewById(R.id.praise_layout);
        // Fixed size of 130 × 32 dp.
        mPopupWindow = new PopupWindow(popView, UnitUtil.dip2px(130), UnitUtil.dip2px(32));
        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(popView);
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // A topic the user already liked shows the already-praised label, and its praise item is
        // disabled.
        if(topic.isMyLike)
        {
            praise.setText(Resource.getResourceString(R.string.circle_already_praise));            
            praise_layout.setEnabled(false);
        }
        else
        {
            praise.setText(Resource.getResourceString(R.string.circle_praise));
            praise_layout.setEnabled(true);
        }
        // Both items get the clicked view's tag so their listeners can find which topic was acted
        // on.
        comment_layout.setTag(clickView.getTag());
        praise_layout.setTag(clickView.getTag());
        comment_layout.setOnClickListener(new TopicCommentListenter(mActivity,cListAdapter, mPopupWindow,viewholder));
        praise_layout.setOnClickListener(new TopicPraiseListenter(cListAdapter, mPopupWindow,viewholder));
        // With Gravity.NO_GRAVITY the coordinates are screen positions; moving x left by the
        // popup's 130 dp width puts its right edge at the clicked view's left edge, level with its
        // top.
        mPopupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, location[0] - UnitUtil.dip2px(130), location[1]);
    }
    
    /**
     * 显示复制文本按钮
     * @param anchor
     * @param content
     */
    public void showCopyWindow(final TextView anchor,final String content)
    {
        final ClipboardManager mClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
        View contentview = LayoutInflater.from(mActivity).inflate(R.layout.view_pop_menu_copy, null);
        Button btncopy = (Button) contentview.findViewById(R.id.btnCopy);
        // The anchor is tinted blue while the popup is open; both the copy click and the dismiss
        // listener restore the normal text colour.
        anchor.setTextColor(Color.BLUE);
        btncopy.setOnClickListener(new View.OnClickListener()
        {          
            @Override
            public void onClick(View v)
            {
                anchor.setTextColor(mActivity.getResources().getColor(R.color.srs_text));
                mPopupWindow.dismiss();
                // The content is converted with Ubb.fromUbb before it is put on the clipboard.
                mClipboard.setText(Ubb.fromUbb(content));                
            }
        });
        // 140 is used directly as pixels, unlike the dp-converted sizes elsewhere.
        mPopupWindow = new PopupWindow(contentview, 140, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {            
            @Override
            public void onDismiss()
            {
                anchor.setTextColor(mActivity.getResources().getColor(R.color.srs_text));
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the popup under the anchor using the anchor's width and the 140 px popup width.
        mPopupWindow.showAsDropDown(anchor, anchor.getWidth()/2 - mPopupWindow.getWidth()/2 ,0);     
    }
}
