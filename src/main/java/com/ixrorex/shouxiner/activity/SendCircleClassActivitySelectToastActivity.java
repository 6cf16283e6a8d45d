/*
 * Shows a translucent two-button confirmation screen and reports the user's choice to a
 * SelectToastBacker supplied by the caller. The static starters put texts and flags into the
 * intent and store the callback in a static field. initView reads these back to fill the title,
 * prompt and button labels, using either the caller's text (custom mode) or fixed strings for the
 * class or activity case. Either button calls the callback and finishes, and onDestroy clears the
 * static callback.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * 主题：SenCircleClassActivity 的提示内容的<br>
 * 具有背景。<br>
 * 最底侧为取消，和确认<br>
 * 中间是一个内容 上部有个标题
 */
public class SendCircleClassActivitySelectToastActivity extends ActivityBase {

    private RelativeLayout sendcircle_classselect_toast;// 整个布局背景
    private TextView title;// 标题
    private TextView prompt;// 内容
    private TextView cancel;// 取消
    private TextView ok;// 确认

    private boolean isBlue = false;//文字内容是否是蓝色
    private boolean isActivity = false;// 是否是活动
    private boolean isCustom = false;// 是否自定义内容
    private String titleString;
    private String contentString;
    private String leftString;
    private String rightStirng;

    private static final String KEY = "k";
    private static final String CUSTOM = "c";
    private static final String TITLE = "t";
    private static final String CONTENT = "co";
    private static final String LEFT = "l";
    private static final String RIGHT = "r";
    private static final String IS_BLUE = "i";

    /**
     * Set by each starter after startActivity; this works because the new screen's onCreate runs
     * later on the main thread, and onDestroy resets it to null.
     */
    private static SelectToastBacker listener;

    /**
     * 开启自定义对话框 不显示title
     * @param context 上下文
     * @param listener 回调事件
     * @param content 内容
     * @param c_left 取消
     * @param c_right 确认
     */
    public static void startSelectCustom(Activity context, SelectToastBacker listener,
            String content, String c_left, String c_right) {

        Intent intent = new Intent(context, SendCircleClassActivitySelectToastActivity.class);

        intent.putExtra(CUSTOM, true);
        // The text goes under TITLE and CONTENT stays absent, so initView shows it as the prompt
        // and does not reveal the title.
        intent.putExtra(TITLE, content);
        intent.putExtra(LEFT, c_left);
        intent.putExtra(RIGHT, c_right);

        context.startActivity(intent);

        SendCircleClassActivitySelectToastActivity.listener = listener;
    }

    public static void startSelectCustom(Activity context, SelectToastBacker listener,
            String content, String c_left, String c_right, boolean isBlue) {

        Intent intent = new Intent(context, SendCircleClassActivitySelectToastActivity.class);

        intent.putExtra(CUSTOM, true);
        intent.putExtra(TITLE, content);
        intent.putExtra(LEFT, c_left);
        intent.putExtra(RIGHT, c_right);
        // Same as the overload above, plus the flag that colours both buttons blue.
        intent.putExtra(IS_BLUE, isBlue);
        context.startActivity(intent);

        SendCircleClassActivitySelectToastActivity.listener = listener;
    }

    /**
     * 开启自定义对话框 显示title
     */
    public static void startSelectCustom(Activity context, SelectToastBacker listener,
            String title, String c_title, String c_left, String c_right, boolean isBlue) {

        Intent intent = new Intent(context, SendCircleClassActivitySelectToastActivity.class);

        intent.putExtra(CUSTOM, true);
        intent.putExtra(TITLE, title);
        intent.putExtra(LEFT, c_left);
        intent.putExtra(RIGHT, c_right);
        // With CONTENT present, initView puts title in the title view, shows that view, and uses
        // this text as the prompt.
        intent.putExtra(CONTENT, c_title);
        intent.putExtra(IS_BLUE, isBlue);
        context.startActivity(intent);

        SendCircleClassActivitySelectToastActivity.listener = listener;
    }

    public static void startSelectClass(Activity context, SelectToastBacker listener) {
        startSelect(context, listener, false);
    }

    public static void startSelectActivity(Activity context, SelectToastBacker listener) {
        startSelect(context, listener, true);
    }

    private static void startSelect(Activity context, SelectToastBacker listener,
            boolean isActivity) {
        Intent intent = new Intent(context, SendCircleClassActivitySelectToastActivity.class);
        // KEY picks the activity wording over the class wording in initView.
        intent.putExtra(KEY, isActivity);
        intent.putExtra(CUSTOM, false);
        context.startActivity(intent);
        SendCircleClassActivitySelectToastActivity.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle_classselect_layout);
        initView();
        setOnCliclk();
    }

    private void initView() {
        isCustom = getIntent().getBooleanExtra(CUSTOM, false);
        isActivity = getIntent().getBooleanExtra(KEY, false);
        isBlue = getIntent().getBooleanExtra(IS_BLUE, false);
        titleString = getIntent().getStringExtra(TITLE);
        contentString = getIntent().getStringExtra(CONTENT);
        leftString = getIntent().getStringExtra(LEFT);
        rightStirng = getIntent().getStringExtra(RIGHT);

        sendcircle_classselect_toast = (RelativeLayout) findViewById(R.id.sendcircle_classselect_toast);//背景
        // mutate gives this view its own drawable state, so the alpha of 120 out of 255 does not
        // leak to other users of the same background resource.
        sendcircle_classselect_toast.getBackground().mutate().setAlpha(120);
        title = (TextView) findViewById(R.id.title);//标题
        prompt = (TextView) findViewById(R.id.prompt);//正文
        cancel = (TextView) findViewById(R.id.cancel);//取消
        ok = (TextView) findViewById(R.id.ok);//确定
        if (isBlue){
          cancel.setTextColor(getResources().getColor(R.color.dialog_blue));
            ok.setTextColor(getResources().getColor(R.color.dialog_blue));
        }

        // In custom mode, the presence of CONTENT decides the layout: with it, title and prompt
        // both show; without it, the TITLE text goes into the prompt.
        if (isCustom) {//自定义内容
            if (contentString != null) {
                title.setText(titleString);
                prompt.setText(contentString);
                title.setVisibility(View.VISIBLE);
            } else {
                prompt.setText(titleString);
            }
            ok.setText(rightStirng);
            cancel.setText(leftString);
            return;//自定义内容直接返回
        }
        // Fixed wording: the cancel label is the same in both cases; class mode uses the plain OK
        // label and activity mode the send-confirm label.
        cancel.setText(getString(R.string.cancel));
        if (!isActivity) {
            prompt.setText(getString(R.string.toast_content));
            ok.setText(getString(R.string.ok));
        } else {
            prompt.setText(getString(R.string.toast_content_activity));
            ok.setText(getString(R.string.send_confirm));
        }
    }

    private void setOnCliclk() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDo();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okDo();
            }

        });
    }

    private void cancelDo() {
        // A missing callback still closes the screen.
        if (listener != null) {
            listener.cancel();
        }
        finish();
    }

    private void okDo() {
        if (listener != null) {
            listener.ok();
        }
        finish();
    }

    /**
     * Callback for the two buttons; each press calls exactly one of these methods before the
     * screen finishes.
     */
    public interface SelectToastBacker {
        void cancel();

        void ok();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the callback is not kept after the screen closes.
        listener = null;
    }
}
