/*
 * Turns activity start and stop callbacks into app-level foreground and background switches and
 * passes them to one listener. attach registers a single callbacks object that counts started
 * activities. When that count falls to zero the app is treated as backgrounded, and the next start
 * after that is treated as a return to the foreground. A session flag, shared with a delayed reset
 * posted on the timer thread handler, tells the listener whether that return begins a new session.
 * With no listener set, the switches are only logged.
 */
package com.qualafen.crashreporter.core.block;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qualafen.crashreporter.utils.DebugLog;

/**
 * 应用的前后台切换监听
 */
public class AppLifecycleMonitor {
    private static final String TAG = "AppLifecycleMonitor";
    /**
     * Created eagerly, so getInstance needs no locking; the private constructor keeps it the only
     * instance.
     */
    private static volatile AppLifecycleMonitor sInstance = new AppLifecycleMonitor();
    /**
     * Only one listener is kept; a later setAppLifecycleListener call replaces the earlier one.
     */
    private IAppLifecycleListener mAppLifecycleListener;
    /**
     * 30 * 1000 = 30000 ms, the time the app must stay in the background before the next
     * foreground switch counts as a new session.
     */
    private static final long SESSION_GAP = 30 * 1000;
    /**
     * Built on the first attach and reused afterwards, so detach unregisters the same object that
     * was registered.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * Starts true, so the first foreground switch after startup reports a new session. It is
     * written by lifecycle callbacks on the main thread and by the reset on the timer thread,
     * hence volatile.
     */
    private volatile boolean mIsNewSession = true;

    private AppLifecycleMonitor() {
    }

    public static AppLifecycleMonitor getInstance() {
        return sInstance;
    }

    private void onBackgroundToForeground(Activity activity) {
        DebugLog.d(TAG, activity.getClass().getSimpleName() + ":后台->前台");
        if (mAppLifecycleListener != null) {
            mAppLifecycleListener.onBackgroundToForeground(activity, mIsNewSession);
        }
    }

    private void onForegroundToBackground(Activity activity) {
        DebugLog.d(TAG, activity.getClass().getSimpleName() + ":前台->后台");
        if (mAppLifecycleListener != null) {
            mAppLifecycleListener.onForegroundToBackground(activity);
        }
        // A return to the foreground before the delayed reset runs is reported with isNewSession
        // false. Only 30 s spent in the background makes the next switch a new session again; the
        // reset of an earlier stay is cancelled.
        mIsNewSession = false;
        HandlerThreadFactory.getTimerThreadHandler().removeCallbacks(mSessionReset);
        HandlerThreadFactory.getTimerThreadHandler().postDelayed(mSessionReset, SESSION_GAP);
    }

    /**
     * Each background switch posts this with a 30 s delay and removes any earlier copy; running it
     * makes the next foreground switch report a new session.
     */
    private final Runnable mSessionReset = new Runnable() {
        @Override
        public void run() {
            mIsNewSession = true;
        }
    };

    public void attach(Application application) {
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks =  new Application.ActivityLifecycleCallbacks() {
                // Counts activities started but not yet stopped. For example, A started (1), B
                // started (2), A stopped (1), B stopped (0) gives one background switch, at the
                // last stop.
                private int mStartCount = 0;
                // Starts true because the process is taken to be in the foreground, so the first
                // onActivityStarted reports no switch; only a start after the count reached zero
                // does.
                private boolean mIsForeground = true;

                @Override
                public void onActivityStarted(Activity activity) {
                    mStartCount++;
                    if (!mIsForeground) {
                        mIsForeground = true;
                        onBackgroundToForeground(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    mStartCount--;
                    // The app counts as backgrounded only when no started activity remains; a
                    // second activity starting before the first stops keeps the count above zero.
                    if (mStartCount == 0) {
                        mIsForeground = false;
                        onForegroundToBackground(activity);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    //nothing
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    //nothing
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    //nothing
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    //nothing
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    //nothing
                }
            };
        }
        // Registration happens on every call; the null check above only avoids building a second
        // callbacks object.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void detach(Application application) {
        // Does nothing if attach was never called.
        if (activityLifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    public void setAppLifecycleListener(IAppLifecycleListener listener) {
        this.mAppLifecycleListener = listener;
    }

}
