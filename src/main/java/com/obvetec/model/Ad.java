/*
 * Holds one advertisement's data as text fields filled through either constructor or the setters;
 * nothing validates or converts them, so width and height stay strings.
 */
package com.obvetec.model;

public class Ad {
	/**
	 * Every field starts null; the constructor used decides which ones get values.
	 */
	private String bannerid, contenttype, width, height, url, campaignid, clickUrl, name, logUrl, clickTarget;
	/**
	 * Path of the banner image relative to ApplicationLoader.adsAddress; url is the page the
	 * banner opens.
	 */
	private String imageUrl;
	/**
	 * Full form: sets the banner, campaign and link fields but leaves name and imageUrl null.
	 */
	public Ad(String bannerid, String contenttype, String width, String height, String url, String campaignid, String clickUrl, String logUrl, String clickTarget){
		this.bannerid = bannerid;
		this.contenttype = contenttype;
		this.width = width;
		this.height = height;
		this.url = url;
		this.campaignid = campaignid;
		this.clickUrl = clickUrl;
		this.logUrl = logUrl;
		this.clickTarget = clickTarget;
	}
	/**
	 * Short form: only url, clickUrl and name are set; every other field, banner id and size
	 * included, stays null.
	 */
	public Ad(String url, String clickUrl, String name){
		this.url = url;
		this.clickUrl = clickUrl;
		this.name = name;
	}
	public String getBannerid() {return bannerid;}
	public String getCampaignid() {return campaignid;}
	public String getClickTarget() {return clickTarget;}
	public String getClickUrl() {return clickUrl;}
	public String getContenttype() {return contenttype;}
	public String getHeight() {return height;}
	public String getImageUrl() {return imageUrl;}
	public String getLogUrl() {return logUrl;}
	public String getName() {return name;}
	public String getUrl() {return url;}
	public String getWidth() {return width;}
	public void setBannerid(String bannerid) {this.bannerid = bannerid;}
	public void setCampaignid(String campaignid) {this.campaignid = campaignid;}
	public void setClickTarget(String clickTarget) {this.clickTarget = clickTarget;}
	public void setClickUrl(String clickUrl) {this.clickUrl = clickUrl;}
	public void setContenttype(String contenttype) {this.contenttype = contenttype;}
	public void setHeight(String height) {this.height = height;}
	public void setImageUrl(String imageUrl) {this.imageUrl = imageUrl;}
	public void setLogUrl(String logUrl) {this.logUrl = logUrl;}
	public void setName(String name) {this.name = name;}
	public void setUrl(String url) {this.url = url;}
	public void setWidth(String width) {this.width = width;}
	/**
	 * Lists every field except clickTarget and imageUrl, quoting each value; null fields print as
	 * 'null'.
	 */
	@Override
	public String toString() {
		return "Ad{" +
				"bannerid='" + bannerid + '\'' +
				", contenttype='" + contenttype + '\'' +
				", width='" + width + '\'' +
				", height='" + height + '\'' +
				", url='" + url + '\'' +
				", campaignid='" + campaignid + '\'' +
				", clickUrl='" + clickUrl + '\'' +
				", logUrl='" + logUrl + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
