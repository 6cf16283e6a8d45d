/*
 * Takes a payment for a red packet of a given amount, letting the user pick Alipay or WeChat Pay,
 * and reports the outcome to the calling activity as its result. startForResult packs the
 * recipient, amount, scene and remark into intent extras, which onCreate reads back before showing
 * the amount and registering a local broadcast receiver. Tapping confirm asks AppService for
 * channel-specific payment info, then hands it to payWithAli or payWithWx. Alipay returns its
 * outcome directly to onPostExecute, while WeChat's outcome arrives later as a local broadcast.
 * That broadcast is acted on only while mWaitingWxPayResult is set, and either path finishes the
 * activity with RESULT_OK or RESULT_PAY_FAILED, or leaves it open on user cancel.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.RedPackPay;
import com.ixrorex.shouxiner.pay.alipay.PayResult;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import com.ixrorex.shouxiner.scheme.shouxiner.ShouxinerUtil;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.TitleView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RedpackPayActivity extends ActivityBase implements View.OnClickListener{

    public static final String TAG = RedpackPayActivity.class.getSimpleName();

    public static final String EXTRA_AMOUNT = "extra_amount";
    public static final String EXTRA_REMARK = "extra_remark";

    private static final int PAY_CHANNEL_ALIPAY = 1;        //支付宝支付方式
    private static final int PAY_CHANNEL_WXPAY = 2;         //微信支付方式

    /**
     * Android defines RESULT_OK as -1 and RESULT_CANCELED as 0, so 2 lets the caller tell a failed
     * payment apart from the user simply backing out.
     */
    private static final int RESULT_PAY_FAILED = 2;

    private TitleView mTitle;
    private String mToUid;
    private int mScene;
    private String mSceneInfo;
    private String mRemark;
    private double mAmount;
    private TextView mPayAmount;
    private RelativeLayout mAlipayLayout;
    private IcomoonTextView mAlipayChoose;
    private RelativeLayout mWxpayLayout;
    private IcomoonTextView mWxpayChoose;
    private TextView mConfirmTv;

    /**
     * If the user confirms without tapping either row, the payment goes through Alipay.
     */
    private int mPayChannel = PAY_CHANNEL_ALIPAY;
    /**
     * Set only in payWithWx just before the WeChat request is sent, so broadcasts that arrive when
     * no WeChat payment is pending are ignored.
     */
    private boolean mWaitingWxPayResult = false;

    /**
     * Handles the WeChat Pay outcome rebroadcast on the local bus. Success finishes with
     * RESULT_OK, user cancel (-2) only logs and keeps the page open for another try, and any other
     * code, including the -1 default when errCode is absent, finishes with RESULT_PAY_FAILED.
     */
    private BroadcastReceiver mWxPayMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWaitingWxPayResult) {
                int PAY_ERRCODE = intent.getIntExtra("errCode", -1);
                String errStr = intent.getStringExtra("errStr");

                // 0: success, -2: canceled by user
                if (PAY_ERRCODE == 0) {
                    Toast.makeText(RedpackPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    RedpackPayActivity.this.setResult(RESULT_OK);
                    finish();
                } else if (PAY_ERRCODE == -2) {
                    Log.d(TAG, "用户取消: " + errStr);
                } else  {
                    Toast.makeText(RedpackPayActivity.this, "支付失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    RedpackPayActivity.this.setResult(RESULT_PAY_FAILED);
                    finish();
                }
            }
            // Cleared whether or not the broadcast was acted on, so at most one broadcast is
            // handled per sent request.
            mWaitingWxPayResult = false;
        }
    };



    /**
     * The map keys must match the ones onCreate reads; the three literal keys are repeated there
     * rather than shared as constants. For example, amount 5.0 travels as a double under
     * EXTRA_AMOUNT and is shown as "5.00".
     */
    public static void startForResult(Activity activity, String toUid, double amount, int scene, String sceneInfo, String remark, int requestCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("extra_to_uid", toUid);
        map.put(RedpackPayActivity.EXTRA_AMOUNT, amount);
        map.put("extra_scene", scene);
        map.put("extra_scene_info", sceneInfo);
        map.put(RedpackPayActivity.EXTRA_REMARK, remark);
        IntentUtil.newIntentForResult(activity, RedpackPayActivity.class, map, requestCode);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_redpack_pay);


        mToUid = getIntent().getStringExtra("extra_to_uid");
        // A missing amount falls back to 0 and would be sent to the server as such.
        mAmount = getIntent().getDoubleExtra(RedpackPayActivity.EXTRA_AMOUNT, 0);
        mScene = getIntent().getIntExtra("extra_scene", 0);
        mSceneInfo = getIntent().getStringExtra("extra_scene_info");
        mRemark = getIntent().getStringExtra(RedpackPayActivity.EXTRA_REMARK);

        bindViews();

        // Registered for the whole life of the activity (unregistered in onDestroy), so the result
        // can still be received after the WeChat app returns control here.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mWxPayMsgReceive, new IntentFilter("com.ixrorex.shouxiner.webview.ShouxinerWebView.wxpay_result"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mWxPayMsgReceive);
    }


    private void bindViews() {

        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitle(getString(R.string.redpack_pay_title));
        mTitle.setLeftButtonAsFinish(this);

        mPayAmount = (TextView) findViewById(R.id.pay_amount);
        mAlipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
        mAlipayChoose = (IcomoonTextView) findViewById(R.id.alipay_choose);
        mWxpayLayout = (RelativeLayout) findViewById(R.id.wxpay_layout);
        mWxpayChoose = (IcomoonTextView) findViewById(R.id.wxpay_choose);
        mConfirmTv = (TextView) findViewById(R.id.pay_confirm);

        // Two decimals in the default locale, e.g. 12.5 shows as "12.50".
        mPayAmount.setText(String.format("%.2f", mAmount));

        mAlipayLayout.setOnClickListener(this);
        mWxpayLayout.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The two rows behave as a radio pair: each tap swaps the chosen and unchosen glyphs and
        // colours between them. mPayChannel must be kept in step with whichever row shows as
        // chosen.
        switch (v.getId()) {

            case R.id.wxpay_layout:
                mAlipayChoose.setText("\uE91D");    //unchecked
                mAlipayChoose.setTextColor(getResources().getColor(R.color.white6));
                mWxpayChoose.setText("\uE629");
                mWxpayChoose.setTextColor(getResources().getColor(R.color.orange5));
                mPayChannel = PAY_CHANNEL_WXPAY;
                break;
            case R.id.alipay_layout:
                mAlipayChoose.setText("\uE629");    //checked
                mAlipayChoose.setTextColor(getResources().getColor(R.color.orange5));
                mWxpayChoose.setText("\uE91D");
                mWxpayChoose.setTextColor(getResources().getColor(R.color.white6));
                mPayChannel = PAY_CHANNEL_ALIPAY;
                break;
            case R.id.pay_confirm:
                getPayTransfer();
                break;
        }
    }



    /**
     * Sends the selected channel to the server so that payInfo comes back in that channel's
     * format. mPayChannel is read again when the response arrives, so the payment path follows the
     * selection at that moment.
     */
    private void getPayTransfer() {

        AppService.getInstance().getRedpackTransferAsync(mToUid, mAmount, mPayChannel,
                mScene, mSceneInfo, mRemark, new IAsyncCallback<ApiDataResult<RedPackPay>>() {
                    @Override
                    public void onError(ErrorInfo e) {
                        Toast.makeText(RedpackPayActivity.this, "获取支付信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(ApiDataResult<RedPackPay> res) {
                        // A non-zero server code shows the server's message and stops. A zero code
                        // with null data does nothing visible.
                        if (res.resultCode != 0) {
                            Toast.makeText(RedpackPayActivity.this, res.resultMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (res.data != null) {
                            if (mPayChannel == PAY_CHANNEL_ALIPAY) {
                                payWithAli(res.data.payInfo);
                            } else if (mPayChannel == PAY_CHANNEL_WXPAY) {
                                payWithWx(res.data.payInfo);
                            }
                        }

                    }
                });
    }


    /**
     * payV2 blocks until the Alipay flow returns, so it is run inside doInBackground. Its status
     * string is mapped to a FunctionResult code that onPostExecute acts on.
     */
    private void payWithAli(String payInfo) {

        CachedThreadPool.getInstance().execute(new AsyncTask<Void, Void, FunctionResult>() {

            @Override
            protected FunctionResult doInBackground(Void... voids) {
                FunctionResult res = null;
                try {

                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(RedpackPayActivity.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> payResult = alipay.payV2(payInfo, true);
                    PayResult result = new PayResult(payResult);

                    // 判断resultStatus 为9000则代表支付成功
                    String resultStatus = result.getResultStatus();
                    // Mapping used below: "9000"→0 success, "8000"→100 pending, "6001"→101
                    // cancelled, "4000"→102 (its memo kept), anything else →2 with all details,
                    // and a thrown exception →3.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        res = new FunctionResult(0, "支付成功");
                    } else {
                        // "8000" 代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            res = new FunctionResult(100, null);

                        } else {

                            if (TextUtils.equals(resultStatus, "6001")) {
                                res = new FunctionResult(101, "操作已取消");

                            } else if (TextUtils.equals(resultStatus, "4000")) {
                                res = new FunctionResult(102, result.getMemo());

                            } else {
                                res = new FunctionResult(2, "resultStatus=" + resultStatus + ", resultInfo=" + result.getResult() + ", memo=" + result.getMemo());
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Any failure while building or calling PayTask ends up here instead of
                    // escaping the background step.
                    res = new FunctionResult(3, ex.getMessage());
                }

                return res;
            }



            @Override
            protected void onPostExecute(FunctionResult result) {
                // Only code 0 counts as paid. Codes 101 (cancel) and 102 (status "4000", reported
                // as no Alipay client) keep the page open. Every other code, including 100 for a
                // still-pending "8000", finishes as failed and shows the code, e.g. "…：100".
                if (result.getResultCode() == 0) {
                    Toast.makeText(RedpackPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getResultCode() == 101) {
                    // canceled by user: nothing to do
                } else if (result.getResultCode() == 102) {
                    Toast.makeText(RedpackPayActivity.this, "未检测到支付宝客户端，请选择其他支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RedpackPayActivity.this, "支付失败，请稍后重试：" + result.getResultCode(), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_PAY_FAILED);
                    finish();
                }
            }

        });
    }

    private void payWithWx(String payInfo) {

        // payInfo is expected to be URL query parameters whose keys (appid, partnerid, prepayid,
        // package, noncestr, timestamp, sign) are read below. A missing key yields null in the
        // request.
        Map<String, String> params = ShouxinerUtil.urlParamsToMap(payInfo);

        IWXAPI mWxApi = WXAPIFactory.createWXAPI(RedpackPayActivity.this, null);
        // Checked before the flag is set, so a missing WeChat app leaves no pending wait behind.
        if (!mWxApi.isWXAppInstalled()) {
            Log.d(TAG, "微信未安装");
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        PayReq req = new PayReq();
        req.appId = params.get("appid");
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.packageValue = params.get("package");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        // The signature is taken as supplied by the server, not computed on the device.
        req.sign = params.get("sign");

        // Registers under the app id from the server's params, the same one placed in req.appId.
        mWxApi.registerApp(params.get("appid"));

        // Must be set before sendReq, so the result broadcast that follows the WeChat flow is
        // handled by mWxPayMsgReceive.
        mWaitingWxPayResult = true;
        if(!mWxApi.sendReq(req)){
            Log.d(TAG, "操作失败！");
        }
    }


}
