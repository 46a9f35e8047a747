/*
 * Keeps one process-wide client that binds to a Messenger-based service found by an implicit
 * intent, then sends it start and stop requests for log recording. Call order is initialize, then
 * instance and connect, then startLogRecord or stopLogRecord, and finally disconnect or release.
 * currentState (0 idle, 1 connecting, 2 connected) and targetState are shared with the
 * ServiceConnection and DeathRecipient callbacks, and both are read and written under the instance
 * lock. The message codes sent here are the same values that MultiProcessProxy's handler maps to
 * starting and stopping log recording.
 */
package com.norlelor.report.sdk.core.log.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class LogcatClient {
    private static final String LOG_TAG = "LogRecord/LogcatClient";

    /**
     * Codes passed to ConnectionListener.onDisconnected. SUCCESS is also used as the idle state
     * value 0 in both state fields, so its value has to stay 0.
     */
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_SERVER_NOT_CONNECTED = 2;
    public static final int ERROR_SERVER_DIED = 3;
    public static final int SUCCESS = 0;

    /**
     * Created by initialize and cleared by release; instance returns it as is.
     */
    private static LogcatClient singleton;

    private final Context context;

    private String targetPackageName;

    // The listener, if not null.
    private ConnectionListener listener;

    // The messenger of the bound service.
    private Messenger serviceMessenger;

    // 0 = idle, 1 = connecting, 2 = connected
    private int currentState = SUCCESS;

    // the value here is the last state desired by the caller.
    private int targetState = SUCCESS;

    private Messenger clientMessenger;
    private ClientHandler clientHandler;

    private LogcatClient(Context context, String targetPackageName) {
        this.context = context;
        this.targetPackageName = targetPackageName;
    }

    // Interface to listen in on the connection to the LogRecord service
    // and get notified if the connection fails or is lost.
    public static interface ConnectionListener {

        // Called when we are connected to the LogRecord service.
        void onConnected();

        // Called when we fail to connect to the LogRecord service
        // or when we lose the connection.
        void onDisconnected(int errorCode);
    }

    // Notify that the connection to the service worked
    private void notifyConnected() {
        Log.d(LOG_TAG, "notifyConnected()" + describeState());

        if (listener != null) {
            listener.onConnected();
        }
    }

    // Notify that the connection to the service failed or was lost
    private void notifyDisconnected(int errorCode) {
        Log.d(LOG_TAG, "notifyDisconnected()" + describeState());

        if (listener != null) {
            listener.onDisconnected(errorCode);
        }
    }

    // Return true while a connection is being established
    private synchronized boolean isConnecting() {
        Log.d(LOG_TAG, "isConnecting()" + describeState());
        return currentState == 1;
    }

    // Return true if there is no current connection
    private synchronized boolean isIdle() {
        Log.d(LOG_TAG, "isIdle()" + describeState());
        return currentState == 0;
    }

    public synchronized boolean isConnected() {
        Log.d(LOG_TAG, "isConnected()" + describeState());
        return currentState == 2;
    }

    // The connection to the service

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs on the main thread after a successful bind. State changes happen under the client's
        // lock, while listener callbacks and any follow-up disconnect run after the lock is
        // released.
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(LOG_TAG, "onServiceConnected(" + className + ")" + describeState());
            boolean finishClient;
            synchronized (LogcatClient.this) {
                try {
                    // Links the death recipient so that binderDied fires if the service process
                    // dies. If linking fails, only that notice is lost; the connection is still
                    // recorded below.
                    service.linkToDeath(deathRecipient, 0); // make DeathRecipient works
                } catch (RemoteException ex) {
                    Log.w(LOG_TAG, "onServiceConnected() link death recipient error!", ex);
                }

                // the caller asked to disconnect while the bind was pending
                finishClient = targetState == SUCCESS;

                // After this, sends reach the service's handler, and state 2 makes isConnected
                // return true.
                serviceMessenger = new Messenger(service);
                currentState = 2;

            }
            Log.d(LOG_TAG, "onServiceConnected() mAuthSuccess=" + describeState());
            notifyConnected();
            // finishClient was read under the lock, so the decision uses targetState as it was
            // when the binding arrived. The listener has already seen onConnected before
            // disconnect unbinds and returns to idle.
            if (finishClient) {
                disconnect();
            }
        }

        // Clears the messenger and returns to idle, then reports code 0 (SUCCESS). The death
        // recipient can report the same loss separately with ERROR_SERVER_DIED.
        public void onServiceDisconnected(ComponentName className) {
            Log.d(LOG_TAG, "onServiceDisconnected(" + className + ")" + describeState());
            synchronized (LogcatClient.this) {
                serviceMessenger = null;
                currentState = 0;
                int state = LogcatClient.this.targetState;
            }
            notifyDisconnected(SUCCESS);
        }
    };

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            Log.d(LOG_TAG, "binderDied()" + describeState());

            synchronized (LogcatClient.this) {
                serviceMessenger = null;
                // SUCCESS is 0, the idle state, so a later connect starts a new bind.
                currentState = SUCCESS;
            }

            notifyDisconnected(ERROR_SERVER_DIED);
        }
    };

    private String describeState() {
        // The hex hash code tells instances apart in log output, for example after release and a
        // new initialize.
        return " LogcatClient@" + Integer.toHexString(hashCode()) //
                + "{" + "mCurrentState=" + currentState //
                + ", mTargetState=" + targetState //
                + ", mListener=" + listener //
                + ", mService=" + serviceMessenger //
                + "}";
    }

    @Deprecated
    public static synchronized void initialize(Context context) {
        initialize(context, null);
    }

    public static synchronized void initialize(Context context, String targetPackageName) {
        Log.d(LOG_TAG, "initialize(" + context + ", targetPackageName=" + targetPackageName + ")");

        // A repeat call keeps the existing instance and ignores the new arguments. The Throwable
        // makes the log show the caller's stack.
        if (singleton != null) {
            Log.w(LOG_TAG, "Don't need to initlize it again.", new Throwable());
        } else {

            // Stores the application context, so the singleton does not keep whatever
            // shorter-lived context the caller passed.
            singleton = new LogcatClient(context.getApplicationContext(), targetPackageName);
        }
    }

    public static synchronized LogcatClient instance() {
        // Returns null until initialize has run, so callers must check the result.
        if (singleton == null) {
            Log.v(LOG_TAG, "Please call LogcatClient.initlized(Context) first.");
        }
        return singleton;
    }

    public static synchronized void release() {
        Log.d(LOG_TAG, "release()");
        if (singleton != null) {
            // Unbinds before dropping the instance; a later initialize then builds a fresh client.
            singleton.disconnect();
            singleton = null;
        }
    }

    // Initiate a connect to the service

    public final synchronized void connect() {
        // Each call replaces any listener set earlier with one that only logs, so a listener given
        // to setListener before connect does not receive these callbacks.
        setListener(new LogcatClient.ConnectionListener() {

            @Override
            public void onConnected() {
                Log.v(LOG_TAG, "onConnected");
            }

            @Override
            public void onDisconnected(int errorCode) {
                Log.v(LOG_TAG, "onDisconnected code = " + errorCode);
            }
        });
        Log.d(LOG_TAG, "connect() begin." + describeState());
        // Only the idle state starts a bind. When connecting or connected, the state is left as it
        // is and only targetState is updated.
        if (isIdle()) {
            // Set to 1 before binding, so nested state checks see connecting.
            currentState = 1;

            boolean ok = false;
            Intent intent;
            try {
                // A Handler built without a Looper argument uses the calling thread's Looper and
                // throws if that thread has none. The exception is caught below, ok stays false,
                // and the client returns to idle with ERROR_SERVER_NOT_CONNECTED (2).
                clientHandler = new ClientHandler();
                clientMessenger = new Messenger(clientHandler);
                // implicit Intent, the service's action must match this name
                intent = new Intent(context.getPackageName() + ".project.logrecord.MessengerServiceProxy");

                // The action is the app's package name plus a fixed suffix; for package
                // com.example.app it is com.example.app.project.logrecord.MessengerServiceProxy.
                // BIND_AUTO_CREATE starts the service if needed, and false means the bind was not
                // made.
                ok = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                Log.w(LOG_TAG, "connect() bind service error!", ex);
            }
            // The failure notice is delivered while the instance lock is still held.
            if (!ok) {
                currentState = 0;
                notifyDisconnected(ERROR_SERVER_NOT_CONNECTED);
            }

        } else if (isConnecting()) {
            // do nothing
        } else if (isConnected()) {
            // do nothing
        }

        // Set even after a failed bind. Because connect holds the lock until it returns, a binding
        // that arrives later reads 2 here and keeps the connection.
        targetState = 2;
        Log.d(LOG_TAG, "connect() end." + describeState());
    }

    // Disconnect from the service
    public final synchronized void disconnect() {
        Log.d(LOG_TAG, "disconnect() begin." + describeState());
        if (isIdle()) {
            // Nothing to do
        } else if (isConnecting() || isConnected()) {
            try {
                // Removes the death link first so that a deliberate unbind is not reported as a
                // death. Any exception here is logged, and unbinding still proceeds.
                serviceMessenger.getBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception ex) {
                Log.w(LOG_TAG, "disconnect() unlink death error!", ex);
            }
            try {
                context.unbindService(serviceConnection);
            } catch (Exception ex) {
                Log.w(LOG_TAG, "disconnect() unbind error!", ex);
            }
            // Set directly because onServiceDisconnected is not called for an explicit
            // unbindService, so the listener gets no notice of a deliberate disconnect.
            currentState = 0;
        }
        // A targetState of 0 is what onServiceConnected checks in order to drop a binding that
        // completes after this call.
        targetState = 0;
        Log.d(LOG_TAG, "disconnect() end." + describeState());
    }

    // Set the listener
    public void setListener(ConnectionListener listener) {
        Log.d(LOG_TAG, "setListener(" + listener + ")" + describeState());
        this.listener = listener;
    }

    /**
     * Bound to the Looper of the thread that called connect.
     */
    class ClientHandler extends Handler {

        private ClientHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // No cases are handled, so every message goes to Handler's default handling.
            switch (msg.what) {
            }
            super.handleMessage(msg);
        }

    }

    
    //use to start and stop LogRecord
    
    private static final int MSG_TAG_STARD = 0x0110;
    /**
     * These values match MSG_TAG_STARD and MSG_TAG_STOP in MultiProcessProxy, whose handler maps
     * them to ServiceHelper start and stop.
     */
    private static final int MSG_TAG_STOP = 0x0111;
    
    /**
     * Sends one message with what 0x0110 and both args 0. The state check only logs, and the send
     * is attempted either way; any exception from send is printed and the request is dropped.
     */
    public void startLogRecord(){
        Log.w(LOG_TAG, "startLogRecord ");
        if(!isConnecting()){
            Log.w(LOG_TAG, "is not connecting ");
             
        }
        
        // The Message has no target handler of its own; Messenger.send delivers it to the handler
        // behind the service's binder.
        Message msg = Message.obtain(null, MSG_TAG_STARD, 0, 0);
        try {
            serviceMessenger.send(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Mirrors startLogRecord with what 0x0111, using the same logging-only check and the same
     * exception handling.
     */
    public void stopLogRecord(){
        Log.w(LOG_TAG, "stopLogRecord ");
        if(!isConnecting()){
            Log.w(LOG_TAG, "is not connecting ");
             
        }
        
        Message msg = Message.obtain(null, MSG_TAG_STOP, 0, 0);
        try {
            serviceMessenger.send(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
