/*
 * Drives a native live-channel controller through one native entry point. Each operation builds a
 * JSON object holding a method name and the native instance handle, and InvokeNativeMethod passes
 * its text to NativeInvokeMethod and returns the reply string. The static InitializeLiveController
 * must run once per process before Initialize(handler) can create an instance. The public calls
 * then work until Release destroys that instance, and UninitializeLiveController clears the
 * process-wide flag so every later InvokeNativeMethod call returns an empty string. Instance state
 * is guarded by this object's monitor, and most public operations throw
 * MctoLiveControllerInvalidException once the controller is not valid.
 */
package com.norvabex.player.livecontroller;

import android.util.Log;

import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;

import org.json.JSONObject;

/**
 * Controller the live channel playback
 */
public class LiveController implements IMctoLiveController {
    /*
     * Returns the server time reported by the native controller, or 0 on failure.
     */
    @Override
    public long GetServerTime() throws MctoLiveControllerInvalidException
    {
        // When the native side reports the caller is on the player thread, the call runs without
        // taking this object's lock and without the validity check, so it never waits on the
        // monitor. Calls from other threads take the lock and need a valid controller.
        if (!IsCalledInPlayerThread()) {
            synchronized (this) {
                if( !livecontroller_valid )
                    throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
                return GetServerTimeImp();
            }
        } else {
            return GetServerTimeImp();
        }
    }

