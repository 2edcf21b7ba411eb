package com.brivovia.payment.lib.database.db;

import com.brivovia.payment.lib.database.BaseDb;
import com.brivovia.payment.lib.database.CreateUpdateSql;

import java.util.ArrayList;

/**
 * The order database: the order history that the background query works through, and the
 * Google orders.
 */
public class OrderDB extends BaseDb {

	private static final String DB_NAME = "brivovia_order.db";
	private static final int DB_VERSION = 1;
	private static final byte[] LOCK = new byte[0];

	public OrderDB() {
		super("OrderDB", tables(), DB_VERSION, DB_NAME, "/brivovia/DB/", LOCK, false);
	}

	private static ArrayList<CreateUpdateSql> tables() {
		ArrayList<CreateUpdateSql> list = new ArrayList<CreateUpdateSql>();
		list.add(new CreateUpdateSql("t_HistoryOrder", "CREATE TABLE t_HistoryOrder (historyOrderId INTEGER PRIMARY KEY AUTOINCREMENT, tradeId TEXT, isQuery INTEGER DEFAULT 0, order_time TEXT, ext_info TEXT, queryResult TEXT, isThirtyMinsOrder INTEGER DEFAULT 0, isCPNotify INTEGER DEFAULT 0, CPResp TEXT, isServerSync INTEGER DEFAULT 0)"));
		list.add(new CreateUpdateSql("t_GoogleOrder", "CREATE TABLE t_GoogleOrder (tradeId TEXT, extInfo TEXT, isCPNotify INTEGER DEFAULT 0)"));
		return list;
	}
}
