package com.brivovia.payment.biz.entity;

/**
 * Pay methods as the gateway names them (the constant's name is the server's text).
 */
public enum PaymentType {
	GOOGLEWALLET, SMS, CREDIT_CARD, DEBIT_CARD, PAYTM_WALLET, CASH_U, NET_BANK, ONE_CARD, UNIPIN_EXPRESS, CARRIER_BILLING, TELKOMSEL_VOUCHER, XL_VOUCHER, MOL, ATM, CODA_SEVEN, NINEGAMETEST, UPI, MY_CARD, ONE_STORE, ONE_STORE_V16, ONE_STORE_V19, HUAWEI, SAMSUNG, NOT_SUPPORT;

	/** The auth entry that offered this method, with its rules. */
	private AuthResponse.ResponseBody.PayType type;

	public String getName() {
		return toString();
	}

	public AuthResponse.ResponseBody.PayType getType() {
		return type;
	}

	public void setType(AuthResponse.ResponseBody.PayType type) {
		this.type = type;
	}

	public static PaymentType stringToValue(String name) {
		for (PaymentType pt : values()) {
			if (pt.toString().equals(name)) {
				return pt;
			}
		}
		return NOT_SUPPORT;
	}
}
