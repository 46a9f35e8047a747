/*
 * Bundles one report's string fields into a record annotated for the dragon_qos message with
 * encoding enabled; only t and tt are fixed, and inited is computed from crpo.
 */
package com.qualafen.crashreporter.bean;

import com.qualafen.crashreporter.anno.MessageAnnotation;
import com.qualafen.crashreporter.utils.DeliverConst;

@MessageAnnotation(name = "dragon_qos", isEncode = true, requestUrl = "http://msg.stats.example/qos")
public class NativeCrashStatistics
{
    public final String t = "50318_2";
    public final String tt = "0";
    public String crshid;
    public String po;
    public String crpo;
    public String crashtp;
    public String crplg;
    public String othdt;
    public String crplgv;
    public String pchv;
    private String inited;

    public NativeCrashStatistics(String crshid, String po, String crpo, String crashtp, String crplg, String othdt, String crplgv, String pchv)
    {
        this.crshid = crshid;
        this.po = po;
        this.crpo = crpo;
        // crashtp comes from the caller here, whereas the error and warning records fix it; t is
        // "50318_2" rather than "61109".
        this.crashtp = crashtp;
        this.crplg = crplg;
        this.othdt = othdt;
        this.crplgv = crplgv;
        this.pchv = pchv;
        // Any crpo other than "0", null included because equals is called on the literal, sets
        // inited to "1"; crpo "0" copies DeliverConst.inited at construction time.
        if (!"0".equals(crpo)) {
            inited = "1";
        } else {
            inited = DeliverConst.inited;
        }
    }
}
