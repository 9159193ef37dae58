package com.calribex.model;

/** One purchase handed to the pay screen: the game's order serial, the amount and the subject. */
public class PayInfo {

	/**
	 * Fields are public as well as set through setters; none is checked or defaulted here.
	 */
	public String amount;
	public String purchase_serial;
	public String app_subject;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPurchase_serial(String purchase_serial) {
		this.purchase_serial = purchase_serial;
	}

	public void setApp_subject(String app_subject) {
		this.app_subject = app_subject;
	}
}
