package com.brivovia.payment.sdk;

/**
 * What the SDK hands to the game: type 100 for init, 101 for an order. The game writes its
 * answer ("00"/"01") into message.
 */
public class Response {
	private int type;
	private int status;
	private String message;
	private String data;
	private String tradeId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
}
