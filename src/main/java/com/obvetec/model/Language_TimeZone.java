/*
 * Serializable bean with language and time-zone ids, an hour and a minute and an afterGMT flag;
 * unset ints read 0 and the flag false.
 */
package com.obvetec.model;

import java.io.Serializable;

public class Language_TimeZone implements Serializable {
	private int languageId, timeZoneId, hour, minute;
	private boolean afterGMT;
	public Language_TimeZone() {}
	public int getHour() {return hour;}
	public int getLanguageId() {return languageId;}
	public int getMinute() {return minute;}
	public int getTimeZoneId() {return timeZoneId;}
	public boolean isAfterGMT() {return afterGMT;}
	public void setAfterGMT(boolean afterGMT) {this.afterGMT = afterGMT;}
	/**
	 * Stored as given; nothing keeps hour or minute within clock bounds.
	 */
	public void setHour(int hour) {this.hour = hour;}
	public void setLanguageId(int languageId) {this.languageId = languageId;}
	public void setMinute(int minute) {this.minute = minute;}
	public void setTimeZoneId(int timeZoneId) {this.timeZoneId = timeZoneId;}
}
