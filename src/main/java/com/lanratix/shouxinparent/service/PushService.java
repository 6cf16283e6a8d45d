/*
 * Keeps one XMPP push connection alive by sending every connect and disconnect request through a
 * single background handler thread. Requests come from onStartCommand intents, from a repeating
 * alarm broadcast checked by isConnectedTask, and from the connection listener when the link
 * closes. CommandHandler runs initConnection, doConnect and doLogin in that order, or a
 * disconnect, one message at a time. The connection object is built once from getConfig and
 * reused, and its synchronized helpers share it with isConnected. onCreate must run first, since
 * it builds the handler that queCmd posts to.
 */
package com.lanratix.shouxinparent.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.shouxinparent.App;
import com.lanratix.util.JidHelper;
import com.lanratix.util.NetWorkObserver;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.WackLockUtil;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.AliveWakeLock;

public class PushService extends Service {
	private final static String TAG = "xmppPush";  
	
	/**
	 * Milliseconds doDisconnect waits for its worker thread; after that it returns even if the
	 * disconnect is still running.
	 */
	public static final int DISCON_TIMEOUT = 10000;
	/**
	 * Used by both the alarm's PendingIntent and the receiver's filter; the two must match for the
	 * periodic check to reach mReceiver.
	 */
	private static final String WATCH_XMPP_ACTION = "com.lanratix.shouxinparent.xmpp.watcher";
	/**
	 * 1000*60*5 = 300000 ms, passed as both the first trigger time and the repeat interval.
	 */
	private static final int watch_timer = 1000*60*5;//5min 间隔
	/**
	 * Kept so onDestroy can cancel the same alarm that startTestAlarm set.
	 */
	private PendingIntent mPendingIntent = null;
	/**
	 * Created lazily by initConnection and never set back to null, so every later connect reuses
	 * this object and its configuration.
	 */
	private XMPPConnection mConnection;
	private ConnectionListener mConnectionListener;
	private PacketListener mPacketListener;
	private HandlerThread mLooperThread;
	/**
	 * Starts true so a close after any success requeues a connect. A failed login or a disconnect
	 * command sets it false, which stops connectionClosed from requeueing a connect.
	 */
	private boolean isLoginSuccess = true;

