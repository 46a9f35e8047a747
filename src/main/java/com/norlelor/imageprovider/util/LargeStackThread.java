/*
 * Thread subclass whose four constructors all request an 8192-byte stack. The unnamed ones are
 * named "Thread8K-" plus a number from a counter that starts at 0.
 */
package com.norlelor.imageprovider.util;

public class LargeStackThread extends Thread
{
    private static int threadCount = 0;

    public LargeStackThread()
    {
        super(null, null, "Thread8K-" + nextThreadNumber(), 8192);
    }

    public LargeStackThread(Runnable target)
    {
        super(null, target, "Thread8K-" + nextThreadNumber(), 8192);
    }

    public LargeStackThread(Runnable target, String name)
    {
        super(null, target, name, 8192);
    }

    public LargeStackThread(String name)
    {
        super(null, null, name, 8192);
    }

    /**
     * Synchronized so that threads built at the same time get distinct numbers.
     */
    private static synchronized int nextThreadNumber()
    {
        return threadCount++;
    }
}
