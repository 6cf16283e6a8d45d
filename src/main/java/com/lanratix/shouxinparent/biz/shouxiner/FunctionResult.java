package com.lanratix.shouxinparent.biz.shouxiner;

import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;

import org.json.JSONObject;

/**
 * 函数命令的结果，以 JSON 文本回传给网页：{"resultCode":..,"resultMsg":..,"args":{..}}
 */
public class FunctionResult {
    private int mResultCode;
    private String mResultMsg;
    private final JSONObject mArgs = new JSONObject();

    public FunctionResult(int resultCode, String resultMsg) {
        mResultCode = resultCode;
        mResultMsg = resultMsg;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        mResultMsg = resultMsg;
    }

    public void setArg(String name, Object value) {
        JSONObjectExtensions.putOpt(mArgs, name, value);
    }

    public void setArg(String name, long value) {
        JSONObjectExtensions.putOpt(mArgs, name, value);
    }

    public void setArg(String name, double value) {
        JSONObjectExtensions.putOpt(mArgs, name, value);
    }

    public String getTextResults() {
        JSONObject jo = new JSONObject();
        JSONObjectExtensions.putOpt(jo, "resultCode", mResultCode);
        JSONObjectExtensions.putOpt(jo, "resultMsg", mResultMsg);
        JSONObjectExtensions.putOpt(jo, "args", mArgs);
        return jo.toString();
    }
}
