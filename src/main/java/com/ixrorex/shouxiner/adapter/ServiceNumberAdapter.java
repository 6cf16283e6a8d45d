/*
 * Binds a list of User entries to rows showing each user's round avatar and name, reusing inflated
 * rows through a holder stored in each view's tag.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class ServiceNumberAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<User> mUsers;

    /**
     * The list is held by reference, so the count and rows follow the caller's list as it stands
     * at each call.
     */
    public ServiceNumberAdapter(Context context,List<User> Users) {
        mUsers = Users;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mUsers.size();
    }

    public Object getItem(int position) {
        return mUsers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reassigned on every getView call before use, so it carries nothing between rows.
     */
    private Viewholder viewholder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = mLayoutInflater.inflate(R.layout.view_servicenumber_item, null);
            viewholder.mService_item_image = (RoundImageView)convertView.findViewById(R.id.service_item_image);
            viewholder.mService_item_name = (TextView)convertView.findViewById(R.id.service_item_name);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        User user = mUsers.get(position);
        // A null or empty user name is shown as blank text rather than being passed to setText.
        viewholder.mService_item_name.setText(TextUtils.isEmpty(user.userName) ? "" : user.userName);
        // The same default avatar serves as both the placeholder while loading and the image shown
        // on failure.
        ImageManager.displayImage(user.icon, viewholder.mService_item_image, R.drawable.default_avatar, R.drawable.default_avatar);

        return convertView;
    }

    /**
     * Caches the avatar and name views so that recycled rows skip findViewById.
     */
    public static class Viewholder {
        public RoundImageView mService_item_image;
        public TextView mService_item_name;
    }
}
