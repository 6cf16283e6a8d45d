/*
 * Lets the user forward a message to a group, with text of their own added. The message arrives as
 * a serializable intent extra. onCreate reads the message, then bindViews shows its image and
 * title, preselects the last group and installs the listeners. Tapping the group row opens a
 * picker with request code 101, and the pick sets mGroupId. The title bar's right button calls
 * share, which sends the message through AppService; onComplete or onError follows. mBol_IsClick
 * blocks repeat sends while a request is pending, and a successful result is stored as a local
 * topic before the screen closes.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.CoderHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.async.InsertTopicToDbAsync;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *服务号转发页面
 */
public class ShareActivity extends ActivityBase implements IAsyncCallback<ApiDataResult<Long>> {
    public static final String EXTRA_SHARE_DATA = "share_data";
    public static final int SHARE_TO_CIRCLE_DAILY = 1; // daily
    private TitleView mMTitleBar;
    private EditText mMsg_edittext;
    private ImageView mShare_image;
    private TextView mShare_text;
    private TextView mShare_title;
    private TextView mShare_summary;
    /**
     * -1 means no group has been chosen, and share refuses to send while it stays -1.
     */
    private long mGroupId = -1;

    private LinearLayoutListItemView mMView_GroupName;
    /**
     * Set when a send starts and cleared on a validation failure, a failed result or onError, so a
     * double tap sends only one request.
     */
    private boolean mBol_IsClick = false;
    /**
     * Kept from share so that onComplete can store the typed text as the topic content.
     */
    String content;

