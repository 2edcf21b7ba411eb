package com.brivovia.payment.biz.entity;

/**
 * Kind of a price point: one-time product or subscription.
 */
public enum ProductType {
	INAPP, SUBS
}
