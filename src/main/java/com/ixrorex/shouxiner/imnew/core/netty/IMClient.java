package com.ixrorex.shouxiner.imnew.core.netty;

import android.util.Log;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.ConfigInfo;
import com.ixrorex.shouxiner.imnew.SXPacketListener;
import com.ixrorex.shouxiner.imnew.core.IMConfig;
import com.ixrorex.shouxiner.imnew.core.model.MessagePacket;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.util.OSUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * The IM connection: one socket to the IM server, logged in with the current user's uid and suid.
 * Frames are MessagePackets (see there); each message frame is acknowledged by the other side with
 * an ack frame of the same id. Received messages go to SXPacketListener.
 */
public class IMClient {
    private static final String TAG = "Netty: IMClient";

    // Daemon threads: the connection never keeps the process alive on its own.
    private final EventLoopGroup mGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("im-client", true));

    private volatile Channel mChannel;
    private volatile boolean mLogined = false;
    private volatile boolean mLogining = false;
    private volatile boolean mClosing = false;

    private IAsyncCallback<Void> mLoginCallback;
    private MessagePacket mLoginPacket;
    /** Packets handed over while the login runs; written once it succeeds. */
    private final List<MessagePacket> mPendingPackets = new ArrayList<MessagePacket>();
    /** Further callbacks of login requests made while the login runs; told its outcome too. */
    private final List<IAsyncCallback<Void>> mLoginWaiters = new ArrayList<IAsyncCallback<Void>>();

    private ConnectionListener mConnectionListener;
    private MessageSendListener mMessageSendListener;

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setMessageSendListener(MessageSendListener listener) {
        mMessageSendListener = listener;
    }

    public boolean isLogined() {
        return mLogined && mChannel != null && mChannel.isActive();
    }

    /**
     * Connects and logs in. The callback gets onComplete once the server has answered the login,
     * whether it was accepted or not (isLogined tells), and onError when no connection was made.
     */
    public synchronized void loginToServerAsync(String host, int port, final IAsyncCallback<Void> callback) {
        if (isLogined()) {
            if (callback != null) callback.onComplete(null);
            return;
        }
        if (mLogining) {
            if (callback != null) mLoginWaiters.add(callback);
            return;
        }

        LoginUser user = AppService.getInstance().getCurrentUser();
        if (user == null) {
            if (callback != null) callback.onError(new IAsyncCallback.ErrorInfo(new IllegalStateException("no user signed in")));
            return;
        }

        final MessagePacket loginPacket;
        try {
            loginPacket = new MessagePacket();
            loginPacket.setType(MessagePacket.TYPE_LOGIN);
            loginPacket.setMessage(packLogin(user));
        } catch (IOException e) {
            if (callback != null) callback.onError(new IAsyncCallback.ErrorInfo(e));
            return;
        }

        mLogining = true;
        mClosing = false;
        mLoginCallback = callback;
        mLoginPacket = loginPacket;

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(mGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, IMConfig.CONNECT_TIMEOUT_SECONDS * 1000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new IdleStateHandler(IMConfig.READ_IDLE_SECONDS, IMConfig.WRITE_IDLE_SECONDS, 0));
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(8 * 1024 * 1024, 0, 4, 0, 4));
                        ch.pipeline().addLast(new PacketDecoder());
                        ch.pipeline().addLast(new LengthFieldPrepender(4));
                        ch.pipeline().addLast(new PacketEncoder());
                        ch.pipeline().addLast(new ClientHandler());
                    }
                });

        Log.d(TAG, "connecting to " + host + ":" + port);
        bootstrap.connect(host, port).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (!future.isSuccess()) {
                    Throwable cause = future.cause();
                    Exception e = cause instanceof Exception ? (Exception) cause : new Exception(cause);
                    Log.e(TAG, "connect failed: " + e);
                    List<IAsyncCallback<Void>> cbs = finishLoginAll();
                    failPending();
                    if (mConnectionListener != null) mConnectionListener.connectionFailed(e);
                    for (IAsyncCallback<Void> cb : cbs) cb.onError(new IAsyncCallback.ErrorInfo(e));
                    return;
                }

                final Channel channel = future.channel();
                mChannel = channel;
                if (mConnectionListener != null) mConnectionListener.connected();

                channel.writeAndFlush(loginPacket);
                // No answer in time counts as a failed connection.
                channel.eventLoop().schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (mLogining && mChannel == channel) {
                            Log.e(TAG, "login timed out");
                            channel.close();
                        }
                    }
                }, IMConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        });
    }

    public synchronized void logoutAsync(final IAsyncCallback<Void> callback) {
        final Channel channel = mChannel;
        mLogined = false;
        mClosing = true;
        if (channel == null || !channel.isActive()) {
            mChannel = null;
            if (callback != null) callback.onComplete(null);
            return;
        }

        MessagePacket packet = new MessagePacket();
        packet.setType(MessagePacket.TYPE_LOGOUT);
        channel.writeAndFlush(packet).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                channel.close().addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) {
                        if (callback != null) callback.onComplete(null);
                    }
                });
            }
        });
    }

    /**
     * Writes the packet. Without a login the packet fails at once, unless a login is running: then
     * it waits for that login.
     */
    public void send(final MessagePacket packet) {
        synchronized (this) {
            if (!isLogined()) {
                if (mLogining) {
                    mPendingPackets.add(packet);
                } else {
                    notifySendFailed(packet.getMessageId());
                }
                return;
            }
        }
        write(packet);
    }

    private void write(final MessagePacket packet) {
        Channel channel = mChannel;
        if (channel == null) {
            notifySendFailed(packet.getMessageId());
            return;
        }
        channel.writeAndFlush(packet).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    if (mMessageSendListener != null) mMessageSendListener.onMessageSendSuccess(packet.getMessageId());
                } else {
                    notifySendFailed(packet.getMessageId());
                }
            }
        });
    }

    private void notifySendFailed(int messageId) {
        if (mMessageSendListener != null) mMessageSendListener.onMessageSendFailed(messageId);
    }

    public void destroy() {
        mClosing = true;
        mLogined = false;
        Channel channel = mChannel;
        mChannel = null;
        if (channel != null) {
            channel.close();
        }
        failPending();
        mGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    private synchronized IAsyncCallback<Void> finishLogin() {
        IAsyncCallback<Void> cb = mLoginCallback;
        mLoginCallback = null;
        mLoginPacket = null;
        mLogining = false;
        return cb;
    }

    private synchronized List<IAsyncCallback<Void>> finishLoginAll() {
        List<IAsyncCallback<Void>> cbs = new ArrayList<IAsyncCallback<Void>>();
        IAsyncCallback<Void> cb = finishLogin();
        if (cb != null) cbs.add(cb);
        cbs.addAll(mLoginWaiters);
        mLoginWaiters.clear();
        return cbs;
    }

    private void failPending() {
        List<MessagePacket> pending;
        synchronized (this) {
            pending = new ArrayList<MessagePacket>(mPendingPackets);
            mPendingPackets.clear();
        }
        for (MessagePacket p : pending) {
            notifySendFailed(p.getMessageId());
        }
    }

    private void onLoginReply(MessagePacket reply) {
        int code = -1;
        String msg = "";
        try {
            Map<String, Value> map = new MessagePack().read(reply.getMessage(), Templates.tMap(Templates.TString, Templates.TValue));
            if (map.get("code") != null) code = map.get("code").asIntegerValue().getInt();
            if (map.get("msg") != null) msg = map.get("msg").asRawValue().getString();
        } catch (Exception e) {
            Log.e(TAG, "bad login reply: " + e);
        }

        List<IAsyncCallback<Void>> cbs;
        List<MessagePacket> pending;
        synchronized (this) {
            mLogined = code == 0;
            cbs = finishLoginAll();
            pending = new ArrayList<MessagePacket>(mPendingPackets);
            mPendingPackets.clear();
        }

        if (code == 0) {
            Log.i(TAG, "logged in");
            if (mConnectionListener != null) mConnectionListener.authenticated();
            for (MessagePacket p : pending) {
                write(p);
            }
        } else {
            Log.e(TAG, "login refused: " + code + " " + msg);
            for (MessagePacket p : pending) {
                notifySendFailed(p.getMessageId());
            }
            mClosing = true;
            if (mChannel != null) mChannel.close();
            if (mConnectionListener != null) mConnectionListener.authenticationFailed();
        }
        for (IAsyncCallback<Void> cb : cbs) cb.onComplete(null);
    }

    private static byte[] packLogin(LoginUser user) throws IOException {
        MessagePack msgpack = new MessagePack();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = msgpack.createPacker(out);
        packer.writeMapBegin(3);
        {
            packer.write("uid");
            packer.write(user.uid);
            // The session token of the HTTP sign-in; the config of the same reply holds it too.
            String suid = user.suid;
            ConfigInfo config = AppService.getInstance().getInterfaceConfig();
            if (suid == null && config != null) {
                suid = config.suid;
            }
            packer.write("suid");
            packer.write(suid == null ? "" : suid);
            packer.write("device");
            String device = OSUtil.getDeviceId();
            packer.write(device == null ? "" : device);
        }
        packer.writeMapEnd();
        packer.flush();
        return out.toByteArray();
    }

    private class ClientHandler extends SimpleChannelInboundHandler<MessagePacket> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MessagePacket packet) {
            switch (packet.getType()) {
                case MessagePacket.TYPE_LOGIN:
                    onLoginReply(packet);
                    break;
                case MessagePacket.TYPE_MESSAGE:
                    // Acknowledged first, so the server does not keep it for the next login.
                    ctx.writeAndFlush(new MessagePacket(MessagePacket.TYPE_ACK, packet.getMessageId(), null));
                    try {
                        SXPacketListener.getInstance().processPacket(packet);
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing packet: " + e.toString());
                    }
                    break;
                case MessagePacket.TYPE_ACK:
                    if (mMessageSendListener != null) mMessageSendListener.onMessageAckReceived(packet.getMessageId());
                    break;
                case MessagePacket.TYPE_LOGOUT:
                    // The server ended the session (the same user signed in elsewhere).
                    ctx.close();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleState state = ((IdleStateEvent) evt).state();
                if (state == IdleState.READER_IDLE) {
                    Log.i(TAG, "no data from the server, closing");
                    ctx.close();
                } else if (state == IdleState.WRITER_IDLE) {
                    MessagePacket heartbeat = new MessagePacket();
                    heartbeat.setType(MessagePacket.TYPE_HEARTBEAT);
                    ctx.writeAndFlush(heartbeat);
                }
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            boolean wasLogining;
            boolean deliberate;
            List<IAsyncCallback<Void>> cbs = new ArrayList<IAsyncCallback<Void>>();
            synchronized (IMClient.this) {
                if (mChannel == ctx.channel()) {
                    mChannel = null;
                }
                mLogined = false;
                wasLogining = mLogining;
                deliberate = mClosing;
                if (wasLogining) {
                    cbs = finishLoginAll();
                }
            }
            Log.i(TAG, "connection closed");
            failPending();
            if (!deliberate && mConnectionListener != null) {
                mConnectionListener.connectionClosed();
            }
            for (IAsyncCallback<Void> cb : cbs) {
                cb.onError(new IAsyncCallback.ErrorInfo(new IOException("connection closed during login")));
            }
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.e(TAG, "connection error: " + cause);
            ctx.close();
        }
    }

    /**
     * byte type, int messageId, payload (the length field is already stripped).
     */
    static class PacketDecoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            if (in.readableBytes() < 5) {
                in.skipBytes(in.readableBytes());
                return;
            }
            byte type = in.readByte();
            int messageId = in.readInt();
            byte[] payload = new byte[in.readableBytes()];
            in.readBytes(payload);
            out.add(new MessagePacket(type, messageId, payload));
        }
    }

    static class PacketEncoder extends MessageToByteEncoder<MessagePacket> {
        @Override
        protected void encode(ChannelHandlerContext ctx, MessagePacket packet, ByteBuf out) {
            out.writeByte(packet.getType());
            out.writeInt(packet.getMessageId());
            if (packet.getMessage() != null) {
                out.writeBytes(packet.getMessage());
            }
        }
    }
}
