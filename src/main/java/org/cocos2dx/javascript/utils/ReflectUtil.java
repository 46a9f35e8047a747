/*
 * Builds an object reflectively by choosing a declared constructor whose parameter count and types
 * match the given arguments. It logs and returns null when nothing fits or construction fails.
 */
package org.cocos2dx.javascript.utils;

import android.util.Log;

import java.lang.reflect.Constructor;

public class ReflectUtil {
    private static final String TAG = "cocos ReflectUtil";

    /**
     * Creates an instance with the first constructor that accepts the arguments; null args means
     * the no-argument one. Returns null when none fits or it throws.
     */
    public static Object invokeConstructor(Class<?> cls, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        // Declared constructors include private ones, hence setAccessible below. Reflection does
        // not fix their order, so when several constructors match, which one is chosen is not
        // fixed either.
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length != params.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length; i++) {
                // Null arguments and primitive parameters always count as fitting. A wrong boxed
                // type for a primitive surfaces only when newInstance throws, and that returns
                // null rather than trying the next constructor.
                if (params[i] != null && !types[i].isPrimitive()
                        && !types[i].isInstance(params[i])) {
                    fits = false;
                }
            }
            if (fits) {
                try {
                    constructor.setAccessible(true);
                    return constructor.newInstance(params);
                } catch (Exception e) {
                    Log.e(TAG, "invokeConstructor " + cls.getName() + ": " + e);
                    return null;
                }
            }
        }
        Log.e(TAG, "invokeConstructor: no constructor of " + cls.getName() + " fits");
        return null;
    }
}
