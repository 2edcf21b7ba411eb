package com.brivovia.payment.biz.order.dao;

/**
 * One row of t_HistoryOrder.
 */
public class HistoryOrderEntity {
	public int historyId;
	public String tradeId;
	public String extInfo;
	public String orderTime;
	public String queryResp;
	public String CPResp;
}