    private long GetServerTimeImp() {
        // Starts at 0 so any failure gives 0. For example, before InitializeLiveController the
        // native call is skipped and the reply is the empty string; Long.parseLong("") then throws
        // NumberFormatException, and 0 is returned.
        long retValue = 0;
        JSONObject obj = new JSONObject();
        try {
            obj.put("method", "GetServerTime");
            obj.put("live_instance", live_controller_instance);
            String retStr = InvokeNativeMethod(obj.toString());

            try {
                retValue = Long.parseLong(retStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /*
     * Must be called once before any live controller can be initialized.
     *
     *@param params     Space for APP to pass some parameters
     */
    public static void InitializeLiveController(MctoLiveControllerParams params) {
        // The flag is static, so only the first call in the process reaches the native
        // initializer; later calls only log, and the parameters they pass are ignored.
        if (false == live_controller_initialized_) {
            native_InitializeLiveController(params);
            live_controller_initialized_ = true;
        } else {
            Log.v("CLog", "Error: LiveController has already initialized!");
        }
    }

    private String InvokeNativeMethod(String parameter) {
        // With the process-wide flag cleared, no native code runs and an empty string is returned,
        // which callers that parse a number turn into 0 or false.
        if (live_controller_initialized_) {
            // The parameter may carry passport credentials, so only its size is logged
            Log.v("InvokeNativeMethod", "parameter length: " + parameter.length());
            String val = NativeInvokeMethod(parameter);
            return val;
        } else {
            Log.v("CLog", "Error:InvokeNativeMethod InitializeLiveController failed!");
            return "";
        }
    }

    /**
     * Single native entry point: it receives the JSON request text and returns the reply as a
     * string.
     */
    private native String NativeInvokeMethod(String param);

    @Override
    public void RequestLocalServerTime() throws MctoLiveControllerInvalidException {
        // Same thread rule as GetServerTime: calls on the player thread skip the lock and the
        // validity check.
        if (!IsCalledInPlayerThread()) {
            synchronized (this) {
                if( !livecontroller_valid )
                    throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
                RequestLocalServerTimeImp();
            }
        } else {
            RequestLocalServerTimeImp();
        }
    }

    private void RequestLocalServerTimeImp() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("method", "RequestLocalServerTime");
            obj.put("live_instance", live_controller_instance);
            InvokeNativeMethod(obj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void SetLiveMessage(int message_type, String parameter) throws MctoLiveControllerInvalidException {
        if (!IsCalledInPlayerThread()) {
            synchronized (this) {
                if( !livecontroller_valid )
                    throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
                SetLiveMessageImp(message_type, parameter);
            }
        } else {
            SetLiveMessageImp(message_type, parameter);
        }
    }

    /**
     * The message type and its parameter string are sent as msg_type and msg_param alongside the
     * method name and instance handle.
     */
    private void SetLiveMessageImp(int message_type, String parameter) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("method", "SetLiveMessage");
            obj.put("live_instance", live_controller_instance);
            obj.put("msg_type", message_type);
            obj.put("msg_param", parameter);
            InvokeNativeMethod(obj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void UninitializeLiveController() {
        // Acts only if the flag was set, so a repeated call does nothing. Afterwards every
        // instance's native calls return an empty string until InitializeLiveController runs
        // again.
        if (live_controller_initialized_) {
            native_UninitializeLiveController();
            live_controller_initialized_ = false;
        }
    }

    /*
     * Creates the native live controller bound to the given handler.
     */
    @Override
    public void Initialize(IMctoLiveHandler handler) {
        synchronized (this) {
            // A non-null bridge or the valid flag means this object already holds a native
            // instance, so a second Initialize returns early. Release clears both, after which
            // Initialize may run again.
            if (live_controller_handler != null || livecontroller_valid == true) {
                Log.v("CLog", "Error:LiveController has already Initialized, and return");
                return;
            }
            if (live_controller_initialized_) {
                // The handler is wrapped in a bridge that is passed to
                // native_CreateLiveController, and the returned handle identifies this instance in
                // every later JSON request.
                live_controller_handler = new LiveControllerHandlerBridge(handler);
                live_controller_instance = native_CreateLiveController(live_controller_handler);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("method", "Initialize");
                    obj.put("live_instance", live_controller_instance);
                    InvokeNativeMethod(obj.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Valid is set even if building or sending the Initialize request threw, since
                // that exception is caught above.
                livecontroller_valid = true;
            } else {
                // Without process initialization nothing is created, so valid stays false and
                // later locked calls throw MctoLiveControllerInvalidException.
                Log.v("CLog", "Error:InitializeLiveController failed!");
            }
        }
    }

    @Override
    public void Release() {
        synchronized (this) {
            // The Release request is sent even when the controller is already released, possibly
            // with a handle of 0.
            JSONObject obj = new JSONObject();
            try {
                obj.put("method", "Release");
                obj.put("live_instance", live_controller_instance);
                InvokeNativeMethod(obj.toString());

            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The native object is destroyed only if a handle exists and the process flag is still
            // set. The handle is then zeroed so a second Release cannot destroy it twice.
            if (live_controller_instance != 0 && live_controller_initialized_) {
                native_DestoryLiveController(live_controller_instance);
                live_controller_instance = 0;
            }
            // Clearing both the flag and the bridge makes later calls throw and lets Initialize
            // run again on this object.
            livecontroller_valid = false;
            live_controller_handler = null;
        }
    }

    @Override
    public void SetLiveStatus(int state) throws MctoLiveControllerInvalidException {
        // Unlike the three thread-aware calls, this call and the other state-changing calls always
        // take the lock and require a valid controller.
        synchronized (this) {
            if( !livecontroller_valid )
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);

            JSONObject obj = new JSONObject();
            try {
                obj.put("method", "SetLiveStatus");
                obj.put("live_instance", live_controller_instance);
                obj.put("state", state);
                InvokeNativeMethod(obj.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void RegisterPumaPlayer( long player_id ) throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (!livecontroller_valid) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject obj = new JSONObject();
            try {
                obj.put("method", "RegisterPumaPlayer");
                obj.put("live_instance", live_controller_instance);
                obj.put("player_id", player_id);
                InvokeNativeMethod(obj.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Sleep the livecontroller
     */
    @Override
    public void Sleep() throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (!livecontroller_valid) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject obj = new JSONObject();
            try {
                obj.put("method", "Sleep");
                obj.put("live_instance", live_controller_instance);
                InvokeNativeMethod(obj.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Wakes up the live controller
     */
    @Override
    public void Wakeup() throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if( !livecontroller_valid )
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);

            JSONObject obj = new JSONObject();
            try {
                obj.put("method", "Wakeup");
                obj.put("live_instance", live_controller_instance);
                InvokeNativeMethod(obj.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Stop live controller
     */
    @Override
    public void Stop() throws MctoLiveControllerInvalidException {
        synchronized (this) {
            if (!livecontroller_valid) {
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);
            }

            JSONObject obj = new JSONObject();
            try {
                obj.put("method", "Stop");
                obj.put("live_instance", live_controller_instance);
                InvokeNativeMethod(obj.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Passes movie and user parameters to the native controller
     */
    @Override
    public void Prepare(MctoPlayerMovieParams movieParam, MctoPlayerUserInfo userParam) throws MctoLiveControllerInvalidException{
        synchronized (this) {
            if( !livecontroller_valid )
                throw new MctoLiveControllerInvalidException(livecontroller_state_error_msg);

            JSONObject obj = new JSONObject();
            try {
                // A null movieParam throws inside the try when its first field is read; the
                // exception is caught and printed, so nothing is sent.
                obj.put("method", "Prepare");
                obj.put("live_instance", live_controller_instance);
                obj.put("cupid_vvid", movieParam.cupid_vvid);
                obj.put("is_charge", movieParam.is_charge);
                obj.put("is_video_offline", movieParam.is_video_offline);
                obj.put("start_time", movieParam.start_time);
                obj.put("type", movieParam.type);
                obj.put("extend_info", movieParam.extend_info);
                obj.put("filename", movieParam.filename);
                obj.put("tvid", movieParam.tvid);
                obj.put("vid", movieParam.vid);
                obj.put("vrs_vd_data", movieParam.vrs_vd_data);
                obj.put("vrs_param", movieParam.vrs_param);

                // Without user info, only the movie fields are sent; the five user keys are left
                // out.
                if (userParam != null) {
                    obj.put("user_type", userParam.user_type);
                    obj.put("user_extend_info", userParam.extend_info);
                    obj.put("passport_cookie", userParam.passport_cookie);
                    obj.put("passport_id", userParam.passport_id);
                    obj.put("user_mail", userParam.user_mail);
                }
                InvokeNativeMethod(obj.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean IsCalledInPlayerThread()
    {
        JSONObject obj = new JSONObject();

        long retValue = 0;
        try {
            obj.put("method", "IsCalledInPlayerThread");
            obj.put("live_instance", live_controller_instance);
            String retStr = InvokeNativeMethod(obj.toString());

            // Only a reply that parses to exactly 1 means the player thread. A 0, any other
            // number, or an unparsable reply such as the empty string gives false.
            retValue = Long.parseLong(retStr);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        if( 1 == retValue )
            return true;
        else
            return false;
    }

    private native long native_CreateLiveController(LiveControllerHandlerBridge handler);
    private native void native_DestoryLiveController(long pPlayer);

    private static native void native_InitializeLiveController(MctoLiveControllerParams params);

    private static native long native_UninitializeLiveController();

    /**
     * Bridge handed to the native controller; a non-null value marks this object as initialized.
     */
    private LiveControllerHandlerBridge live_controller_handler = null;
    /**
     * Native handle of this instance; 0 means none exists, and it is reset to 0 after destruction.
     */
    private long live_controller_instance = 0;

    /**
     * Set true by Initialize once a native instance is created and false by Release; the locked
     * public calls check it before sending anything.
     */
    private volatile boolean livecontroller_valid = false;
    static String livecontroller_state_error_msg = "LiveController has been Released";
    /**
     * Process-wide flag shared by every instance, set by InitializeLiveController and cleared by
     * UninitializeLiveController; InvokeNativeMethod checks it before each native call.
     */
    private static boolean live_controller_initialized_ = false;
    private long native_thread_id = 0;
}
