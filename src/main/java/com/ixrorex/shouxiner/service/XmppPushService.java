/*
 * Keeps an XMPP IM session alive in a background service, driven by the static start, stop and
 * resume helpers. start and stop set the shared static mIsStoped flag and send an Intent, and
 * onStartCommand turns a connect action into a command value for execCommand. execCommand queues
 * connect and disconnect values and runs them one at a time: login and logout set mIsCommanding
 * before their async work, and onCommandComplete clears it and drains the rest of the queue.
 * Closed connections and network changes call reLogin while the service is wanted, not logged in
 * and online, and onDestroy asks for a restart unless stop was called.
 */
package com.ixrorex.shouxiner.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.ConfigInfo;
import com.ixrorex.shouxiner.im.ImClient;
import com.ixrorex.shouxiner.im.NotificationManager;
import com.ixrorex.shouxiner.model.LoginUser;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;
import java.util.Queue;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppPushService extends Service {
	public static final String TAG = XmppPushService.class.getSimpleName();
	private static final String COMMAND_CONNECT = "com.ixrorex.shouxiner.service.PushService.connect";
	private static final String COMMAND_DISCONNECT = "com.ixrorex.shouxiner.service.PushService.disconnect";
	private static final int COMMAND_CONNECT_VALUE = 1;
	private static final int COMMAND_DISCONNECT_VALUE = 2;

	/**
	 * Static so the helpers can set it before the service instance exists; true means stop was
	 * requested, and the listener, the receiver and onDestroy all read it.
	 */
	private static volatile boolean mIsStoped = true;
	AppService mAppService;
	ImClient mImService;

	// 异步命令控制
	volatile boolean mIsCommanding = false;
	/**
	 * FIFO of pending command values, guarded by its own monitor, so a disconnect queued before a
	 * connect always runs first.
	 */
	Queue<Integer> mCommandQueue = new LinkedList<Integer>();

	/**
	 * Only the two close events react; the other callbacks are left empty.
	 */
	ConnectionListener mReConnectionListener = new ConnectionListener() {
		public void reconnectionSuccessful() {
		}
		public void reconnectionFailed(Exception e) {
		}
		public void reconnectingIn(int seconds) {
		}
		public void authenticated(XMPPConnection connection) {
		}
		public void connected(XMPPConnection connection) {
		}
		public void connectionClosedOnError(Exception e) {
			// Re-login only if the service is still wanted, the session is really gone and there
			// is a network to reach the server.
			if (!mIsStoped && !mImService.isLogined() && DeviceHelper.networkConnected())
				reLogin();
		}
		public void connectionClosed() {
			if (!mIsStoped && !mImService.isLogined() && DeviceHelper.networkConnected())
				reLogin();
		}
	};

	// ----------------------- Start Static Function ---------------------------
	/**
	 * 启动并连接推送服务
	 */
	public synchronized static void start(Context context) {
		// Set before the Intent is sent so a later onDestroy or close event treats the service as
		// wanted.
		mIsStoped = false;
		Intent iXmpp = new Intent(context, XmppPushService.class);
		iXmpp.setAction(COMMAND_CONNECT);
		context.startService(iXmpp);
	}
	/**
	 * 关闭推送服务
	 */
	public synchronized static void stop(Context context) {
		// Cleared before stopService so onDestroy does not start the service again; onDestroy then
		// queues the disconnect.
		mIsStoped = true;
		Intent iXmpp = new Intent(context, XmppPushService.class);
		iXmpp.setAction(COMMAND_DISCONNECT);
		context.stopService(iXmpp);
	}
	/**
	 * 恢复推送服务（处于停止状态时重新启动服务）
	 */
	public synchronized static void resume(Context context) {
		// Only acts when the flag says stopped; a failure to start is printed and reported to the
		// crash service instead of thrown.
		if (mIsStoped) {
			Log.i(TAG, "服务可能意外终止，正在恢复...");
			try {
				start(context);
			} catch (Throwable t) {
				t.printStackTrace();
				CrashReport.postCatchedException(new CrashReportException(t));
			}
		}
	}
	// ----------------------- End Static Function ---------------------------

	public XmppPushService() {
		Log.i(TAG, ".cor");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "PushService onCreate");
		mAppService = AppService.getInstance();
		mImService = new ImClient();
		mImService.addConnectionListener(mReConnectionListener);
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, iFilter);

		// 初始化系统通知管理器
		NotificationManager.initialize(this);
	}

	@Override
	public void onDestroy() {
		// mIsStoped still false means stop was not called, so a fresh start is requested before
		// this instance tears down.
		if (!mIsStoped) start(this);// 防止意外销毁，再次重启服务
		Log.d(TAG, "PushService onDestroy");
		unregisterReceiver(mNetworkStateReceiver);
		// Runs at once when no command is in flight, otherwise after the queued ones.
		execCommand(COMMAND_DISCONNECT_VALUE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG, "PushService onStartCommand: action=" + action);

			if (COMMAND_CONNECT.equals(action)) {
				execCommand(COMMAND_CONNECT_VALUE);
			} else if (COMMAND_DISCONNECT.equals(action)) {
				execCommand(COMMAND_DISCONNECT_VALUE);
			}
		}

		// START_STICKY lets the system recreate the service with a null Intent, which is why the
		// Intent is checked for null.
		return START_STICKY;
	}

	/**
	 * mIsCommanding is set before the async work starts, so every path below must end in
	 * onCommandComplete or the queue stalls. If already logged in, nothing is set, and execCommand
	 * moves on to the next queued command.
	 */
	private synchronized void login() {
		if (!mImService.isLogined()) {
			mIsCommanding = true;
			Log.i(TAG, "正在登陆IM...");

			final Runnable r = new Runnable() {
				@Override
				public void run() {
					// IM login needs both the server config and the current user; if either is
					// null the command ends without connecting.
					ConfigInfo cfgInfo = mAppService.getInterfaceConfig();
					LoginUser currUser = mAppService.getCurrentUser();

					if (cfgInfo != null && currUser != null) {
						mImService.loginToServerAsync(
								cfgInfo.imServerIp,
								cfgInfo.imServerPort,
								cfgInfo.imServerDomain,
								currUser.jid,
								currUser.suid,
								new IAsyncCallback<Void>() {

									@Override
									public void onComplete(Void result) {
										Log.i(TAG, "IM登录成功");
										onCommandComplete();
									}

									@Override
									public void onError(ErrorInfo error) {
										Log.i(TAG, "IM登录错误：" + error.error.toString());
										onCommandComplete();
									}
								});
					} else {
						onCommandComplete();
					}
				}
			};

			// The HTTP session comes first: an auto login with the last user runs r only when
			// resultCode is 0.
			if (!mAppService.isLogined()) {
				mAppService.autoLoginByLastUserAsync(true, new AsyncCallbackWrapper<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						if (result.resultCode == 0) {
							r.run();
						} else {
							// Any nonzero resultCode ends the command so queued commands can still
							// run.
							onCommandComplete();
							Log.e(TAG, "登陆IM失败，原因：自动登陆到HTTP服务器失败，resultCode=" + result.resultCode);
						}
					}

					@Override
					public void onError(ErrorInfo error) {
						onCommandComplete();
						super.onError(error);
					}
				});
			} else {
				r.run();
			}
		}
	}
	private synchronized void logout() {
		if (mImService.isLogined()) {
			// Set only when there is a session to close; both callbacks end the command whatever
			// the outcome.
			mIsCommanding = true;
			Log.i(TAG, "正在注销IM...");
			mImService.logoutAsync(new IAsyncCallback<Void>() {
				
				@Override
				public void onError(ErrorInfo error) {
					onCommandComplete();
				}
				
				@Override
				public void onComplete(Void result) {
					onCommandComplete();
				}
			});
		}
	}
	
	private void reLogin(){
		Log.i(TAG, "正在重新登陆IM...");
		// Queued in order: if already logged out, logout sets nothing and the connect runs at
		// once; otherwise the connect waits for the logout to complete.
		execCommand(COMMAND_DISCONNECT_VALUE);
		execCommand(COMMAND_CONNECT_VALUE);
	}
	
	/**
	 * A null reqType only drains the queue. At most one async command starts per call; commands
	 * with nothing to do are skipped. The lock is
	 * re-entrant, so onCommandComplete can call back in.
	 */
	private void execCommand(Integer reqType) {
		synchronized (mCommandQueue) {
			if (reqType != null) {
				mCommandQueue.offer(reqType);
			}

			Integer execReqType = null;
			// Loops until a command sets mIsCommanding or the queue is empty; e.g. with queue [2,
			// 1] while logged out, 2 is skipped, 1 starts login and the loop stops.
			while (!mIsCommanding && (execReqType = mCommandQueue.poll()) != null) {
				// The Integer is unboxed here, so its value is compared with the int constant.
				if (execReqType == COMMAND_CONNECT_VALUE) {
					login();
				} else if(execReqType == COMMAND_DISCONNECT_VALUE){
					logout();
				}
			}
		}
	}
	
	private void onCommandComplete() {
		synchronized (mCommandQueue) {
			// Cleared first so the drain below can start the next queued command.
			mIsCommanding = false;
			execCommand(null);
		}
	}

	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean isConn = DeviceHelper.networkConnected();
				Log.i(TAG, "网络链接已改变：networkConnected=" + isConn);

				// Same condition as the connection listener, checked after each connectivity
				// change.
				if (!mIsStoped && !mImService.isLogined() && isConn) {
					reLogin();
				}
			}
		}
	};
}
