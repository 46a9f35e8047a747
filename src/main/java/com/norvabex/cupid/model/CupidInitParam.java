/*
 * Bundles start-up settings in plain fields: client ids, user ids, a storage path, app and OS
 * versions, screen size and density, keys, a user agent, a domain suffix and another path. The
 * long constructor fills everything except the three device identifiers, which stay null until
 * setImei, setAndroidId and setMacAddress are called. The no-argument constructor leaves every
 * field at its Java default. The remaining methods each read or replace one field without checks.
 */
package com.norvabex.cupid.model;

import com.norvabex.cupid.constant.CupidAppId;

public class CupidInitParam {
    private int client;
    private int clientType;
    private String cupidUserId;
    private String uaaUserId;
    private String dbPath;
    private String appVersion;
    /**
     * Screen width, height and dpi are stored as given; nothing here checks that they are
     * positive.
     */
    private int screenWidth;
    private int screenHeight;
    private int dpi;
    private String osVersion;
    private String mobileKey;
    private String userAgent;
    private String tvDomainSuffix;
    private String adCasterPath;

    /**
     * Device identifiers are not constructor arguments; they are null after either constructor
     * until their setters run.
     */
    private String imei;
    private String androidId;
    private String macAddress;

    private String extraInfo;
    private String extraInfoSecond;

    private int appId;

    /**
     * The aaid argument is stored as uaaUserId, so getUaaUserId returns whatever was passed in
     * that position.
     */
    public CupidInitParam(int client, int clientType,
                          String cupidUserId, String aaid, String dbPath, String appVersion,
                          int screenWidth, int screenHeight, int dpi, String osVersion, String mobileKey,
                          String userAgent, String tvDomainSuffix, String adCasterPath) {
        this.client = client;
        this.clientType = clientType;
        this.cupidUserId = cupidUserId;
        this.uaaUserId = aaid;
        this.dbPath = dbPath;
        this.appVersion = appVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.dpi = dpi;
        this.osVersion = osVersion;
        this.mobileKey = mobileKey;
        this.userAgent = userAgent;
        this.tvDomainSuffix = tvDomainSuffix;
        this.adCasterPath = adCasterPath;
        // Both extra-info strings start as empty strings rather than null.
        this.extraInfo = "";
        this.extraInfoSecond = "";
        // App id starts as the unknown value from CupidAppId until setAppId replaces it.
        this.appId = CupidAppId.APP_ID_UNKNOWN.value();
    }

    /**
     * Leaves every field at its Java default: strings are null and ints are 0. That includes
     * appId, which is not the CupidAppId unknown value unless that value is 0, so callers must
     * fill the object through the setters.
     */
    public CupidInitParam() {

    }

    public String getAdCasterPath() {
        return adCasterPath;
    }

    public String getAndroidId() {
        return androidId;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getClient() {
        return client;
    }

    public int getClientType() {
        return clientType;
    }

    public String getCupidUserId() {
        return cupidUserId;
    }

    public String getDbPath() {
        return dbPath;
    }

    public int getDpi() {
        return dpi;
    }

    public String getImei() {
        return imei;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMobileKey() {
        return mobileKey;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getTvDomainSuffix() {
        return tvDomainSuffix;
    }

    public String getUaaUserId() {
        return uaaUserId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setAdCasterPath(String adCasterPath) {
        this.adCasterPath = adCasterPath;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setCupidUserId(String cupidUserId) {
        this.cupidUserId = cupidUserId;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMobileKey(String mobileKey) {
        this.mobileKey = mobileKey;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setTvDomainSuffix(String tvDomainSuffix) {
        this.tvDomainSuffix = tvDomainSuffix;
    }

    public void setUaaUserId(String uaaUserId) {
        this.uaaUserId = uaaUserId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
