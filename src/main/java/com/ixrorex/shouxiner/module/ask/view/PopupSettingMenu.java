/*
 * A full-screen popup menu that lists text entries, each with an optional description and icon.
 * The constructor inflates the layout, attaches a MenuListAdapter to the list and builds a
 * focusable PopupWindow the size of the cached screen. Entries come in through setMenuList or
 * addMenu, each followed by a refresh, and show centres the popup over the window of any given
 * view. Clicking the root view calls dismiss, which plays an exit animation and closes the window
 * only after it ends. Clicking a row marks it selected and passes its MenuItem to the registered
 * listener; the popup stays open unless that listener closes it.
 */
package com.ixrorex.shouxiner.module.ask.view;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.AdapterBase;
import com.ixrorex.shouxiner.adapter.HolderBase;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import java.util.List;

/**
 * 设置菜单
 */
public class PopupSettingMenu {

    private View view;
    private PopupWindow popupWindow;
    private Activity context;
    private MenuListAdapter menuListAdapter;
    private ListView listView;
    /**
     * May stay null; a row click checks it before calling.
     */
    private PopupSettingMenu.OnMenuItemClick onMenuItemClickListener;

    public PopupSettingMenu(Activity activity) {
        context = activity;

        view = LayoutInflater.from(context).inflate(R.layout.view_popup_setting_menu, null);
        listView = (ListView) view.findViewById(R.id.qspmenu_listview);
        menuListAdapter = new MenuListAdapter(context);
        listView.setAdapter(menuListAdapter);

        // Sized to the whole screen so the root view covers it and receives taps made outside the
        // list.
        popupWindow = new PopupWindow(view,
                ScreenUtil.getScreenWidthCache(activity), ScreenUtil.getScreenHeightCache(activity));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        popupWindow.setOnDismissListener(dismissListener);
    }

    public void setOnMenuItemClickListener(OnMenuItemClick onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Hands the list to the adapter and then refreshes the rows so the change shows up.
     */
    public void setMenuList(List<PopupSettingMenu.MenuItem> menuList) {
        menuListAdapter.setData(menuList);
        menuListAdapter.notifyDataSetChanged();
    }

    public void addMenu(PopupSettingMenu.MenuItem menuItem) {
        menuListAdapter.appendData(menuItem);
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * Any argument passed as null hides that part of the row, since bindData shows the description
     * and icon only when they are non-null.
     */
    public void addMenu(String text, String desc, String icon) {
        PopupSettingMenu.MenuItem menuItem = new PopupSettingMenu.MenuItem();
        menuItem.text = text;
        menuItem.desc = desc;
        menuItem.icon = icon;
        addMenu(menuItem);
    }

    /**
     * Leaves desc and icon null, so the row shows only its text.
     */
    public void addMenu(String text) {
        PopupSettingMenu.MenuItem menuItem = new PopupSettingMenu.MenuItem();
        menuItem.text = text;
        addMenu(menuItem);
    }

    public void show(View view) {
        // The parameter shadows the view field; here it only locates the window the popup is shown
        // over, and Gravity.CENTER with zero offsets centres the popup in that window.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // Nothing happens when the popup is not showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setFocusable(false);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.photo_dialog_out_anim);
            anim.setInterpolator(new LinearInterpolator());
            view.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dismissal is posted to a new Handler instead of running inside
                    // onAnimationEnd, which moves it to a later message on the loop.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A second dismiss call during the exit animation passes the isShowing
                            // check again and restarts the animation; a later popupWindow.dismiss
                            // does nothing once the window is already closed.
                            popupWindow.dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }


    /**
     * Receives the clicked item, whose id holds the row position from its most recent bind.
     */
    public interface OnMenuItemClick {
        public void OnClick(PopupSettingMenu.MenuItem menuItem);
    }

    /**
     * Its view fields are filled from the BindView ids by the generated view binder.
     */
    class Holder extends HolderBase {
        @BindView(R.id.qspmenu_icon)
        IcomoonTextView mQspmenuIcon;
        @BindView(R.id.qspmenu_text)
        TextView mQspmenuText;
        @BindView(R.id.qspmenu_desc)
        TextView mQspmenuDesc;
        @BindView(R.id.qspmenu_layout)
        View mQspmenuLayout;

        public Holder(Activity activity, View convertView) {
            super(activity, convertView);
        }
    }

    class MenuListAdapter extends AdapterBase<PopupSettingMenu.MenuItem, PopupSettingMenu.Holder> {

        public MenuListAdapter(Activity context) {
            super(context);
        }

        @Override
        @NonNull
        public PopupSettingMenu.Holder bindHoler(@NonNull View convertView) {
            return new PopupSettingMenu.Holder(mActivity, convertView);
        }

        @Override
        @LayoutRes
        public int getLayoutResId() {
            return R.layout.view_popup_setting_menu_item;
        }

        @Override
        public void bindData(@NonNull final PopupSettingMenu.Holder holder, int position, @NonNull final PopupSettingMenu.MenuItem item) {
            // The id is overwritten with the position on every bind, so it reflects where the item
            // was last shown; for example, the third row gets id 2.
            item.id = position;
            holder.mQspmenuText.setText(item.text);
            // Only null hides a field; an empty string keeps the view visible with no text.
            ViewUtil.setVisibility(holder.mQspmenuDesc, item.desc != null);
            ViewUtil.setVisibility(holder.mQspmenuIcon, item.icon != null);
            holder.mQspmenuDesc.setText(item.desc);
            holder.mQspmenuIcon.setText(item.icon);

            // A new listener is set on every bind, so a recycled row view always reports the item
            // it currently shows.
            holder.mQspmenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state set here stays on this row view, since nothing in this
                    // adapter resets it.
                    holder.mQspmenuLayout.setSelected(true);
                    if (PopupSettingMenu.this.onMenuItemClickListener != null) {
                        PopupSettingMenu.this.onMenuItemClickListener.OnClick(item);
                    }
                }
            });
        }
    }

    /**
     * As an inner class, each MenuItem has to be created through a PopupSettingMenu instance, as
     * the addMenu overloads do.
     */
    public class MenuItem {
        public String text;
        public String desc;
        public String icon;
        public int id;
    }
}
