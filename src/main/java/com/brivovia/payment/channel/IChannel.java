package com.brivovia.payment.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brivovia.payment.sdk.Product;

/*
 * 支付通道接口类，所有支付通道需要实现
 */
public interface IChannel {

	/**
	 * These are the type codes that getType() returns and that ChannelFactory uses as keys. Each
	 * loaded channel needs a distinct code.
	 */
	int TYPE_GOOGLE = 1;
	int TYPE_ONESTORE = 2;
	int TYPE_SAMSUMG = 3;
	int TYPE_HUAWEI = 4;
	int ONE_STORE_PAGE_TYPE_REQUEST_CODE = 2001;
	String ONE_STORE_KEY = "os_pub_key";
	/**
	 * These are the return values of init(). ChannelFactory.init also returns -1 when no channel
	 * matches the type.
	 */
	int RESULT_FAILURE = -1;
	int RESULT_SUCCESSFUL = 0;

	/**
	 * 支付通道初始化接口
	 * 
	 * @param context
	 * @param args
	 * @return 初始化成功, 或者失败
	 */
	int init(Context context, Bundle args);

	/**
	 * 释放资源用的
	 * */
	void destory();

	/**
	 * 获取通道类型
	 * 
	 * @return
	 */
	int getType();

	/**
	 * 获取通道名称
	 * 
	 * @return
	 */
	String getChannelName();

	/**
	 * 是否支持此通道
	 * 
	 * @return
	 */
	boolean isSupport();

	/**
	 * 是否支持结算
	 * 
	 * @return
	 */
	boolean isBillingSupport();

	/**
	 * 启动支付
	 * 
	 * @param activity
	 * @param p
	 * @param handels
	 * @param token
	 */
	void pay(Activity activity, Product p, Handler handels, String token);

	/**
	 * activity result 结果处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return 表示该 channnel 有处理结果
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 获取 google account country code
	 * 
	 * @param context
	 */
	public void fetchBillingCountryCode(Context context, BillingConfigCallback callback);

}
