package com.brivovia.payment.biz.order.handler;

/**
 * Queries the orders that a page put in the trade id store.
 */
public interface ISubObserver {
	void startQuery();
}
