package com.brivovia.payment.biz.order;

import android.content.Context;
import android.os.Handler;

import com.brivovia.payment.biz.order.handler.OrderQueryHandler;

import java.util.Vector;

/**
 * Holds the handlers that poll orders: the 30-minute history query, and the per-order retry
 * handlers that add and remove themselves.
 */
public class HadlerController {

	public static Vector<Handler> handlerStore = new Vector<Handler>();

	public void controllerStart(Context context) {
		Handler handler = OrderQueryHandler.initHandler(context);
		handlerStore.add(handler);
		handler.sendEmptyMessage(0);
	}

	public void controllerStop() {
		for (Handler handler : handlerStore) {
			handler.removeCallbacksAndMessages(null);
		}
		handlerStore.clear();
	}
}
