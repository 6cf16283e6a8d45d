package com.qiyukf.unicorn.login;

import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.unicorn.login.http.HttpException;
import com.qiyukf.unicorn.login.http.HttpUtil2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 向客服服务器换取云信登录信息
 */
final class LoginApi {

    /**
     * @param userId 第三方用户 id，可为空（匿名用户）
     * @param deviceId 设备 id
     * @return 登录信息；请求失败或服务器未给出登录信息时返回 null
     */
    static LoginResult fetchLoginInfo(String userId, String deviceId) {
        Map<String, String> parms = new HashMap<>();
        parms.put("foreignid", userId);
        parms.put("deviceid", deviceId);
        try {
            // Answer: {"code":200,"info":{"accid":"...","token":"...","exchange":"..."}}
            JSONObject json = new JSONObject(HttpUtil2.post("/webapi/user/login", parms));
            if (json.optInt("code") != 200) {
                return null;
            }
            JSONObject info = json.getJSONObject("info");
            LoginResult result = new LoginResult();
            result.loginInfo = new LoginInfo(info.getString("accid"), info.getString("token"));
            result.exchanges = info.optString("exchange", null);
            return result;
        } catch (HttpException e) {
            com.qiyukf.nimlib.g.a_2.a("login", "fetch login info failed: " + e.getCode() + " " + e.getMessage());
        } catch (JSONException e) {
            com.qiyukf.nimlib.g.a_2.a("login", "bad login info: " + e.getMessage());
        }
        return null;
    }

}
