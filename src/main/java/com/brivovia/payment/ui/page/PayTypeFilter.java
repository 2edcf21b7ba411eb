/*
 * Turns the server's auth response into the ordered list of payment types that the main page
 * shows; newFilterPayType is the entry point PayMainPage calls. The private helpers check a type
 * rule against a product's price and decide, from product type, SIM state and a credit-card flag,
 * whether the wallet and SMS types apply.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;

import com.brivovia.payment.biz.entity.AuthResponse;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.Utils;
import com.brivovia.payment.sdk.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤出价格点能用的支付方式
 * 
 */
public class PayTypeFilter {
	private static final String Tag = "PayTypeFilter";

	/**
	 * 筛选出后台支持的支付方式
	 */
	public static List<PaymentType> newFilterPayType() {
		
		Logs.d(Tag, "Start newFilterPayType...");
		// Reads the shared static auth response, which must already be filled in before this is
		// called.
		AuthResponse authResponse = ShareVars.authResponse;
		List<PaymentType> payTypes = new ArrayList<PaymentType>();
		String[] sortedPayMethods = authResponse.getRsp_data().getSortedPayMethods();
		// Keeps the server's order, drops strings that map to NOT_SUPPORT and keeps duplicates.
		for (String payType : sortedPayMethods) {
			PaymentType pt = PaymentType.stringToValue(payType);
			if(!pt.equals(PaymentType.NOT_SUPPORT)) {
				payTypes.add(pt);
			}
		}
		return payTypes;
	}

	// 根据Type Filter信息进行过滤，返回过滤出来的结果
	private static PaymentType filterByTypeRule(AuthResponse.ResponseBody.PayType type, String payName
			, Product product) {
		// 得不过后台传过来的return null
		AuthResponse.ResponseBody.TypeRule typeRule = (AuthResponse.ResponseBody.TypeRule) type.getType_rule().get(payName);
		// A pay name with no rule from the server yields null, not a type.
		if(typeRule == null ) {
			return null;
		}
		
		int isMatch = 0;
		// For product type 1, an amount of 0 in the list matches any price; otherwise the price
		// must equal a listed amount, e.g. ["10","20"] with price 20 matches. Other product types
		// match at once.
		if(product.getType() == 1){
			ArrayList<String> amt_list = (ArrayList<String>) typeRule.getAmt_list();
			for(int i=0; i<amt_list.size(); i++)
			{
				double db_amt=Double.valueOf(amt_list.get(i));
				if(db_amt == 0 ||  Double.valueOf(amt_list.get(i)).equals(Double.valueOf(product.getPrice())) )
				{
					isMatch = 1;
					break;
				}
			}
		}
		else{
			isMatch =1;
		}
		
		//过滤支付范围
		try
		{
			// The range check can cancel an amount match: price 25 with max 20 gives 0. A parse
			// failure is caught and leaves the earlier result.
			if(product.getType() == 1){
				String min_value=typeRule.getMin_value();//后端支持的充值最小值
				String max_value=typeRule.getMax_value();//后端支持的充值最大值
				// the amount match only holds when the price is within the range
				if(Double.valueOf(product.getPrice()).compareTo(Double.valueOf(max_value)) > 0 || Double.valueOf(product.getPrice()).compareTo(Double.valueOf(min_value)) < 0){
					isMatch = 0;
				}
			} else{
				isMatch = 1;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(isMatch != 0)
		{
			PaymentType mPaymentType = PaymentType.stringToValue(payName);
			if(!mPaymentType.equals(PaymentType.NOT_SUPPORT))
			{
				// setType stores the server's type data on the enum constant itself, so it is
				// shared with every other user of that constant.
				mPaymentType.setType(type);
				return mPaymentType;
			}
		}
		return null;
	}

	/**
	 * 过滤出符合条件的一般paymentType
	 */
	private static boolean filterNormalPaymentType(Context context, Product product, boolean needCreditCard, PaymentType payType) {

		boolean flag = true;
		// Excludes the wallet type for product type 2 or when needCreditCard is false, and SMS
		// when the SIM is not working; all other types pass.
		if (payType == PaymentType.GOOGLEWALLET && product.getType() == 2) {
			flag = false;
		}

		if (!Utils.isSimWorking(context)) {
			if (payType == PaymentType.SMS) {
				flag = false;
			}
		}
		if(payType == PaymentType.GOOGLEWALLET &&!needCreditCard)
		{
			flag=false;
			return flag;
		}

		return flag;

	}

	/**
	 * 检查支付方式是否是谷歌钱包的支付方式
	 */
	private static boolean filterGPPaymentType(Context context, Product product, boolean needCreditCard, PaymentType payType) {
		boolean flag = false;
		// Returns true only for the wallet type when needCreditCard is set.
		if(!needCreditCard || payType!=PaymentType.GOOGLEWALLET)
		{
			
			return flag;
		}
		else
		{
			flag=true;
			return flag;
		}
	}
	
	
}
