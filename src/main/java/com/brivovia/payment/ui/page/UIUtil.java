/*
 * Turns payment error codes into localized messages through ResourceLoader string keys.
 */
package com.brivovia.payment.ui.page;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.sdk.Product;

/**
 * 公用UI处理工具类
 */
public class UIUtil {
	/**
	 * 获取已翻译好的错误信息提示
	 */
	public static String getErrorMsg(String errorCode) {
		String errMsg = "";
		// Two known codes map to their own keys; any other code gets the general trade error with
		// the code appended, e.g. "123" gives that text plus ".{code：123}".
		switch (errorCode) {
			case "10000011":
				errMsg = ResourceLoader.getString("googleError_1001");
				break;
			case "10000028":
				errMsg = ResourceLoader.getString("googleError_10000028");
				break;
			default:
				errMsg = ResourceLoader.getString("common_trade_error") + ".{code：" + errorCode + "}";
		}

		return errMsg;
	}

	/**
	 * @description 获取错误码错误信息
	 */
	public static String getMsgByErrorCode(String errCode, PaymentType paymentType, Product product) {
		// Matching ignores case. The nine listed codes serve as their own resource keys, both
		// amount-limit codes share UNSUPPORT_AMOUNT, and everything else gets
		// orderCreatintgFailTips. Any exception, including one from a null code, returns "pay
		// fail".
		try {
			if (errCode.equalsIgnoreCase("INVALID_ORDER_ID")
					|| errCode.equalsIgnoreCase("ORDER_EXISTS")
					|| errCode.equalsIgnoreCase("UNSUPPORT_AMOUNT")
					|| errCode.equalsIgnoreCase("INVALID_ATTACH_INFO")
					|| errCode.equalsIgnoreCase("INVALID_NOTIFY_URL")
					|| errCode.equalsIgnoreCase("INVALID_PAY_TYPE")
					|| errCode.equalsIgnoreCase("ORDER_NOT_EXISTS")
					|| errCode.equalsIgnoreCase("INVALID_COUNTRY_ID")
					|| errCode.equalsIgnoreCase("INVALID_CURRENCY_ID")) {
				return ResourceLoader.getString(errCode);
			} else if (errCode.equalsIgnoreCase("INVALID_AMOUNT_MAX")) {
				return ResourceLoader.getString("UNSUPPORT_AMOUNT");
			} else if (errCode.equalsIgnoreCase("INVALID_AMOUNT_MIN")) {
				return ResourceLoader.getString("UNSUPPORT_AMOUNT");
			} else if (errCode.equalsIgnoreCase("10000011")) {
				return ResourceLoader.getString("googleError_1001");
			} else if (errCode.equalsIgnoreCase("10000028")) {
				return ResourceLoader.getString("googleError_10000028");
			} else {
				return ResourceLoader.getString("orderCreatintgFailTips");
			}
		} catch (Exception e) {
			return "pay fail";
		}
	}
}
