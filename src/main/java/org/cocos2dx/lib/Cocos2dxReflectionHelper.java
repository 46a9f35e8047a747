/*
 * Invokes a public method by name and exact parameter types through getMethod, inherited methods
 * included. Every failure becomes a logged null.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper {
    private static final String TAG = Cocos2dxReflectionHelper.class.getSimpleName();

    /**
     * Calls a public method of the object by name; returns its result, or null when the method is
     * missing or throws.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(final Object instance, final String methodName,
            final Class<?>[] parameterTypes, final Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            // The cast is unchecked, so a caller expecting the wrong type fails at its own
            // assignment, not here.
            return (T) method.invoke(instance, parameters);
        } catch (Exception e) {
            Log.e(TAG, "can not invoke " + methodName + ": " + e);
        }
        return null;
    }
}
