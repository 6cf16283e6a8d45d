package com.ixrorex.shouxiner.queue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 阻塞式队列，实现在没有数据的情况下，不占用CPU资源；
 */
public class BlockingQueue<T> {

    /**
     * Capacity is 65535; push blocks while the queue is full.
     */
    protected LinkedBlockingQueue<T> mList = new LinkedBlockingQueue<>(65535);
    private QueueInterface<T> mQueue;

    private Thread mThread = new Thread("BlockingQueueDaemon") {
        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    // An exception from loop is logged and the worker moves on to the next item.
                    // The loop exits when the thread is interrupted; otherwise only an Error ends the thread.
                    mQueue.loop(mList.take());
                } catch (InterruptedException ex) {
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    public BlockingQueue(QueueInterface<T> i) {
        // 启动守护线程
        mQueue = i;
        // The worker starts on construction.
        mThread.start();
    }

    public void start() {
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
        }
    }

    public void stop() {
        mThread.interrupt();
    }

    public void clear() {
        mList.clear();
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public void push(T o) {
        try {
            mList.put(o);
        } catch (InterruptedException e) {
            // If interrupted while waiting for space, the item is not queued.
            e.printStackTrace();
        }
    }

    public int length() {
        return mList.size();
    }

    public interface QueueInterface<T> {
        public void loop(T o) throws Exception;
    }
}
