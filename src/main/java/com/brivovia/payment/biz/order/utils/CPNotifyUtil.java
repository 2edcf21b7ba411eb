/*
 * Delivers a server's order query result to the app's registered SDK listener and records what the
 * app answered. notifiCP takes a parsed QueryResponse and startNotifiGoogleResultToCP a raw JSON
 * reply. Both pick the pay listener, else the init listener, and then either report an error or
 * call onSuccessful with a Response whose message field the listener is expected to fill in. That
 * message, "00" or "01", decides which local order store is marked and whether syncToServer
 * reports the outcome through OrderSync, which sets the server sync flag only when that report
 * succeeds.
 */
package com.brivovia.payment.biz.order.utils;

import android.content.Context;

import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.api.OrderSync;
import com.brivovia.payment.biz.entity.NotifyStatus;
import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.order.dao.HistoryOrderDao;
import com.brivovia.payment.biz.order.dao.StoreOrderDao;
import com.brivovia.payment.commons.UCCallbackListenersSets;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.Utils;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;

import org.json.JSONException;
import org.json.JSONObject;

public class CPNotifyUtil {

	private static String          TAG = "CPNotifyUtil" ;

    public static final String TAG_GOOGLE = "googlePay";

	private static final String ORDER_FAIL_PROCESS = "03" ;

	private static final String ORDER_REFUND = "99" ;

	private static final String ORDER_FAIL = "01" ;

	/**
	 * Stored by notifiCP as the CP notify value of an order whose order status is not
	 * ORDER_SUCCESS.
	 */
	private static final String ORDER_FAIL_ACCEPT = "02" ;

	private static final String ORDER_SUCCESS = "00" ;

	/**
	 * Returns true when the app has been told of the order and the local record updated, false
	 * otherwise. A null response, a status other than "ok" (case ignored), no listener, a missing
	 * or unrecognised answer from the listener, or any exception caught below all end in false.
	 */
	public static boolean notifiCP(Context context,QueryResponse responseQuery){

		if(responseQuery != null){
			Logs.d(TAG, "order_query success , begin notify CP");
			if ("ok".equalsIgnoreCase(responseQuery.getStatus())) {

				try {
					JSONObject jsonVal = CPNotifyUtil.formatCPNotifiValue(responseQuery.getRsp_data());
					// The pay listener wins over the init listener; startNotifiGoogleResultToCP
					// and ShareVars.notifyFailValue repeat the same lookup.
					SDKCallbackListener cb = null;
					if(UCCallbackListenersSets.getPayListener() != null){
						cb = UCCallbackListenersSets.getPayListener() ;
					} else if (UCCallbackListenersSets.getInitListener() != null) {
						cb = UCCallbackListenersSets.getInitListener();
					} else {
						cb = null;
					}

					if (cb != null) {

						if (ORDER_SUCCESS.equalsIgnoreCase(responseQuery.getRsp_data().getOrder_status())) {

							// The listeners are read again here; if both have been cleared since
							// cb was chosen, nothing is sent and the method ends at the final
							// return false.
							if(UCCallbackListenersSets.getPayListener() != null
									|| UCCallbackListenersSets.getInitListener() != null){

								// Status 1 and type 101 go out with the formatted order JSON as
								// data; the listener answers by setting the message on this same
								// object, which is read back after the call.
								Response response = new Response();
								response.setStatus(1);
								response.setType(101);
								response.setData(jsonVal.toString());
								response.setTradeId(responseQuery.getRsp_data().getTrade_id());

								Logs.d(TAG, "notify_cp,oid="+responseQuery.getRsp_data().getTrade_id()
										+"&rs=Start&msg=Notify Start");

								// An exception thrown by the listener is only logged, so the
								// answer check below still runs; only a failure of the logging
								// itself returns false.
								try{
									cb.onSuccessful(1, response);

								} catch(Exception e){
									try{
										Logs.w(TAG, "CP APP Cause An Err:"+e.getMessage()+" ,On Order:"+responseQuery.getRsp_data().getTrade_id());
									} catch(Exception ee){
										ee.printStackTrace();
										return false;
									}
								}

								// Example: a listener that sets message "00" marks the history
								// record SUCCESSFUL and reports SUCCESSFUL to the server; "01"
								// does the same with FAILURE. Both return true whether or not the
								// server report succeeds, since syncToServer returns nothing.
								if(response.getMessage() != null
										&& response.getMessage().equalsIgnoreCase("00")){
									Logs.a(TAG, "notify_cp","oid="+responseQuery
											.getRsp_data().getTrade_id()+"&rs=succ" +
											"&desc=CP Resp 'Success',Start Sync To Server");
									HistoryOrderDao.updateCPNotifyOrder(
											context,
											responseQuery.getRsp_data().getTrade_id(),
											NotifyStatus.SUCCESSFUL.getName());
									syncToServer(context, responseQuery.getRsp_data().getTrade_id(), NotifyStatus.SUCCESSFUL);
									return true;
								} else if(response.getMessage() != null
										&& response.getMessage().equalsIgnoreCase("01")){
									Logs.a(TAG, "notify_cp","oid="+responseQuery
											.getRsp_data().getTrade_id()+"&rs=succ" +
											"&desc=CP Resp 'UnSuccess',Start Sync To Server");
									HistoryOrderDao.updateCPNotifyOrder(
											context,
											responseQuery.getRsp_data().getTrade_id(),
											NotifyStatus.FAILURE.getName());
									syncToServer(context, responseQuery.getRsp_data().getTrade_id(), NotifyStatus.FAILURE);
									return true;
								} else if(response.getMessage() != null){
									Logs.a(TAG, "notify_cp",
											"oid="+responseQuery.getRsp_data().getTrade_id()+"&rs=fail" +
													"&desc=CP Resp Invalid Value "+response.getMessage());
									return false;
								} else{
									Logs.a(TAG,
											"notify_cp","oid="+responseQuery.getRsp_data().getTrade_id()
													+"&rs=fail&desc=CP Do No Resp");
									return false;
								}
							}
						} else {
							// A non-success order status such as "01" or "99" is reported as error
							// 4104 with the status in the message, and the record is stored as
							// ORDER_FAIL_ACCEPT.
							String errorMsg = "Pay Unsuccess,upload receipt fail,order_status=" + responseQuery.getRsp_data().getOrder_status() ;
							cb.onErrorResponse(new SDKError(errorMsg, 4104));
							HistoryOrderDao.updateCPNotifyOrder(context, responseQuery.getRsp_data().getTrade_id(), ORDER_FAIL_ACCEPT);

							// The server sync flag is set here directly, with no OrderSync call,
							// unlike the success path.
							HistoryOrderDao.updateServerSyncFlag(context,responseQuery.getRsp_data().getTrade_id());
							return true;
						}

					} else {
					    Logs.a(TAG, "notify_cp",
                                "oid="+responseQuery.getRsp_data().getTrade_id()+"&rs=fail&desc=Notify Fail For No Available Listeners");
                        return false;
					}

				} catch(Exception e){ e.printStackTrace(); }
			}
		}

		// Reached for a null or non-"ok" response, for any exception caught above, which is
		// printed and swallowed, and when the listeners are cleared before the success branch.
		return false;
	}

