package com.brivovia.payment.biz.api;

/**
 * How the pay page shows the methods; auth's show_type is the ordinal. Default goes straight to
 * the first method, List shows them all.
 */
public enum PayMethodShowType {
	Default, List
}
