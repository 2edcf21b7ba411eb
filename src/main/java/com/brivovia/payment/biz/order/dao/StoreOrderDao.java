/*
 * Stores Google orders in t_GoogleOrder of the order database and marks them as notified by trade
 * id.
 */
package com.brivovia.payment.biz.order.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivovia.payment.lib.database.DaoFactory;
import com.brivovia.payment.sdk.NativeApi;

import java.net.URLEncoder;

public class StoreOrderDao {

	public static void insertGoogleOrder(final String tradeId, String extInfo) {
		
		try {
			// Non-empty extInfo is run through NativeApi.m9encode, URL-encoded as UTF-8 and cut to
			// 500 characters. When the encoder returns null, the text is kept as passed in.
			if (!TextUtils.isEmpty(extInfo)) {
				byte data[] = extInfo.getBytes("UTF-8");
				byte dest[] = NativeApi.m9encode(data);
				if (dest != null) {
					extInfo = new String(dest, "UTF-8");
					extInfo = URLEncoder.encode(extInfo, "UTF-8");
					// 限制大小
					if (extInfo.length() > 500) {
						extInfo = extInfo.substring(0, 500);
					}
				}
			}
                    	
			String sql = "insert into t_GoogleOrder (tradeId,extInfo)" + " values (?,?);";
			SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
                    	
			db.execSQL(sql, new Object[]{String.valueOf(tradeId), String.valueOf(extInfo)});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
        /**
         * No try block here, so SQL errors reach the caller.
         */
        public static void updateGoogleCPNotifyFlag(Context context, String tradeId) {
            String sql = "update t_GoogleOrder set isCPNotify = 1 where tradeId = ?;";
    		SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
            db.execSQL(sql, new Object[]{String.valueOf(tradeId)});
        }
	
}
