/*
 * A chat input bar that switches between a text field and a hold-to-record voice button. Clicks
 * toggle that mode, send the text through SendTextListenter (from the send button or the
 * keyboard's send action), or hand image picking to a plain click listener. Touches on the voice
 * button drive a three-state machine (normal, recording, want-to-cancel) that restyles the button
 * and reports down, move and up to SendVoiceListenter. Only the two-argument constructor inflates
 * and binds the child views. Every listener is optional and is checked for null at each use.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChatKeyboardView extends RelativeLayout implements View.OnClickListener
{
    private View.OnClickListener imageClickListenter;

    private Context mContext;

    /**
     * normal:初始 recording:录音中 want_to_cancel:取消状态
     */
    private final static int STATE_NORMAL = 0x01;

    private final static int STATE_RECORDING = 0x02;

    private final static int STATE_WANT_TO_CANCEL = 0x03;

    private final static int STYLE_VOICE = 0x01;

    private final static int STYLE_TEXT = 0x02;

    /**
     * Pixels the finger may move above or below the voice button before a drag counts as a wish to
     * cancel; there is no horizontal tolerance.
     */
    private final static int DISTANCE_Y_CANCEL = 50;

    /**
     * Starts at STATE_NORMAL, so the first changeState(STATE_NORMAL) does nothing.
     */
    private int mCurState = STATE_NORMAL; // 当前状态

    /**
     * Starts in text mode, so the first tap on the left button switches to voice.
     */
    private int editStyle = STYLE_TEXT;

    private Button mLeft_btn;

    private Button mSend_image_btn;

    private TextView mSend_message_btn;

    private TextView mInput_editvoice;

    public EditText mInput_edittext;

    private SendTextListenter textClickListenter; // 文字点击事件

    private SendVoiceListenter sendVoiceListenter; // 语音监听事件

    /**
     * Does not inflate the input layout, so none of the child views exist when the view is built
     * this way.
     */
    public ChatKeyboardView(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public ChatKeyboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a root, so the layout root's own layout params are dropped and addView
        // gives it RelativeLayout's default params.
        View view = inflater.inflate(R.layout.view_chat_input, null);

        bindViews(view);

        addView(view);
    }

    private void bindViews(View view)
    {
        mLeft_btn = (Button) view.findViewById(R.id.left_btn);
        mSend_image_btn = (Button) view.findViewById(R.id.send_image_btn);
        mInput_edittext = (EditText) view.findViewById(R.id.input_edittext);
        mInput_editvoice = (TextView) view.findViewById(R.id.input_editvoice);
        mSend_message_btn = (TextView) view.findViewById(R.id.send_message_btn);

        mInput_editvoice.setOnClickListener(this);
        mLeft_btn.setOnClickListener(this);
        mSend_image_btn.setOnClickListener(this);
        mSend_message_btn.setOnClickListener(this);
        // Because this touch listener returns false, the view's normal touch handling still runs,
        // and a tap also reaches onClick, whose switch has no case for this id.
        mInput_editvoice.setOnTouchListener(new VoictTouchListenter());

        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the IME send action reports the text; returning true for every action marks
                // all of them handled, so the editor's default handling is skipped.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    if (textClickListenter != null)
                        textClickListenter.onTextClick(mInput_edittext);
                }
                return true;
            }

        };
        mInput_edittext.setOnEditorActionListener(editorListener);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.left_btn: // 语音文字切换
            switch (editStyle)
            {
            case STYLE_VOICE: // 切换文字
                editStyle = STYLE_TEXT;
                mInput_edittext.setVisibility(View.VISIBLE);
                mInput_editvoice.setVisibility(View.GONE);
                mLeft_btn.setBackgroundResource(R.drawable.chat_voice_bg);
                mInput_edittext.requestFocus();
                // The keyboard request is deferred 200 ms, until after the field has been made
                // visible and asked for focus; the task runs on a Timer thread, not the UI thread.
                new Timer().schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        InputMethodManager inputManager = (InputMethodManager) mInput_edittext.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mInput_edittext, 0);
                    }
                }, 200);
                break;
            case STYLE_TEXT: // 切换语音
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden while the field is still visible and holds the window
                // token, before the field is swapped for the voice button.
                imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0); // 强制隐藏键盘
                editStyle = STYLE_VOICE;
                mInput_edittext.setVisibility(View.GONE);
                mInput_editvoice.setVisibility(View.VISIBLE);
                mLeft_btn.setBackgroundResource(R.drawable.chat_keyboard_bg);
                break;
            }
            break;
        case R.id.send_image_btn: // 图片选择
            if (imageClickListenter != null)
            {
                // The keyboard is closed only when a listener exists to handle the image request.
                InputMethodManager inputManger = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManger.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0); // 关闭软键盘
                imageClickListenter.onClick(v);
            }
            break;
        case R.id.send_message_btn: // 文字点击事件
            // The EditText itself is passed, so the listener reads and clears the text.
            if (textClickListenter != null)
                textClickListenter.onTextClick(mInput_edittext);
            break;
        }
    }

    /**
     * x and y are relative to the voice button. With a 100 px tall button, y = -60 or y = 151
     * means cancel, while y = 140 does not, since the limit is 100 + 50.
     */
    private boolean wantToCancel(int x, int y)
    {
        if (x < 0 || x > mInput_editvoice.getWidth())
        {
            return true;
        }
        // 超过按钮的高度
        if (y < -DISTANCE_Y_CANCEL || y > mInput_editvoice.getHeight() + DISTANCE_Y_CANCEL)
        {
            return true;
        }
        return false;
    }

    private class VoictTouchListenter implements OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {

            // getAction() is not masked, so secondary-pointer events carry index bits, match no
            // case and are ignored.
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action)
            {
            case MotionEvent.ACTION_DOWN: // 按下去，开始录音
                changeState(STATE_RECORDING);
                if (sendVoiceListenter != null)
                {
                    sendVoiceListenter.onClickDown(v);
                }
                break;
            // onClickUp carries no cancel flag; only the preceding onMove calls tell the listener
            // whether the finger was outside the button.
            case MotionEvent.ACTION_UP: // 抬起来，结束录音
                changeState(STATE_NORMAL);
                if (sendVoiceListenter != null)
                {
                    sendVoiceListenter.onClickUp(v);
                }
                break;
            // onMove is reported on every move event, even when the state does not change.
            case MotionEvent.ACTION_MOVE: // 移动
                if (wantToCancel(x, y)) // 离开按钮区域：想取消
                {
                    changeState(STATE_WANT_TO_CANCEL);
                    if (sendVoiceListenter != null)
                    {
                        sendVoiceListenter.onMove(v, true);
                    }

                }
                else
                // 在按钮附近：录音中
                {
                    changeState(STATE_RECORDING);
                    if (sendVoiceListenter != null)
                    {
                        sendVoiceListenter.onMove(v, false);
                    }
                }

                break;
            // A cancelled gesture is reported as a move outside the button followed by an up, so
            // the listener treats it like a slide-off release.
            case MotionEvent.ACTION_CANCEL: // 手势被中断：按滑出取消处理，结束录音且不发送
                changeState(STATE_NORMAL);
                if (sendVoiceListenter != null)
                {
                    sendVoiceListenter.onMove(v, true);
                    sendVoiceListenter.onClickUp(v);
                }
                break;
            default:
                break;
            }

            return false;
        }

    }

    /**
     * Only enabled state and background change; mCurState and the text are untouched, so the next
     * changeState to a different state repaints over this.
     */
    public void enableVoiceButton(boolean enabled)
    {
        mInput_editvoice.setEnabled(enabled);
        mInput_editvoice.setClickable(enabled);

        if (enabled)
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
        else
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
    }

    /**
     * 改变按钮状态，1.按下changeState STATE_RECORDING 2.抬起：STATE_NORMAL
     * 
     * @param state
     */
    private void changeState(int state)
    {
        // The guard skips repeated resource loads on each ACTION_MOVE that keeps the same state.
        if (mCurState != state)
        {
            mCurState = state;
            switch (state)
            {
            case STATE_NORMAL:
                mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
                mInput_editvoice.setText(R.string.chat_click);
                break;
            case STATE_RECORDING:
                mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                mInput_editvoice.setText(R.string.chat_voice_finish);
                break;
            // The cancel state uses the same background and text as recording; only mCurState
            // tells them apart.
            case STATE_WANT_TO_CANCEL:
                mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                mInput_editvoice.setText(R.string.chat_voice_finish);
                break;
            }
        }
    }

    /**
     * 发送图片点击事件
     * 
     * @param imageClickListenter
     */
    public void setSendImageListenter(View.OnClickListener imageClickListenter)
    {
        this.imageClickListenter = imageClickListenter;
    }

    /**
     * 发送文字点击事件
     * 
     * @param textClickListenter
     */
    public void setSendTextListenter(SendTextListenter textClickListenter)
    {
        this.textClickListenter = textClickListenter;
    }

    /**
     * 发送语音监听事件(1.btn 按下去，2，btn抬起来，3.btn Moving)
     * 
     * @param sendVoiceListenter
     */
    public void setSendVoiceListenter(SendVoiceListenter sendVoiceListenter)
    {
        this.sendVoiceListenter = sendVoiceListenter;
    }

    /**
     * 发送text
     */
    public interface SendTextListenter
    {
        public void onTextClick(EditText editText);
    }

    /**
     * onClickDown and onClickUp bracket one press; onMove(v, true) means the finger is outside the
     * button's cancel bounds.
     */
    public interface SendVoiceListenter
    {
        public void onClickDown(View v);

        public void onClickUp(View v);

        public void onMove(View v, boolean wantToCancel);
    }
}
