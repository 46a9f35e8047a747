/*
 * Holds named on/off flags for the image library's memory cache, file cache, pool, priority, debug
 * log and URL suffix features, each read through a public getter that passes its own fixed key and
 * default to getSwitch.
 */
package com.norlelor.imageprovider.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 图像库功能开关
 */
public class CacheSwitches
{
    /**
     * Map shared by every getter; its only entries are Boolean values put there by getSwitch.
     */
    private static ConcurrentHashMap<String, Object> switches = new ConcurrentHashMap<String, Object>();

    private CacheSwitches()
    {
    }

    public static boolean isMemoryCacheEnabled()
    {
        return getSwitch("gala.imageprovider.memcache", true);
    }

    /**
     * The first call for a key stores the given default in the map, and later calls return the
     * stored value, so the default only matters on the first read or after clearSwitches.
     */
    private static boolean getSwitch(String key, boolean defaultValue)
    {
        if(!switches.containsKey(key))
        {
            switches.put(key, defaultValue);
            return defaultValue;
        }
        else
        {
            return (Boolean)switches.get(key);
        }
    }

    public static boolean isFileCacheEnabled()
    {
        return getSwitch("gala.imageprovider.filecache", true);
    }

    public static boolean isPoolEnabled()
    {
        return getSwitch("gala.imageprovider.pool", false);
    }

    public static boolean isPriorityEnabled()
    {
        return getSwitch("gala.imageprovider.priority", true);
    }

    public static boolean isDebugLogEnabled()
    {
        return getSwitch("gala.imageprovider.debug.log", false);
    }

    public static boolean isUrlSuffixEnabled()
    {
        return getSwitch("gala.imageprovider.url.suffix", false);
    }
    
    /**
     * After clearing, the next call to each getter stores its default again.
     */
    public static void clearSwitches()
    {
        switches.clear();
    }
}
