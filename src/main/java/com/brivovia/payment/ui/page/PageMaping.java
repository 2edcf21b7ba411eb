/*
 * Static registry from page id to page class, filled once at class load; 10002 matches
 * PageQuickPayConfirm's pageId.
 */
package com.brivovia.payment.ui.page;

import java.util.HashMap;

/**
 * 页面ID与页面类的映射
 *
 */
public class PageMaping {
	public static HashMap<Integer,Class> map;
	static{
		map = new HashMap<Integer, Class>();
		map.put(10000, PayMainPage.class);
		map.put(10003, PaymentProcessPage.class);
		map.put(10009, WebViewPage.class);
        map.put(10002, PageQuickPayConfirm.class);
	}
}
