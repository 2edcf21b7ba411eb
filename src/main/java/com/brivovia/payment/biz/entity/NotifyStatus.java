package com.brivovia.payment.biz.entity;

/**
 * What the game answered for an order, as sent to the gateway's notify sync.
 */
public enum NotifyStatus {
	SUCCESSFUL, FAILURE;

	public String getName() {
		return toString();
	}
}
