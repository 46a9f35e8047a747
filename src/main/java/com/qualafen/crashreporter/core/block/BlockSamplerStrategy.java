/*
 * Decides once per instance whether block sampling runs: the switch must be open, and
 * SamplerUtils.isSampler must accept the rate parsed from the rate string. isNeedSampler returns
 * that fixed result.
 */
package com.qualafen.crashreporter.core.block;

import com.qualafen.crashreporter.utils.DebugLog;
import com.qualafen.crashreporter.utils.SamplerUtils;

/**
 * 卡顿类型事件采样策略
 */
public class BlockSamplerStrategy implements ISamplerStrategy {
    private static final String TAG = "BlockSamplerStrategy";

    private final boolean mIsSamplerOpen;

    private final boolean mIsNeedSampler;

    /**
     * Defaults of 1 and 10000, kept when parsing the rate string throws before they are assigned.
     */
    private int mBlockRate = 1;
    private int mBlockRateBase = 10000;

    public BlockSamplerStrategy(boolean isOpen, String sampleRate) {
        mIsSamplerOpen = isOpen;

        try {
            int[] sampleRateArray = SamplerUtils.analysisDecimal(sampleRate);
            mBlockRate = sampleRateArray[0];
            mBlockRateBase = sampleRateArray[1];
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Because of short-circuit evaluation, a closed switch never consults the rate; the result
        // holds for the life of this object.
        mIsNeedSampler = isSamplerOpen() && SamplerUtils.isSampler(mBlockRate, mBlockRateBase);
        DebugLog.d(TAG, "IsNeedSampler = " + mIsNeedSampler);
    }

    @Override
    public boolean isNeedSampler() {
        return mIsNeedSampler;
    }

    @Override
    public boolean isSamplerOpen() {
        return mIsSamplerOpen;
    }
}
