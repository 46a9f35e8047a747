package com.norvabex.cupid;

import android.content.Context;
import android.util.Log;

import com.norvabex.cupid.constant.AdCardEvent;
import com.norvabex.cupid.constant.CupidClientType;
import com.norvabex.cupid.constant.ExtraParams;
import com.norvabex.cupid.exception.CupidLoadException;
import com.norvabex.cupid.model.CupidEpisodeParam;
import com.norvabex.cupid.model.CupidInitParam;
import com.norvabex.cupid.model.CupidMemberParam;
import com.norvabex.cupid.model.CupidPageParam;
import com.norvabex.cupid.model.CupidPlayRoutines;
import com.norvabex.cupid.utils.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Main class for Cupid API.
 */
public class Cupid {

    private static String TAG = "[CUPID]008";

    /**
     * Checks in the background whether the ad server domain is mapped in the system hosts file.
     */
    private static void checkHostsMapping() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts empty so that a failed native lookup skips the hosts scan.
                String domain = "";
                try {
                    domain = CupidJni.jniGetServerDomain();
                } catch (Throwable t) {
                    Log.e(TAG, "error, jniGetServerDomain failed.");
                }
                // The hosts file is read only when the native side reports a non-empty domain.
                if (!domain.equals("")) {
                    FileReader fr = null;
                    BufferedReader bf = null;

                    try {
                        fr = new FileReader("/system/etc/hosts");
                        bf = new BufferedReader(fr);

                        String line;
                        while ((line = bf.readLine()) != null) {
                            // A line counts only if it names the domain and has no '#' anywhere,
                            // so a mapping with a trailing comment is ignored. The scan stops at
                            // the first match.
                            if (line.contains(domain) && !line.contains("#")) {
                                adDomainMapped = true;
                                break;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "error, host file not found.");
                    } catch (IOException e) {
                        Log.e(TAG, "error, read host file failed.");
                    } catch (Throwable e) {
                        Log.e(TAG, "error, unknown exception.");
                    } finally {
                        try {
                            if (fr != null) fr.close();
                            if (bf != null) bf.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        }).start();
    }

    private static Context appContext;
    private static volatile boolean adDomainMapped = false;

    /**
     * Load library baselib.
     *
     * @param fileName full path of the library; if null, nothing is loaded.
     * @return true when load baselib.so success.
     */
    public static boolean loadBaselib(String fileName) {
        // A null path returns false without calling into native code.
        if (fileName != null) {
            return CupidJni.loadBaselib(fileName);
        }

        Log.d(TAG, "error, lib baselib path is null");
        return false;
    }

    public static     boolean loadOpenssl(String fileName) {
        if (fileName != null) {
            return CupidJni.loadOpenssl(fileName);
        }

        Log.d(TAG, "error, lib openssl path is null");
        return false;
    }

    public static boolean loadLibCurl(String fileName) {
        if (fileName != null) {
            return CupidJni.loadLibCurl(fileName);
        }

        Log.d(TAG, "error, lib curl path is null");
        return false;
    }

    public static boolean loadLibCupid(String fileName) {
        if (fileName != null) {
            return CupidJni.loadLibCupid(fileName);
        }
        Log.d(TAG, "error, lib cupid path is null");
        return false;
    }

    public static void loadLibCupid2(String fileName) throws CupidLoadException {
        // Unlike loadLibCupid, failure is reported by CupidLoadException rather than by a return
        // value, and the path is passed on unchecked.
        CupidJni.loadLibCupid2(fileName);
    }

    public static void loadOpenssl2(String fileName) throws CupidLoadException {
        CupidJni.loadOpenssl2(fileName);
    }

    public static void loadLibCurl2(String fileName) throws CupidLoadException {
        CupidJni.loadLibCurl2(fileName);
    }

    /**
     * Cupid SDK initialize.
     */
    public static void initialise(Context ctx) {
        appContext = ctx;
    }

    /**
     * Create Cupid instance.
     *
     * @param cupidInitParam the parameters of the initialize.
     * @return none.
     */
    public static void createCupid(CupidInitParam cupidInitParam) {
        Log.d(TAG, "CreateCupid(): cupidUserId: " + cupidInitParam.getCupidUserId() + ", uaaUserId: " + cupidInitParam.getUaaUserId());
        String imei = "";
        String androidId = "";
        String macAddress = "";
        // GTV and TVSTICK clients send empty IMEI, Android ID and MAC; other clients read them
        // through appContext, which initialise must set first.
        if (cupidInitParam.getClientType() != CupidClientType.CLIENT_TYPE_GTV.value()
                && cupidInitParam.getClientType() != CupidClientType.CLIENT_TYPE_TVSTICK.value()) {
            imei = DeviceInfo.getImei(appContext);
            androidId = DeviceInfo.getAndroidId(appContext);
            macAddress = DeviceInfo.getMacAddress(appContext);
        }
        cupidInitParam.setImei(imei);
        cupidInitParam.setAndroidId(androidId);
        cupidInitParam.setMacAddress(macAddress);
        // Unlike most wrappers here, a missing native method is rethrown, so the caller sees the
        // failure.
        try {
            CupidJni.jniCreateCupid(cupidInitParam);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "createCupid called failed.");
            throw e;
        }
        // Runs only after native creation succeeds, because the hosts check asks the native side
        // for the server domain.
        checkHostsMapping();
    }

