/*
 * Null-safe emptiness test: a null or zero-length sequence counts as empty.
 */
package org.cocos2dx.javascript.utils;

public class StringUtils {
    /**
     * @return 判断字符串是否为空
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }
}
