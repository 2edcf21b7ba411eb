/*
 * Parses the auth server's JSON reply into an AuthResponse and, as side effects, sets up payment
 * channels and global state from it. parse checks the outer status, then reads rsp_data and
 * pay_type_info as strings and parses each again as JSON. It builds one PayType per array entry
 * and drops type tokens whose channel ChannelFactory reports as unsupported. It then reads the
 * display type and sort order, and passes non-empty public keys and config_info on to
 * IShareVarsOperater, ChannelFactory and DynamicConfig. Finally it stores the result in
 * ShareVars.authResponse and calls PriceInfos.initProductsInfo; ResponseBody and its nested
 * classes only hold the parsed values, except that setSortedPayMethods filters by channel support
 * the same way.
 */
package com.brivovia.payment.biz.entity;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.apmsdk.framework.common.config.DynamicConfig;
import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.api.PriceInfos;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.SDKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse
{
	private static final String TAG = "AuthResponse";
	/**
	 * status, secure_mode and sign copy the outer JSON keys of the same names; parse sets them
	 * only after the status check, so a returned instance always has a status equal to ok,
	 * ignoring case.
	 */
	private String status;
	private String secure_mode;
	private String sign;
	/**
	 * Parsed content of the inner rsp_data JSON.
	 */
	private ResponseBody rsp_data;

	/**
	 * 获取auth Server传过来的数据，然后解析成AuthResponse对象实例。
	 */
	public static AuthResponse parse(String responseString) throws JSONException, SDKError
	{
		// resp is filled step by step and is stored in ShareVars only at the end, so an exception
		// at any earlier step leaves ShareVars.authResponse as it was.
		AuthResponse resp = new AuthResponse();
		JSONObject object = new JSONObject(responseString);

		// optString returns an empty string rather than null for a missing key, so a reply without
		// status also takes the error branch.
		String status = object.optString("status");
		if(status == null || !status.equalsIgnoreCase("ok"))
		{
			// The error branch needs both error_code and error_msg; if either is absent, getString
			// throws JSONException instead of the SDKError. EntityUtils.translateCode turns the
			// server's code string into the int that SDKError carries.
			int code = EntityUtils.translateCode(object.getString("error_code"));
			//AUTH 服务器返回错误
			throw new SDKError("Auth Server return error. status is not ok. msg:" + object.getString("error_msg"), code);
		}

		// secure_mode and sign are required: getString throws JSONException when either key is
		// missing.
		resp.setStatus(object.getString("status"));
		resp.setSecure_mode(object.getString("secure_mode"));
		resp.setSign(object.getString("sign"));

		String body = object.getString("rsp_data");
		Logs.d(TAG, "Response:" + body);
		// An empty rsp_data fails with code -261; text that is not a JSON object fails at the
		// JSONObject constructor below with JSONException.
		if(TextUtils.isEmpty(body))
		{
			throw new SDKError("Auth body is empty.", -261);//empty Auth Body
		}

		JSONObject jsonBody = new JSONObject(body);
		// The body is attached to resp before it is filled, so every later setter on response is
		// visible through resp.
		AuthResponse.ResponseBody response = new AuthResponse.ResponseBody();
		resp.setRsp_data(response);
		Logger.d(TAG, "TestLog", "支付SDK初始化后返回的log_url字段已不再使用，可以完全相信外部传入的日志URL");
		Logger.d(TAG, "TestLog", "检查外部传入的apiUrl是否可用的流程已删除，可以完全相信外部传入的URL");

		String payTypeInfo = jsonBody.getString("pay_type_info");
		Logger.d(TAG, "支付方式：", payTypeInfo);
		// Code -262 marks an empty pay_type_info; the value must be JSON array text, otherwise the
		// JSONArray constructor throws.
		if(TextUtils.isEmpty(payTypeInfo))
		{
			//empty Auth pay type body
			throw new SDKError("Auth pay type body is empty.", -262);
		}

		Logs.a(TAG, "auth", "rs=" + "parse" + "&pt=" + payTypeInfo);
		JSONArray payTypeArray = new JSONArray(payTypeInfo);

		// The list always starts empty, so an empty array gives zero PayType entries rather than a
		// null list.
		response.setPay_type_info(new ArrayList<ResponseBody.PayType>());

		for(int i = 0; i < payTypeArray.length(); i++)
		{
			JSONObject jsonPay = payTypeArray.getJSONObject(i);
			ResponseBody.PayType type = new ResponseBody.PayType();
			type.setId(jsonPay.getInt("id"));

			// rules is a separate map for each PayType, keyed by type token. It is only set on the
			// PayType when type_rule exists, so getType_rule is null otherwise.
			HashMap<String, ResponseBody.TypeRule> rules = new HashMap<String, ResponseBody.TypeRule>();
			JSONArray type_list_type = jsonPay.getJSONArray("type_list");
			List<String> payTypeList = new ArrayList<String>();
			// A token is kept only if its channel is supported: channel 1 for GOOGLEWALLET, 2 for
			// ONE_STORE and ONE_STORE_V16, 4 for HUAWEI and 3 for SAMSUNG. Any other token is kept
			// as is, and a skipped token also gets no rule.
			for(int j = 0; j < type_list_type.length(); j++)
			{
				String payType = type_list_type.get(j).toString();
				// 如果是不支持google wallet的包, 但返回了这个支付方式, 此时应该过滤
				if(payType.equals(PaymentType.GOOGLEWALLET.toString()) && !ChannelFactory.getInstance().isSupport(1))
				{
					Logs.w(TAG, "不支持谷歌支付, 过滤掉谷歌钱包");
					continue;
				}
				else if(PaymentType.ONE_STORE.toString().equals(payType) && (!ChannelFactory.getInstance().isSupport(2)))
				{
					Logs.w(TAG, "不支持OneStore, 过滤掉");
					continue;
				}
				else if(PaymentType.ONE_STORE_V16.toString().equals(payType))
				{
					ChannelFactory.getInstance().init(GlobalVars.context, new Bundle(), 2);
					if(!ChannelFactory.getInstance().isSupport(2))
					{
						Logs.w(TAG, "不支持OneStore, 过滤掉");
						continue;
					}
				}
				else if(PaymentType.HUAWEI.toString().equals(payType))
				{
					ChannelFactory.getInstance().init(GlobalVars.context, new Bundle(), 4);
					if(!ChannelFactory.getInstance().isSupport(4))
					{
						Logs.w(TAG, "不支持Huawei, 过滤掉");
						continue;
					}
				}
				else if(PaymentType.SAMSUNG.toString().equals(payType))
				{
					ChannelFactory.getInstance().init(GlobalVars.context, new Bundle(), 3);
					if(!ChannelFactory.getInstance().isSupport(3))
					{
						Logs.w(TAG, "不支持Samsung, 过滤掉");
						continue;
					}
				}

				payTypeList.add(payType);
				// When type_rule exists, it must hold an object for every kept token, and that
				// object must have an amt_list array. min_value and max_value are optional and
				// stay null when absent. If the entry is missing, jsonRule is null and the has
				// call throws.
				if(jsonPay.has("type_rule"))
				{
					JSONObject jsonRule = jsonPay.optJSONObject("type_rule").optJSONObject(type_list_type.get(j).toString());
					ResponseBody.TypeRule rule = new ResponseBody.TypeRule();
					if(jsonRule.has("max_value"))
					{
						rule.setMax_value(jsonRule.getString("max_value"));
					}
					if(jsonRule.has("min_value"))
					{
						rule.setMin_value(jsonRule.getString("min_value"));
					}
					JSONArray amtListArray = jsonRule.getJSONArray("amt_list");
					List<String> amtList = new ArrayList<String>();
					// Amounts keep their string form in server order, e.g. [6, 30] becomes "6" and
					// "30".
					for(int q = 0; q < amtListArray.length(); q++)
					{
						amtList.add(amtListArray.get(q).toString());
					}
					rule.setAmt_list(amtList);
					rules.put(type_list_type.get(j).toString(), rule);
					type.setType_rule(rules);
				}
			}
			// The same object is added and then given its list, so the entry in pay_type_info
			// carries the filtered type_list.
			response.getPay_type_info().add(type);
			type.setType_list(payTypeList);

		}

		// show_type must be present and an integer. When it is missing, optString yields an empty
		// string and Integer.parseInt throws NumberFormatException, which is unchecked and not
		// among the declared exceptions.
		response.setPayMethodShowType(Integer.parseInt(jsonBody.optString("show_type")));
		// This runs before the key-driven channel inits below, so the sort list is filtered
		// against channel support as it stands at this point.
		response.setSortedPayMethods(jsonBody.optString("show_sort"));

		// A non-empty gp_pub_key is stored, shared through IShareVarsOperater and used to
		// initialise channel 1. An absent or empty one is stored as an empty string, so
		// getGp_pub_key is never null after parse.
		if(jsonBody.has("gp_pub_key"))
		{
			String gpPubKey = jsonBody.getString("gp_pub_key");
			if(!TextUtils.isEmpty(gpPubKey))
			{
				response.setGp_pub_key(gpPubKey);
				IShareVarsOperater.setGooglePublicKey(gpPubKey);
				ChannelFactory.getInstance().init(GlobalVars.context, new Bundle(), 1);//Google Pub Key 存在, 初始化google钱包
			}
			else
			{
				response.setGp_pub_key("");
			}
		}
		else
		{
			response.setGp_pub_key("");
		}

		if(jsonBody.has("onestore_pub_key"))
		{
			// A non-empty key is also passed to channel 2's init in the Bundle under os_pub_key.
			// An absent or empty key is stored as an empty string.
			String onestorePubKey = jsonBody.getString("onestore_pub_key");
			if(!TextUtils.isEmpty(onestorePubKey))
			{
				response.setOneStore_pub_key(onestorePubKey);
				IShareVarsOperater.setOneStorePublicKey(onestorePubKey);
				//OneStore
				Bundle mExtra = new Bundle();
				mExtra.putString("os_pub_key", onestorePubKey);
				ChannelFactory.getInstance().init(GlobalVars.context, mExtra, 2);
			}
			else
			{
				response.setOneStore_pub_key("");
			}
		}
		else
		{
			response.setOneStore_pub_key("");
		}

		if(jsonBody.has("config_info"))
		{
			// config_info is passed as raw text to DynamicConfig.INSTANCE.init; an absent or empty
			// value leaves the dynamic config untouched.
			String dynamicConfig = jsonBody.getString("config_info");
			if(!TextUtils.isEmpty(dynamicConfig))
			{
				DynamicConfig.INSTANCE.init(dynamicConfig);
			}
		}

		//保存当前的鉴权结果
		ShareVars.authResponse = resp;

		//初始化计费点
		PriceInfos.initProductsInfo();

		// The caller gets the same instance that ShareVars.authResponse now holds.
		return resp;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getSecure_mode()
	{
		return secure_mode;
	}

	public void setSecure_mode(String secure_mode)
	{
		this.secure_mode = secure_mode;
	}

	public String getSign()
	{
		return sign;
	}

	public void setSign(String sign)
	{
		this.sign = sign;
	}

	public ResponseBody getRsp_data()
	{
		return rsp_data;
	}

	public void setRsp_data(ResponseBody rsp_data)
	{
		this.rsp_data = rsp_data;
	}

	/**
	 * parse fills pay_type_info, the show type, the sort list and both keys. price_info is never
	 * set by parse and stays null until setPrice_info is called.
	 */
	public static class ResponseBody
	{
		private List<PayType> pay_type_info;
		private String gp_pub_key;
		private String oneStore_pub_key;
		private int mPayMethodShowType;
		/**
		 * Package-private. It is null until setSortedPayMethods assigns it, and
		 * getSortedPayMethods returns this array itself.
		 */
		String[] mSortedPayMethods;

		private List<PriceInfo> price_info;

		/**
		 * One pay_type_info entry: the server's id, its type tokens after channel filtering, and
		 * optional rules per token.
		 */
		public static class PayType
		{
			private Integer id;
			private List<String> type_list;
			private HashMap<String, TypeRule> type_rule;

			public Integer getId()
			{
				return id;
			}

			public void setId(Integer id)
			{
				this.id = id;
			}

			public List<String> getType_list()
			{
				return type_list;
			}

			public void setType_list(List<String> type_list)
			{
				this.type_list = type_list;
			}

			public HashMap<String, TypeRule> getType_rule()
			{
				return type_rule;
			}

			public void setType_rule(HashMap<String, TypeRule> type_rule)
			{
				this.type_rule = type_rule;
			}
		}

		/**
		 * Amount limits for one type token, kept as strings exactly as received.
		 */
		public static class TypeRule
		{
			private List<String> amt_list;
			private String min_value;
			private String max_value;

			public List<String> getAmt_list()
			{
				return amt_list;
			}

			public void setAmt_list(List<String> amt_list)
			{
				this.amt_list = amt_list;
			}

			public String getMin_value()
			{
				return min_value;
			}

			public void setMin_value(String min_value)
			{
				this.min_value = min_value;
			}

			public String getMax_value()
			{
				return max_value;
			}

			public void setMax_value(String max_value)
			{
				this.max_value = max_value;
			}
		}

		/**
		 * Price data for one product; parse never creates these.
		 */
		public static class PriceInfo
		{
			private String prd_id;
			private ProductType type;
			private String name;
			private String currency_id;
			private Double price;
			private String originalPrice;
			private Double rate;
			private String ext_info;

			public String getPrd_id()
			{
				return prd_id;
			}

			public void setPrd_id(String prd_id)
			{
				this.prd_id = prd_id;
			}

			public ProductType getType()
			{
				return type;
			}

			public void setType(ProductType type)
			{
				this.type = type;
			}

			public String getName()
			{
				return name;
			}

			public void setName(String name)
			{
				this.name = name;
			}

			public String getCurrency_id()
			{
				return currency_id;
			}

			public void setCurrency_id(String currency_id)
			{
				this.currency_id = currency_id;
			}

			public Double getPrice()
			{
				return price;
			}

			public void setPrice(Double price)
			{
				this.price = price;
			}

			public String getOriginalPrice()
			{
				return originalPrice;
			}

			public void setOriginalPrice(String originalPrice)
			{
				this.originalPrice = originalPrice;
			}

			public Double getRate()
			{
				return rate;
			}

			public void setRate(Double rate)
			{
				this.rate = rate;
			}

			public String getExt_info()
			{
				return ext_info;
			}

			public void setExt_info(String ext_info)
			{
				this.ext_info = ext_info;
			}
		}

		public void setPayMethodShowType(int payMethodShowType)
		{
			this.mPayMethodShowType = payMethodShowType;
		}

		public int getPayMethodShowType()
		{
			return mPayMethodShowType;
		}

		/**
		 * Splits a comma-separated sort order and keeps the tokens in first-seen order, minus
		 * those of unsupported channels, using the same channel ids as parse. Each of the four
		 * channel blocks appends the tokens again, so the list holds repeats until
		 * removeDuplicateWithOrder runs. Null or empty input gives an empty array.
		 */
		public void setSortedPayMethods(String strSortedPayMethods)
		{
			if(TextUtils.isEmpty(strSortedPayMethods))
			{
				mSortedPayMethods = new String[0];
			}
			else
			{
				// split drops trailing empty strings, so "," gives zero tokens. The list then
				// stays empty and the size check below leaves mSortedPayMethods unchanged, which
				// is null on a fresh body.
				String[] splits = strSortedPayMethods.split(",");
				List<String> list = new ArrayList<String>();

				// google wallet支付参数
				if(ChannelFactory.getInstance().isSupport(1))
				{
					for(String string : splits)
					{
						list.add(string);
					}
				}
				else
				{
					// 不支持谷歌支付的包就过滤掉谷歌钱包
					for(String string : splits)
					{
						if(PaymentType.GOOGLEWALLET.toString().equals(string))
						{
							continue;
						}
						list.add(string);
					}
				}
				// onestore支付参数
				if(ChannelFactory.getInstance().isSupport(2))
				{
					for(String string : splits)
					{
						list.add(string);
					}
				}
				else
				{
					// 不支持onestore支付的就过滤掉onestore
					for(String string : splits)
					{
						// list.remove(Object) drops only the first matching element.
						if(PaymentType.ONE_STORE.toString().equals(string))
						{
							list.remove(PaymentType.ONE_STORE.toString());
						}
						else
						{
							list.add(string);
						}
					}
					for(String string : splits)
					{
						if(PaymentType.ONE_STORE_V16.toString().equals(string))
						{
							list.remove(PaymentType.ONE_STORE_V16.toString());
						}
						else
						{
							list.add(string);
						}
					}
				}
				// huawei支付参数
				if(ChannelFactory.getInstance().isSupport(4))
				{
					for(String string : splits)
					{
						list.add(string);
					}
				}
				else
				{
					// 不支持华为支付的就过滤掉华为支付
					for(String string : splits)
					{
						if(PaymentType.HUAWEI.toString().equals(string))
						{
							list.remove(PaymentType.HUAWEI.toString());
						}
						else
						{
							list.add(string);
						}
					}
				}
				// SAMSUNG支付参数
				if(ChannelFactory.getInstance().isSupport(3))
				{
					for(String string : splits)
					{
						list.add(string);
					}
				}
				else
				{
					// 不支持SAMSUNG支付的就过滤掉SAMSUNG支付
					for(String string : splits)
					{
						if(PaymentType.SAMSUNG.toString().equals(string))
						{
							list.remove(PaymentType.SAMSUNG.toString());
						}
						else
						{
							list.add(string);
						}
					}
				}

				// Worked case: input "x,y" with all four channels supported appends x,y once per
				// block, giving x,y,x,y,x,y,x,y, which dedupes to x,y.
				if(list.size() > 0)
				{
					// Dedupe comes first because remove(Object) drops only one occurrence; a
					// single remove below clears a token fully only after the repeats are gone.
					removeDuplicateWithOrder(list);
					// The branches above re-add the tokens of each other's unsupported channels, so
					// those are dropped once more here.
					ChannelFactory f = ChannelFactory.getInstance();
					if(!f.isSupport(1))
					{
						list.remove(PaymentType.GOOGLEWALLET.toString());
					}
					if(!f.isSupport(2))
					{
						list.remove(PaymentType.ONE_STORE.toString());
						list.remove(PaymentType.ONE_STORE_V16.toString());
					}
					if(!f.isSupport(4))
					{
						list.remove(PaymentType.HUAWEI.toString());
					}
					if(!f.isSupport(3))
					{
						list.remove(PaymentType.SAMSUNG.toString());
					}
					mSortedPayMethods = (list.toArray(new String[list.size()]));
				}
			}
		}

		/**
		 * Removes repeats in place and keeps the first occurrence of each element, judged by
		 * equals and hashCode, e.g. [a, b, a, c] becomes [a, b, c]. The list passed in must
		 * support clear and addAll.
		 */
		public void removeDuplicateWithOrder(List list)
		{
			Set set = new HashSet();
			List newList = new ArrayList();
			for(Object item : list)
			{
				if(set.add(item))
					newList.add(item);
			}
			list.clear();
			list.addAll(newList);
		}

		public String[] getSortedPayMethods()
		{
			return mSortedPayMethods;
		}

		public List<PriceInfo> getPrice_info()
		{
			return price_info;
		}

		public void setPrice_info(List<PriceInfo> priceInfoArray)
		{
			this.price_info = priceInfoArray;
		}

		public List<PayType> getPay_type_info()
		{
			return pay_type_info;
		}

		public void setPay_type_info(List<PayType> pay_type_info)
		{
			this.pay_type_info = pay_type_info;
		}

		public String getGp_pub_key()
		{
			return gp_pub_key;
		}

		public void setGp_pub_key(String gp_pub_key)
		{
			this.gp_pub_key = gp_pub_key;
		}

		/**
		 * After parse this is an empty string when the server sent no usable key.
		 */
		public String getOS_pub_key()
		{
			return oneStore_pub_key;
		}

		public void setOneStore_pub_key(String oneStore_pub_key)
		{
			this.oneStore_pub_key = oneStore_pub_key;
		}

	}
}
