package com.ixrorex.shouxiner.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付(PayTask.payV2)返回的结果：resultStatus 为 "9000" 表示支付成功。
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null)
			return;
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus"))
				resultStatus = rawResult.get(key);
			else if (TextUtils.equals(key, "result"))
				result = rawResult.get(key);
			else if (TextUtils.equals(key, "memo"))
				memo = rawResult.get(key);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
