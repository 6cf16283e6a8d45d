/*
 * Builds list rows for notifications about a post being commented on, recommended or liked, one
 * row per NewMessage in the supplied list. getView inflates a row once, caches its child views in
 * a ViewHolder stored as the row's tag, and fills them on each bind. Each row gets the avatar, the
 * sender name, a relative time, a preview that is either an image or text, and an action line
 * chosen by the message type. The list is held by reference, so the caller changes it and then
 * notifies the adapter.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.NewMessage;

import java.util.List;

//动态点赞，转发适配器
public class NewMessgaeAdapter extends BaseAdapter {
    /**
     * Backing list read by every count, item and bind call; it must not be null.
     */
    private List<NewMessage> data;
    private Context context;
    public NewMessgaeAdapter(List<NewMessage> data, Context context){
        this.data=data;
        this.context=context;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view=null;
        // A recycled row already has its views located in the holder taken from its tag, so
        // findViewById runs only once per inflated row.
        if (convertView==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.view_new_message_item, null);
            holder.sender_avatar= (ImageView) view.findViewById(R.id.avatar);
            holder.sender_uname= (TextView) view.findViewById(R.id.author);
            holder.comment= (TextView) view.findViewById(R.id.comment);
            holder.ts= (TextView) view.findViewById(R.id.posttime);
            holder.image= (ImageView) view.findViewById(R.id.preview);
            holder.content= (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
        }else {
            holder= (NewMessgaeAdapter.ViewHolder) convertView.getTag();
            view=convertView;
        }

        NewMessage message=data.get(position);
        ImageManager.displayImage(message.senderIcon,holder.sender_avatar, R.drawable.default_avatar, R.drawable.default_avatar);
        // A non-empty image URL takes priority over text; the literal string "null" is treated
        // like a missing URL, so such a message falls through to the text or empty case.
        if (!TextUtils.isEmpty(message.imageUrl)&&!message.imageUrl.equals("null")){
            holder.image.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            ImageManager.displayImage(message.imageUrl,holder.image,R.drawable.image_default,R.drawable.image_error);
        }else if (!TextUtils.isEmpty(message.content)){
            holder.image.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(message.content);
        }else {
            holder.image.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
        }

        holder.sender_uname.setText(message.senderName);
        // The time text comes from Convert.getDiffTime; if it throws, the stack trace is printed
        // and the view keeps whatever text it already had.
        try {
            holder.ts.setText(Convert.getDiffTime(message.timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //操作类型
        if ("tcomment".equals(message.type)) {
            // The icon view is looked up on every bind rather than cached in the holder, and it is
            // shown only for likes. Comments show their own text, recommendations a fixed resource
            // string, and likes an empty line.
            view.findViewById(R.id.icon).setVisibility(View.GONE);
            holder.comment.setText(message.commentContent);
        }else if ("trecommend".equals(message.type)) {
            view.findViewById(R.id.icon).setVisibility(View.GONE);
            holder.comment.setText(Resource.getResourceString(R.string.recommend_scuess));
        }else if ("tlike".equals(message.type)) {
            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            holder.comment.setText("");
        }
        return view;
    }
    class ViewHolder {
        public ImageView sender_avatar;
        public TextView sender_uname;
        public TextView comment;
        public TextView ts;
        public ImageView image;
        public TextView content;
    }

}
