package com.ixrorex.shouxiner;

/**
 * 接口/连接出错时的全局回调（App在AppService和ImService上设置）。
 */
public interface IErrorListener {
	void onError(Throwable error);
}
