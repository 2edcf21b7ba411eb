package com.brivovia.payment.sdk;

public class SDKError extends Exception {

	private int code;

	public SDKError(String message) {
		super(message);
	}

	public SDKError(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
