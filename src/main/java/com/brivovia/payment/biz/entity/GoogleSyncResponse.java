package com.brivovia.payment.biz.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the purchase verify service. rsp_data is kept as text: it is what the game gets.
 */
public class GoogleSyncResponse {
	private String status;
	private String error_code;
	private String rsp_data;

	public static GoogleSyncResponse parse(String responseString) throws JSONException {
		GoogleSyncResponse resp = new GoogleSyncResponse();
		JSONObject object = new JSONObject(responseString);
		resp.status = object.optString("status", null);
		resp.error_code = object.optString("error_code", null);
		resp.rsp_data = object.optString("rsp_data", null);
		return resp;
	}

	public String getStatus() {
		return status;
	}

	public String getError_code() {
		return error_code;
	}

	public String getRsp_data() {
		return rsp_data;
	}
}
