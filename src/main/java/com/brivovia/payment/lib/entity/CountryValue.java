package com.brivovia.payment.lib.entity;

/**
 * Countries the pay SDK offers; the name is the country code sent to the gateway.
 */
public enum CountryValue {
	US("US"), TW("TW"), HK("HK"), KR("KR"), JP("JP"), TH("TH"), VN("VN"), ID("ID"), MY("MY"), SG("SG"), PH("PH"), IN("IN");

	private final String name;

	CountryValue(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static CountryValue getDefault() {
		return US;
	}
}
