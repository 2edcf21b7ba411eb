/*
 * Shared retry scheduling for the per-order query handlers: handlerGoNext either posts the next
 * step after its listed delay or, once the steps run out, cancels the handler, removes the order
 * from its store and records it through HistoryOrderDao.
 */
package com.brivovia.payment.biz.order.handler;

import android.content.Context;
import android.os.Handler;

import com.brivovia.payment.biz.order.HadlerController;
import com.brivovia.payment.biz.order.dao.HistoryOrderDao;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 订单查询
 * 
 */
public class OrderHandler {
	
	/**
	 * 安排下一次查询；查询次数用完后移除订单并停止查询
	 * 
	 * @param queryOrdermap
	 *            存储订单列表
	 */
	protected static void handlerGoNext(Context context,
			Vector<HashMap<String, JSONObject>> queryOrdermap, final HashMap<String, JSONObject> item,
			final Handler useHandler, int whattime,
			int[] queryOrderTimeList) {

		String trade_id = item.keySet().iterator().next();
		
		// whattime indexes queryOrderTimeList, so 3 with {1, 5, 10, 20, ...} waits 20 s; a value
		// equal to the length ends polling.
		if (whattime < queryOrderTimeList.length) {
			long time = queryOrderTimeList[whattime] * 1000;
			useHandler.sendEmptyMessageDelayed(whattime, time);

		} else {
			useHandler.removeMessages(whattime);
			queryOrdermap.remove(item);
			HadlerController.handlerStore.remove(useHandler);

			HistoryOrderDao.updateThirtyMinsOrder(
					context, trade_id);
		}

	}

}
