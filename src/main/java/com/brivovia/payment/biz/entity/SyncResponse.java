package com.brivovia.payment.biz.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the notify sync service.
 */
public class SyncResponse {
	private String status;

	public static SyncResponse parse(String responseString) throws JSONException {
		SyncResponse resp = new SyncResponse();
		JSONObject object = new JSONObject(responseString);
		resp.status = object.optString("status", null);
		return resp;
	}

	public String getStatus() {
		return status;
	}
}