	/**
	 * Copies the fields the app receives into a flat JSON object, sending the rate under the key
	 * coin_rate. A JSONException from put propagates to the catch in notifiCP.
	 */
	private static JSONObject formatCPNotifiValue(QueryResponse.ResponseBody rspDat) throws JSONException{
		JSONObject jsonVal = new JSONObject();
		jsonVal.put("prd_id", rspDat.getPrd_id());
		jsonVal.put("order_id", rspDat.getOrder_id());
		jsonVal.put("trade_id", rspDat.getTrade_id());
		jsonVal.put("currency", rspDat.getCurrency());
		jsonVal.put("pay_type", rspDat.getPay_type());
		jsonVal.put("order_amt", rspDat.getOrder_amt());
		jsonVal.put("coin_rate", rspDat.getRate());
		jsonVal.put("order_status", rspDat.getOrder_status());
		jsonVal.put("finish_time", rspDat.getFinish_time());
		jsonVal.put("prd_name", rspDat.getPrd_name());
		jsonVal.put("order_time", rspDat.getOrder_time());
		// attach_info is always present, as an empty string when the body has none.
		if(rspDat.getAttach_info()!=null){
			jsonVal.put("attach_info", rspDat.getAttach_info());
		} else{
			jsonVal.put("attach_info", "");
		}
		return jsonVal ;
	}

    /**
     * Reports the final notify outcome for tradeId; the server sync flag in the history store is
     * set only when OrderSync.SyncResult returns true, so a failed report leaves the flag as it
     * was.
     */
    private static void syncToServer(Context context , String tradeId , NotifyStatus syncType){
        boolean syncResult = OrderSync.SyncResult(tradeId, syncType);
        if(syncResult){
            HistoryOrderDao.updateServerSyncFlag(context,tradeId);
        }
    }


