package com.brivovia.payment.biz.google.util;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseHelper {

	/**
	 * The first product id of the purchase, or "" when it has none.
	 */
	public static String getSku(Purchase purchase) {
		List<String> products = purchase.getProducts();
		return products == null || products.isEmpty() ? "" : products.get(0);
	}
}
