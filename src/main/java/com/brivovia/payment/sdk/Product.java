package com.brivovia.payment.sdk;

/**
 * A product as the pay info gives it. Type 1 is a one-time product, other values a subscription.
 */
public class Product {
	private String id;
	private String currencyId;
	private String price;
	private int type;
	private String extInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}
}
