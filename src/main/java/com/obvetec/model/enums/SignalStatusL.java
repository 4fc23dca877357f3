/*
 * Display attributes for signal states: each constant carries an English title, a signed color
 * int, an Android string resource id and a final flag. Many states share one look. Every combined
 * TP/SL state shows as TP with TP's color and string, SLh shows as Open, and NO shows as Expired.
 */
package com.obvetec.model.enums;

import com.obvetec.R;

/**
 * ANALYSE comes first and there are no numeric keys, so ordinal() here does not line up with
 * SignalStatus keys; ANALYSE is ordinal 0 here but key 14 there.
 */
public enum SignalStatusL{
    ANALYSE("Analysis",-11751600,R.string.statusAnalyse,true),
    PENDING("Pending",-11751600,R.string.statusPending,false),
    OPEN("Open",-16611119,R.string.statusOpen,false),
    EXPIRED("Expired",-6381922,R.string.statusExpired,true),
    TPh("TP",-12345273,R.string.statusTp,false),
    TP("TP",-12345273,R.string.statusTp,true),
    /**
     * Same title, color, string and final flag as TP, with no same-named constant in SignalStatus.
     */
    TP2("TP",-12345273,R.string.statusTp,true),
    SLh("Open",-16611119,R.string.statusOpen,false),
    SL("SL",-1754827,R.string.statusSl,true),
    TPh_SLh("TP",-12345273,R.string.statusTp,false),
    TPh_SL("TP",-12345273,R.string.statusTp,true),
    SLh_TPh("TP",-12345273,R.string.statusTp,false),
    SLh_TP("TP",-12345273,R.string.statusTp,true),
    TPh_SLh_TP("TP",-12345273,R.string.statusTp,true),
    SLh_TPh_SL("TP",-12345273,R.string.statusTp,true),
    NO("Expired",-6381922,R.string.statusExpired,true);

    public String title;

    public int color,titleResId;

    public boolean isFinal;

    SignalStatusL(String title, int color, int titleResId , boolean isFinal) {
        this.title = title;
        this.color = color;
        this.titleResId = titleResId;
        this.isFinal=isFinal;
    }

    public int getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleRes() {
        return titleResId;
    }

    public boolean isFinal() {
        return isFinal;
    }

    /**
     * Changes the flag on the shared constant, so every later isFinal() call on it sees the new
     * value.
     */
    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }
}
