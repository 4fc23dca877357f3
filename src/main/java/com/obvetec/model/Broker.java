/*
 * Serializable bean for a broker: boxed id, name, video link, MarketType and an internal-transfer
 * flag, each with plain accessors.
 */
package com.obvetec.model;

import app.model2.MarketType;

import java.io.Serializable;

public class Broker implements Serializable {

	/**
	 * Boxed, so null until set; Java serialization of a Broker also writes brokerType, which must
	 * itself be serializable.
	 */
	private Long id;
	private String brokerName , videoURL;
	private MarketType brokerType;
	private boolean internalTransfer;

	public String getBrokerName() {return brokerName;}
	public MarketType getBrokerType() {return brokerType;}
	public Long getId() {return id;}
	public String getVideoURL() {return videoURL;}
	public boolean isInternalTransfer() {return internalTransfer;}
	public void setBrokerName(String brokerName) {this.brokerName = brokerName;}
	public void setBrokerType(MarketType brokerType) {this.brokerType = brokerType;}
	public void setId(Long id) {this.id = id;}
	public void setInternalTransfer(boolean internalTransfer) {this.internalTransfer = internalTransfer;}
	public void setVideoURL(String videoURL) {this.videoURL = videoURL;}
}
