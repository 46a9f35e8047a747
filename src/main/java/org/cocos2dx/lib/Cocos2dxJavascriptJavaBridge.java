/*
 * Declares the native entry point that hands script text to the engine; its body lives in native
 * code.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * Evaluates script in the engine; call it on the GL thread.
     */
    public static native int evalString(String value);
}
