/*
 * Carries one signal record in an older shape: numeric ids for group, symbol and timeframe, plus
 * an int access level, status and quality. It also holds several long timestamps, pattern
 * description strings, a raw JSON string and display flags. A twenty-argument constructor fills
 * most fields at once. signalTimeRaw, isShowing, isChangingStat and interestStatChange are not
 * constructor parameters and keep their defaults until their setters run. setSignalTimeRaw returns
 * the object so it can be chained onto construction, while every other setter returns void. The
 * class is Serializable with no declared serialVersionUID, so field changes alter the derived id.
 */
package com.obvetec.model;

import java.io.Serializable;

public class SignalModelOld implements Serializable {
    private int GID;
    private int symbolID;
    private int timeframeID;
    private int accesslevel;
    /**
     * An int code; nothing here checks its range or maps it to named states.
     */
    private int staus;
    private int quality;
    /**
     * insert_datetime, update_datetime, time, dbTime and signalTimeRaw are five independent longs,
     * and none is computed from another.
     */
    private long insert_datetime;
    private long update_datetime;
    /**
     * The constructor sets isBuy and wasBullish together, but their setters are independent.
     * setBuy does not move the old value into wasBullish.
     */
    private boolean isBuy;
    private boolean wasBullish;

    private String symbolWORD;
    private String PatternGroup;
    private String PatternType;
    private String PatternName;
    private String thumbnailURL;
    private String JSON;
    /**
     * Has no constructor parameter, so it stays 0 until setSignalTimeRaw is called.
     */
    private long signalTimeRaw;
    private long time;
    private long dbTime;
    private String watchType;
    private boolean isRead;

    /**
     * These two start false explicitly, and interestStatChange starts false by Java default. None
     * of the three can be set through the constructor.
     */
    private boolean isShowing = false;
    private boolean isChangingStat = false;
    private boolean interestStatChange;

    /**
     * Arguments are positional, and many share a type: six ints, then two longs, two booleans,
     * five Strings and two more longs. Swapping two same-typed arguments, such as patternGroup and
     * patternType, still compiles and silently fills the wrong fields.
     */
    public SignalModelOld(
            int GID,
            int symbolID,
            int timeframeID,
            int accesslevel,
            int staus,
            int quality,
            long insert_datetime,
            long update_datetime,
            boolean isBuy,
            boolean wasBullish,
            String symbolWORD,
            String patternGroup,
            String patternType,
            String patternName,
            String thumbnailURL,
            String JSON,
            long time,
            long dbTime,
            boolean isRead,
            String watchType) {
        this.GID = GID;
        this.symbolID = symbolID;
        this.timeframeID = timeframeID;
        this.accesslevel = accesslevel;
        this.staus = staus;
        this.quality = quality;
        this.insert_datetime = insert_datetime;
        this.update_datetime = update_datetime;
        this.isBuy = isBuy;
        this.wasBullish = wasBullish;
        this.symbolWORD = symbolWORD;
        PatternGroup = patternGroup;
        PatternType = patternType;
        PatternName = patternName;
        this.thumbnailURL = thumbnailURL;
        this.JSON = JSON;
        this.time = time;
        // Assigns isRead before dbTime, though dbTime comes first among the parameters. The order
        // of these independent assignments has no effect.
        this.isRead = isRead;
        this.dbTime = dbTime;
        this.watchType = watchType;
    }

    public void setAccesslevel(int accesslevel) {
        this.accesslevel = accesslevel;
    }

    public int getAccesslevel() {
        return accesslevel;
    }

    public long getDbTime() {
        return dbTime;
    }

    public void setGID(int GID) {
        this.GID = GID;
    }

    public int getGID() {
        return GID;
    }

    public long getInsert_datetime() {
        return insert_datetime;
    }

    public String getJSON() {
        return JSON;
    }

    public String getPatternGroup() {
        return PatternGroup;
    }

    public String getPatternName() {
        return PatternName;
    }

    public String getPatternType() {
        return PatternType;
    }

    public int getQuality() {
        return quality;
    }

    public long getSignalTimeRaw() {
        return signalTimeRaw;
    }

    public int getStaus() {
        return staus;
    }

    public int getSymbolID() {
        return symbolID;
    }

    public String getSymbolWORD() {
        return symbolWORD;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public long getTime() {
        return time;
    }

    public int getTimeframeID() {
        return timeframeID;
    }

    public long getUpdate_datetime() {
        return update_datetime;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public boolean isChangingStat() {
        return isChangingStat;
    }

    public boolean isInterestStatChange() {
        return interestStatChange;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public boolean isWasBullish() {
        return wasBullish;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public void setChangingStat(boolean changingStat) {
        isChangingStat = changingStat;
    }

    public void setDbTime(long dbTime) {
        this.dbTime = dbTime;
    }

    public void setInsert_datetime(long insert_datetime) {
        this.insert_datetime = insert_datetime;
    }

    public void setInterestStatChange(boolean interestStatChange) {
        this.interestStatChange = interestStatChange;
    }

    public void setJSON(String JSON) {
        this.JSON = JSON;
    }

    public void setPatternGroup(String patternGroup) {
        PatternGroup = patternGroup;
    }

    public void setPatternName(String patternName) {
        PatternName = patternName;
    }

    public void setPatternType(String patternType) {
        PatternType = patternType;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * Returns this so the raw time can be set in the same expression as construction. For example,
     * a new object passed through setSignalTimeRaw(1500L) comes back with getSignalTimeRaw() equal
     * to 1500.
     */
    public SignalModelOld setSignalTimeRaw(long signalTimeRaw) {
        this.signalTimeRaw = signalTimeRaw;
        return this;
    }

    public void setStaus(int staus) {
        this.staus = staus;
    }

    public void setSymbolID(int symbolID) {
        this.symbolID = symbolID;
    }

    public void setSymbolWORD(String symbolWORD) {
        this.symbolWORD = symbolWORD;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeframeID(int timeframeID) {
        this.timeframeID = timeframeID;
    }

    public void setUpdate_datetime(long update_datetime) {
        this.update_datetime = update_datetime;
    }

    public void setWasBullish(boolean wasBullish) {
        this.wasBullish = wasBullish;
    }

    public String getWatchType() {
        return watchType;
    }

    /**
     * A plain string with no set of allowed values checked here.
     */
    public void setWatchType(String watchType) {
        this.watchType = watchType;
    }
}