    private ServiceChatMessage.Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Must be read before bindViews, which uses its image, title and other fields directly.
        message = (ServiceChatMessage.Message) getIntent().getSerializableExtra(EXTRA_SHARE_DATA);
        bindViews();
    }

    private void bindViews(){
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mMsg_edittext = (EditText)findViewById(R.id.msg_edittext);
        mShare_image = (ImageView)findViewById(R.id.share_image);
        mShare_text = (TextView)findViewById(R.id.share_text);
        mShare_title = (TextView)findViewById(R.id.share_title);
        mShare_summary = (TextView)findViewById(R.id.share_summary);

        mMTitleBar.setLeftButtonAsFinish(this);
        // Replaces the finish handler set just above so that the soft keyboard is hidden before
        // the screen closes.
        mMTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mMsg_edittext.getWindowToken(), 0);
                finish();
            }
        });

        mMTitleBar.setTitle(R.string.share);
        mMTitleBar.setRightButtonText(getString(R.string.send_back_right));
        mMTitleBar.setRightButtonTextSize(25);
        mMTitleBar.setFixRightButtonPadingTop();

        String msgImg = message.image;
        if (TextUtils.isEmpty(message.image)) {
            // A fixed drawable URI is used when the message carries no image.
            msgImg = "drawable://2131231507";
        }

        // Web URLs and the fallback drawable URI load through ImageManager with placeholder and
        // fallback drawables. Any other value is treated as URL-safe Base64 image bytes.
        if (SchemeParserManager.isWebUrl(msgImg) || TextUtils.isEmpty(message.image)) {
            ImageManager.displayImage(msgImg, mShare_image, R.drawable.image_default, R.drawable.wx_launcher);
        } else {
            // The decoded bytes are written to a temporary PNG file and read back as a Bitmap. If
            // the write fails, decodeFile returns null and the ImageView is left unchanged.
            byte[] imgBytes = Base64.decode(msgImg, Base64.URL_SAFE);
            File tempFile = LocalStorageHelper.createTempFile(".png");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(tempFile);
                fos.write(imgBytes);
                fos.flush();
            } catch (Exception ex) {
            } finally {
                CoderHelper.close(fos);
            }

            Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            // The file can be deleted right after decoding because the Bitmap already holds the
            // pixels in memory.
            tempFile.delete();
            if (bitmap != null)
                mShare_image.setImageBitmap(bitmap);
        }

        mShare_text.setText(TextUtils.isEmpty(message.title) ? "" : message.title);

        Group lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        // A group is preselected only when a last group exists and its memberType is nonzero. The
        // id comes from UserConfig, not from the Group object.
        if (lastGroup != null && lastGroup.memberType != 0) {
            mMView_GroupName.setRightText(lastGroup.nickName);
            mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        }

        setListenter();
    }

    private void setListenter() {
        mMView_GroupName.setOnLinearLayoutListItemClickListener(
                new OnLinearLayoutListItemClickListener() {
                    @Override
                    public void onLinearLayoutListItemClick(Object obj) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("EXTRA_GROUP_NAME", mMView_GroupName.getRightText());
                        // Request code 101 must match the check in onActivityResult. The current
                        // group name is passed to the picker under EXTRA_GROUP_NAME.
                        IntentUtil.newIntent(ShareActivity.this, SelectGroupActivity.class, hashMap, 101, true);
                    }
                }
        );

        mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so the previous selection stays in
        // place.
        if (requestCode == 101 && null != data && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            long resultId = extras.getLong("RESULT_GROUP_ID");
            String resultName = extras.getString("RESULT_GROUP_NAME");
            mMView_GroupName.setRightText(resultName);
            mGroupId = resultId;
        }
    }

    @Override
    protected void onDestroy() {
        mBol_IsClick = false;
        super.onDestroy();
    }

    /**
     * Checks run in order: no send in progress, then non-empty text, then a chosen group. Each
     * failure shows a toast and resets the flag so the user can try again. isShareCircle chooses
     * circle sharing, which also passes type and mid, or plain forwarding; this activity is the
     * callback for both.
     */
    private void share() {
        if (!mBol_IsClick) {
            mBol_IsClick = true;
            content = mMsg_edittext.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(ShareActivity.this, getResourceString(R.string.share_toast), Toast.LENGTH_SHORT).show();
                mBol_IsClick = false;
                return;
            } else {
                if (mGroupId == -1) {
                    Toast.makeText(this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
                    mBol_IsClick = false;
                    return;

                }
                if (message.isShareCircle) {
                    AppService.getInstance().shareToCircleAsync(mGroupId, content, message.type, message.mid, this);
                } else {
                    AppService.getInstance().forwardServiceMessageAsync(message.mid, mGroupId, content, this);
                }
            }
        }
    }

    @Override
    public void onComplete(ApiDataResult<Long> apiDataResult) {
        // A nonzero resultCode is a failure reported by the server. Its message is shown and the
        // flag is cleared so the user can retry.
        if (apiDataResult.resultCode != 0) {
            Toast.makeText(this, apiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
            mBol_IsClick = false;
            return;
        }

        if (message.isShareCircle) {
            Toast.makeText(this, getResourceString(R.string.errcode_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResourceString(R.string.forward_ask_activity_scuessed), Toast.LENGTH_SHORT).show();
        }

        // Records the new topic locally. The id comes from the server's data, and the type is
        // fixed at 7 with subtype 0. The shared message's fields become its only forward
        // attachment.
        InsertTopicToDbAsync.TopicSyncData insertData = new InsertTopicToDbAsync.TopicSyncData();
        insertData.groupId = mGroupId;
        insertData.topicId = apiDataResult.data;
        insertData.topicType = 7;
        insertData.topicSubType = (byte) 0;
        insertData.forwards = new ArrayList<Attach.Forward>();


        Attach.Forward forward = new Attach.Forward();
        forward.summary = message.summary;

        forward.title = message.title;

        // The message type becomes a string through concatenation, so a value of 3 is stored as
        // "3".
        forward.type = "" + message.type;

        forward.urlEx = message.url;
        forward.poster = message.image;

        insertData.forwards.add(forward);
        insertData.topicTitle = getResourceString(R.string.share);
        insertData.topicContent = content;
        insertData.toHomePage = false;
        insertData.toUpGroup = false;

        // Logs the share under a fixed event code, together with the message id.
        AppService.getInstance().behaviorTrackAsync("a0010805", message.id, "", null);
        InsertTopicToDbAsync.insertTopicToDb(this, insertData);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMsg_edittext.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Any transport error closes the screen and shows a generic failure toast.
        finish();
        Toast.makeText(this, getResourceString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        mBol_IsClick = false;
    }

}
