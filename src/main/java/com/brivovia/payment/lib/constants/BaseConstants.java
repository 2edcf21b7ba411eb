/*
 * Integer ids for SDK pages (10000 to 10003) and result codes. MAIN_PAGE is not final and starts
 * equal to PAY_MAIN_PAGE_ID, so it can be reassigned.
 */
package com.brivovia.payment.lib.constants;

public class BaseConstants {

    /* SDK页面常量定义 */

    public static final int PAY_MAIN_PAGE_ID = 10000; // 支付主页面
    public static final int PRODUCT_LIST_PAGE_ID = 10001; // 商品列表页面
    public static final int QUICKPAY_CONFIRM_PAGE_ID = 10002; // 使用快捷支付确定框架
    public static final int PAY_PROCESS_PAGE_ID = 10003; // 支付进度页面

    public static final int Exit = 1000;
    public static final int OrderCreateFail = 1001;
    public static int MAIN_PAGE = 10000;
    public static final int MainPageAndClearCache = -1;

}
