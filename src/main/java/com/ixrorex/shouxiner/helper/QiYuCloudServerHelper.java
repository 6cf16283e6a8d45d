/*
 * Configures the Unicorn customer-service SDK by building one shared YSFOptions object with
 * notification and chat-UI settings, then supplying visitor information and switching
 * notifications on or off. initCloudServer must run first, because it stores the context that
 * getServerOptions reads to resolve colors. setUserIcon and enableNotify later modify the same
 * cached options object that was passed to Unicorn.init. Visitor data is a JSON array of key/value
 * items, and the user's name and phone are included only when testData is true and a user is
 * logged in.
 */
package com.ixrorex.shouxiner.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrorex.common.Environment;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.User;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

public class QiYuCloudServerHelper {

    private static final String APP_KEY="YOUR_QIYU_APP_KEY";
    /**
     * Built once on first request and then reused; every setter here writes into this single
     * instance.
     */
    private static YSFOptions mOptins=null;
    /**
     * Set only by initCloudServer; it must be non-null the first time getServerOptions builds the
     * options, or resolving the colors fails.
     */
    private static Context mContext=null;

    /**
     * 七鱼云客服初始化，在 Application 的  onCreate() 方法中添加
     * @param context
     */
    public static void initCloudServer(Application context){
        mContext=context;
        Unicorn.init(context, APP_KEY, getServerOptions());
    }

    private static YSFOptions getServerOptions() {

        // Lazy build: later calls return the same object, so settings changed by setUserIcon
        // persist across calls.
        if(mOptins==null){
            YSFOptions options = new YSFOptions();
            options.statusBarNotificationConfig = new StatusBarNotificationConfig();
            options.statusBarNotificationConfig.notificationSmallIconId = R.drawable.ic_im_not_parent;

            UICustomization customization = new UICustomization();
            customization.msgBackgroundColor = mContext.getResources().getColor(R.color.main_bg_color);
            customization.tipsTextColor = mContext.getResources().getColor(R.color.gray3);
            customization.msgListViewDividerHeight=40;
            customization.leftAvatar="drawable://2131231341";
            customization.tipsTextSize = 12;
            customization.msgItemBackgroundLeft=R.drawable.qiyu_message_item_selector;
            customization.textMsgColorLeft=mContext.getResources().getColor(R.color.srs_text);
            customization.textMsgColorRight=mContext.getResources().getColor(R.color.srs_text);
            customization.textMsgSize=18;

            options.uiCustomization = customization;

            mOptins=options;

        }

        return mOptins;
    }

    public static void setUserIcon(boolean loadIcon){

        // Called only to make sure mOptins exists before it is written to below; its return value
        // is ignored.
        getServerOptions();

        // Falls back to the fixed drawable avatar when loadIcon is false or no user is logged in.
        if (loadIcon&&
                AppService.getInstance().getCurrentUser()!=null) {
            mOptins.uiCustomization.rightAvatar=
                    AppService.getInstance().getCurrentUser().icon;
        } else {
            mOptins.uiCustomization.rightAvatar="drawable://2131231522";
        }
    }

    private static void setNotifyActivity(Activity activity){
        // Requires mOptins to be built already, by initCloudServer or setUserIcon; otherwise this
        // dereference fails.
        mOptins.statusBarNotificationConfig.notificationEntrance = activity.getClass(); // 点击通知栏跳转到该Activity
    }

    /**
     * 启用消息通知
     */
    public static void enableNotify(Activity activity){
        setNotifyActivity(activity);
        // enableNotify and disableNotify differ only in the account passed to setChattingAccount:
        // MSG_CHATTING_ACCOUNT_NONE here versus the literal "all".
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    /**
     * 停用消息通知
     */
    public static void disableNotify(){
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    public static void setUserInfo(boolean testData){
        Unicorn.setUserInfo(getCurrentUserInfo(testData));
    }

    private static YSFUserInfo getCurrentUserInfo(boolean testData){
        // 设置访客的用户信息数据
        YSFUserInfo userInfo = new YSFUserInfo();
        // The visitor data is the JSON array serialized as a string.
        userInfo.data = userInfoData(testData).toString();

        // userId is set only when testData is true; in that case a logged-in user is required,
        // because uid is read without a null check.
        if(testData){
            userInfo.userId=""+AppService.getInstance().getCurrentUser().uid;
        }

        return userInfo;
    }

    /**
     *
     * @param testData true代表已登录，显示具体的用户信息数据，false代表未登录，显示设备的数据
     * @return
     */
    private static JSONArray userInfoData(boolean testData) {

        User user= AppService.getInstance().getCurrentUser();

        JSONArray array = new JSONArray();
        // 添加固定字段用户名和手机号, label为显示文本, href为超链接
        if(testData&&user!=null){
            // Name and phone are added without an index or label; the device items below carry
            // indices 0 to 3 and labels.
            array.add(userInfoDataItem("real_name", user.userName, false, -1, null, null));//真实姓名
            array.add(userInfoDataItem("mobile_phone", user.mobile, false, -1, null, null));//手机号码
        }

        //app版本
        array.add(userInfoDataItem("app_version", "家长版-"+Environment.getPackageVersionName(), false, 0, "应用版本", null));
        //系统版本
        array.add(userInfoDataItem("system_version", Build.VERSION.RELEASE, false, 1, "系统版本", null));
        //机型
        array.add(userInfoDataItem("device_manufacturer", Build.MANUFACTURER, false, 2, "机型", null));
        //模块
        array.add(userInfoDataItem("device_model", Build.MODEL, false, 3, "模块", null));

        return array;
    }

    /**
     * Optional fields are written only when meaningful: hidden only when true, index only when
     * non-negative, and label and href only when non-empty. For example, ("mobile_phone", "123",
     * false, -1, null, null) yields {"key":"mobile_phone","value":"123"}.
     */
    private static JSONObject userInfoDataItem(String key, Object value, boolean hidden, int index, String label, String href) {
        JSONObject object = new JSONObject();
        object.put("key", key);
        object.put("value", value);

        if (hidden) {
            object.put("hidden", true);
        }

        if (index >= 0) {
            object.put("index", index);
        }

        if (!TextUtils.isEmpty(label)) {
            object.put("label", label);
        }

        if (!TextUtils.isEmpty(href)) {
            object.put("href", href);
        }

        return object;
    }
}
