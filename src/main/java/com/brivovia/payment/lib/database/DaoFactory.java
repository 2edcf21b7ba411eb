/*
 * Lazily creates one shared OrderDB; the class-level lock stops concurrent first calls from
 * creating two instances.
 */
package com.brivovia.payment.lib.database;

import com.brivovia.payment.lib.database.db.OrderDB;

/**
 * Dao Factory
 */
public class DaoFactory {
	private static OrderDB orderDB;

	public static synchronized OrderDB getOrderDB() {
		if (orderDB == null) {
			orderDB = new OrderDB();
		}
		return orderDB;
	}
}
