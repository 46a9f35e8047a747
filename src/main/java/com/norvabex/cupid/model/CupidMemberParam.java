/*
 * Holds a member's VIP flag as a short, plus a passport id and cookie, each read and replaced
 * through a plain getter and setter with no validation.
 */
package com.norvabex.cupid.model;

public class CupidMemberParam {
    private short vip;
    private String passportId;
    private String passportCookie;

    /**
     * Values are stored as given; null strings are kept.
     */
    public CupidMemberParam(short vip, String passportId, String passportCookie) {
        this.vip = vip;
        this.passportId = passportId;
        this.passportCookie = passportCookie;
    }

    public String getPassportCookie() {
        return passportCookie;
    }

    public String getPassportId() {
        return passportId;
    }

    public short getVip() {
        return vip;
    }

    public void setPassportCookie(String passportCookie) {
        this.passportCookie = passportCookie;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    public void setVip(short vip) {
        this.vip = vip;
    }
}
