/*
 * Holds a process-wide flag that CrashReporter's constructor sets.
 */
package com.qualafen.crashreporter.utils;

public class DeliverConst {
    /**
     * "1" once CrashReporter has been created, "0" before.
     */
    public static String inited = "0";
}
