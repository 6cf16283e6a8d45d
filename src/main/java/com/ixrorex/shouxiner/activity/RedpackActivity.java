/*
 * Lets the user send a red packet. onCreate reads the recipient, scene and scene info from the
 * intent and asks AppService for that scene's amount options. Once at least three options arrive,
 * the first three are shown as choices. Picking one stores its amount and shows its remark as the
 * hint, and pay hands the amount, remark, scene and recipient to RedpackPayActivity under request
 * 0. A RESULT_OK from that screen is passed back to this activity's caller and closes it.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.RedPackAmount;
import com.ixrorex.shouxiner.model.RedPackAmountList;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedpackActivity extends ActivityBase implements View.OnClickListener {
    public static final String EXTRA_SCENE = "extra_scene";
    public static final String EXTRA_SCENE_INFO = "extra_scene_info";
    public static final String EXTRA_TO_UID = "extra_to_uid";

    private TitleView mTitle;
    private TextView mAmount1;
    private TextView mAmount2;
    private TextView mAmount3;
    private EditText mAmountRemark;
    private TextView mAmountReal;
    private TextView mAmountPay;
    /**
     * Scene code from EXTRA_SCENE, 0 when absent. It is sent with the amount request and passed on
     * to payment.
     */
    private int mScene;
    private String mSceneInfo;

    private List<RedPackAmount> mAmountList;
    private String mToUid;
    /**
     * Amount of the selected option. 0 means nothing is chosen yet, and pay does nothing while it
     * stays 0.
     */
    private double mPayReal = 0;

    /**
     * 发送红包
     * @param context
     * @param sceneInfo
     *   sceneInfo的意义与主要scene有关。
     *      如果scene是SCENE_WALLET, sceneInfo应该为空
     *      如果是SCENE_CHAT, sceneInfo需要传递detailId，还带双方的customerUid, 即"PTPName双方进行聊天的UserId" + ":" + "拥有该聊天会话的UserId" + ":" + detailId
     *      如果是SCENE_BADGE, sceneInfo需要传递badgeId
     *      如果是SCENE_REWARD, sceneInfo需要传递detailId
     */
    public static void start(Context context, String toUid, int scene, String sceneInfo) {
        // Packs the three extras that onCreate reads back, with no request code, unlike
        // startForResult.
        Map<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_TO_UID, toUid);
        extras.put(EXTRA_SCENE, scene);
        extras.put(EXTRA_SCENE_INFO, sceneInfo);
        IntentUtil.newIntent(context, RedpackActivity.class, extras);
    }

    /**
     * 发送红包
     * @param activity
     * @param sceneInfo
     *   sceneInfo的意义与主要scene有关。
     *      如果scene是SCENE_WALLET, sceneInfo应该为空
     *      如果是SCENE_CHAT, sceneInfo需要传递detailId，还带双方的customerUid, 即"PTPName双方进行聊天的UserId" + ":" + "拥有该聊天会话的UserId" + ":" + detailId
     *      如果是SCENE_BADGE, sceneInfo需要传递badgeId
     *      如果是SCENE_REWARD, sceneInfo需要传递detailId
     */
    public static void startForResult(Activity activity, String toUid, int scene, String sceneInfo, int requestCode) {
        // Same extras as start, plus the caller's request code, so the RESULT_OK set in
        // onActivityResult reaches that caller.
        Map<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_TO_UID, toUid);
        extras.put(EXTRA_SCENE, scene);
        extras.put(EXTRA_SCENE_INFO, sceneInfo);
        IntentUtil.newIntentForResult(activity, RedpackActivity.class, extras, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpack);

        mToUid = getIntent().getStringExtra(EXTRA_TO_UID);
        mScene = getIntent().getIntExtra(EXTRA_SCENE, 0);
        mSceneInfo = getIntent().getStringExtra(EXTRA_SCENE_INFO);

        bindViews();
        getAmountInfo();
    }

    private void bindViews() {
        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitle(getString(R.string.redpack_send));
        mTitle.setLeftButtonAsFinish(this);

        mAmount1 = (TextView) findViewById(R.id.amount_1);
        mAmount2 = (TextView) findViewById(R.id.amount_2);
        mAmount3 = (TextView) findViewById(R.id.amount_3);
        mAmountRemark = (EditText) findViewById(R.id.remark_et);
        mAmountReal = (TextView) findViewById(R.id.amount_real);
        mAmountPay = (TextView) findViewById(R.id.amount_pay);
    }

    @Override
    public void onClick(View v) {
        // The amount views get this listener only in updateAmount, after mAmountList holds at
        // least three entries, so the get(0) to get(2) calls below always have data.
        switch (v.getId()) {
            case R.id.amount_1:
                mAmount1.setBackgroundResource(R.drawable.bg_redpack_amount_select);
                mAmount2.setBackgroundResource(R.drawable.bg_redpack_amount_unselect);
                mAmount3.setBackgroundResource(R.drawable.bg_redpack_amount_unselect);
                mAmountRemark.setHint(mAmountList.get(0).remark);
                // Two decimals are shown here while the button label is an int cast. For example,
                // 5.5 appears as 5 on the button and 5.50 here.
                mAmountReal.setText(String.format("%.2f", mAmountList.get(0).amount));
                mPayReal = mAmountList.get(0).amount;
                break;
            case R.id.amount_2:
                mAmount1.setBackgroundResource(R.drawable.bg_redpack_amount_unselect);
                mAmount2.setBackgroundResource(R.drawable.bg_redpack_amount_select);
                mAmount3.setBackgroundResource(R.drawable.bg_redpack_amount_unselect);
                mAmountRemark.setHint(mAmountList.get(1).remark);
                mAmountReal.setText(String.format("%.2f", mAmountList.get(1).amount));
                mPayReal = mAmountList.get(1).amount;
                break;
            case R.id.amount_3:
                mAmount1.setBackgroundResource(R.drawable.bg_redpack_amount_unselect);
                mAmount2.setBackgroundResource(R.drawable.bg_redpack_amount_unselect);
                mAmount3.setBackgroundResource(R.drawable.bg_redpack_amount_select);
                mAmountRemark.setHint(mAmountList.get(2).remark);
                mAmountReal.setText(String.format("%.2f", mAmountList.get(2).amount));
                mPayReal = mAmountList.get(2).amount;
                break;
            case R.id.amount_pay:
                if (mPayReal == 0)
                    break;
                // A remark longer than 30 characters blocks payment without any message.
                if ( mAmountRemark.getText().length() > 30 ) {
                    break;
                }
                String remark = mAmountRemark.getText().toString();
                // An empty remark falls back to the hint, which the selected option's case set to
                // that option's remark.
                if(TextUtils.isEmpty(remark)) {
                    remark = mAmountRemark.getHint().toString();
                }
                RedpackPayActivity.startForResult(this, mToUid, mPayReal, mScene, mSceneInfo, remark, 0);
                break;
        }
    }

    private void getAmountInfo() {
        AppService.getInstance().getRedpackAmountsAsync(mScene, mSceneInfo, new IAsyncCallback<ApiDataResult<RedPackAmountList>>() {
            @Override
            public void onError(ErrorInfo error) {
                Toast.makeText(RedpackActivity.this, "获取红包金额失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<RedPackAmountList> result) {
                // resultCode 0 means success. Null data, a null list or fewer than three amounts
                // is still treated as an error, so nothing becomes clickable. A non-zero code
                // shows the server's message.
                if (0 == result.resultCode) {
                    if (result.data == null ||
                        result.data.amounts == null ||
                        result.data.amounts.size() < 3) {
                        Toast.makeText(RedpackActivity.this, "获取红包金额异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        mAmountList = result.data.amounts;
                        updateAmount();
                    }
                } else {
                    Toast.makeText(RedpackActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateAmount() {
        // The int cast drops fractions, for example 9.9 shows as 9. Listeners are attached only
        // here, so nothing responds to taps before data arrives.
        mAmount1.setText("" + (int) mAmountList.get(0).amount);
        mAmount2.setText("" + (int) mAmountList.get(1).amount);
        mAmount3.setText("" + (int) mAmountList.get(2).amount);
        mAmount1.setOnClickListener(this);
        mAmount2.setOnClickListener(this);
        mAmount3.setOnClickListener(this);
        mAmountPay.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked. Only RESULT_OK matters, and it is passed on without any
        // data.
        if (Activity.RESULT_OK == resultCode) {
            // 红包发送成功
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
