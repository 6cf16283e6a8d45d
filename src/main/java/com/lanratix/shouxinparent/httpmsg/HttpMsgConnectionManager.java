/*
 * Runs message work on three single-thread executors: one for rich messages, one for chat messages
 * and one for message file downloads, each with its own named threads and bounded queue. Every
 * submitted command is wrapped so that any Throwable is logged. The singleton also hands out
 * increasing request sequence numbers and, on destroy, shuts down the per-thread HTTP clients.
 */
package com.lanratix.shouxinparent.httpmsg;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpMsgConnectionManager {
	private static final ThreadFactory sRichMsgThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "RichMsg_Http #" + mCount.getAndIncrement());
		}
	};
	private static final ThreadFactory sChatMsgThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ChatMsg_Http #" + mCount.getAndIncrement());
		}
	};
	private static final ThreadFactory msgFileDownThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "MsgFile_Http #" + mCount.getAndIncrement());
		}
	};	
	/**
	 * Holds at most 128 waiting tasks; once one task is running and 128 wait, the next execute
	 * call throws RejectedExecutionException under the default abort policy.
	 */
	private static final BlockingQueue<Runnable> sRichMsgQueue = new LinkedBlockingQueue<Runnable>(
			128);
	
	private static final BlockingQueue<Runnable> sChatMsgQueue = new LinkedBlockingQueue<Runnable>(
			128);
	private static final BlockingQueue<Runnable> msgFileDownQueue = new LinkedBlockingQueue<Runnable>(
			128);
	
	/**
	 * Core and maximum size are both 1, so tasks run one at a time in submission order, and the
	 * one-second keep-alive does not reclaim the core thread.
	 */
	private static final ThreadPoolExecutor sRichMsgExecutor = new ThreadPoolExecutor(1, // core pool
			1, //max pool 
			1,// keep alive
			TimeUnit.SECONDS, sRichMsgQueue, sRichMsgThreadFactory);
	private static final ThreadPoolExecutor sChatMsgExecutor = new ThreadPoolExecutor(1, // core pool
			1, //max pool 
			1,// keep alive
			TimeUnit.SECONDS, sChatMsgQueue, sChatMsgThreadFactory);
	private static final ThreadPoolExecutor msgFileDownExecutor = new ThreadPoolExecutor(1, // core pool
			1, //max pool 
			1,// keep alive
			TimeUnit.SECONDS, msgFileDownQueue, msgFileDownThreadFactory);

	

	public void executeRichMsg(Runnable command) {
		final Runnable r = command;
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					Log.e("CoupleIM_Msg_Http", "command", t);
				}
			}
		};
		sRichMsgExecutor.execute(runnable);
	}

	public void executeChatMsg(Runnable command) {
		final Runnable r = command;
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					Log.e("CoupleIM_Msg_Http", "command", t);
				}
			}
		};
		sChatMsgExecutor.execute(runnable);
	}
	
	public void executeMsgFileDown(Runnable command) {
		final Runnable r = command;
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					Log.e("MsgFile_Http", "command", t);
				}
			}
		};
		msgFileDownExecutor.execute(runnable);
	}	
	
	
	
	private int seq;
	private final Object seqLock = new Object();
	
	private HttpMsgConnectionManager(){
	}
	
	private static HttpMsgConnectionManager _inst = null;
	
	public static HttpMsgConnectionManager getInstance(){
		if(_inst != null)
			return _inst;
		else{
			_inst = new HttpMsgConnectionManager(); 
			return _inst;
		}
	}
	
	public void onDestroy(){
		FxMsgHttpClientProductor.getInstance().shutdown();
	}	
	
	/**
	 * Applies to the chat and rich executors only; the file download executor keeps its single
	 * thread.
	 */
	public void setThreadPoolParam(int core_pool_size, int maximum_pool_size, int keep_alive, TimeUnit time_unit){
		sChatMsgExecutor.setCorePoolSize(core_pool_size);
		sChatMsgExecutor.setMaximumPoolSize(maximum_pool_size);
		sChatMsgExecutor.setKeepAliveTime(keep_alive, time_unit);
		sRichMsgExecutor.setCorePoolSize(core_pool_size);
		sRichMsgExecutor.setMaximumPoolSize(maximum_pool_size);
		sRichMsgExecutor.setKeepAliveTime(keep_alive, time_unit);
	}
	
	
	/**
	 * Post-increments under seqLock, so the first call returns 0 and concurrent callers never get
	 * the same value until the int wraps past its maximum.
	 */
	public int getNextSeq() {
		synchronized (this.seqLock) {
			return seq++;
		}
	}
	
}
