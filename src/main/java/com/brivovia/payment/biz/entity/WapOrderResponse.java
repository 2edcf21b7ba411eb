/*
 * Parses an order placement reply into a WapOrderResponse. A status other than ok does not throw:
 * the status, error_code and error_msg are copied onto the object, which is returned without a
 * body, so callers must check getStatus before using getRsp_data. On ok, parse copies secure_mode
 * and sign and parses rsp_data into a ResponseBody with trade_id, order amount and time, pay_url
 * and pay_mode.
 */
package com.brivovia.payment.biz.entity;

import android.text.TextUtils;

import com.brivovia.payment.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class WapOrderResponse {

    private static String Tag="WapOrderResponse";

    private String status;
    private String secure_mode;
    private String sign;
    private ResponseBody rsp_data;
    // 错误码
    private String errorCode;
    // 错误信息
    private String errorMsg;

    public static WapOrderResponse parse(String responseString) throws JSONException, Exception {
        WapOrderResponse resp = new WapOrderResponse();
        JSONObject orderObject = new JSONObject(responseString);

        // A missing status throws JSONException here instead of reaching the error branch.
        String status = orderObject.getString("status");
        if (orderObject.getString("status") == null
                || !status.equalsIgnoreCase("ok")) {
            Logs.d(Tag, "Order Server return error. status is not ok.msg:" + orderObject.getString("error_msg"));
            status = status == null ? "error" : status;
            resp.setStatus(status);
            // Error replies must carry error_code and error_msg or getString throws. secure_mode,
            // sign and rsp_data stay null on this path.
            resp.setErrorCode(orderObject.getString("error_code"));
            resp.setErrorMsg(orderObject.getString("error_msg"));
            return resp;
        }
        // From here on the reply is successful, and errorCode and errorMsg stay null.
        resp.setStatus(orderObject.getString("status"));
        resp.setSecure_mode(orderObject.getString("secure_mode"));
        resp.setSign(orderObject.getString("sign"));

        String body = orderObject.getString("rsp_data");
        // An empty rsp_data throws a plain Exception with the message Empty Body; text that is not
        // a JSON object throws JSONException.
        if (TextUtils.isEmpty(body))
        {
            throw new Exception("Empty Body");
        }
        JSONObject jsonBody = new JSONObject(body);

        ResponseBody response = new ResponseBody();
        resp.setRsp_data(response);
        // Each body field uses optString, so a missing key becomes an empty string, not null.
        response.setTrade_id(jsonBody.optString("trade_id"));
        response.setOrder_time(jsonBody.optString("order_time"));
        response.setOrder_amt(jsonBody.optString("order_amt"));
        response.setPay_url(jsonBody.optString("pay_url"));
        response.setPay_mode(jsonBody.optString("pay_mode"));
        return resp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSecure_mode() {
        return secure_mode;
    }

    public void setSecure_mode(String secure_mode) {
        this.secure_mode = secure_mode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public ResponseBody getRsp_data() {
        return rsp_data;
    }

    public void setRsp_data(ResponseBody rsp_data) {
        this.rsp_data = rsp_data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String error_code) {
        this.errorCode = error_code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String error_msg) {
        this.errorMsg = error_msg;
    }

    /**
     * Fields of a successful order reply, kept as the server's strings.
     */
    public static class ResponseBody {
        private String trade_id;
        private String order_amt;
        private String order_time;
        private String pay_url;
        private String pay_mode;

        public String getTrade_id() {
            return trade_id;
        }

        public void setTrade_id(String trade_id) {
            this.trade_id = trade_id;
        }

        public String getOrder_amt() {
            return order_amt;
        }

        public void setOrder_amt(String order_amt) {
            this.order_amt = order_amt;
        }

        public String getOrder_time() {
            return order_time;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public String getPay_url() {
            return pay_url;
        }

        public void setPay_url(String pay_url) {
            this.pay_url = pay_url;
        }

        public String getPay_mode() {
            return pay_mode;
        }

        public void setPay_mode(String pay_mode) {
            this.pay_mode = pay_mode;
        }

    }

}