    /**
     * Works like notifiCP, but on a JSON reply read with getString, so a missing trade_id or
     * order_status raises JSONException and returns false. Updates go to the Google notify flag in
     * StoreOrderDao rather than to HistoryOrderDao, and true again means the app has been told and
     * the flag set.
     */
    public static boolean startNotifiGoogleResultToCP(Context context , String orderId , JSONObject responseQuery){

        SDKCallbackListener cb = null;
        try{
            if(UCCallbackListenersSets.getPayListener() != null){
                cb = UCCallbackListenersSets.getPayListener() ;
            } else if (UCCallbackListenersSets.getInitListener() != null) {
                cb = UCCallbackListenersSets.getInitListener();
            } else {
                cb = null;
            }
            if (cb == null) {
                Logs.a(TAG, "notify_cp","gw_oid="+orderId+"&rs=fail&desc=Notify Fail For No Available Listeners");
                return false;
            }
        } catch(Exception e){e.printStackTrace();return false;}

        // Building this log line needs trade_id; if that fails the error is logged with code 6053
        // and processing continues.
        try{
            Logs.a(TAG, "order_query","gw_oid="+
                    responseQuery.getString("trade_id")+"&rs=succ&desc=resp:"+responseQuery.toString());
        } catch(Exception e){
            try {
                Logs.e(TAG, "unable to generate query response string", 6053);
            }catch (Exception ex){
                ex.printStackTrace();
                return false;
            }
        }

        try {
            if (!ORDER_SUCCESS.equalsIgnoreCase(responseQuery.getString("order_status"))) {
                String eCode = responseQuery.getString("order_status");
                // The order status doubles as the log error code, so a non-numeric status throws
                // NumberFormatException, which the outer catch turns into false before the app is
                // told anything.
                int onErrCode = Integer.valueOf(eCode) ;
                Logs.e(TAG, "startNotifiGoogleResultToCP, receipt upload http resp:"+responseQuery.toString(), onErrCode);
                // The error callback is skipped when either Utils check returns true; the notify
                // flag at the next step is still set and true returned.
                if(!Utils.isSDKActivity(context) && !Utils.isSDKActivityBackground(context)){
                    String errMsg = "Pay Unsuccess,upload receipt fail,order_status=" + eCode;
                    cb.onErrorResponse(new SDKError(errMsg, 4104));
                }
                StoreOrderDao.updateGoogleCPNotifyFlag(context,responseQuery.getString("trade_id"));

                return true;

            } else {

                if(UCCallbackListenersSets.getPayListener() != null
                        || UCCallbackListenersSets.getInitListener() != null){

                    Response response = new Response();
                    response.setStatus(1);
                    response.setType(101);
                    // Unlike notifiCP, the whole JSON reply is passed as data rather than a
                    // selected set of fields.
                    response.setData(responseQuery.toString());
                    response.setTradeId(responseQuery.getString("trade_id"));

                    Logs.d(TAG, "notify_cp,gw_oid=" + responseQuery.getString("trade_id") + "&rs=Start&msg=Notify Start");

                    try {
                        cb.onSuccessful(1, response);
                    } catch (Exception e) {
                        try {
                            Logs.w(TAG, "CP APP Cause An Err:" + e.getMessage() + " ,On Order:" + responseQuery.getString("trade_id"));
                        } catch (Exception eIn) {
                            eIn.printStackTrace();
                            return false;
                        }
                    }

                    if (response.getMessage() != null
                            && response.getMessage().equalsIgnoreCase("00")) {
                        Logs.a(TAG, "notify_cp", "gw_oid=" + responseQuery
                                .getString("trade_id") + "&rs=succ" +
                                "&desc=CP Resp 'Success',Start Sync To Server");
                        Logger.d(TAG_GOOGLE,"startNotifiGoogleResultToCP","CP 收到回应 OPERATE_SUCCESS_MSG");
                        StoreOrderDao.updateGoogleCPNotifyFlag(context, responseQuery.getString("trade_id"));
                        // The sync uses GlobalVars.context instead of the context argument, and
                        // response.getTradeId(), which holds the same trade_id set above.
                        syncToServer(GlobalVars.context, response.getTradeId(), NotifyStatus.SUCCESSFUL);
                        return true;
                    } else if (response.getMessage() != null
                            && response.getMessage().equalsIgnoreCase("01")) {
                        // An answer of "01" only sets the notify flag; unlike notifiCP, no outcome
                        // is reported to the server on this path.
                        Logs.a(TAG, "notify_cp", "gw_oid=" + responseQuery
                                .getString("trade_id") + "&rs=succ" +
                                "&desc=CP Resp 'UnSuccess',Start Sync To Server");
                        StoreOrderDao.updateGoogleCPNotifyFlag(context,responseQuery.getString("trade_id"));
                        return true;
                    } else if (response.getMessage() != null) {
                        Logs.a(TAG, "notify_cp",
                                "gw_oid=" + responseQuery.getString("trade_id") + "&rs=fail" +
                                        "&desc=CP Resp Invalid Value " + response.getMessage());
                        return false;
                    } else {
                        Logs.a(TAG,
                                "notify_cp", "gw_oid=" + responseQuery.getString("trade_id")
                                        + "&rs=fail&desc=CP Do No Resp");
                        return false;
                    }
                }else {
                    // Reached when both listeners were cleared after cb was chosen.
                    return false;
                }
            }

        } catch(Exception e){e.printStackTrace();return false;}

    }

}