    /**
     * Destroy Cupid instance.
     */
    public static void destroyCupid() {
        Log.d(TAG, "DestroyCupid");
        try {
            CupidJni.jniDestroyCupid();
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
    }

    /**
     * Set play current VV routines.
     */
    public static void setPlayRoutines(CupidPlayRoutines playRoutines) {
        Log.d(TAG, "setPlayRoutines()");
        try {
            CupidJni.jniSetPlayRoutines(playRoutines);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "setPlayRoutines called failed.");
        }
    }

    /**
     * handle ad data request by proxy server.
     */
    public static int handleAdDataReqByProxyServer(int eventHandler, String adDataRequest, ExtraParams extraParams) {
        // Stays 0 when the native method is missing.
        int ret = 0;
        try {
            ret = CupidJni.jniHandleAdDataReqByProxyServer(eventHandler, adDataRequest, extraParams);
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
        return ret;
    }

    /**
     * Set Cupid SDK client status.
     *
     * @param sdkStatus SDK status.
     */
    public static void setSdkStatus(final String sdkStatus) {
        Log.d(TAG, "SetSdkStatus(): status: " + sdkStatus);
        // Null or empty status is dropped before anything is sent.
        if (sdkStatus == null || sdkStatus.length() == 0) {
            return;
        }

        /// User region info: tw_s, tw_t.
        final String regex = ".*locale.*tw_(t|s).*";
        // Pattern.matches needs the whole string to match, so the outer ".*" let "locale" appear
        // anywhere with "tw_t" or "tw_s" somewhere after it. For example, "os=9;locale=tw_s;"
        // matches, while "tw_s;locale=en" does not.
        final boolean isTW = Pattern.matches(regex, sdkStatus);

        try {
            if (isTW) {
                // The AAID is fetched off the calling thread and sent through the same native
                // setter. Its order against the status sent below is not fixed, and this try/catch
                // does not cover that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String aaid = DeviceInfo.getAAID(appContext);
                        // An empty or null AAID is not sent.
                        if (aaid == null || aaid.length() == 0) return;

                        CupidJni.jniSetSdkStatus(aaid);
                    }
                }).start();
            }

