/*
 * Holds phone identification values that a caller sets one by one, and prints them on one line
 * through toString for the report header. Fields that were never set print as null, and sdkVersion
 * prints as 0.
 */
package com.calrovia.ble.log;

/**
 * The phone the SDK runs on, for the BLE report header.
 */
public class PhoneMessage {
	private String brand;
	private String model;
	private String product;
	private String osVersion;
	private int sdkVersion;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	@Override
	public String toString() {
		return "PhoneMessage [brand=" + brand + ", model=" + model + ", product=" + product + ", osVersion=" + osVersion
				+ ", sdkVersion=" + sdkVersion + "]";
	}
}
