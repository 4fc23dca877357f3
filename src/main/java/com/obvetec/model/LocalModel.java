/*
 * Bean pairing an id with language and zone names, an hour, a minute and an afterGMT flag; it has
 * only the implicit no-argument constructor, so every value comes from the setters.
 */
package com.obvetec.model;

public class LocalModel {
	private int id, hour, minute;
	private String languageName, zoneName;
	private boolean afterGMT;

	public int getHour() {return hour;}
	public int getId() {return id;}
	public String getLanguageName() {return languageName;}
	public int getMinute() {return minute;}
	public String getZoneName() {return zoneName;}
	public boolean isAfterGMT() {return afterGMT;}
	public void setAfterGMT(boolean afterGMT) {this.afterGMT = afterGMT;}
	public void setHour(int hour) {this.hour = hour;}
	public void setId(int id) {this.id = id;}
	public void setLanguageName(String languageName) {this.languageName = languageName;}
	public void setMinute(int minute) {this.minute = minute;}
	public void setZoneName(String zoneName) {this.zoneName = zoneName;}
}
