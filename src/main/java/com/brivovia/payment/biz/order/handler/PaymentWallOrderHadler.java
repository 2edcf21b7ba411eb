/*
 * Polls the order service for each order in ShareVars.tradeIdStore until the CP accepts the result
 * or the schedule ends. startQuery marks each unstarted order with isQuery and hands it to
 * startQueryPaymentWall. That method registers one Handler per order in
 * HadlerController.handlerStore and posts step 0 after one second. Every step queries on
 * TaskExecutor. A successful CP notification removes the handler and the order, while a failed
 * notification or a failed query goes through handlerGoNext to the next step or to retirement.
 */
package com.brivovia.payment.biz.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.order.HadlerController;
import com.brivovia.payment.biz.order.dao.HistoryOrderDao;
import com.brivovia.payment.biz.order.operator.OrderQueryOperator;
import com.brivovia.payment.biz.order.utils.CPNotifyUtil;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.lib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PaymentWallOrderHadler extends OrderHandler implements ISubObserver {
	private final static String TAG = "PaymentWallOrderHadler";
	/**
	 * Per-step delays in seconds. Without a successful notification, an order is queried at 1, 6,
	 * 16, 36, 66, 126, 236, 426 and 746 seconds after it starts.
	 */
	private final static int[] queryOrderTimeList = { 1, 5, 10, 20, 30, 60, 110, 190,
			320 };

	private void startQueryPaymentWall(final Context context,
			final HashMap<String, JSONObject> item) {

		final String trade_id = item.keySet().iterator().next();
		final JSONObject queryObj = item.get(trade_id);
		// With no Looper argument the handler binds to the calling thread's Looper, so startQuery
		// must run on a thread that has one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				
				final Message msgnext = new Message();
				// The callbacks for step n work with n+1: it is logged as qt=(n+1) and passed to
				// handlerGoNext, which at n=2 waits 20 s before step 3.
				msgnext.what = msg.what + 1;
				final Handler nextHandler = this;

				TaskExecutor.executeTask(new Runnable() {
					@Override
					public void run() {
						
						String extInfo = queryObj.optString("ext_info");
						
						OrderQueryOperator.query(context, trade_id,
								extInfo,
								new ABSCallBack() {

									@Override
									public void call(Object... arg0) {
										QueryResponse response = (QueryResponse) arg0[0];
										HistoryOrderDao
												.updateOrderQueryResp(
														context,
														trade_id,
														"1");
										// The log reads rsp_data directly; the try keeps a failure
										// there from skipping the CP notification below.
										try {
											Logs.a(TAG,"order_query","oid=" + trade_id + "&qt=(" + msgnext.what
													+ ")&rs=succ&a1="+(response.getRsp_data().getOrder_status()));
										} catch (Exception e) {
											e.printStackTrace();
										}
										boolean isNotifyOk = CPNotifyUtil
												.notifiCP(context,
														response);
										// A failed CP notification leaves the order in the store
										// and moves it to the next step, or retires it after step
										// 8.
										if (!isNotifyOk) {
											handlerGoNext(context,
													ShareVars.tradeIdStore,
													item, nextHandler,
													msgnext.what,
													queryOrderTimeList);
											try {
												Logs.a(TAG,"order_query","oid=" + trade_id + "&qt=(" + msgnext.what
														+ ")&rs=succ_notify&desc=CP Response Fail[Order Query Try Later");
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											// On success the pending step is cancelled, and the
											// handler and item are dropped so this order is not
											// polled again.
											removeMessages(msgnext.what);
											HadlerController.handlerStore
													.remove(nextHandler);
											
											ShareVars.tradeIdStore.remove(item);
										}
									}

								},
								new ABSCallBack() {

									@Override
									public void call(Object... arg0) {
										if(arg0.length > 0 && !(arg0[0] instanceof QueryResponse)){
											Logs.a(TAG,"order_query","oid=" + trade_id + "&qt=(" + msgnext.what
													+ ")&rs=fail&desc=" + String.valueOf(arg0[0]));
										}else if(arg0.length > 0){
											QueryResponse response = (QueryResponse) arg0[0];
											Logs.a(TAG,"order_query","oid=" + trade_id + "&qt=(" + msgnext.what
													+ ")&rs=succ&desc=Order Status Error[Order Status:"+(response.getRsp_data() != null ? response.getRsp_data().getOrder_status() : "Unknown")+"]");
										}
										// Every query failure advances the schedule, even when the
										// argument list is empty and nothing was logged.
										handlerGoNext(context,
												ShareVars.tradeIdStore,
												item, nextHandler,
												msgnext.what,
												queryOrderTimeList);
									}
								});
					}
				});
			}
		};

		HadlerController.handlerStore.add(handler);

		handler.sendEmptyMessageDelayed(0,
				(long) (queryOrderTimeList[0] * 1000));
	}

	@Override
	public void startQuery() {

		if (!IShareVarsOperater.isServiceDestroy()&&ShareVars.tradeIdStore.size() > 0) {

			try {
				
				// Iterates over a copy because the callbacks remove items from the shared store.
				for (HashMap<String, JSONObject> item : new ArrayList<HashMap<String, JSONObject>>(ShareVars.tradeIdStore)) {
					try {
						final String temp_trade_id = item.keySet().iterator().next();
						// getBoolean throws if isQuery is missing, and the catch below then skips
						// only this order. The flag set here stops a repeated startQuery from
						// starting a second handler for the same order.
						boolean isQuery = item.get(temp_trade_id).getBoolean("isQuery");
						if(!isQuery){
							Logs.d(TAG, "start query order:" + temp_trade_id);
							JSONObject object = item.get(temp_trade_id);
							object.put("isQuery", true);
							item.put(temp_trade_id, object);
							startQueryPaymentWall(IShareVarsOperater.getGlobalContext(), item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
