/*
 * Carries one signal's data as a serializable bean: ids, display strings, four long timestamps,
 * quality, timeframe, symbol, bullish state and a SignalStatus value. Every method is a plain
 * getter or setter with no conversion or validation. Callers create it with the no-argument
 * constructor and fill it field by field. Serialization writes every field, including the status
 * enum. No serialVersionUID is declared, so Java derives one from the class structure, and adding
 * or changing fields changes it. Serialized copies made before such a change then can't be read
 * back.
 */
package com.obvetec.model;

import com.obvetec.model.enums.SignalStatus;

import java.io.Serializable;

public class SignalModel implements Serializable {


    private String id;
    private String patternID;
    private String thumbUrl;
    private String title;
    private String category;
    private String timeframName;
    /**
     * signalTime, signalUpdateTime, patternTime and dbTime are independent longs. No method here
     * derives one from another or fixes their unit.
     */
    private long signalTime;
    private long signalUpdateTime;
    private long patternTime;
    private long dbTime;
    private int quality;
    private int timeframeId;
    private String symbol;
    private String accessLevel;
    /**
     * isRead, changingStat, notify and isStatChangeInterest start false explicitly, and isBullish
     * and wasBullish start false by Java default.
     */
    private boolean isRead = false;
    /**
     * setBullish leaves wasBullish alone. A caller that needs the previous direction must copy it
     * into wasBullish before overwriting this field.
     */
    private boolean isBullish;
    private boolean changingStat = false;
    private boolean wasBullish;
    /**
     * Kept exactly as given. Nothing here parses it or keeps it in step with the typed fields, so
     * the two can disagree.
     */
    private String rowJSON;
    /**
     * A plain int with no unit or range fixed here.
     */
    private int timezone;
    private boolean notify = false;
    private boolean isStatChangeInterest = false;
    /**
     * Stays null until setStatus is called, so callers reading it must handle null.
     */
    private SignalStatus status;

    public SignalModel() {
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public String getCategory() {
        return category;
    }

    public long getDbTime() {
        return dbTime;
    }

    public String getId() {
        return id;
    }

    public String getPatternID() {
        return patternID;
    }

    public long getPatternTime() {
        return patternTime;
    }

    public int getQuality() {
        return quality;
    }

    public String getRowJSON() {
        return rowJSON;
    }

    public long getSignalTime() {
        return signalTime;
    }

    public long getSignalUpdateTime() {
        return signalUpdateTime;
    }

    public SignalStatus getStatus() {
        return status;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTimeframName() {
        return timeframName;
    }

    public int getTimeframeId() {
        return timeframeId;
    }

    public int getTimezone() {
        return timezone;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBullish() {
        return isBullish;
    }

    public boolean isChangingStat() {
        return changingStat;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isStatChangeInterest() {
        return isStatChangeInterest;
    }

    public boolean isWasBullish() {
        return wasBullish;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    /**
     * The bean property is named bullish, while the field is isBullish. isBullish() and
     * setBullish() form the pair.
     */
    public void setBullish(boolean bullish) {
        isBullish = bullish;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChangingStat(boolean changingStat) {
        this.changingStat = changingStat;
    }

    public void setDbTime(long dbTime) {
        this.dbTime = dbTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setPatternID(String patternID) {
        this.patternID = patternID;
    }

    public void setPatternTime(long patternTime) {
        this.patternTime = patternTime;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Writes the isRead field, so the bean property pair is isRead()/setRead().
     */
    public void setRead(boolean read) {
        isRead = read;
    }

    public void setRowJSON(String rowJSON) {
        this.rowJSON = rowJSON;
    }

    public void setSignalTime(long signalTime) {
        this.signalTime = signalTime;
    }

    public void setSignalUpdateTime(long signalUpdateTime) {
        this.signalUpdateTime = signalUpdateTime;
    }

    public void setStatChangeInterest(boolean statChangeInterest) {
        isStatChangeInterest = statChangeInterest;
    }

    public void setStatus(SignalStatus status) {
        this.status = status;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTimeframName(String timeframName) {
        this.timeframName = timeframName;
    }

    public void setTimeframeId(int timeframeId) {
        this.timeframeId = timeframeId;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWasBullish(boolean wasBullish) {
        this.wasBullish = wasBullish;
    }
}
