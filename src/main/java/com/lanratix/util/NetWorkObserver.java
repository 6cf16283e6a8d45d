/*
 * Tracks the device's connectivity by registering a broadcast receiver for connectivity changes
 * once a context is supplied through setService. Each broadcast recomputes the current network
 * type with getNetWorkStatus and compares it with the type last stored on App. A change sends a
 * disconnect command to the push service. When auto-login is on and an account jid exists, it then
 * sends either a disconnect or a connect command, depending on whether the new type is negative.
 */
package com.lanratix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.service.PushCommand;

/**
 * 网络状态变更监听
 */
public class NetWorkObserver {
	private static final String TAG = "networkobserver";
	private NetworkInfo mNetworkInfo;

	// 网络连接变化广播
	public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/** 上下文对象 */
	private Context context;
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static NetWorkObserver _inst = null;

	/**
	 * Fetched on the first getNetWorkStatus call that has a non-null context, then cached.
	 */
	ConnectivityManager connManager = null;

	public static NetWorkObserver getInstance() {
		return (_inst != null) ? _inst : (_inst = new NetWorkObserver());
	}

	public Context getService() {
		return context;
	}

	/**
	 * Must be called before getNetWorkStatus can return anything but -1, because the receiver is
	 * registered on this context.
	 */
	public void setService(Context context) {
		this.context = context;

		registerDateTransReceiver();
	}

	/**
	 * 当前网络类型: -1 无网络信息, -2 未连接, 否则为 NetworkInfo.getType()
	 */
	public int getNetWorkStatus() {
		// Stays -1 when context is null, when there is no active network, or when any Throwable is
		// caught below.
		int netType = -1;
		try {
			
			if (context != null) {
				if (null == connManager) {
					connManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
				}
				NetworkInfo ni = connManager.getActiveNetworkInfo();
				if (ni != null) {
					boolean isConnected = ni.isConnected();
					if (isConnected) {
						netType = ni.getType();
					} else {
						netType = -2;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return netType;
	}

	/**
	 * 注册网络广播
	 */
	private void registerDateTransReceiver() {
		Log.i(TAG, "register receiver android.net.conn.CONNECTIVITY_CHANGE");
		Log.i(TAG, "register receiver android.net.conn.CONNECTIVITY_CHANGE");
		IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
		context.registerReceiver(netReceiver, filter);
	}

	/**
	 * 网络变更广播接收器
	 */
	private final BroadcastReceiver netReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
				int netType = getNetWorkStatus();
				Log.d(TAG, "xmpp network status: " + netType + " last: " + App.getInstance().getNetworkType());

				// For example, if the last stored type is 1 and the new type is -2, a disconnect
				// is sent here, and the auto-login branch below then sends a second disconnect.
				if (netType != App.getInstance().getNetworkType()) {
					//network type changed, disconnect
					Intent xmppintent = PushCommand.getDisconnectIntent(context);
					context.startService(xmppintent);
				}
				
				// Stored before the auto-login branch, so the next broadcast compares against this
				// value.
				App.getInstance().setNetworkType(netType);
				
				if(PrefUtil.isAutoLogin() && App.getInstance().getAccountInfo() != null
						&& App.getInstance().getAccountInfo().jid != null){
					// Negative covers both -1 (no network info) and -2 (present but not
					// connected).
					if(netType < 0){
						Log.d(TAG, "无网络, disconnect xmpp");
						Intent xmppintent = PushCommand.getDisconnectIntent(context);
						context.startService(xmppintent);
					}else{
							Log.d(TAG, "有网络，try connect xmpp");
						Intent xmppintent = PushCommand.getStartConnectInent(context);
						context.startService(xmppintent);
					}	
				}

				mNetworkInfo = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
			}
		}
	};
}
