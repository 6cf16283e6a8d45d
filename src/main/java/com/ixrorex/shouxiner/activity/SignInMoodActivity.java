/*
 * Lets the user write a sign-in mood, optionally by picking one of the server's suggested moods,
 * and submits it as a sign-in. The edit box is the header of a ListView whose rows are the
 * suggestions; tapping a row copies its text into the box, asking first when the box already holds
 * other text. The title bar's right button submits; success broadcasts two local intents, shows a
 * toast, sets RESULT_OK and finishes, possibly after a reward dialog. Callers open the screen
 * through start and recognise its result with isSignInMoodBack, both of which use REQUEST_CODE.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.SigninMood;
import com.ixrorex.shouxiner.model.UserSignin;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到心情
 */
public class SignInMoodActivity extends ActivityBase {

    /**
     * Kept private; callers check results through isSignInMoodBack instead of reading this value.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Limit on the trimmed text length; exactly 500 characters is still accepted.
     */
    private static final int MAX_EDIT = 500;

    private TitleView mTitle;
    private ListView sm_list;
    private MoodListAdapter adapter;
    private EditText sm_edit;

    /**
     * True while a sign-in request is in flight, so repeated taps on the submit button send only
     * one request.
     */
    private boolean signining = false;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, SignInMoodActivity.class);
        // startActivityForResult ties the RESULT_OK set in setBackAndFinish to REQUEST_CODE in the
        // caller's onActivityResult.
        activity.startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_mood_layout);

        initTitle();
        initView();
        getMoodListInfo();
    }

    private void initTitle() {
        mTitle = (TitleView) findViewById(R.id.mTitle);
        mTitle.setTitle(R.string.signin_mood_title);
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setLeftButtonText(getString(R.string.send_back_left));
        mTitle.setRightButtonText(getString(R.string.send_back_right));
        mTitle.setRightButtonTextSize(25);
        mTitle.setFixRightButtonPadingTop();
        mTitle.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                comitSigninMood();
            }
        });
    }

    private void initView() {

        sm_list = (ListView) this.findViewById(R.id.sm_list);

        // Inflated without a parent and added as the list header, so the edit box scrolls together
        // with the suggestion rows.
        View listHander = getLayoutInflater().inflate(R.layout.activity_signin_moodedit_layout, null);

        sm_edit = (EditText) listHander.findViewById(R.id.sm_edit);
        sm_edit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or dragging on the edit box the parent is told not to
                // intercept, so drags scroll the text inside the box instead of the list; release
                // or cancel hands interception back.
                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    // 离开/正常中断
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    // 拖动
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    // 取消
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the EditText still handles
                // focus, cursor and its own scrolling.
                return false;
            }
        });

        sm_list.addHeaderView(listHander);

        adapter = new MoodListAdapter(new ArrayList<SigninMood>());

        sm_list.setAdapter(adapter);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击编辑框以外隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (SoftInputMethodUtil.isHideInput(sm_edit, ev)) {
                SoftInputMethodUtil.HideSoftInput(sm_edit.getWindowToken());
            }
        }
        // The event is still dispatched normally, so the touched view also receives it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 提交签到心情
     */
    private void comitSigninMood() {

        // Length is measured after trimming, so surrounding spaces do not count; an empty box is
        // not rejected here and is sent as empty text.
        if (sm_edit.getText().toString().trim().length() > MAX_EDIT) {
            Toast.makeText(this, getString(R.string.signin_mood_max_toast), Toast.LENGTH_LONG).show();
        } else {
            sendMood2Web(sm_edit.getText().toString().trim());
        }
    }

    private void getMoodListInfo() {
        AppService.getInstance().getSigninMoodListAsync(new IAsyncCallback<ApiDataResult<List<SigninMood>>>() {

            @Override
            public void onComplete(ApiDataResult<List<SigninMood>> data) {
                // data.data may be null, in which case the adapter reports zero rows; on error the
                // list simply stays empty.
                if (data != null && data.resultCode == 0) {
                    adapter.setList(data.data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
            }
        });
    }

    private void sendMood2Web(final String content) {

        // Ignored while a previous request is pending; the flag is cleared on error and at the end
        // of onComplete.
        if (signining) return;
        signining = true;

        AppService.getInstance().userSigninAsync(content, new IAsyncCallback<ApiDataResult<UserSignin>>() {

            @Override
            public void onError(ErrorInfo error) {
                signining = false;
                Toast.makeText(SignInMoodActivity.this, "签到失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<UserSignin> result) {

                if (result.resultCode == 0) {
                    // When the response carries a task award, the reward dialog is shown first and
                    // either of its buttons completes the sign-in; otherwise completion happens at
                    // once.
                    if (result.data != null && result.data.userTaskAward != null) {
                        NoviceTaskDialog dialog = new NoviceTaskDialog(SignInMoodActivity.this, result.data.userTaskAward);
                        dialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                            @Override
                            public void confirm() {
                                signinSucceed();
                                setBackAndFinish();
                            }

                            @Override
                            public void cancel() {
                                signinSucceed();
                                setBackAndFinish();
                            }
                        });
                        dialog.show();
                    } else {
                        signinSucceed();
                        setBackAndFinish();
                    }
                } else {
                    // A nonzero resultCode keeps the screen open and shows the server message so
                    // the user can submit again.
                    Toast.makeText(SignInMoodActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
                // Cleared even while the reward dialog is still showing; in that case finishing
                // happens later from the dialog's button callbacks.
                signining = false;
            }
        });
    }

    private void signinSucceed() {
        // Local broadcasts reach only receivers inside this app; the first carries a true flag
        // under its own extra key, the second has no extras.
        Intent intentStatus = new Intent();
        intentStatus.setAction("com.ixrorex.shouxiner.sign.already");
        intentStatus.putExtra("com.ixrorex.shouxiner.sign.already.data", true);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intentStatus);
        Intent intentResult = new Intent();
        intentResult.setAction("com.ixrorex.shouxiner.sign.create");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intentResult);
        Toast.makeText(this, getString(R.string.sign_in_calendar_toast_signin_successfully), Toast.LENGTH_SHORT).show();
    }

    private void setBackAndFinish() {
        // Must come before finish so the caller's onActivityResult sees RESULT_OK and
        // isSignInMoodBack returns true.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * @category 心情模型
     */
    class MoodListAdapter extends BaseAdapter {

        /**
         * May be null after setList with a missing server list; getCount and getItem treat that as
         * empty.
         */
        private List<SigninMood> list;

        public MoodListAdapter(List<SigninMood> list) {
            this.list = list;
        }

        public List<SigninMood> getList() {
            return list;
        }

        public void setList(List<SigninMood> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            if (list != null)
                return list.size();
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            if (list != null)
                return list.get(arg0);
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as its id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // A new row is inflated only when no recycled view is offered; the Holder tag
                // caches the text view for later reuse.
                convertView = getLayoutInflater().inflate(R.layout.activity_signin_mooditem_layout, null);
                holder.sm_item_text = (TextView) convertView.findViewById(R.id.sm_item_text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // position is the adapter's own index and does not count the header view the ListView
            // adds in front.
            SigninMood item = list.get(position);
            holder.sm_item_text.setText(item.content);
            // A fresh listener on every bind keeps the click tied to the mood currently shown in a
            // recycled row.
            convertView.setOnClickListener(new ItemClick(item.id, item.content));
            return convertView;
        }

        class Holder {
            private TextView sm_item_text;
        }

    }

    /**
     * @category 点击事件
     */
    class ItemClick implements View.OnClickListener {

        private int id;
        private String content;

        /**
         * Captures one mood's id and text at bind time and hands them to moodReplace2Edit on
         * click.
         */
        public ItemClick(int id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public void onClick(View arg0) {
            moodReplace2Edit(id, content);
        }

    }

    /**
     * @category 心情替换
     */
    private void moodReplace2Edit(int id, final String content) {
        String src = sm_edit.getText().toString().trim();
        // Tapping the mood whose text equals the trimmed box content does nothing.
        if (content.equals(src)) return;
        // An empty box is filled directly; any other text needs confirmation through the select
        // dialog, whose ok callback performs the same replace and scroll.
        if (src.length() == 0) {
            sm_edit.setText(content);
            // 强制布局在最上面
            sm_list.setSelectionFromTop(0, 0);
        } else
            SendCircleClassActivitySelectToastActivity.startSelectCustom(this
                    , new SendCircleClassActivitySelectToastActivity.SelectToastBacker() {
                        @Override
                        public void ok() {
                            sm_edit.setText(content);
                            // Position 0 is the header holding the edit box, so this scrolls the
                            // box back into view.
                            sm_list.setSelectionFromTop(0, 0);
                        }

                        @Override
                        public void cancel() {

                        }
                    }, getString(R.string.signin_mood_replace_toast), getString(R.string.cancel), getString(R.string.ok));
    }

    public static boolean isSignInMoodBack(int requestCode, int resultCode) {
        // Both must match: a RESULT_OK from a different request, or a cancelled return from this
        // one, gives false.
        return REQUEST_CODE == requestCode && resultCode == RESULT_OK;
    }
}
