/*
 * Queries the status of one order and sends the result to one of two callbacks. OrderQuery.query's
 * result counts as a success only when it is a QueryResponse whose status is "ok" (any case) and
 * whose order status is ORDER_FAIL, ORDER_REFUND or ORDER_SUCCESS; ext_info is then copied onto
 * the response body before successCallback receives it.
 */
package com.brivovia.payment.biz.order.operator;

import android.content.Context;

import com.brivovia.payment.biz.api.OrderQuery;
import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.order.dao.HistoryOrderDao;
import com.brivovia.payment.imp.ABSCallBack;

public class OrderQueryOperator {

    private static final String ORDER_REFUND = "99" ;

    private static final String ORDER_FAIL = "01" ;

    private static final String ORDER_SUCCESS = "00" ;


    public static void query(Context context ,
                             String orderId ,
                             String ext_info ,
                             ABSCallBack successCallback ,
                             ABSCallBack failCallback ){

        Object returnData = OrderQuery.query(orderId);

        // A result of any other type, including null, goes to failCallback unchanged.
        if(returnData instanceof QueryResponse){
            QueryResponse queryResponse = (QueryResponse) returnData;

            if(queryResponse != null && "ok".equalsIgnoreCase(queryResponse.getStatus())
                    && (ORDER_FAIL.equalsIgnoreCase(queryResponse.getRsp_data().getOrder_status())
                    ||ORDER_REFUND.equalsIgnoreCase(queryResponse.getRsp_data().getOrder_status())
                    ||ORDER_SUCCESS.equalsIgnoreCase(queryResponse.getRsp_data().getOrder_status()))){

                ((QueryResponse) returnData).getRsp_data().setExt_info(ext_info);
                successCallback.call(returnData);

            } else {

                // An "ok" reply with an unrecognised order status is still written to the history
                // store with the value "1" before failCallback runs; a non-"ok" reply is passed on
                // without touching the store.
                if(queryResponse!= null && "ok".equalsIgnoreCase(queryResponse.getStatus())) {
                	HistoryOrderDao.updateOrderQueryResp(context,orderId, "1");
                }
                failCallback.call(returnData);
            }
        } else{
            failCallback.call(returnData);
        }
    }

}
