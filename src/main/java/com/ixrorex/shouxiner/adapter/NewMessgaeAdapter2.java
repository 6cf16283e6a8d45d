/*
 * Builds list rows for a newer layout of post notifications, each showing the sender's avatar,
 * name, formatted date, an action sentence and a preview of the post the action refers to. getView
 * reuses rows through a ViewHolder kept in the row tag, then picks one of three preview modes. The
 * modes are a voice clip with a duration label and a bar whose width grows with clip length, an
 * image and/or text summary, or no preview. The voice bar reads the screen width through the
 * context, so the context passed in must be an Activity. The data list is held by reference and
 * indexed directly by position.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.NewMessage;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

/**
 * 重新加载 新动态
 */
public class NewMessgaeAdapter2 extends BaseAdapter {
    private List<NewMessage> data;
    private Context context;

    public NewMessgaeAdapter2(List<NewMessage> data, Context context) {
        this.data = data;
        this.context = context;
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
        return position;
    }

    /**
     * Holder for the row currently being bound; it is shared across calls and overwritten on each
     * getView, so it is only meaningful inside one bind.
     */
    private ViewHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_new_message_item2, null);
            holder.newmassgae_circle_portrait = (RoundImageView) convertView.findViewById(R.id.newmassgae_circle_portrait);
            holder.newmassgae_circle_name = (TextView) convertView.findViewById(R.id.newmassgae_circle_name);
            holder.newmassgae_circle_date = (TextView) convertView.findViewById(R.id.newmassgae_circle_date);
            holder.newmassgae_circle_content = (TextView) convertView.findViewById(R.id.newmassgae_circle_content);
            holder.newmassgae_attcch_forward = (RelativeLayout) convertView.findViewById(R.id.newmassgae_attcch_forward);
            holder.newmassgae_attcch_forward_image = (ImageView) convertView.findViewById(R.id.newmassgae_attcch_forward_image);
            holder.newmassgae_attcch_forward_name = (TextView) convertView.findViewById(R.id.newmassgae_attcch_forward_name);
            holder.newmassgae_attcch_forward_summary = (TextView) convertView.findViewById(R.id.newmassgae_attcch_forward_summary);
            //语音
            holder.mAudioLayout = (RelativeLayout) convertView.findViewById(R.id.attach_voice_layout);
            holder.mAudioBg = (ImageView) convertView.findViewById(R.id.voice_bg);
            holder.mAudioIcon = (ImageView) convertView.findViewById(R.id.voice_icon);
            holder.mAudioDuration = (TextView) convertView.findViewById(R.id.voice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewMessage message = data.get(position);
        ImageManager.displayImage(message.senderIcon, holder.newmassgae_circle_portrait,
                R.drawable.default_avatar, R.drawable.default_avatar);
        holder.newmassgae_circle_name.setText(message.senderName);
        holder.newmassgae_circle_date.setText(DateTimeUtil.getDateToString(message.timestamp));

        // The type string selects the action sentence; for comments the comment text is appended
        // after it inside double quotes.
        switch (message.type) {
            case "trecommend":
                holder.newmassgae_circle_content.setText(context.getString(R.string.new_msg_trecommend));
                break;
            case "tlike":
                holder.newmassgae_circle_content.setText(context.getString(R.string.new_msg_tlike));
                break;
            case "tcomment":
                holder.newmassgae_circle_content.setText(context.getString(R.string.new_msg_tcomment) + "\"" + message.commentContent + "\"");
                break;
        }
        // Voice mode applies only when the post has audio and no text; a post with both audio and
        // text goes to the image/text branch instead.
        if (message.audio != null && TextUtils.isEmpty(message.content)) {
            holder.newmassgae_attcch_forward.setVisibility(View.VISIBLE);
            holder.newmassgae_attcch_forward_image.setVisibility(View.GONE);
            holder.mAudioLayout.setVisibility(View.VISIBLE);
            holder.newmassgae_attcch_forward_summary.setVisibility(View.GONE);

            // The topic title line is shown only when a title exists; the image/text branch below
            // applies the same rule.
            if (!TextUtils.isEmpty(message.topicTitle)) {
                holder.newmassgae_attcch_forward_name.setVisibility(View.VISIBLE);
                holder.newmassgae_attcch_forward_name.setText(message.topicTitle);
            } else holder.newmassgae_attcch_forward_name.setVisibility(View.GONE);

            // The duration is split with /60 and %60 into minute and second parts: 75 gives 1'15",
            // 120 gives 2', 45 gives 45" and 0 gives 0". Seconds appear whenever they are non-zero
            // or there is no minute part.
            String text = "";
            long minute = message.audio.duration / 60;
            long second = message.audio.duration % 60;
            if (minute != 0) {
                text += minute + "'";
            }
            if (second != 0 || minute == 0) {
                text += second + "\"";
            }
            holder.mAudioDuration.setText(text);

            ViewGroup.LayoutParams params = holder.mAudioBg.getLayoutParams();
            // The bar width cap is 630, or 400 when the screen is narrower than 800. Clips up to
            // 60 get a fixed width of 150. Longer clips get (duration - 60 + 150) times the factor
            // from UnitUtil.px2dip(3.0F), used only if that does not exceed the cap; for example
            // 90 gives 180 times that factor.
            int width = 630;
            if (ScreenUtil.getScreenWidth((Activity) context) < 800) width = 400;//小屏幕手机
            if (message.audio.duration <= 60) {
                width = 150;
            } else if (message.audio.duration > 60) {
                int temp = (message.audio.duration - 60 + 150) * UnitUtil.px2dip(3.0F);
                if (temp <= width) width = temp;
            }
            params.width = width;
            holder.mAudioBg.setLayoutParams(params);

            // Background and icon resources are reset on every bind so a recycled row always
            // starts from the same static voice look.
            holder.mAudioBg.setBackgroundResource(R.drawable.circle_voice_bg);
            holder.mAudioIcon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
        } else {
            // Image/text mode: the attachment container shows when there is an image object or
            // text, and inside it the thumbnail, summary and topic title are each toggled on their
            // own. An image whose URL is empty or the literal "null" hides the thumbnail; any
            // other URL goes through AttachHelper.getLogomUrl before loading.
            holder.mAudioLayout.setVisibility(View.GONE);
            if (message.image != null || !TextUtils.isEmpty(message.content)) {
                holder.newmassgae_attcch_forward.setVisibility(View.VISIBLE);
                if (message.image != null && !TextUtils.isEmpty(message.image.url) &&
                        !"null".equals(message.image.url)) {
                    holder.newmassgae_attcch_forward_image.setVisibility(View.VISIBLE);
                    ImageManager.displayImage(AttachHelper.getLogomUrl(message.image.url),
                            holder.newmassgae_attcch_forward_image, R.drawable.image_default, R.drawable.image_error);
                } else
                    holder.newmassgae_attcch_forward_image.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(message.content)) {
                    holder.newmassgae_attcch_forward_summary.setVisibility(View.VISIBLE);
                    holder.newmassgae_attcch_forward_summary.setText(message.content);
                } else holder.newmassgae_attcch_forward_summary.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(message.topicTitle)) {
                    holder.newmassgae_attcch_forward_name.setVisibility(View.VISIBLE);
                    holder.newmassgae_attcch_forward_name.setText(message.topicTitle);
                } else holder.newmassgae_attcch_forward_name.setVisibility(View.GONE);
            } else
                holder.newmassgae_attcch_forward.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Static so holders carry no reference to the adapter; one instance lives in each inflated
     * row's tag.
     */
    static class ViewHolder {
        public RoundImageView newmassgae_circle_portrait;
        public TextView newmassgae_circle_name;
        public TextView newmassgae_circle_date;
        public TextView newmassgae_circle_content;
        public RelativeLayout newmassgae_attcch_forward;
        public ImageView newmassgae_attcch_forward_image;
        public TextView newmassgae_attcch_forward_name;
        public TextView newmassgae_attcch_forward_summary;

        public RelativeLayout mAudioLayout;
        public ImageView mAudioBg;
        public ImageView mAudioIcon;
        public TextView mAudioDuration;
    }

}
