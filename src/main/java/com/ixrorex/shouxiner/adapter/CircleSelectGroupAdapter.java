/*
 * Binds a list of Group objects to selectable rows showing each group's logo, nickname and teacher
 * name, with a check icon on every row whose gid equals the stored selectGroupId. getView recycles
 * rows through a ViewHolder kept in each view's tag. A change made with setSelectGroupId reaches a
 * row only when that row is next bound, for example after notifyDataSetChanged.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

/**
 * 选择群组列表适配器
 * */
public class CircleSelectGroupAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Group> mGroups;
    private ViewHolder viewHolder;
    private Context mContext;
    /**
     * Id of the selected group. It defaults to 0, which marks no row unless some group has gid 0.
     */
    private long selectGroupId=0;

    public long getSelectGroupId() {
        return selectGroupId;
    }

    public void setSelectGroupId(long selectGroupId) {
        this.selectGroupId = selectGroupId;
    }


    public CircleSelectGroupAdapter(List<Group> groups, Context context,long selectGroupId) {
        mGroups = groups;
        mContext = context;
        this.selectGroupId = selectGroupId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the group's gid.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New row: inflate it and look up its children once, caching them in the tag for when the
        // row is recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_circle_select_group_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mGroup_image = (RoundImageView) convertView.findViewById(R.id.group_image);
            viewHolder.mGroup_name = (TextView) convertView.findViewById(R.id.group_name);
            viewHolder.mHomeroom_teacher_text = (TextView) convertView.findViewById(R.id.homeroom_teacher_text);
            viewHolder.mGroup_homeroom_teacher = (TextView) convertView.findViewById(R.id.group_homeroom_teacher);
            viewHolder.mGroup_select_icon = (IcomoonTextView) convertView.findViewById(R.id.group_select_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Group item = mGroups.get(position);
        // The logo URL is derived from the group's avatar through AttachHelper, and the default
        // avatar is passed for both placeholder arguments.
        ImageManager.displayImage(AttachHelper.getLogo3Url(item.avatar),
                viewHolder.mGroup_image, R.drawable.default_avatar, R.drawable.default_avatar);
        viewHolder.mGroup_name.setText(item.nickName);
        viewHolder.mGroup_homeroom_teacher.setText(item.teacherUserName);

        // The icon's visibility is set on every bind, so a recycled row never keeps the check mark
        // of a previously bound group.
        if(item.gid==this.selectGroupId){
            viewHolder.mGroup_select_icon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mGroup_select_icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        public RoundImageView mGroup_image;
        public TextView mGroup_name ;
        public TextView  mHomeroom_teacher_text;
        public TextView mGroup_homeroom_teacher;
        public IcomoonTextView mGroup_select_icon;
    }


}
