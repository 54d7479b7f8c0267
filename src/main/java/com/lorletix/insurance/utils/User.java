/*
 * Mutable bean holding one user's account, nickname, IMEI, company, sales ID, password, photo and
 * last update time. All are strings and stay null until set. It has no logic, so any format rules
 * for these values lie with the code that fills it.
 */
package com.lorletix.insurance.utils;

/**
 * 用户信息(UserInfoUtil 存取)
 */
public class User {

	private String account;
	private String niceName;
	/**
	 * Device identifier as a string; this class does not read it from the device.
	 */
	private String imei;
	private String companyID;
	private String companyName;
	private String salesID;
	private String password;
	private String photo;
	/**
	 * Kept as a string, so its time format is whatever the code that fills it provides.
	 */
	private String lastupdatetime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNiceName() {
		return niceName;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getSalesID() {
		return salesID;
	}

	public void setSalesID(String salesID) {
		this.salesID = salesID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLastupdatetime() {
		return lastupdatetime;
	}

	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}
}
