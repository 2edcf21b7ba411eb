/*
 * Builds a self-rescheduling Handler that every 30 minutes re-queries the orders returned by
 * HistoryOrderDao.queryThirtyMinsOrder and notifies the CP for each query that succeeds. The
 * caller must post the first what=0 message. After that, each run posts the next one itself. The
 * loop stops only when a message arrives after the service is destroyed.
 */
package com.brivovia.payment.biz.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.order.dao.HistoryOrderDao;
import com.brivovia.payment.biz.order.dao.HistoryOrderEntity;
import com.brivovia.payment.biz.order.operator.OrderQueryOperator;
import com.brivovia.payment.biz.order.utils.CPNotifyUtil;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.utils.TaskExecutor;

import java.util.ArrayList;

public class OrderQueryHandler{
	
	private static String TAG = "OrderQueryHandler";
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, the gap between runs.
	 */
	private static int delayTime = 30 * 60 * 1000;
	
	/**
	 * The context argument is ignored; the global context from IShareVarsOperater is used instead.
	 */
	public static Handler initHandler(@SuppressWarnings("unused") final Context context) {
		Handler handler = new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				if(msg.what == 0){
					// Returning without reposting ends the cycle, because only the run below
					// schedules the next message.
					if (IShareVarsOperater.isServiceDestroy()) {
						removeMessages(msg.what);
						return;
					}
					
					TaskExecutor.executeTask(new Runnable() {
						@Override
						public void run() {
							Logs.d(TAG, "service handeler"+msg.what);
							try {
								
								ArrayList<HistoryOrderEntity> orderList = HistoryOrderDao.queryThirtyMinsOrder(IShareVarsOperater.getGlobalContext());
								if(orderList.size() > 0){
									int orderListSize = orderList.size();
									for (int i = 0; i < orderListSize; i++) {
										final HistoryOrderEntity order = orderList.get(i);
										final String tradeID = order.tradeId;
										Logs.d(TAG, "order in 30 minutes:"+tradeID);
										OrderQueryOperator.query(IShareVarsOperater.getGlobalContext(), tradeID, order.extInfo, new ABSCallBack() {
											
											@Override
											public void call(Object... arg0) {
												QueryResponse response = (QueryResponse) arg0[0];
												HistoryOrderDao.updateOrderQueryResp(IShareVarsOperater.getGlobalContext(), tradeID, "1");
												// The stored ext_info is copied onto the response
												// before notifying, and the notify result is not
												// checked here, so nothing is retried within this
												// run.
												response.getRsp_data().setExt_info(order.extInfo);
												try {
													Logs.a(TAG,"order_query","oid=" + tradeID + "&qt=x&rs=succ&desc=From 30m History");
												} catch (Exception e) {
													e.printStackTrace();
												}
												CPNotifyUtil
														.notifiCP(IShareVarsOperater.getGlobalContext(), response);
											}
										},new ABSCallBack() {
											
											@Override
											public void call(Object... arg0) {
												if(arg0.length > 0 && !(arg0[0] instanceof QueryResponse)){
													Logs.a(TAG,"order_query","oid=" + tradeID + "&qt=x&rs=fail&desc=" + String.valueOf(arg0[0]));
													return;
												}
												QueryResponse response = (QueryResponse) arg0[0];
												Logs.a(TAG,"order_query","oid=" + tradeID + "&qt=x&rs=succ&desc=Order Status Error[Order Status:"+(response.getRsp_data() != null ? response.getRsp_data().getOrder_status() : "Unknown")+"]");
											}
										});
									}
								}
							} catch (Exception e) {
								Logs.d(TAG, "query orders in 30 minutes error:" + e.toString());
								e.printStackTrace();
							}
							
							// Reached even after an exception in the query loop, so one failed run
							// does not stop the 30-minute cycle.
							long delay = delayTime;
							
							sendEmptyMessageDelayed(0,
									delay);
						}
					});
				}
			}
		};
		
		return handler;
	}
}
