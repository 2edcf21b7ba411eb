package com.brivovia.payment.biz.api;

import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.biz.entity.ProductType;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.sdk.Product;

import java.util.ArrayList;
import java.util.List;

public class PriceInfos {

	/**
	 * The product list from auth's price points.
	 */
	public static void initProductsInfo() {
		List<Product> products = new ArrayList<Product>();
		List<AuthResponse.ResponseBody.PriceInfo> prices = ShareVars.authResponse.getRsp_data().getPrice_info();
		if (prices != null) {
			for (AuthResponse.ResponseBody.PriceInfo info : prices) {
				Product p = new Product();
				p.setId(info.getPrd_id());
				p.setCurrencyId(info.getCurrency_id());
				p.setPrice(info.getPrice() == null ? null : String.valueOf(info.getPrice()));
				p.setType(info.getType() == ProductType.SUBS ? 2 : 1);
				p.setExtInfo(info.getExt_info());
				products.add(p);
			}
		}
		GlobalVars.productList = products;
		ShareVars.productList = products;
	}
}
