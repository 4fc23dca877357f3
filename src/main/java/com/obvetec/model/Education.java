/*
 * A TypedItem holding one education entry: numeric id, category and session number plus text for
 * title, language, duration, image, JSON, video and poster. getViewType always returns 0, which
 * EducationList.reverseTutorial reads as an Education rather than a DividerItem.
 */
package com.obvetec.model;

import app.model.TypedItem;

public class Education implements TypedItem {
	private int id, category, sessionNo;
	private String title, lang, duration, imageURI, JSON, videoURL, posterUrl;
	public Education() {}
	public int getCategory() {return category;}
	public String getDuration() {return duration;}
	public int getId() {return id;}
	public String getImageURI() {return imageURI;}
	public String getJSON() {return JSON;}
	public String getLang() {return lang;}
	public String getPosterUrl() {return posterUrl;}
	public int getSessionNo() {return sessionNo;}
	public String getTitle() {return title;}
	public String getVideoURL() {return videoURL;}
	public void setCategory(int category) {this.category = category;}
	public void setDuration(String duration) {this.duration = duration;}
	public void setId(int id) {this.id = id;}
	public void setImageURI(String imageURI) {this.imageURI = imageURI;}
	public void setJSON(String JSON) {this.JSON = JSON;}
	public void setLang(String lang) {this.lang = lang;}
	public void setPosterUrl(String posterUrl) {this.posterUrl = posterUrl;}
	public void setSessionNo(int sessionNo) {this.sessionNo = sessionNo;}
	public void setTitle(String title) {this.title = title;}
	public void setVideoURL(String videoURL) {this.videoURL = videoURL;}
	/**
	 * Prints every field, JSON included, with text values in single quotes.
	 */
	@Override
	public String toString() {
		return "Education{" +
				"id=" + id +
				", category=" + category +
				", sessionNo=" + sessionNo +
				", title='" + title + '\'' +
				", lang='" + lang + '\'' +
				", duration='" + duration + '\'' +
				", imageURI='" + imageURI + '\'' +
				", JSON='" + JSON + '\'' +
				", videoURL='" + videoURL + '\'' +
				", posterUrl='" + posterUrl + '\'' +
				'}';
	}
	/**
	 * Takes duration before title, unlike the field order, so positional callers must pass them
	 * that way; every field is assigned with no checks.
	 */
	public Education(int id, int category, int sessionNo, String duration, String title, String lang, String imageURI, String JSON, String videoURL, String posterUrl){
		this.id = id;
		this.category = category;
		this.sessionNo = sessionNo;
		this.title = title;
		this.lang = lang;
		this.duration = duration;
		this.imageURI = imageURI;
		this.JSON = JSON;
		this.videoURL = videoURL;
		this.posterUrl = posterUrl;
	}

	@Override
	public int getViewType() {
		return 0;
	}
	/**
	 * Returns one fixed constant for every Education; it is not part of Configurable.
	 */
	public int getType() {return 0x010101A1;}
}
