/*
 * Captures the main thread's current stack as text (command line, a thread header, and one "at"
 * line per frame) and wraps it in a JSON block log. The sample interval goes to AbstractSampler,
 * and the strategy is stored in the inherited mSamplerStrategy. BlockLoopMonitor calls the
 * inherited start and stop around each message. Each doSample overwrites mBlockJson, so
 * getBlockJson returns only the most recent sample.
 */
package com.qualafen.crashreporter.core.block;

import android.content.Context;

import com.qualafen.crashreporter.generic.CrashReportParams;
import com.qualafen.crashreporter.utils.CommonUtils;
import com.qualafen.crashreporter.utils.SamplerUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BlockSampler extends AbstractSampler {

    private static final String TAG = "BlockSampler";

    private static final int DEFAULT_MAX_ENTRY_COUNT = 100;

    private static final int BLOCK_TYPE_BLOCK = 1;

    private static final LinkedHashMap<Long, String> sStackMap = new LinkedHashMap<Long, String>();

    private Thread mCurrentThread;

    private Context mContext;

    private int mMaxEntryCount = DEFAULT_MAX_ENTRY_COUNT;

    private JSONObject mBlockJson;

    private CrashReportParams mParams;

    private String mProcessName;

    String blockPath;

    public BlockSampler(Context context, String processName, Thread thread,
                        CrashReportParams params, ISamplerStrategy samplerStrategy) {
        // Uses at most 100 entries and passes a sample interval of 0 ms to AbstractSampler.
        this(context, processName, thread, DEFAULT_MAX_ENTRY_COUNT, 0, params, samplerStrategy);
    }

    public BlockSampler(Context context, String processName, Thread thread, int maxEntryCount,
                        long sampleIntervalMillis, CrashReportParams params,
                        ISamplerStrategy samplerStrategy) {
        super(sampleIntervalMillis);
        this.mContext = context;
        this.mProcessName = processName;
        this.mCurrentThread = thread;
        this.mMaxEntryCount = maxEntryCount;
        this.mParams = params;
        this.mSamplerStrategy = samplerStrategy;
        blockPath = CommonUtils.getBlockDirectory(mContext);
    }

    protected void doSample() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nCmd line: " + mProcessName + "\n");
        // The thread name is written as "main" whatever thread was passed in; priority, id and
        // state are read at sampling time.
        builder.append("\"main\"").append(" prio=").append(mCurrentThread.getPriority())
                .append(" tid=").append(mCurrentThread.getId()).append(" " + mCurrentThread.getState())
                .append("\n");
        // Taken from another thread while the target keeps running, so the frames show where it
        // was at the moment of sampling, not necessarily where the block began.
        StackTraceElement[] stackElements = mCurrentThread.getStackTrace();
        for (StackTraceElement e : stackElements) {
            builder.append("at ").append(e.toString()).append("\n");
        }
        builder.append("\n");
        // Replaces any earlier sample; 5 is passed to SamplerUtils.constructCommonLog as given.
        mBlockJson = SamplerUtils.constructCommonLog(mContext, builder.toString(),
                mProcessName, mParams, 5);
        try {
            // btype 1 marks this log as a block.
            mBlockJson.put("btype", BLOCK_TYPE_BLOCK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public JSONObject getBlockJson() {
        return mBlockJson;
    }
}
