/*
 * Receives main-thread loop and block events and the app's foreground and background switches, and
 * turns them into two kinds of reports. A block that passes the isDirty filter takes the latest
 * stack sample from BlockSampler, adds the wall and thread time costs, and is posted gzipped, but
 * only over Wi-Fi or Ethernet. While in the foreground it also counts loops, blocks and total
 * block time. On each background switch those counts are written to a file as "blocks,loops,avg";
 * on the next new-session return they are sent, from memory or from that file, and then cleared.
 * init must run first, since it builds the sampler and registers with AppLifecycleMonitor.
 */
package com.qualafen.crashreporter.core.block;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qualafen.crashreporter.CrashReporter;
import com.qualafen.crashreporter.bean.BlockStatistics;
import com.qualafen.crashreporter.bean.FrozenFrameStatistics;
import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.utils.CommonUtils;
import com.qualafen.crashreporter.utils.DebugLog;
import com.qualafen.crashreporter.utils.DeliverUtils;
import com.qualafen.crashreporter.utils.FileUtils;
import com.qualafen.crashreporter.utils.JobManager;
import com.qualafen.crashreporter.utils.NetworkUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡顿处理的核心类
 * 响应AppLifecycle事件与BlockLoop事件，初始化BlockSampler采样器
 */
public class BlockHandler implements BlockLoopMonitor.BlockListener, IAppLifecycleListener {

    private static final String TAG = "BlockHandler";

    private BlockSampler mBlockSampler;

    private Context mContext;

    private CrashReportParams mParams;

    private String mProcessName;

    /**
     * Wall time in ms above which a message counts as a block; 500 until init replaces it with the
     * configured value.
     */
    private long mBlockThresholdMillis = 500;

    /**
     * These counters are updated from runnables posted to JobManager and read on lifecycle
     * switches, hence volatile. This one counts blocks, mTotalFrameCount counts all loops, and
     * mTotalBlockFrame sums block wall time in ms.
     */
    private volatile long mBlockFrameCount = 0;

    private volatile long mTotalFrameCount = 0;

    private volatile long mTotalBlockFrame = 0;

    /**
     * Frames and blocks are counted only while the app is in the foreground. Lifecycle events
     * toggle this flag; it starts true because the process starts in the foreground.
     */
    private boolean mIsCountFrame = true;

    private static BlockHandler sInstance;

    private static final String FRAME_COUNT_FILE = "frame_count";

    private BlockHandler() {
    }

    public static BlockHandler getInstance() {
        if (sInstance == null) {
            sInstance = new BlockHandler();
        }
        return sInstance;
    }

    public BlockSampler getBlockSampler() {
        return mBlockSampler;
    }

    public long getSampleDelay() {
        // 80% of the threshold, truncated to whole ms; for example, 500 ms gives 400 ms.
        return (long) (mBlockThresholdMillis * 0.8f);
    }

    public long getBlockThresholdMillis() {
        return mBlockThresholdMillis;
    }

    public void init(Context context, String processName, CrashReportParams params) {
        this.mContext = context;
        this.mProcessName = processName;
        this.mParams = params;

        // Any non-zero switch value turns sampling on; BlockSamplerStrategy then makes its
        // sampling decision once, from the rate string.
        boolean open = (params.getBlockSwitch() != 0);
        mBlockThresholdMillis = params.getBlockThresholdMills();
        ISamplerStrategy samplerStrategy =
                new BlockSamplerStrategy(open, params.getBlockSamplerRate());
        // Samples the main looper's thread, whose message loop BlockLoopMonitor times.
        mBlockSampler = new BlockSampler(mContext, mProcessName, Looper.getMainLooper().getThread(), params, samplerStrategy);

        // Lifecycle tracking needs an Application. With any other Context no switch events arrive,
        // so counting never stops and the counts are never sent.
        if (context instanceof Application) {
            AppLifecycleMonitor.getInstance().attach((Application) context);
            AppLifecycleMonitor.getInstance().setAppLifecycleListener(this);
        } else {
            DebugLog.e(TAG, "context is not application");
        }
    }

    // 每次事件耗时过短，或者异常值，认为事件无效
    private boolean isDirty(long timeCost, long threadTimeCost) {
        // A block is dropped when it used under 10 ms of thread CPU time or either cost exceeds
        // 10000 ms; for example, 800 ms of wall time with 3 ms of thread time is discarded.
        return threadTimeCost < 10 || timeCost > 10000 || threadTimeCost > 10000;
    }

    private boolean postBlockReport(JSONObject blockLogJson, String deliverUrl) {
        Log.i(TAG, "post block report");
        if (mContext != null) {
            // Off Wi-Fi and Ethernet the report is dropped and false is returned.
            if (NetworkUtil.isWifiOrEthernetOn(mContext)) {
                return DeliverUtils.postWithGzip(blockLogJson, deliverUrl);
            } else {
                DebugLog.log(TAG, "Send BlockReport: not in wifi or ethernet status");
            }
        } else {
            DebugLog.e(TAG, "BlockHandler not initialized");
        }
        return false;
    }

    private boolean postBlockFrameCount(JSONObject blockFrameCountJson, String deliverUrl) {
        if (mContext != null) {
            if (NetworkUtil.isWifiOrEthernetOn(mContext)) {
                // Same network rule as postBlockReport, but sent through postWithMirror.
                return DeliverUtils.postWithMirror(blockFrameCountJson, deliverUrl);
            } else {
                DebugLog.log(TAG, "Send BlockFrameCount: not in wifi or ethernet status");
            }
        } else {
            DebugLog.e(TAG, "BlockHandler not initialized");
        }
        return false;
    }