            CupidJni.jniSetSdkStatus(sdkStatus);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "setSdkStatus called failed.");
        }
    }

    /**
     * Init Cupid episode.
     *
     * @param cupidEpisodeParam episode parameters.
     * @return ad event handler, return 0 if failed.
     */
    public static int initCupidEpisode(CupidEpisodeParam cupidEpisodeParam) {
        Log.d(TAG, "InitCupidEpisode()");
        try {
            // 0 means failure, either from native code or from a missing native method.
            return CupidJni.jniInitCupidEpisode(cupidEpisodeParam);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "initCupidEpisode call failed.");
            return 0;
        }
    }

    /**
     * Shutdown Cupid episode.
     *
     * @param eventHandler the ad event handler
     */
    public static void shutDownCupidEpisode(int eventHandler) {
        Log.d(TAG, "ShutDownCupidEpisode(): vv id: " + eventHandler);
        try {
            CupidJni.jniShutDownCupidEpisode(eventHandler);
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
    }

    /**
     * Init cupid page.
     *
     * @param cupidPageParam cupid page param.
     * @return ad eventHandler, return 0 on failed.
     */
    public static int initCupidPage(CupidPageParam cupidPageParam) {
        Log.d(TAG, "initCupidPage():");
        try {
            // 0 means failure, as with initCupidEpisode.
            return CupidJni.jniInitCupidPage(cupidPageParam);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "initCupidPage called failed.");
            return 0;
        }
    }

    /**
     * Uninit cupid page.
     *
     * @param eventHandler event handler.
     */
    public static void uninitCupidPage(int eventHandler) {
        Log.d(TAG, "uninitCupidPage():");
        try {
            CupidJni.jniUninitCupidPage(eventHandler);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "uninitCupidPage called failed.");
        }
    }

    /**
     * Set member status.
     *
     * @return true on success, false on failure.
     */
    public static boolean setMemberStatus(CupidMemberParam cupidMemberParam) {
        // Reads getVip() before the try, so a null param throws NullPointerException rather than
        // returning false.
        Log.d(TAG, "setMemberStatus(): vip:" + (int) cupidMemberParam.getVip());
        try {
            CupidJni.jniSetMemberStatus(cupidMemberParam.getVip(),
                    cupidMemberParam.getPassportId(),
                    cupidMemberParam.getPassportCookie());
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "setMemberStatus called failed.");
            return false;
        }
        // True only means the native call was made without a link error; the native result is not
        // checked.
        return true;
    }

    /**
     * Notify ad player progress.
     *
     * @param adId     ad id.
     * @param position progress.
     */
    public static void updateAdProgress(int adId, int position) {
        try {
            CupidJni.jniUpdateAdProgress(adId, position);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "jniUpdateAdProgress call failed.");
        }
    }

    /**
     * Set Ad event.
     *
     * @param adEvent Ad Event.
     * @return none.
     */
    public static void onAdEvent(int adId, int adEvent) {
        Log.d(TAG, "OnAdEvent(): ad id: " + adId + ", event: " + adEvent);
        try {
            CupidJni.jniOnAdEvent(adId, adEvent);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "jniOnAdEvent call failed.");
        }
    }

    /**
     * Set Ad event.
     *
     * @param adId       Ad Id.
     * @param adEvent    Ad Event.
     * @param properties Json string.
     * @return none.
     */
    public static void onAdEvent(int adId, int adEvent, String properties) {
        Log.d(TAG, "jniOnAdEventWithProperties(): ad id: " + adId + ",event: " + adEvent + ", properties:" + properties);
        try {
            CupidJni.jniOnAdEventWithProperties(adId, adEvent, properties);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "jniOnAdEventWithProperties call failed.");
        }
    }

    /**
     * Set Ad Card event.
     *
     * @param vvId    vv id.
     * @param cardEvt ad card event.
     * @return none.
     */
    public static void onAdCardEvent(int vvId, AdCardEvent cardEvt) {
        Log.d(TAG, "onAdCardEvent(): vv id: " + vvId + ", ad card event: " + cardEvt);
        try {
            // value() is read inside the try, but only UnsatisfiedLinkError is caught, so a null
            // cardEvt still throws.
            CupidJni.jniOnAdCardEvent(vvId, cardEvt.value());
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "jniOnAdCardEvent called failed.");
        }
    }

    /**
     * @Description: Creative event.
     * @param adId            Ad id.
     * @param creativeEvent   Creative event.
     * @param creativeId      Request index.
     * @param materialId      Url.
     * @return none.
     */
    public static void onCreativeEvent(final int adId, final int creativeEvent, int creativeId, String materialId) {
        Log.d(TAG, "OnCreativeEvent(): ad id: " + adId + ", event: " + creativeEvent + ", request index: " + creativeId + ", url: " + materialId);
        try {
            CupidJni.jniOnCreativeEvent(adId, creativeEvent, creativeId, materialId);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "jniOnCreativeEvent called failed.");
        }
    }

    /**
     * VV event.
     *
     * @param vvId    VV id.
     * @param vvEvent VV event.
     * @return none.
     */
    public static void onVVEvent(int vvId, int vvEvent) {
        Log.d(TAG, "OnVVEvent(): vv id: " + vvId + ", event: " + vvEvent);
        try {
            CupidJni.jniOnVVEvent(vvId, vvEvent);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "jniOnVVEvent called failed.");
        }
    }

    /**
     * Register ad json delegate.
     *
     * @param eventHandler the ad event handler
     * @param slotType    slot type.
     * @param adJsonDelegate app api.
     * @return none.
     */
    public static void registerJsonDelegate(int eventHandler, int slotType, IAdJsonDelegate adJsonDelegate) {
        Log.d(TAG, "RegisterJsonDelegate(): vv id: " + eventHandler + ", slot type: " + slotType);

        try {
            CupidJni.jniRegisterJsonDelegate(eventHandler, slotType, adJsonDelegate);
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
    }

    /**
     * Deregister ad json delegate.
     *
     * @param eventHandler the ad event handler
     * @param slotType   slot type.
     * @param adJsonDelegate app api.
     * @return none.
     */
    public static void deregisterJsonDelegate(int eventHandler, int slotType, IAdJsonDelegate adJsonDelegate) {
        Log.d(TAG, "deregisterJsonDelegate(): vv id: " + eventHandler + ", slot type: " + slotType);
        try {
            CupidJni.jniDeregisterJsonDelegate(eventHandler, slotType, adJsonDelegate);
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
    }

    /**
     * Register ad object app delegate.
     *
     * @param eventHandler the ad event handler
     * @param slotType    slot type.
     * @param adObjectAppDelegate app api.
     * @return none.
     */
    public static void registerObjectAppDelegate(int eventHandler, int slotType, IAdObjectAppDelegate adObjectAppDelegate) {
        Log.d(TAG, "registerObjectAppDelegate(): vv id: " + eventHandler + ", slot type: " + slotType);
        try {
            CupidJni.jniRegisterObjectAppDelegate(eventHandler, slotType, adObjectAppDelegate);
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
    }

    /**
     * Deregister ad object app delegate.
     *
     * @param eventHandler the ad event handler
     * @param slotType    slot type.
     * @param adObjectAppDelegate app api.
     * @return none.
     */
    public static void deregisterObjectAppDelegate(int eventHandler, int slotType, IAdObjectAppDelegate adObjectAppDelegate) {
        Log.d(TAG, "deregisterObjectAppDelegate(): vv id: " + eventHandler + ", slot type: " + slotType);
        try {
            CupidJni.jniDeregisterObjectAppDelegate(eventHandler, slotType, adObjectAppDelegate);
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
    }

    public static boolean isAdDomainMapped() {
        return adDomainMapped;
    }

    public static String getExportLog() {
        // No catch here: a missing native method propagates to the caller.
        return CupidJni.jniGetExportLog();
    }

    public static String getAdExtraInfo(int adId) {
        Log.d(TAG, "GetAdExtraInfo(): ad id: " + adId);
        // Returned unchanged when the native method is missing.
        String ret = "";
        try {
            ret = CupidJni.jniGetAdExtraInfo(adId);
        } catch (UnsatisfiedLinkError e) {
            // no method.
        }
        return ret;
    }

    /**
     * Delete offline ads of the given tv id.
     *
     * @param tvId tv_id
     */
    public static void deleteOfflineAds(String tvId) {
        Log.d(TAG, "DeleteOfflineAds(): tv id: " + tvId);
        // No catch: a link error propagates.
        CupidJni.jniDeleteOfflineAds(tvId);
    }

    /**
     * Get server domain from ad system.
     *
     * @return The Ad domain.
     */
    public static String getServerDomain() {
        // No catch: a link error propagates, unlike the guarded call in the hosts check.
        return CupidJni.jniGetServerDomain();
    }

    /**
     * Get sdk version.
     * @return String version.
     */
    public static String getSdkVersion() {
        // This placeholder is returned when the native method is missing.
        String version = "__CUPID_SDK_VERSION__";
        try {
            version = CupidJni.jniGetSdkVersion();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "getSdkVersion called failed.");
        }
        return version;
    }
}