	/**
	 * Runs on each alarm broadcast and hands the decision to an AsyncTask so isConnected is not
	 * called on the main thread.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {  
	    public void onReceive(Context context, Intent intent) {  
	    	Log.d(TAG, "BroadcastReceiver network status="+NetWorkObserver.getInstance().getNetWorkStatus());
	    	new isConnectedTask().execute("");
	    }  
	};  
	
	/**
	 * Returns true only when a connect is needed; onPostExecute then queues a connect command on
	 * the command thread.
	 */
	class isConnectedTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// A network status of 0 or more counts as usable; auto-login must be on and the
			// connection not already up.
			if (NetWorkObserver.getInstance().getNetWorkStatus() >= 0 && PrefUtil.isAutoLogin()
					&& !isConnected()) {
				return true;
			}
			else 
				return false;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
            	queCmd(PushCommand.getStartConnectInent(App.getInstance()));
            } 
            else {
            	Log.d(TAG, "网络不可用");
            }
           
        }
		
	}
	
	/**
	 * Synchronized on the service, so it waits while a connect, login or disconnect step holds the
	 * lock.
	 */
	private synchronized boolean isConnected() {
		return mConnection != null && mConnection.isConnected();
	}

	private synchronized void initConnection() {
		if (mConnection == null) {
			Log.d(TAG, "init connection");
			// Because this object is kept for good, the host and domain read from the account here
			// are the ones all later connects use.
			mConnection = new XMPPConnection(getConfig());
		}
	}

	private synchronized void doConnect() {
		Log.d(TAG, "begin doConnect");
		// Stops a repeated connect command from touching a live connection.
		if (isConnected()) {
			Log.e(TAG, "doConnect mConnection has connected.");
			return;
		}
		
		if (App.getInstance().getAccountInfo().jid == null) {
			Log.e(TAG, "doConnect jid is null");
			return;
		}
		
		// Registered before connect with a null filter, so every packet received after the socket
		// opens goes to the dispatcher.
		mConnection.addPacketListener(mPacketListener, null);

		try {
			mConnection.connect();
		} catch (XMPPException e) {
			Log.e(TAG, "服务器连接失败 " + e);
			return;
		} catch (IllegalStateException e) {
			Log.e(TAG, "服务器连接失败 " + e);
			return;
		}

		if (mConnection.isConnected()) {
			Log.d(TAG, "服务器连接成功");
			// The listener is added only after a successful connect, so only closes of an open
			// session reach connectionClosed.
			mConnection.addConnectionListener(mConnectionListener);
			// connect can already leave the session authenticated; doLogin then returns early
			// because it sees isAuthenticated.
			if (mConnection.isAuthenticated()) {
				Log.d(TAG, "auto login success");
				isLoginSuccess = true;
				mConnection.sendPacket(new Presence(Presence.Type.available));
			}
		}
	}

	private synchronized void doLogin() {
		if (!isConnected()) {
			// assert connection has connected.
			Log.e(TAG, "doLogin mConnection isn't connected.");
			return;
		}

		if (mConnection.isAuthenticated()) {
			Log.w(TAG, "doLogin mConnection has login.");
			return;
		}
		
		Log.d(TAG, "before login jid="+getJid());
		
		try {
			mConnection.login(getJid(), getToken(), App.getInstance().localClientInfo.device);
		} catch (XMPPException e) {
			Log.w(TAG, "服务器登陆 失败", e);
			// A 401 error code asks the App to fetch a new token; clearing isLoginSuccess keeps
			// the disconnect below from queueing another connect.
			if(e.getXMPPError()!=null && e.getXMPPError().getCode()==401)
				App.reloginforToken();
			isLoginSuccess = false;
		} 
		
		if (mConnection.isAuthenticated()) {
			Log.d(TAG, "login success");
			isLoginSuccess = true;
			mConnection.sendPacket(new Presence(Presence.Type.available));
		}
		else {
			// When login threw, isLoginSuccess is already false here, so the close this triggers
			// does not loop back into a connect.
			doDisconnect();
		}
	}
	
	private String getJid() {
		return App.getInstance().getAccountInfo().jid;
	}
	private String getToken() {
		return App.getInstance().getAccountInfo().uss;
	}

	private synchronized void doDisconnect() {
		Log.d(TAG, "begin doDisconnect");
		if (!isConnected()) {
			Log.w(TAG, "doDisconnect mConnection isn't connected");
			return;
		}

		
		
		// The close runs on its own thread so a hanging disconnect blocks the command thread for
		// at most DISCON_TIMEOUT; as a daemon it does not keep the JVM alive.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mConnection.disconnect();
				} catch (Exception e) {

				}
			}
		}, "xmpp-disconnector");
		t.setDaemon(true);

		t.start();
		try {
			t.join(DISCON_TIMEOUT);
		} catch (InterruptedException e) {
			Log.e(TAG, "timeout when disconnect", e);
		}
	}

	/**
	 * Volatile because onCreate writes them while queCmd and onDestroy read them from other
	 * threads.
	 */
	private volatile Looper mCommandLooper;
	private volatile CommandHandler mCommandHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		super.onCreate();

		// One looper thread makes connect, login and disconnect commands run strictly in arrival
		// order.
		mLooperThread = new HandlerThread("push connect thread");
		mLooperThread.start();
		mCommandLooper = mLooperThread.getLooper();
		mCommandHandler = new CommandHandler(mCommandLooper);
		mPacketListener = new PushBusinessDispatch();// 业务逻辑派发，包含异步处理IM关系 和
														// 其他业务关系

		mConnectionListener = new ConnectionListener() {

			@Override
			public void connectionClosed() {
				// After a disconnect command clears isLoginSuccess, the close it causes fails this
				// test, so no reconnect is queued.
				if (isLoginSuccess && NetWorkObserver.getInstance().getNetWorkStatus() >= 0
						&& PrefUtil.isAutoLogin()
						&& App.getInstance().getAccountInfo()!=null
						&& App.getInstance().getAccountInfo().jid!=null)
					queCmd(PushCommand.getStartConnectInent(App.getInstance()));
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				// Error closes follow the same reconnect rule as normal closes.
				connectionClosed();
			}

			@Override
			public void reconnectingIn(int seconds) {

			}

			@Override
			public void reconnectionSuccessful() {

			}

			@Override
			public void reconnectionFailed(Exception e) {

			}

		};
		
		
		startTestAlarm();
		registerNetworkConnectReceiver();
		Log.d(TAG, "push service create");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "push service stopped");
		try {
			// All steps share one try. If one step throws, the steps after it (receiver, alarm)
			// are skipped.
			// The disconnect runs on the command thread after the commands already queued, and the
			// looper quits when it is done. Quitting drops any commands queued after that.
			mCommandHandler.post(new Runnable() {
				@Override
				public void run() {
					doDisconnect();
					mCommandLooper.quit();
				}
			});
			unRegisterNetworkConnectReceiver();
			AlarmManager alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(mPendingIntent);
		} catch (Exception e) {
			Log.e(TAG, "quit", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or one without an action is ignored, so it queues nothing.
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			queCmd(intent);
		}
		// 0 is START_STICKY_COMPATIBILITY.
		return 0;
	}

	private void queCmd(Intent intent) {
		// The intent rides in msg.obj; handleMessage reads its action on the command thread.
		Message msg = mCommandHandler.obtainMessage();
		msg.obj = intent;
		mCommandHandler.sendMessage(msg);
	}

	private final class CommandHandler extends Handler {
		public CommandHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message Command) {
			Intent intent = (Intent) Command.obj;
			String cmd = intent.getAction();
			Log.d(TAG, "CommandHandler handleMessage: " + cmd);

			if (cmd
					.equals("com.lanratix.shouxinparent.xmppush.connect")) {
				if (!PrefUtil.isAutoLogin()) {
					Log.d(TAG, "AutoLogin is false, don't connect.");
				} else if (App.getInstance().getAccountInfo()==null
						|| App.getInstance().getAccountInfo().jid==null) {
					Log.d(TAG, "relogin before connect.");
					// With no account or jid, only a token refresh is requested; this connect
					// command is not retried here.
					App.reloginforToken();
				} else {
					// Each later step checks the state left by the earlier one and returns early
					// if that step failed.
					initConnection();
					doConnect();
					doLogin();
				}
			} else if (cmd
					.equals("com.lanratix.shouxinparent.xmppush.disconnect")) {
				// Cleared before disconnecting so connectionClosed does not queue a reconnect for
				// this close.
				isLoginSuccess = false;
				doDisconnect();
			} else {
				Log.e(TAG, "invalid push cmd");
			}

		}
	}

	
	/**
	 * Also changes global Smack settings (debug, keep-alive, wake lock) on every call. The service
	 * name is the account's domain field, or the jid's domain when that field is null.
	 */
	public static final ConnectionConfiguration getConfig() {
		// Connection.DEBUG_ENABLED is static, so this switches Smack debug output for every
		// connection.
		Connection.DEBUG_ENABLED = XMPPConfig.isDebug;
		//将jid转换成服务器域名
		String himhost = App.getInstance().getAccountInfo().domain;
		
		if (himhost == null) {
			himhost = JidHelper.getDomain(App.getInstance().getAccountInfo().jid);
		} 
		Log.d(TAG, "himhost: " + himhost);
		
		String imhost = App.getInstance().getAccountInfo().im_server_ip;
		//实例化XMPPConnection连接参数ConnectionConfiguration
		ConnectionConfiguration connectionConfig = new ConnectionConfiguration(imhost, XMPPConfig.IM_PORT, himhost);
		connectionConfig.setSASLAuthenticationEnabled(true);
		connectionConfig.setRosterLoadedAtLogin(false);
		// Presence is not sent automatically; doConnect and doLogin send available presence
		// themselves once authenticated.
		connectionConfig.setSendPresence(false);
		// Smack's own reconnection is off; reconnects come from connectionClosed and the alarm
		// check instead.
		connectionConfig.setReconnectionAllowed(false);
		
		//设置心跳包，并将WakeLock注册到smack中完成心跳包的发送
		if (XMPPConfig.KEEP_ALIVE > 0)
	        SmackConfiguration.setKeepAliveInterval(XMPPConfig.XMPP_KEEP_ALIVE_INTERVAL*1000);
	    //==============这里的设置就是将xmpp连接的KEEP_ALIVE进行wakelock保护=============
	    SmackConfiguration.setAwl(new AliveWakeLock() {
			
			@Override
			public void releaseCpuLock() {
				WackLockUtil.releaseCpuLock();				
			}
			
			@Override
			public void onError(String caller) {
			}
			
			@Override
			public Context getContext() {
				return App.getInstance();
			}
			
			@Override
			public void acquireCpuWakeLock() {
				WackLockUtil.acquireCpuWakeLock(App.getInstance(),"FXXmppkeepAlive");				
			}
			
			@Override
			public void tryUIThread(Runnable runnable) {
				// Only logs; the runnable is never run.
				Log.e(TAG, "would not support any more");	
			}
		});
		return connectionConfig;
	}

	
	/**定时器保持连接*/
	private void startTestAlarm() {
		AlarmManager alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(WATCH_XMPP_ACTION);
		mPendingIntent = PendingIntent.getBroadcast(App.getInstance(), 0, intent, 0);
		// With RTC_WAKEUP the first trigger is the wall-clock time 300000 ms, already in the past,
		// so the first alarm arrives at once and then roughly every five minutes.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, watch_timer,
				watch_timer, mPendingIntent);
	}
	
	//注册定时检测连接的 receiver
	private void registerNetworkConnectReceiver() {
	    IntentFilter filter = new IntentFilter(WATCH_XMPP_ACTION);  
	    
	    // Registered on the App context, so unRegisterNetworkConnectReceiver must unregister from
	    // that same context.
	    App.getInstance().registerReceiver(mReceiver, filter);  
	}
	
	private void unRegisterNetworkConnectReceiver() {
		 App.getInstance().unregisterReceiver(mReceiver);  
	}

	
}
