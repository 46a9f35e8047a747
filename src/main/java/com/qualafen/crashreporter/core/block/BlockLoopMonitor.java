/*
 * Times each main-thread message through a Printer: the first println of a dispatch/finish pair
 * marks the start and starts the stack sampler, and the second marks the end and stops it. Every
 * completed message reaches the listener as a loop event. A message longer than the threshold also
 * reaches it as a block event carrying wall and thread start and end times. Listener calls are
 * posted to JobManager rather than made on the looper thread.
 */
package com.qualafen.crashreporter.core.block;

import android.os.SystemClock;
import android.util.Printer;

import com.qualafen.crashreporter.utils.JobManager;

/**
 * 主线程消息循环监听器
 * 统计主线程的消息循环耗时，通知卡顿监视器
 */
public class BlockLoopMonitor implements Printer {

    public static interface BlockListener {

        //每次消息循环时通知
        void onLoopEvent(long startTimestamp, long endTimestamp);

        //当耗时超过阈值，即产生卡顿时调用
        void onBlockEvent(long startTimestamp, long endTimestamp,
                          long startThreadTimestamp, long endThreadTimestamp);
    }

    /**
     * Defaults to 500 ms; the no-argument constructor takes BlockHandler's configured value, so
     * BlockHandler.init should run first.
     */
    private long mBlockThresholdMillis = 500;

    /**
     * Flips on each accepted println: false means the next line starts a message, true means it
     * finishes one.
     */
    private boolean mPrintingStarted;

    private long mStartTimestamp;

    private long mStartThreadTimestamp;

    private BlockListener mBlockListener = null;

    public BlockLoopMonitor() {
        this(BlockHandler.getInstance(), BlockHandler.getInstance().getBlockThresholdMillis());
    }

    BlockLoopMonitor(BlockListener listener, long threshold) {
        mBlockThresholdMillis = threshold;
        mBlockListener = listener;
    }

    private boolean isBlock(long endNs) {
        // The test is strictly greater than the threshold: with 500 ms, a 500 ms message is not a
        // block but a 501 ms message is.
        return !((endNs - mStartTimestamp) <= mBlockThresholdMillis);
    }

    private void notifyLoopEvent(final long endTimestamp) {
        // Copied into a final local because the runnable runs later, after the next message may
        // have overwritten mStartTimestamp.
        final long startTime = mStartTimestamp;
        JobManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                mBlockListener.onLoopEvent(startTime, endTimestamp);
            }
        });
    }

    private void notifyBlockEvent(final long endTimestamp) {
        final long startTime = mStartTimestamp;
        final long startThreadTimestamp = mStartThreadTimestamp;
        // Read here on the looper thread; inside the runnable it would measure the worker thread's
        // CPU time instead.
        final long endThreadTimestamp = SystemClock.currentThreadTimeMillis();
        JobManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                mBlockListener.onBlockEvent(startTime, endTimestamp,
                        startThreadTimestamp, endThreadTimestamp);
            }
        });
    }

    private void startDump() {
        BlockSampler sampler = BlockHandler.getInstance().getBlockSampler();
        if (sampler != null) {
            sampler.start();
        }
    }

    private void stopDump() {
        BlockSampler sampler = BlockHandler.getInstance().getBlockSampler();
        if (sampler != null) {
            sampler.stop();
        }
    }

    //该函数调用时机
    //MessageLogging.println(dispatchMessage) -> block processing -> MessageLogging.println(finish block)
    @Override
    public void println(String log) {
        //检查是否需要进行采样
        boolean needSample = BlockHandler.getInstance().getBlockSampler().getSamplerStrategy().isNeedSampler();
        // Checked on every start and finish call. The strategy's answer is fixed at construction,
        // so when sampling is rejected no message is ever timed.
        if (!needSample) {
            return;
        }
        if (mPrintingStarted) {
            mPrintingStarted = false;
            long endNs = System.currentTimeMillis();
            notifyLoopEvent(endNs);
            if (isBlock(endNs)) {
                notifyBlockEvent(endNs);
            }
            stopDump();
        } else {
            mPrintingStarted = true;
            mStartTimestamp = System.currentTimeMillis();
            mStartThreadTimestamp = SystemClock.currentThreadTimeMillis();
            startDump();
        }
    }
}
