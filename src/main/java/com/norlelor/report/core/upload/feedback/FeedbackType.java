/*
 * Feedback categories whose toString returns a short Chinese display label instead of the constant
 * name.
 */
package com.norlelor.report.core.upload.feedback;

public enum FeedbackType
{
    /** 播放器报错 */
    PLAYER_ERROR("播放器报错"),
    /** 客户端异常 */
    CLIENT_CRASH("客户端异常"),
    /** 改善建议 */
    SUGGEST("改善建议"),
    /** 普通问题 */
    COMMON("普通问题");

    private final String mShortName;

    private FeedbackType(String shortName)
    {
        mShortName = shortName;
    }

    @Override
    public String toString()
    {
        return mShortName;
    }
}
