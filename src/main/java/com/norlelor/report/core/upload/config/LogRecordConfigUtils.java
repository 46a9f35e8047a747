/*
 * Holds one process-wide GlobalConfig that starts as a new default instance, which setGlobalConfig
 * replaces as a whole.
 */
package com.norlelor.report.core.upload.config;

public class LogRecordConfigUtils
{
    private static GlobalConfig sConfig = new GlobalConfig();

    public static GlobalConfig getGlobalConfig()
    {
        return sConfig;
    }

    public static void setGlobalConfig(GlobalConfig config)
    {
        sConfig = config;
    }
}
