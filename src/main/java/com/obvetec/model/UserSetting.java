package com.obvetec.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.obvetec.model.enums.CandleSize;
import com.obvetec.model.enums.Market;

import java.io.Serializable;

/**
 * Unknown JSON keys are skipped instead of failing deserialization. Jackson takes the JSON key
 * names from the getter and setter names, so renaming an accessor renames the key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSetting implements Serializable {
	/**
	 * Array fields stay null until set, and an empty array is a different value from null. Setters
	 * store the caller's array and getters hand it back, so a change to a returned array changes
	 * this setting.
	 */
	private String userId;
	private Market[] sessions;
	private CandleSize[] candleSizes;
	private String[] patternIds;
	private String[] binaryPatternIds;
	private String[] binaryTypes;
	/**
	 * The int limits are 0 until set and take any value. No setter checks them, nor that minPip
	 * stays at or below maxPip.
	 */
	private int minPip;
	private int maxPip;
	private int minQuality;
	private String [] ecCountry;
	private int []  ecImportance;
	private int [] ecReminder;
	private String[] symbolIds;
	private String[] timeframeIds;

	/**
	 * @return the sessions
	 */
	public Market[] getSessions() {
		return sessions;
	}

	/**
	 * @param sessions the sessions to set
	 */
	public void setSessions(Market[] sessions) {
		this.sessions = sessions;
	}

	/**
	 * @return the candleSizes
	 */
	public CandleSize[] getCandleSizes() {
		return candleSizes;
	}

	/**
	 * @param candleSizes the candleSizes to set
	 */
	public void setCandleSizes(CandleSize[] candleSizes) {
		this.candleSizes = candleSizes;
	}

	/**
	 * @return the patternIds
	 */
	public String[] getPatternIds() {
		return patternIds;
	}

	/**
	 * @param patternIds the patternIds to set
	 */
	public void setPatternIds(String[] patternIds) {
		this.patternIds = patternIds;
	}

	/**
	 * @return the binaryPatternIds
	 */
	public String[] getBinaryPatternIds() {
		return binaryPatternIds;
	}

	/**
	 * @param binaryPatternIds the binaryPatternIds to set
	 */
	public void setBinaryPatternIds(String[] binaryPatternIds) {
		this.binaryPatternIds = binaryPatternIds;
	}

	/**
	 * @return the minPip
	 */
	public int getMinPip() {
		return minPip;
	}

	/**
	 * @param minPip the minPip to set
	 */
	public void setMinPip(int minPip) {
		this.minPip = minPip;
	}

	/**
	 * @return the maxPip
	 */
	public int getMaxPip() {
		return maxPip;
	}

	/**
	 * @param maxPip the maxPip to set
	 */
	public void setMaxPip(int maxPip) {
		this.maxPip = maxPip;
	}

	/**
	 * @return the minQuality
	 */
	public int getMinQuality() {
		return minQuality;
	}

	/**
	 * @param minQuality the minQuality to set
	 */
	public void setMinQuality(int minQuality) {
		this.minQuality = minQuality;
	}

	/**
	 * @return the ecCountry
	 */
	public String[] getEcCountry() {
		return ecCountry;
	}

	/**
	 * @param ecCountry the ecCountry to set
	 */
	public void setEcCountry(String[] ecCountry) {
		this.ecCountry = ecCountry;
	}

	/**
	 * @return the ecImportance
	 */
	public int[] getEcImportance() {
		return ecImportance;
	}

	/**
	 * @param ecImportance the ecImportance to set
	 */
	public void setEcImportance(int[] ecImportance) {
		this.ecImportance = ecImportance;
	}

	/**
	 * @return the ecReminder
	 */
	public int[] getEcReminder() {
		return ecReminder;
	}

	/**
	 * @param ecReminder the ecReminder to set
	 */
	public void setEcReminder(int[] ecReminder) {
		this.ecReminder = ecReminder;
	}

	/**
	 * @return the binaryTypes
	 */
	public String[] getBinaryTypes() {
		return binaryTypes;
	}

	/**
	 * @param binaryTypes the binaryTypes to set
	 */
	public void setBinaryTypes(String[] binaryTypes) {
		this.binaryTypes = binaryTypes;
	}

	/**
	 * @return the symbolIds
	 */
	public String[] getSymbolIds() {
		return symbolIds;
	}

	/**
	 * @param symbolIds the symbolIds to set
	 */
	public void setSymbolIds(String[] symbolIds) {
		this.symbolIds = symbolIds;
	}

	/**
	 * @return the timeframeIds
	 */
	public String[] getTimeframeIds() {
		return timeframeIds;
	}

	/**
	 * @param timeframeIds the timeframeIds to set
	 */
	public void setTimeframeIds(String[] timeframeIds) {
		this.timeframeIds = timeframeIds;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * This is a separate copy from patternIds, and setting one never changes the other.
	 */
	private String [] patternIdsSave;

	public String[] getPatternIdsSave() {
		return patternIdsSave;
	}

	public void setPatternIdsSave(String[] patternIdsSave) {
		this.patternIdsSave = patternIdsSave;
	}

	/**
	 * The long is 0 until set and is stored exactly as given.
	 */
	private long lastUpdate;

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Each *Notify array is kept apart from the array of the same base name. Filters and
	 * notification choices can differ, and none of them is derived from another.
	 */
	private String [] symbolIdsNotify;

	public String[] getSymbolIdsNotify() {
		return symbolIdsNotify;
	}

	public void setSymbolIdsNotify(String[] symbolIdsNotify) {
		this.symbolIdsNotify = symbolIdsNotify;
	}

	private String [] timeframeIdsNotify;

	public String[] getTimeframeIdsNotify() {
		return timeframeIdsNotify;
	}

	public void setTimeframeIdsNotify(String[] timeframeIdsNotify) {
		this.timeframeIdsNotify = timeframeIdsNotify;
	}

	private String [] patternIdsNotify;

	private String [] binaryPatternIdsNotify;

	private String [] binaryTypesNotify;

	private String [] ecCountryNotify;

	public String[] getPatternIdsNotify() {
		return patternIdsNotify;
	}

	public void setPatternIdsNotify(String[] patternIdsNotify) {
		this.patternIdsNotify = patternIdsNotify;
	}

	public String[] getBinaryPatternIdsNotify() {
		return binaryPatternIdsNotify;
	}

	public void setBinaryPatternIdsNotify(String[] binaryPatternIdsNotify) {
		this.binaryPatternIdsNotify = binaryPatternIdsNotify;
	}

	public String[] getBinaryTypesNotify() {
		return binaryTypesNotify;
	}

	public void setBinaryTypesNotify(String[] binaryTypesNotify) {
		this.binaryTypesNotify = binaryTypesNotify;
	}

	public String[] getEcCountryNotify() {
		return ecCountryNotify;
	}

	public void setEcCountryNotify(String[] ecCountryNotify) {
		this.ecCountryNotify = ecCountryNotify;
	}

}
