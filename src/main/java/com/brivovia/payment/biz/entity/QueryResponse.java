/*
 * Parses an order query reply into a QueryResponse that holds the outer status, secure_mode and
 * sign, the raw reply text, and a ResponseBody of order fields. parse rejects any status other
 * than ok. It then reads rsp_data as a string, parses it again as a JSON object and copies each
 * field into the body as a string. Unlike AuthResponse.parse, it changes no shared state, and it
 * throws a plain Exception on server errors.
 */
package com.brivovia.payment.biz.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponse
{
    private String status;
    private String secure_mode;
    private String sign;
    private ResponseBody rsp_data;
    /**
     * The full reply text exactly as passed to parse; it is set only after the status check
     * passes.
     */
    private String originalJsonStr;

    public static QueryResponse parse(String responseString) throws JSONException, Exception
    {
        QueryResponse resp = new QueryResponse();
        JSONObject queryObject = new JSONObject(responseString);

        // A missing status key makes getString throw JSONException. A present value other than ok,
        // ignoring case, leads to the Exception below, which also needs error_msg to be present.
        String status = queryObject.getString("status");

        if(queryObject.getString("status") == null
                || !status.equalsIgnoreCase("ok"))
        {
            throw new Exception("Query Server return error. status is not ok."
                    + "msg:" + queryObject.getString("error_msg"));
        }
        // Only replies that pass the status check keep their raw text.
        resp.setOriginalJsonStr(responseString);
        resp.setStatus(queryObject.getString("status"));
        resp.setSecure_mode(queryObject.getString("secure_mode"));
        // secure_mode and sign are required; getString throws JSONException if either is missing.
        resp.setSign(queryObject.getString("sign"));

        String body = queryObject.getString("rsp_data");
        // rsp_data must hold JSON object text. An empty value throws a plain Exception, and any
        // other non-object text throws JSONException.
        if (TextUtils.isEmpty(body))
        {
            throw new Exception("Query body is empty.");
        }

        JSONObject jsonBody = new JSONObject(body);

        ResponseBody response = new ResponseBody();
        resp.setRsp_data(response);
        // attach_info, finish_time, order_id and rate are set only when present and stay null
        // otherwise. The other fields use optString and become an empty string when missing.
        // prd_type and ext_info are never set by parse.
        if(jsonBody.has("attach_info"))
        {
            response.setAttach_info(jsonBody.optString("attach_info"));
        }
        response.setCurrency(jsonBody.optString("currency"));
        if(jsonBody.has("finish_time"))
        {
            response.setFinish_time(jsonBody.optString("finish_time"));
        }
        response.setOrder_amt(jsonBody.optString("order_amt"));
        if(jsonBody.has("order_id"))
        {
            response.setOrder_id(jsonBody.optString("order_id"));
        }
        response.setOrder_status(jsonBody.optString("order_status"));
        response.setOrder_time(jsonBody.optString("order_time"));
        response.setPay_type(jsonBody.optString("pay_type"));
        response.setPrd_id(jsonBody.optString("prd_id"));
        if(jsonBody.has("rate"))
        {
            response.setRate(jsonBody.optString("rate"));
        }
        response.setPrd_name(jsonBody.optString("prd_name"));
        // Values are copied as text; amounts and rate are not converted to numbers here.
        response.setTrade_id(jsonBody.optString("trade_id"));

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

    public String getOriginalJsonStr()
    {
        return originalJsonStr;
    }

    public void setOriginalJsonStr(String originalJsonStr)
    {
        this.originalJsonStr = originalJsonStr;
    }

    /**
     * Order fields of a query reply, each kept as the server's string.
     */
    public static class ResponseBody {
        private String trade_id;
        private String order_id;
        private String prd_id;
        private String prd_type;
        private String prd_name;
        private String order_time;
        private String finish_time;
        private String order_amt;
        private String order_status;
        private String attach_info;
        private String rate;
        private String currency;
        private String pay_type;
        private String ext_info;

        public String getTrade_id() {
            return trade_id;
        }
        public void setTrade_id(String trade_id) {
            this.trade_id = trade_id;
        }
        public String getOrder_id() {
            return order_id;
        }
        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }
	    public String getPrd_id() {
		    return prd_id;
	    }
	    public void setPrd_id(String prd_id) {
		    this.prd_id = prd_id;
	    }
        public String getPrd_type() {
            return prd_type;
        }
        public void setPrd_type(String prd_type) {
            this.prd_type = prd_type;
        }
        public String getPrd_name() {
            return prd_name;
        }
        public void setPrd_name(String prd_name) {
            this.prd_name = prd_name;
        }
        public String getOrder_amt() {
            return order_amt;
        }
        public void setOrder_amt(String order_amt) {
            this.order_amt = order_amt;
        }
        public String getRate() {
            return rate;
        }
        public void setRate(String rate) {
            this.rate = rate;
        }
        public String getOrder_status() {
            return order_status;
        }
        public void setOrder_status(String order_status) {
            this.order_status = order_status;
        }
        public String getCurrency() {
            return currency;
        }
        public void setCurrency(String currency) {
            this.currency = currency;
        }
        public String getPay_type() {
            return pay_type;
        }
        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }
        public String getOrder_time() {
            return order_time;
        }
        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }
        public String getFinish_time() {
            return finish_time;
        }
        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }
        public String getAttach_info() {
            return attach_info;
        }
        public void setAttach_info(String attach_info) {
            this.attach_info = attach_info;
        }

        public String getExt_info() {
            return ext_info;
        }
        public void setExt_info(String ext_info) {
            this.ext_info = ext_info;
        }
    }
}