    @Override
    public void onLoopEvent(long startTimestamp, long endTimestamp) {
        // Loops are counted only while in the foreground.
        if (mIsCountFrame) {
            mTotalFrameCount++;
        }
    }

    @Override
    public void onBlockEvent(long startTimestamp, long endTimestamp,
                             long startThreadTimestamp, long endThreadTimestamp) {
        // Both costs are in ms: wall time comes from System.currentTimeMillis and thread time from
        // SystemClock.currentThreadTimeMillis.
        long timeCost = endTimestamp - startTimestamp;
        long threadTimeCost = endThreadTimestamp - startThreadTimestamp;
        DebugLog.w(TAG, "onBlockEvent timeCost = " + timeCost + " threadTimeCost = " + threadTimeCost);
        if (isDirty(timeCost, threadTimeCost)) {
            return;
        }

        // Dirty events are neither counted nor reported; blocks in the background are still
        // reported but not counted.
        if (mIsCountFrame) {
            mBlockFrameCount++;
            mTotalBlockFrame += timeCost;
        }

        BlockSampler sampler = getBlockSampler();
        JSONObject blockJson = sampler.getBlockJson();
        // There is no sample until the sampler has run at least once; in that case nothing is
        // sent.
        if (blockJson == null) {
            return;
        }
        String pv = CrashReporter.getInstance().getPatchVersion();
        String crpo = mParams.getCrpo();
        String crplg = mParams.getCrplg();
        BlockStatistics uploadTcpStatisEntity = new BlockStatistics(crpo, crplg, "", pv);
        String deliverUrl = DeliverUtils.constructUrl(mContext, uploadTcpStatisEntity);

        try {
            // ttcost is the thread CPU time and tcost the wall time of this block, both in ms.
            blockJson.put("ttcost", threadTimeCost);
            blockJson.put("tcost", timeCost);
            DeliverUtils.addMirrorPublicParamsToBody(mContext, blockJson, uploadTcpStatisEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DebugLog.d(TAG, "postBlockReport result: " + postBlockReport(blockJson, deliverUrl));
    }

    @Override
    public void onBackgroundToForeground(Activity activity, Boolean isNewSession) {
        // Counts are sent and cleared only for a new session; a return within 30 s keeps adding to
        // the same counts. The in-memory values are read before clearFrameCount zeroes them,
        // because postBlockFrameCount takes them as arguments.
        if (isNewSession) {
            postBlockFrameCount();
            clearFrameCount();
        }
        mIsCountFrame = true;

    }

    @Override
    public void onForegroundToBackground(Activity activity) {
        // Counting stops before the snapshot is written. For example, 4 blocks, 1200 loops and
        // 2800 ms of block time are written as "4,1200,700".
        mIsCountFrame = false;
        JobManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder("");
                result.append(mBlockFrameCount).append(",");
                result.append(mTotalFrameCount).append(",");
                // Math.max(1, ...) avoids division by zero; with no blocks the average is 0.
                result.append(mTotalBlockFrame / Math.max(1, mBlockFrameCount));
                FileUtils.writeFile(getFrameCountFile(), result.toString());
            }
        });

    }

    private void clearFrameCount() {
        mBlockFrameCount = 0;
        mTotalFrameCount = 0;
        mTotalBlockFrame = 0;
    }

    private String getFrameCountFile() {
        return CommonUtils.getBlockDirectory(mContext) + File.separator + FRAME_COUNT_FILE;
    }

    /**
     * Builds the payload and sends it on a JobManager runnable: ffc is the block count, tfc the
     * loop count, and aff the average block time in ms.
     */
    private void postBlockFrameCount(final long badFrameCount, final long totalFrameCount, final long avgFrameTime) {
        JobManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                String pv = CrashReporter.getInstance().getPatchVersion();
                String crpo = mParams.getCrpo();
                String crplg = mParams.getCrplg();
                FrozenFrameStatistics uploadTcpStatisEntity = new FrozenFrameStatistics(crpo, crplg, "", pv);
                String deliverUrl = DeliverUtils.constructUrl(mContext, uploadTcpStatisEntity);

                DeliverUtils.addMirrorPublicParamsToBody(mContext, json, uploadTcpStatisEntity);
                try {
                    json.put("ffc", badFrameCount);
                    json.put("tfc", totalFrameCount);
                    json.put("aff", avgFrameTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postBlockFrameCount(json, deliverUrl);
            }
        });
    }

    private void postBlockFrameCount() {
        // With no loops counted in memory, the counts last written to the file are sent instead.
        if (mTotalFrameCount <= 0) {
            postSavedFrameCount();
        } else {
            postBlockFrameCount(mBlockFrameCount, mTotalFrameCount, mTotalBlockFrame / Math.max(1, mBlockFrameCount));
        }
    }

    private void postSavedFrameCount() {
        JobManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                String content = FileUtils.readFile(getFrameCountFile(), "utf-8").toString();
                // An empty file, or one without a comma, means nothing was saved. Fields after the
                // third are ignored, and fewer than three fields skip the send.
                if (TextUtils.isEmpty(content) || !content.contains(",")) {
                    return;
                }

                String[] entrys = content.split(",");
                if (entrys.length >= 3) {
                    long badFrameCount = Long.parseLong(entrys[0]);
                    long totalFrameCount = Long.parseLong(entrys[1]);
                    long avgFrameTime = Long.parseLong(entrys[2]);
                    postBlockFrameCount(badFrameCount, totalFrameCount, avgFrameTime);
                }
            }
        });

    }

}
