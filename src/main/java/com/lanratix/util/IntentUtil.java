/*
 * Builds and fires explicit Intents for the app's screens, carrying the extras each target reads.
 * The launchers for the main and start screens choose task flags by App.isGingerbread(): that
 * branch mostly uses CLEAR_TOP, while the other branch uses NEW_TASK with CLEAR_TASK to replace
 * the whole task. The Fragment-based launchers pass a User and an edit type to FilterActivity,
 * optionally for a result under FILTER_REQUEST_CODE, which the calling fragment must match in
 * onActivityResult.
 */
package com.lanratix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.biz.activity.MainUiActivity;
import com.lanratix.shouxinparent.json.RecUser;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.FilterActivity;
import com.lanratix.shouxinparent.ui.PublicNoticeActivity;
import com.lanratix.shouxinparent.ui.SexConfirmActivity;
import com.lanratix.shouxinparent.ui.StartActivity;
import com.lanratix.shouxinparent.ui.TosActivity;
import com.lanratix.shouxinparent.ui.V1Activity;

public class IntentUtil {

    /**
     * Request code that comes back to the fragment's onActivityResult when startFilterActivity is
     * called with result true.
     */
    public static final int FILTER_REQUEST_CODE = 121;
    /**
     * Extra keys set by starSexConfirmActivity.
     */
    public final static String KEY_ACCOUNT_TYPE = "account_type";
    public final static String KEY_ACCOUNT_NAME = "account_name";

    /**
     * The context may not be an Activity, so both branches set NEW_TASK. TASK_ON_HOME places the
     * task over the home screen, so Back from the main UI goes home.
     */
    public static final void startMainUiActivityFromMatchNoti(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, MainUiActivity.class);
        if (App.isGingerbread()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK // 清空原有任务栈
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        }

        ctx.startActivity(intent);
    }

    public static final void startMainUiActivity(Activity ctx, int index) {
        Intent intent = new Intent();
        intent.setClass(ctx, MainUiActivity.class);
        if (App.isGingerbread()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清空原有任务栈
        }

        // A negative index adds no tab_index extra; the one-argument overload passes -1 for this.
        if(index >= 0) {
            intent.putExtra("tab_index", index);
        }

        ctx.startActivity(intent);
    }

    public static final void startMainUiActivity(Activity ctx) {
        startMainUiActivity(ctx, -1);
    }

    public static final void startStartActivity(Context ctx) {
        Intent intent = new Intent();
        // A non-Activity context cannot start an activity without NEW_TASK. On the other branch,
        // setFlags replaces this flag but includes NEW_TASK again.
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setClass(ctx, StartActivity.class);
        if (App.isGingerbread()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清空原有任务栈
        }

        ctx.startActivity(intent);
    }

    public static final void startActivity(Activity ctx, Class<? extends Activity> openClazz) {
        Intent intent = new Intent();
        intent.setClass(ctx, openClazz);
        ctx.startActivity(intent);
    }

    /**
     * 激活头像界面
     */
    public static final void startV1Activity(Activity ctx, User user) {
        Intent intent = new Intent();
        intent.setClass(ctx, V1Activity.class);
        intent.putExtra("extar_data_user", user);
        intent.putExtra("user_self", user);
        ctx.startActivity(intent);
    }

    /**
     * 激活公开告白界面
     */
    public static final void startPoblicNoticeActivity(Activity ctx, long userId) {
        Intent intent = new Intent();
        intent.setClass(ctx, PublicNoticeActivity.class);
        intent.putExtra("userid_key", userId);
        intent.putExtra("is_from_im", false);
        ctx.startActivity(intent);
    }

    public static final void startPoblicNoticeActivity(Activity ctx, String uname) {
        startPoblicNoticeActivity(ctx, uname, false);
    }

    /**
     * Opened by user name; im sets the is_from_im extra.
     */
    public static final void startPoblicNoticeActivity(Activity ctx, String uname, boolean im) {
        Intent intent = new Intent();
        intent.setClass(ctx, PublicNoticeActivity.class);
        intent.putExtra("uname", uname);
        intent.putExtra("is_from_im", im);
        ctx.startActivity(intent);
    }

    /**
     * 激活公开告白界面
     */
    public static final void startPoblicNoticeActivity(Activity ctx, RecUser user) {
        Intent intent = new Intent();
        intent.setClass(ctx, PublicNoticeActivity.class);
        intent.putExtra("user_key", user);
        ctx.startActivity(intent);
    }

    public static final void startActivity(Activity ctx, Intent intent) {
        ctx.startActivity(intent);
    }

    public static final void starSexConfirmActivity(Activity ctx, String type, String name) {
        Intent intent = new Intent();
        intent.putExtra(KEY_ACCOUNT_TYPE, type);
        // A null name leaves the account_name extra out entirely.
        if(name != null) {
            intent.putExtra(KEY_ACCOUNT_NAME, name);
        }
        intent.setClass(ctx, SexConfirmActivity.class);
        ctx.startActivity(intent);
    }

    public static final void starSexConfirmActivity(Activity ctx, String type) {
        starSexConfirmActivity(ctx, type, null);
    }

    /**
     * 打开服务使用条款界面
     */
    public static void openTosActivity(Activity ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, TosActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * 打开 FilterActivity，type 为编辑类型，result 为 true 时以 FILTER_REQUEST_CODE 等待返回结果
     */
    public static final void startFilterActivity(Fragment ctx, int type, User user, boolean result) {
        if (user == null) {
            throw new IllegalArgumentException("User 对象不能为null哦！");
        }

        Intent intent = new Intent();
        intent.setClass(ctx.getActivity(), FilterActivity.class);
        intent.putExtra("edit_type", type);
        intent.putExtra("user_self", user);
        if (result) {
            ctx.startActivityForResult(intent, FILTER_REQUEST_CODE);
        } else {
            ctx.startActivity(intent);
        }

    }

    /**
     * Edit type 1, awaiting a result.
     */
    public static final void startMyBaseInfoActivity(Fragment ctx, User user) {
        startFilterActivity(ctx, 1, user, true);
    }

    /**
     * Despite its name, this overload opens FilterActivity with no edit_type extra, and it throws
     * for a null user.
     */
    public static final void startV1Activity(Fragment ctx, User user) {
        if (user == null) {
            throw new IllegalArgumentException("User 对象不能为null哦！");
        }
        Intent intent = new Intent();
        intent.setClass(ctx.getActivity(), FilterActivity.class);
        intent.putExtra("user_self", user);
        ctx.startActivity(intent);
    }

    /**
     * Edit type 3, awaiting a result; the match filter below uses type 2 and awaits nothing.
     */
    public static final void startSearchFilterActivity(Fragment ctx, User user) {
        startFilterActivity(ctx, 3, user, true);
    }

    public static final void startMatchFilterActivity(Fragment ctx, User user) {
        startFilterActivity(ctx, 2, user, false);
    }
}
