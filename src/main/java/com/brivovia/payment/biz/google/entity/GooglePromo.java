package com.brivovia.payment.biz.google.entity;

import com.android.billingclient.api.Purchase;
import com.brivovia.payment.biz.google.util.PurchaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gateway's word on one promo-code purchase: whether its campaign is still on, whether it
 * can still be exchanged, and the texts of the dialog that asks the player.
 */
public class GooglePromo {
	public Purchase purchase;
	public String actTitle;
	public String actMsg;
	public String btnOk;
	public String btnGiveUp;
	public String btnConfirm;
	public String btnCancel;
	private boolean popWindow;
	private boolean actStatus;
	private boolean exchange;

	public boolean isPopWindow() {
		return popWindow;
	}

	public boolean isActStatus() {
		return actStatus;
	}

	public boolean isExchange() {
		return exchange;
	}

	/**
	 * The promo service's rsp_data: {"list":[{"prd_id","pop_window","act_status","exchange",
	 * "act_title","act_msg","btn_ok","btn_give_up","btn_confirm","btn_cancel"}]}. Each entry is
	 * paired with the purchase of its product; entries without one are left out. Null when there
	 * is no reply.
	 */
	public static List<GooglePromo> parseList(JSONObject rspData, List<Purchase> purchases) {
		if (rspData == null) {
			return null;
		}
		List<GooglePromo> result = new ArrayList<GooglePromo>();
		JSONArray list = rspData.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item == null) {
				continue;
			}
			String sku = item.optString("prd_id");
			for (Purchase purchase : purchases) {
				if (sku.equals(PurchaseHelper.getSku(purchase))) {
					GooglePromo promo = new GooglePromo();
					promo.purchase = purchase;
					promo.popWindow = item.optBoolean("pop_window");
					promo.actStatus = item.optBoolean("act_status");
					promo.exchange = item.optBoolean("exchange");
					promo.actTitle = item.optString("act_title");
					promo.actMsg = item.optString("act_msg");
					promo.btnOk = item.optString("btn_ok");
					promo.btnGiveUp = item.optString("btn_give_up");
					promo.btnConfirm = item.optString("btn_confirm");
					promo.btnCancel = item.optString("btn_cancel");
					result.add(promo);
					break;
				}
			}
		}
		return result;
	}
}
