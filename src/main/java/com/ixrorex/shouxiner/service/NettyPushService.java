/*
 * Keeps an IM connection alive as an Android service and serializes its work through two queues.
 * The static start, stop, send and resume helpers turn calls into service intents, and start and
 * stop first persist a stop flag in AppConfig that every reconnect path checks. Login and logout
 * commands run one at a time: mIsCtlCommanding marks one in flight, and each async callback ends
 * in onCommandComplete, which drains the next command. Outgoing packets also go one at a time,
 * moving from the waiting queue to mSendedMsgMap and, on success, to mWaitAckMsgMap until an ack
 * arrives. Network changes and connection callbacks schedule delayed re-logins through mHandler.
 */
package com.ixrorex.shouxiner.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.ConfigInfo;
import com.ixrorex.shouxiner.imnew.CodecHelper;
import com.ixrorex.shouxiner.imnew.NotificationManager;
import com.ixrorex.shouxiner.imnew.core.SXIMTimeout;
import com.ixrorex.shouxiner.imnew.core.model.MessagePacket;
import com.ixrorex.shouxiner.imnew.core.netty.ConnectionListener;
import com.ixrorex.shouxiner.imnew.core.netty.IMClient;
import com.ixrorex.shouxiner.imnew.core.netty.MessageSendListener;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.imnew.model.SXIMMessage;
import com.ixrorex.shouxiner.recriver.SendMsgReceiver;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class NettyPushService extends Service {

    private static final String TAG = "NettyPushService";


    /**
     * Intent actions routed by onStartCommand; each static entry point sets one of them on an
     * explicit intent to this service.
     */
    private static final String COMMAND_CONNECT = "com.ixrorex.shouxiner.service.NettyPushService.connect";
    private static final String COMMAND_DISCONNECT = "com.ixrorex.shouxiner.service.NettyPushService.disconnect";
    private static final String COMMAND_SEND_MSG = "com.ixrorex.shouxiner.service.NettyPushService.send_message";

    /**
     * Values held in mCtlCommandQueue and dispatched by execCommand to login or logout.
     */
    private static final int QUEUE_COMMAND_LOGIN = 1;
    private static final int QUEUE_COMMAND_LOGOUT = 2;



    /**
     * Local broadcast action and extras sent after each single or group chat send attempt;
     * EXTRA_SUCCESS carries the outcome and EXTRA_MSG the decoded ChatMessage.
     */
    public static final String ACTION_SEND_MSG_FINISHED = "com.ixrorex.shouxiner.service.NettyPushService.action.send_msg_finished";
    public static final String EXTRA_SUCCESS = "com.ixrorex.shouxiner.service.NettyPushService.extra.success";
    public static final String EXTRA_MSG = "com.ixrorex.shouxiner.service.NettyPushService.extra.message";

    AppService mAppService;
    IMClient mImClient;

    //标记是否需要更新SUID
    boolean mNeedUpdateSUID = false;

    /**
     * Set when a login or logout is actually started and cleared in onCommandComplete; it is
     * volatile because the network receiver reads it without holding the queue lock.
     */
    volatile boolean mIsCtlCommanding = false;
    /**
     * True while one packet is in flight; execSendMsgCommand holds further packets in
     * mWaitingMsgQueue until a send callback clears it.
     */
    volatile boolean mIsSendCommanding = false;

    /**
     * Guarded by its own monitor in execCommand, onCommandComplete and reLoginDelay.
     */
    Queue<Integer> mCtlCommandQueue = new LinkedList<Integer>();
    Queue<MessagePacket> mWaitingMsgQueue = new LinkedList<MessagePacket>();
    /**
     * Both maps are keyed by message id. mSendedMsgMap holds packets handed to the client that
     * still await a send result. mWaitAckMsgMap holds packets sent successfully until
     * onMessageAckReceived removes them.
     */
    HashMap<Integer, MessagePacket> mSendedMsgMap = new HashMap<Integer, MessagePacket>();
    HashMap<Integer, MessagePacket> mWaitAckMsgMap = new HashMap<Integer, MessagePacket>();

    SendMsgReceiver mSendMsgReceiver = new SendMsgReceiver();

    public NettyPushService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers reach the service through the static helpers
        // instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "NettyPushService onCreate");

        mAppService = AppService.getInstance();
        mImClient = new IMClient();
        mImClient.setConnectionListener(mConnectionListener);
        mImClient.setMessageSendListener(mSendListener);

        // CONNECTIVITY_ACTION is a system broadcast, so this receiver is registered on the
        // context, while mSendMsgReceiver listens only to the app's local broadcasts of
        // ACTION_SEND_MSG_FINISHED.
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, f);

        IntentFilter filter = new IntentFilter(ACTION_SEND_MSG_FINISHED);
        BroadcastUtil.getLocalBroadcastInstance(this).registerReceiver(mSendMsgReceiver, filter);


        //初始化系统通知
        NotificationManager.initialize(this);
    }

    /**
     * Clears the persisted stop flag before starting, so resume and the reconnect checks treat the
     * service as wanted; the intent then triggers a queued login.
     */
    public static synchronized void start(Context context) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setNettyPushServiceStop(false);
        appConfig.save();

        Intent intent = new Intent(context, NettyPushService.class);
        intent.setAction(COMMAND_CONNECT);
        context.startService(intent);
    }

    /**
     * The stop flag is saved before stopService because onDestroy calls resume, which would
     * otherwise restart the service; every reconnect condition also tests this flag.
     */
    public static synchronized void stop(Context context) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setNettyPushServiceStop(true);
        appConfig.save();

        Intent intent = new Intent(context, NettyPushService.class);
        intent.setAction(COMMAND_DISCONNECT);
        context.stopService(intent);
    }

    /**
     * The message is converted to a MessagePacket on the caller's side and carried in the "packet"
     * extra, which onStartCommand reads back as a Serializable.
     */
    public static synchronized void send(Context context, SXIMMessage message) {
        MessagePacket packet = CodecHelper.convertMsgToPacket(message);

        Intent intent = new Intent(context, NettyPushService.class);
        intent.setAction(COMMAND_SEND_MSG);
        intent.putExtra("packet", packet);
        context.startService(intent);
    }

    public static synchronized void resume(Context context) {
        Log.i(TAG, "NettyPushService on resume...");

        AppConfig appConfig = AppConfig.getInstance();
        // Restarts only when the user has not stopped the service; any Throwable from starting is
        // printed and reported to Bugly rather than propagated.
        if(!appConfig.getNettyPushServiceStop()) {
            Log.i(TAG, "Netty服务可能意外终止，正在恢复...");

            try {
                NettyPushService.start(context);
            }
            catch (Throwable e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException(e));
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "NettyPushService onDestory");
        // Receivers are removed and pending delayed re-logins dropped before the client is
        // destroyed; resume then starts a fresh instance if stop was never called.
        unregisterReceiver(mNetworkStateReceiver);

        BroadcastUtil.getLocalBroadcastInstance(this).unregisterReceiver(mSendMsgReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mImClient.destroy();
        resume(this);

        super.onDestroy();
    }

    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Any regained connection resets the SXIMTimeout counter. A re-login is scheduled
                // only when the service is wanted, the client is not logged in, the network is up
                // and no login or logout is already in flight.
                boolean isconnected = DeviceHelper.networkConnected();

                //避免网络恢复后不必要的计数器重置
                if(isconnected) {
                    //有网络的时候，就将超时计数器和次数清空
                    SXIMTimeout.cleanCounter();
                }

                //如果没有网络断开，则什么也不做，等待网络恢复后，自动登录
                //是否已登录，直接影响连接标志位
                //如果非主动退出登录状态
                //如果网络已恢复
                //!mIsCtlCommanding：避免出现意外状态错误，因为正在在登录的时候，又因为网络错误而跳转过来，此时需要取消
                if(!AppConfig.getInstance().getNettyPushServiceStop()
                    && !mImClient.isLogined() && isconnected && !mIsCtlCommanding) {
                    reLoginDelay();
                }
            }
        }
    };

    ConnectionListener mConnectionListener = new ConnectionListener() {
        public void connected() {
        }

        // A successful authentication means the current SUID works, so the next login can skip the
        // HTTP re-login step.
        public void authenticated() {
            mNeedUpdateSUID = false; //重置标志位
        }

        // Forces the next login through autoLoginByLastUserAsync to refresh credentials before
        // reconnecting, then schedules that login under the same guards as the other failure
        // callbacks.
        public void authenticationFailed() {
            mNeedUpdateSUID = true; //设置标志位，表示需要更新SUID

            if(!AppConfig.getInstance().getNettyPushServiceStop()
                    && !mImClient.isLogined() && DeviceHelper.networkConnected()) {
                reLoginDelay();
            }
        }

        // A closed connection is retried only while the service is wanted, the client is not
        // logged in and the device is online; when offline, the network receiver schedules the
        // retry once connectivity returns.
        public void connectionClosed() {
            if(!AppConfig.getInstance().getNettyPushServiceStop()
                    && !mImClient.isLogined() && DeviceHelper.networkConnected()) {
                reLoginDelay();
            }
        }

        // Same retry rule as connectionClosed.
        public void connectionFailed(Exception e) {
            if(!AppConfig.getInstance().getNettyPushServiceStop()
                    && !mImClient.isLogined() && DeviceHelper.networkConnected()) {
                reLoginDelay();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method with a null intent, which is why the null check is needed.
        if(intent != null) {
            String action = intent.getAction();
            Log.d(TAG, "NettyPushService onStartCommand: action=" + action);

            if(COMMAND_CONNECT.equals(action)) {
                execCommand(QUEUE_COMMAND_LOGIN);
            }
            else if(COMMAND_DISCONNECT.equals(action)) {
                execCommand(QUEUE_COMMAND_LOGOUT);
            }
            else if(COMMAND_SEND_MSG.equals(action)) {
                // Before a packet is queued while online, the timeout counter is reset; if the
                // client is logged out, any pending delayed re-login is cancelled and rescheduled,
                // so only one is pending and it uses the reset delay.
                if(DeviceHelper.networkConnected()) {
                    //发消息之前要检测连接，如果没有连接的情况，重新登录IM
                    SXIMTimeout.cleanCounter();
                    if(!mImClient.isLogined()) {
                        //手动清除
                        mHandler.removeCallbacksAndMessages(null);
                        reLoginDelay();
                    }
                }

                // The packet is queued whether or not the network is up; execSendMsgCommand hands
                // it to the client now or after the packet in flight finishes.
                MessagePacket packet = (MessagePacket)intent.getSerializableExtra("packet");
                if(packet != null) {
                    execSendMsgCommand(packet);
                }
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Every message posted here, whatever its content, is a delayed re-login request from
     * reLoginDelay, and it is fed into the normal command queue.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "发送重新登录IM命令");
            execCommand(QUEUE_COMMAND_LOGIN);
        }
    };

    /**
     * Does nothing when the client is already logged in, leaving mIsCtlCommanding unchanged.
     * Otherwise it marks a command in flight, and each exit of the async chain calls
     * onCommandComplete to release it.
     */
    private synchronized void login() {
        Log.d(TAG, "NettyPushService Login...");
        if(!mImClient.isLogined()) {
            mIsCtlCommanding = true;

            Log.d(TAG, "正在登陆IM...");

            final Runnable loginRunnable = new Runnable() {
                @Override
                public void run() {
                    // The server address comes from the interface config; when that is null, the
                    // fixed fallback host and port are used.
                    ConfigInfo configInfo = mAppService.getInterfaceConfig();
                    String serverIp = (configInfo != null ? configInfo.imServerIp : "192.168.11.215");
					int serverPort = (configInfo != null ? configInfo.imServerPort : 2016);
                    mImClient.loginToServerAsync(serverIp, serverPort, new IAsyncCallback<Void>() {
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            Log.i(TAG, "IM登录错误：" + errorInfo.error.toString());
                            onCommandComplete();
                        }

                        @Override
                        public void onComplete(Void result) {
                            // onComplete can run without a login having happened, so success is
                            // checked before it is logged; the queue is released either way.
                            if(mImClient.isLogined())
                                Log.i(TAG, "IM登录成功");

                            Log.d(TAG, "mCtlCommandQueue Siz: " + mCtlCommandQueue.size());
                            onCommandComplete();
                        }
                    });
                }
            };

            //如果已重新登陆过，则取用最新的
            if(!mAppService.isLogined() || mNeedUpdateSUID) { //如果HTTP API未登陆,或者需要重新更新SUID
                // An HTTP auto-login with the last user runs first when the API session is missing
                // or the IM server rejected the SUID; only resultCode 0 continues to the IM login.
                mAppService.autoLoginByLastUserAsync(true, new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if(result.resultCode == 0) {
                            loginRunnable.run();
                        }
                        else {
                            onCommandComplete();
                            Log.e(TAG, "登陆IM失败，原因：自动登陆到HTTP服务器失败，resultCode=" + result.resultCode);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Releases the command first, then passes the error to the wrapper's
                        // default handling.
                        onCommandComplete();
                        super.onError(errorInfo);
                    }
                });
            }
            else {
                loginRunnable.run();
            }
        }
    }

    /**
     * Mirrors login: only a logged-in client is logged out, and both callbacks release the command
     * slot.
     */
    private synchronized void logout() {
        Log.d(TAG, "NettyPushService Logout...");
        if(mImClient.isLogined()) {
            mIsCtlCommanding = true; //暂时锁定IM

            Log.i(TAG, "正在注销IM...");
            mImClient.logoutAsync(new IAsyncCallback<Void>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    onCommandComplete();
                }

                @Override
                public void onComplete(Void result) {
                    onCommandComplete();
                }
            });
        }
    }

    /**
     * The delay is the current SXIMTimeout value plus one, in seconds; for example, a value of 5
     * waits 6 s and is posted as 6000 ms. Queued commands are discarded so the delayed login is
     * the next to run.
     */
    private void reLoginDelay() {
        long loginDelay = SXIMTimeout.getTimeoutValue() + 1;

        Log.i(TAG, "正在重新登陆IM...等待:" + loginDelay + "s");
        synchronized (mCtlCommandQueue) {
            mCtlCommandQueue.clear(); //清除所有队列中的指令
        }

        mHandler.sendEmptyMessageDelayed(0, loginDelay * 1000);
    }

    /**
     * Called with a command to enqueue it, or with null only to drain; at most one command is
     * dispatched per call, and only when none is in flight.
     */
    private void execCommand(Integer command) {
        synchronized (mCtlCommandQueue) {
            if (command != null)
                mCtlCommandQueue.offer(command);

            Integer nextCommand = null;
            if (!mIsCtlCommanding) {
                nextCommand = mCtlCommandQueue.poll();
            }

            if (nextCommand != null) {
                // nextCommand is unboxed here, so this compares values.
                if (nextCommand == QUEUE_COMMAND_LOGIN) {
                    login();
                } else if (nextCommand == QUEUE_COMMAND_LOGOUT) {
                    logout();
                }
            }
        }
    }

    /**
     * Clears the in-flight flag and drains under the queue lock, so a new command cannot slip in
     * between the two steps.
     */
    private void onCommandComplete() {
        synchronized (mCtlCommandQueue) {
            mIsCtlCommanding = false;
            execCommand(null);
        }
    }

    /**
     * Follows the same pattern as execCommand for packets: null only drains, and a polled packet
     * is recorded in mSendedMsgMap by message id before sending so the send callback can find it.
     */
    private void execSendMsgCommand(MessagePacket packet) {
        synchronized (mWaitingMsgQueue) {
            if(packet != null)
                mWaitingMsgQueue.offer(packet);

            MessagePacket packetx = null;
            if(!mIsSendCommanding) {
                packetx = mWaitingMsgQueue.poll();
            }

            if(packetx != null) {
                mIsSendCommanding = true;
                mSendedMsgMap.put(packetx.getMessageId(), packetx);
                mImClient.send(packetx);
            }
        }
    }

    /**
     * Releases the send slot and starts the next waiting packet.
     */
    private void onSendMsgCommandComplete() {
        synchronized (mWaitingMsgQueue) {
            mIsSendCommanding = false;
            execSendMsgCommand(null);
        }
    }

    MessageSendListener mSendListener = new MessageSendListener() {
        // The next packet is started before this one is processed, and the sent packet moves to
        // the ack-wait map.
        public void onMessageSendSuccess(int messageId) {
            onSendMsgCommandComplete();
            MessagePacket packet = mSendedMsgMap.remove(messageId);

            //已发送，等待回执
            mWaitAckMsgMap.put(messageId, packet);

            //发送成功以后，通过本地广播通知界面刷新
            try {

                SXIMMessage msg = CodecHelper.convertPacketToMsg(packet);

                //只通知单聊和群聊的发送成功
                if(msg.target == 1 || msg.target == 2) {
                    ChatMessage chatMessage = (ChatMessage)msg;
                    Intent intent = new Intent(ACTION_SEND_MSG_FINISHED);
                    intent.putExtra(EXTRA_SUCCESS, true);
                    intent.putExtra(EXTRA_MSG, chatMessage);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                }

            }
            catch (Exception e) {
                Log.e(TAG, "解析数据包失败:" + e.toString());
            }
        }

        public void onMessageSendFailed(int messageId) {
            // A failed packet is dropped from the sent map and not requeued; the UI learns of it
            // through a broadcast with EXTRA_SUCCESS false, and conversion errors are ignored.
            onSendMsgCommandComplete();
            MessagePacket packet = mSendedMsgMap.remove(messageId);

            //发送失败以后，通过本地广播通知界面刷新
            try {

                SXIMMessage msg = CodecHelper.convertPacketToMsg(packet);

                //只通知单聊和群聊的发送失败
                if(msg.target == 1 || msg.target == 2) {
                    ChatMessage chatMessage = (ChatMessage)msg;
                    Intent intent = new Intent(ACTION_SEND_MSG_FINISHED);
                    intent.putExtra(EXTRA_SUCCESS, false);
                    intent.putExtra(EXTRA_MSG, chatMessage);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                }

            }
            catch (Exception e) {
            }
        }

        // An ack ends tracking of a sent packet; an id with no entry changes nothing.
        public void onMessageAckReceived(int messageId) {
            mWaitAckMsgMap.remove(messageId);
        }
    };
}
