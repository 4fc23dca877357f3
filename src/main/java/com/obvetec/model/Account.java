/*
 * Plain bean for an account: three text fields, the linked Broker and a boxed id, each with a
 * getter and setter and no checks.
 */
package com.obvetec.model;

public class Account {
	private String accountNumber, accountOwner, accountStatus;
	private Broker broker;

	/**
	 * Boxed, so it stays null until setId is called rather than defaulting to 0.
	 */
	private Long id;

	public String getAccountNumber() {return accountNumber;}
	public String getAccountOwner() {return accountOwner;}
	public String getAccountStatus() {return accountStatus;}
	public Broker getBroker() {return broker;}
	public Long getId() {return id;}

	public void setAccountNumber(String accountNumber) {this.accountNumber = accountNumber;}
	public void setAccountOwner(String accountOwner) {this.accountOwner = accountOwner;}
	public void setAccountStatus(String accountStatus) {this.accountStatus = accountStatus;}
	public void setBroker(Broker broker) {this.broker = broker;}
	public void setId(Long id) {this.id = id;}
}
