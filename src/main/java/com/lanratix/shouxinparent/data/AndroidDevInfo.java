/*
 * Holds a set of device, network and software identification values as strings plus one boolean,
 * with a getter and setter for each field and a toString that prints them all. It implements
 * Serializable so an instance can be written whole through Java serialization.
 */
package com.lanratix.shouxinparent.data;

import java.io.Serializable;

public class AndroidDevInfo implements Serializable {

	/**
	 * A fixed serialization id: changing it makes streams written with the old value fail to
	 * deserialize into this class with InvalidClassException.
	 */
	private static final long serialVersionUID = -8505792717241639421L;
	/**
	 * All fields start null and stay so until their setter runs; no setter validates or trims its
	 * argument, so empty strings and nulls are stored as given.
	 */
	private String imei;
	private String imsi;
	private String mcc;
	private String mnc;
	private String model;
	private String phoneLang;
	private String country;
	private String lac;
	private String cellId;
	private String apn;
	private String softwareLang;
	private String platformId;
	private String editionId;
	private String subcoopId;
	/**
	 * The only non-string field; it defaults to false, and its getter uses the JavaBeans is-prefix
	 * for booleans.
	 */
	private boolean cracked;
	private String basebandVer;
	private String kernelVer;
	private String mac;
	
	/**
	 * Each accessor pair reads or writes its field directly, with no copying or side effects.
	 */
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getMcc() {
		return mcc;
	}
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public String getMnc() {
		return mnc;
	}
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getPhoneLang() {
		return phoneLang;
	}
	public void setPhoneLang(String phoneLang) {
		this.phoneLang = phoneLang;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getLac() {
		return lac;
	}
	public void setLac(String lac) {
		this.lac = lac;
	}
	public String getCellId() {
		return cellId;
	}
	public void setCellId(String cellId) {
		this.cellId = cellId;
	}
	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public String getSoftwareLang() {
		return softwareLang;
	}
	public void setSoftwareLang(String softwareLang) {
		this.softwareLang = softwareLang;
	}
	public String getPlatformId() {
		return platformId;
	}
	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}
	public String getEditionId() {
		return editionId;
	}
	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}
	public String getSubcoopId() {
		return subcoopId;
	}
	public void setSubcoopId(String subcoopId) {
		this.subcoopId = subcoopId;
	}
	public boolean isCracked() {
		return cracked;
	}
	public void setCracked(boolean cracked) {
		this.cracked = cracked;
	}
	public String getBasebandVer() {
		return basebandVer;
	}
	public void setBasebandVer(String basebandVer) {
		this.basebandVer = basebandVer;
	}
	public String getKernelVer() {
		return kernelVer;
	}
	public void setKernelVer(String kernelVer) {
		this.kernelVer = kernelVer;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	@Override
	public String toString() {
		// Lists every field in declaration order as name=value pairs inside brackets; a field
		// never set prints as "null", for example "imei=null".
		return "AndroidDevInfo [imei=" + imei + ", imsi=" + imsi + ", mcc="
				+ mcc + ", mnc=" + mnc + ", model=" + model + ", phoneLang="
				+ phoneLang + ", country=" + country + ", lac=" + lac
				+ ", cellId=" + cellId + ", apn=" + apn + ", softwareLang="
				+ softwareLang + ", platformId=" + platformId + ", editionId="
				+ editionId + ", subcoopId=" + subcoopId + ", cracked="
				+ cracked + ", basebandVer=" + basebandVer + ", kernelVer="
				+ kernelVer + ", mac=" + mac + "]";
	}
	
	
}
