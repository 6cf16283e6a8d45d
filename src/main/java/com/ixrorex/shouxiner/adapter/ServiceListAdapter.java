/*
 * Binds a list of service-account chat messages to list rows, each row showing one message group
 * in one of three shapes: a notification card, a single article card with image, title and
 * summary, or a multi-article card whose first article titles the large image while later articles
 * become inflated child rows. getView reuses a holder kept in each row's tag, hides any row it
 * cannot render, and clears dynamically added children before rebinding. Each tappable part gets a
 * ListItemOnClickLiscenter that passes the message's url, title and the message itself to
 * SchemeParserManager.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class ServiceListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Held by reference, not copied, so getCount and getView always read the caller's list as it
     * stands at each call.
     */
    public List<ServiceChatMessage> chatMessages;

    private String mTitle;
    /**
     * Serves both to measure the screen width for the image height and as the context handed to
     * SchemeParserManager on clicks.
     */
    private Activity mActivity;

    public ServiceListAdapter(Activity mActivity, List<ServiceChatMessage> chatMessages, String title) {
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.chatMessages = chatMessages;
        mTitle = title;
        this.mActivity=mActivity;
    }

    public int getCount() {
        return chatMessages.size();
    }

    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when items are
        // inserted or removed.
        return position;
    }

    /**
     * Reassigned at the start of every getView call before any use, so it carries no state from
     * one row to the next.
     */
    private Viewholder viewholder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = mLayoutInflater.inflate(R.layout.view_service_item, null);

            viewholder.mService_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            viewholder.mService_notify_layout = (RelativeLayout) convertView.findViewById(R.id.notify_item_layout);
            viewholder.mService_time = (TextView) convertView.findViewById(R.id.service_time);
            viewholder.mService_title = (TextView) convertView.findViewById(R.id.service_title);
            viewholder.mService_img = (ImageView) convertView.findViewById(R.id.service_img);
            viewholder.mService_imagename = (TextView) convertView.findViewById(R.id.service_imagename);
            viewholder.mService_description = (TextView) convertView.findViewById(R.id.service_description);
            viewholder.mService_line = (View) convertView.findViewById(R.id.service_line);


            viewholder.mService_item_layout = (LinearLayout) convertView.findViewById(R.id.service_item_layout);
            viewholder.mAll_layout = (RelativeLayout) convertView.findViewById(R.id.all_layout);

            /**通知布局*/
            viewholder.mService_notify_title = (TextView) convertView.findViewById(R.id.service_notify_title);
            viewholder.mService_notify_ts = (TextView) convertView.findViewById(R.id.service_ts);
            viewholder.mService_notify_content = (TextView) convertView.findViewById(R.id.service_notify_content);
            viewholder.mService_notify_item_layout = (LinearLayout) convertView.findViewById(R.id.service_notify_item_layout);
            viewholder.mService_notify_linkname = (TextView) convertView.findViewById(R.id.service_link);

            // The image height is set only when a row is first inflated; recycled rows keep these
            // params. Height is half of (screen width minus 48dp): if 48dp is 144px on a 1080px
            // screen, the height is (1080 - 144) * 0.5 = 468px.
            int screenWidth = ScreenUtil.getScreenWidth(mActivity);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewholder.mService_img.getLayoutParams();
            layoutParams.height = (int) ((screenWidth - UnitUtil.dip2px(48.0f)) * 0.5);
            viewholder.mService_img.setLayoutParams(layoutParams);


            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // A row whose messageList is non-null is expected to hold at least one entry, because the
        // code below reads index 0 unconditionally.
        ServiceChatMessage message = chatMessages.get(position);

        // Rows whose messageList is null are hidden and returned without binding any data.
        if (message.messageList == null) {
            viewholder.mService_layout.setVisibility(View.GONE);
            viewholder.mService_notify_layout.setVisibility(View.GONE);
            viewholder.mService_time.setVisibility(View.GONE);
            return convertView;
        }

        // createTime is treated as seconds since the epoch (see getTime).
        viewholder.mService_time.setText("" + getTime(message.createTime));
        viewholder.mService_time.setVisibility(View.VISIBLE);
        // A recycled row still holds the child rows added for its previous position, so both
        // containers are emptied first; otherwise child rows would accumulate.
        viewholder.mService_item_layout.removeAllViews();
        viewholder.mService_notify_item_layout.removeAllViews();

        // The large image and its click always come from entry 0, whichever branch below is taken.
        if (message.messageList.get(0) != null) {
            ImageManager.displayImage(AttachHelper.getRawUrl(message.messageList.get(0).image),
                    viewholder.mService_img, R.drawable.image_default, R.drawable.image_error);
            viewholder.mService_img.setOnClickListener(new ListItemOnClickLiscenter(message.messageList.get(0),mActivity,message.messageList.get(0).title));
        }

        // A single message picks its layout by type: 3 is a notification card, 1 or 2 is an
        // article card, and any other type hides the whole row, time included.
        if (message.messageList.size() == 1) {
            ServiceChatMessage.Message msg = message.messageList.get(0);

            if (msg == null)
                return convertView;

            if (msg.type == 3) {//通知
                viewholder.mService_layout.setVisibility(View.GONE);
                viewholder.mService_notify_layout.setVisibility(View.VISIBLE);

                viewholder.mService_notify_title.setText(msg.title);
                // Notifications show the full date with the year, unlike the row time above.
                viewholder.mService_notify_ts.setText("" + getFullTime(msg.createTime));
                viewholder.mService_notify_content.setText(msg.summary);

                // The link label appears only when urlName is non-empty and is hidden otherwise,
                // so a recycled row never shows a stale label.
                if (!TextUtils.isEmpty(msg.urlName)) {
                    viewholder.mService_notify_linkname.setVisibility(View.VISIBLE);
                    viewholder.mService_notify_linkname.setText(msg.urlName);
                } else {
                    viewholder.mService_notify_linkname.setVisibility(View.GONE);
                }

                List<ServiceChatMessage.DetailMap> list = msg.detailList;

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size();i++) {
                        ServiceChatMessage.DetailMap map = list.get(i);

                        View view = mLayoutInflater.inflate(R.layout.view_service_notify_item, null);
                        TextView key = (TextView) view.findViewById(R.id.child_key);
                        TextView value = (TextView) view.findViewById(R.id.child_val);

                        // A colon is appended only to a non-empty key, e.g. key "Amount" shows as
                        // "Amount:", while an empty or null key shows as blank.
                        key.setText(TextUtils.isEmpty(map.key) ? "" : map.key + ":");
                        value.setText(TextUtils.isEmpty(map.val) ? "" : map.val);

                        viewholder.mService_notify_item_layout.addView(view);
                    }
                }

                // The whole notification card is one click target for this message.
                viewholder.mService_notify_layout.setOnClickListener(new ListItemOnClickLiscenter(msg, mActivity, msg.title));

            } else if (msg.type == 1 || msg.type == 2) {
                viewholder.mService_layout.setVisibility(View.VISIBLE);
                viewholder.mService_notify_layout.setVisibility(View.GONE);

                viewholder.mService_title.setText(msg.title);
                // Title, description and mAll_layout are made visible explicitly because the
                // multi-article branch hides them and this view may be recycled from such a row.
                viewholder.mService_title.setVisibility(View.VISIBLE);
                viewholder.mService_imagename.setVisibility(View.GONE);
                viewholder.mService_description.setVisibility(View.VISIBLE);
                viewholder.mService_description.setText(TextUtils.isEmpty(msg.summary) ? "" : msg.summary);
                viewholder.mAll_layout.setVisibility(View.VISIBLE);
                viewholder.mAll_layout.setOnClickListener(new ListItemOnClickLiscenter(msg,mActivity,msg.title));

            } else {
                viewholder.mService_layout.setVisibility(View.GONE);
                viewholder.mService_notify_layout.setVisibility(View.GONE);
                viewholder.mService_time.setVisibility(View.GONE);
            }
        }

        // Several messages use the article layout: the title over the large image comes from the
        // first article, and each later article becomes a child row.
        if (message.messageList.size() > 1) {

            viewholder.mService_layout.setVisibility(View.VISIBLE);
            viewholder.mService_notify_layout.setVisibility(View.GONE);

            viewholder.mService_title.setVisibility(View.GONE);
            viewholder.mService_description.setVisibility(View.GONE);
            viewholder.mAll_layout.setVisibility(View.GONE);
            viewholder.mService_imagename.setVisibility(View.VISIBLE);

            // isFirst becomes true once the first non-null entry of type 1 or 2 has supplied the
            // lead title; every later article goes to a child row.
            boolean isFirst = false;
            for (int i=0; i < message.messageList.size(); i++) {
                ServiceChatMessage.Message msg = message.messageList.get(i);

                // Null entries are skipped, and entries of other types fall through without adding
                // anything.
                if (msg == null)
                    continue;

                if (msg.type == 1 || msg.type == 2) {//文章
                    if (!isFirst) {
                        viewholder.mService_imagename.setText(TextUtils.isEmpty(msg.title) ? "" : msg.title);
                        isFirst = true;

                    } else {//不是第一项
                        View view = mLayoutInflater.inflate(R.layout.view_service_item_child, null);
                        TextView textView = (TextView) view.findViewById(R.id.child_text);
                        ImageView img = (ImageView) view.findViewById(R.id.child_image);
                        ImageManager.displayImage(AttachHelper.getRawUrl(msg.image), img,
                                R.drawable.image_default, R.drawable.image_error);
                        textView.setText(TextUtils.isEmpty(msg.title) ? "" : msg.title);

                        // The divider is hidden only when this article sits at the last index of
                        // messageList; e.g. with three entries, only the one at index 2 loses its
                        // line.
                        if (i == (message.messageList.size() - 1)) {//最后一项隐藏底部分割线
                            view.findViewById(R.id.buttom_line).setVisibility(View.GONE);
                        }
                        view.setOnClickListener(new ListItemOnClickLiscenter(msg,mActivity,msg.title));

                        viewholder.mService_item_layout.addView(view);
                    }
                }
            }

            // If no entry was an article, nothing was bound, so the whole row and its time are
            // hidden.
            if (!isFirst) {
                viewholder.mService_layout.setVisibility(View.GONE);
                viewholder.mService_notify_layout.setVisibility(View.GONE);
                viewholder.mService_time.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * The input is in seconds and is scaled by 1000L to milliseconds. A new formatter is built per
     * call, using the default time zone and locale, and shows month, day, hour and minute without
     * the year.
     */
    private String getTime(long mills) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日  HH:mm");
        return simpleDateFormat.format(mills * 1000L);
    }

    /**
     * Same seconds-to-milliseconds scaling as getTime, but the pattern also includes the year.
     */
    private String getFullTime(long mills) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        return simpleDateFormat.format(mills * 1000L);
    }

    /**
     * One instance per inflated row, stored as the row's tag so findViewById runs only once per
     * row.
     */
    public static class Viewholder {
        public RelativeLayout mService_layout; //=R.id.item_layout
        public RelativeLayout mService_notify_layout; //通知=R.id.notify_item_layout
        public TextView mService_time;
        public TextView mService_title;
        public ImageView mService_img;
        public TextView mService_imagename;
        public TextView mService_description;
        public LinearLayout mService_item_layout;

        public View mService_line;
        public RelativeLayout mAll_layout;

        /**通知布局*/
        public TextView mService_notify_title;
        public TextView mService_notify_ts;
        public TextView mService_notify_content;
        public LinearLayout mService_notify_item_layout;
        public TextView mService_notify_linkname;
    }

    /**
     * Captures the message and title at bind time, so a click opens exactly the item this listener
     * was attached with.
     */
    class ListItemOnClickLiscenter implements View.OnClickListener {

        private ServiceChatMessage.Message message;
        private Activity mActivity;
        private String mTitle;

        public ListItemOnClickLiscenter(ServiceChatMessage.Message message, Activity activity, String title) {
            this.message = message;
            mActivity = activity;
            mTitle=title;
        }

        @Override
        public void onClick(View v) {

            // The scheme handler receives the message url plus this map, keyed "title" for the
            // display title and "share_data" for the message object.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("title", mTitle);
            params.put("share_data", message);
            SchemeParserManager.showScheme(mActivity, message.url,params);
        }
    }
}
