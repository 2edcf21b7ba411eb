package com.brivovia.payment.biz.order.handler;

/**
 * A page that has orders to query and the observer that queries them.
 */
public interface IQueryOrderObserver {
	void RegisterSubObserver(ISubObserver observer);

	void RemoveSubObserver(ISubObserver observer);

	void needQuery();
}
