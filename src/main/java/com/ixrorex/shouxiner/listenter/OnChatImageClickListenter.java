/*
 * Opens a chat image in ImagesActivity on click. It passes a one-item list holding the local file
 * path when one is set, and the remote URL otherwise.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;

import java.util.ArrayList;

public class OnChatImageClickListenter implements View.OnClickListener {

    private Activity mActivity;
    private ChatMessage mChatMessage;

    public OnChatImageClickListenter(Activity activity, final ChatMessage chatMessage) {
        super();
        mActivity = activity;
        mChatMessage = chatMessage;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(mActivity, ImagesActivity.class);
        ArrayList<String> images = new ArrayList<>();

        // The content is cast to MediaContent, so this listener expects a media message.
        String url = ((ChatMessage.MediaContent) mChatMessage.getContent()).filePath;
        images.add(TextUtils.isEmpty(url) ? ((ChatMessage.MediaContent) mChatMessage.getContent()).url : url);

        intent.putStringArrayListExtra("extra_images", images);
        // Index 0 selects the only entry in the list.
        intent.putExtra("image_index", 0);
        mActivity.startActivity(intent);

    }
}
