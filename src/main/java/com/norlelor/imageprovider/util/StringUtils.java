/*
 * Returns true when every given string is null or empty, including when there are no arguments or
 * the array itself is null.
 */
package com.norlelor.imageprovider.util;

public class StringUtils
{
    /** 判断全是空的 */
    public static boolean isAllEmpty(String... src)
    {
        if (src != null)
        {
            for (String item : src)
            {
                if (item != null && !item.isEmpty())
                    return false;
            }
            return true;
        }
        return true;
    }
}
