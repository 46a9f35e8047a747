/*
 * Bundles one report's string fields into a record annotated for the dragon_qos message with
 * encoding enabled; t, tt and crashtp are fixed, the rest come from the caller, and only inited is
 * computed.
 */
package com.qualafen.crashreporter.bean;

import com.qualafen.crashreporter.anno.MessageAnnotation;
import com.qualafen.crashreporter.utils.DeliverConst;

@MessageAnnotation(name = "dragon_qos", isEncode = true, requestUrl = "http://msg.stats.example/qos")
public class JsErrorStatistics
{
    public final String t = "61109";
    public final String tt = "2";
    public final String crashtp = "2";
    public String crshid;
    public String po;
    public String crpo;
    public String crplg;
    public String othdt;
    public String crplgv;
    public String pchv;
    private String inited;

    public JsErrorStatistics(String crshid, String po, String crpo, String crplg, String othdt, String crplgv, String pchv)
    {
        this.crshid = crshid;
        this.po = po;
        this.crpo = crpo;
        this.crplg = crplg;
        this.othdt = othdt;
        this.crplgv = crplgv;
        this.pchv = pchv;
        // Any crpo other than "0", null included because equals is called on the literal, sets
        // inited to "1"; crpo "0" copies DeliverConst.inited as it stands when the object is
        // built.
        if (!"0".equals(crpo)) {
            inited = "1";
        } else {
            inited = DeliverConst.inited;
        }
    }
}
