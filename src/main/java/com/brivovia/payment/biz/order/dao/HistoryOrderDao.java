/*
 * Static data access on table t_HistoryOrder that tracks each trade through a query, notify and
 * server-sync cycle using flag columns. New rows start with isQuery 0. updateThirtyMinsOrder moves
 * rows to isThirtyMinsOrder 1, and queryThirtyMinsOrder returns those not yet queried while moving
 * old answered ones to 2. updateCPNotifyOrder sets isCPNotify and isQuery to 1.
 * queryServerSyncOrder lists notified rows not yet synced, updateServerSyncFlag marks them synced,
 * and deleteSyncedOrder removes them. The writers catch and log errors with a numeric code, while
 * the queries and the delete let errors reach the caller.
 */
package com.brivovia.payment.biz.order.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivovia.payment.lib.database.DaoFactory;
import com.brivovia.payment.lib.logger.Logs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HistoryOrderDao {

    private static String Tag = "HistoryOrderDao";
    public static final String QUERY_RESP_SUCC_STR = "1";


    /**********************************************
     * 向数据库中插入一条新的历史订单循环查询记录
     * 插入的时候，默认isQuery设为 0
     ***********************************************/
    public static void insertHistoryOrder(Context context, String tradeId,
			String orderTime, String extInfo) {

		try {
			// tradeId and order_time are bound parameters and isQuery is the literal 0.
			// String.valueOf turns a null argument into the text "null".
			StringBuffer sql = new StringBuffer();
			sql.append("insert into t_HistoryOrder");
			sql.append(" (");
			sql.append("tradeId");
			sql.append(",");
			sql.append("isQuery");
			sql.append(",");
			sql.append("order_time");
			sql.append(",");
			sql.append("ext_info");
			sql.append(")");
			sql.append(" values ");
			sql.append("(");
			sql.append("?");
			sql.append(",");
			sql.append("0");
			sql.append(",");
			sql.append("?");
			sql.append(",");
			sql.append("'").append("").append("'");
			sql.append(");");
			// A failure is logged with code 6040 and not rethrown, so the caller cannot tell
			// whether the row was written.
			SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
			db.execSQL(sql.toString(), new Object[]{String.valueOf(tradeId), String.valueOf(orderTime)});
		} catch (Exception e) {
			Logs.e(Tag, "Order:" + tradeId + " Insert Into DB Fail Msg:"
					+ e.getMessage() + "", 6040);
		}
	}

    /********************************************************
     * 更新该订单的查询返回结果，并将isQuery置为0
     *********************************************************/
	public static void updateOrderQueryResp(Context context,
			final String tradeId, String queryResult) {
		// Stores queryResult on every row with this tradeId and sets isQuery back to 0. The row
		// therefore stays eligible for queryThirtyMinsOrder, which retires it once it is older
		// than 48 hours and has a result.
		try {
			StringBuffer sqlBuilder = new StringBuffer();
			sqlBuilder.append("update t_HistoryOrder set ");
			sqlBuilder.append(" queryResult = ");
			sqlBuilder.append("?").append(",");
			sqlBuilder.append(" isQuery = ").append("0");
			sqlBuilder.append(" where tradeId = ");
			sqlBuilder.append("?");
			SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
			db.execSQL(sqlBuilder.toString(), new Object[]{String.valueOf(queryResult), String.valueOf(tradeId)});
		} catch (Exception e) {
			Logs.e(Tag, "Order:" + tradeId + " update t_HistoryOrder Fail Msg:"
					+ e.getMessage() + "", 6041);
		}
	}

    /********************************************************
     * 将tradeId对应的记录（tradeId为空时为所有isThirtyMinsOrder为0的记录）
     * isThirtyMinsOrder 字段置为1
     *********************************************************/
    public static void updateThirtyMinsOrder(Context context, String tradeId) {
        try {
            StringBuffer sqlBuilder = new StringBuffer();
            sqlBuilder.append("update t_HistoryOrder set ");
            sqlBuilder.append(" isThirtyMinsOrder = 1 ");

            // An empty argument array goes with the branch that has no placeholder.
            Object[] bindArgs = new Object[0];
            // An empty or null tradeId promotes every row still at 0 to 1, not a single row.
            if (!TextUtils.isEmpty(tradeId)) {
                sqlBuilder.append(" where tradeId = ");
                sqlBuilder.append("?");
                bindArgs = new Object[]{tradeId};
            }else{
                sqlBuilder.append(" where isThirtyMinsOrder = 0");
            }

            SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
            db.execSQL(sqlBuilder.toString(), bindArgs);
        } catch (Exception e) {
            Logs.e(Tag, "Order:" + tradeId + " Update ThirtyMins Order Fail Msg:" + e.getMessage() + "", 6042);
        }
    }


    /**
     * Reads the first 14 characters as yyyyMMddHHmmss in GMT+8 and ignores anything after them.
     * The limit is 48*3600 = 172800 seconds. An order 49 hours old gives 176400 and returns true,
     * while exactly 48 hours returns false. A null, short or unparseable value is caught and gives
     * false, so such an order counts as recent.
     */
    private static boolean isOver48HLimit(String orderTime) {
        try {
            if (orderTime.length() >= 14) {
                String orderTimeStr = orderTime.substring(0, 14) + " GMT+8";

                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                Calendar orderCalendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss Z");
                // The zone written into the string fixes the instant, so the formatter's default
                // zone does not shift the parsed time.
                formatter.setTimeZone(TimeZone.getDefault());
                orderCalendar.setTime(formatter.parse(orderTimeStr));

                long tDiff = (now.getTimeInMillis() - orderCalendar.getTimeInMillis()) / 1000;
                if (tDiff > 60 * 60 * 48) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /********************************************************
     * 查询isThirtyMinsOrder为1且isQuery为0的订单
     * 超过48小时且已有查询结果的订单不返回，并标记为已处理(isThirtyMinsOrder = 2)
     *********************************************************/
    public static ArrayList<HistoryOrderEntity> queryThirtyMinsOrder(Context context) {
        // No try block here, so database errors reach the caller.
        SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);

        Cursor cursor = db.rawQuery("select historyOrderId,tradeId,ext_info,order_time,queryResult from t_HistoryOrder where isThirtyMinsOrder = 1" +
                " and " + "isQuery = 0", null);

        ArrayList<HistoryOrderEntity> orders = new ArrayList<HistoryOrderEntity>();
        String ids = "";
        while (cursor.moveToNext()) {
            HistoryOrderEntity entity = new HistoryOrderEntity();
            entity.historyId = cursor.getInt(cursor
                    .getColumnIndex("historyOrderId"));
            entity.tradeId = cursor.getString(cursor
                    .getColumnIndex("tradeId"));
            entity.extInfo = "";

            entity.orderTime = cursor.getString(cursor
                    .getColumnIndex("order_time"));

            // If reading queryResult fails, queryResp stays null, which the check below treats as
            // having no result.
            try {
                entity.queryResp = cursor.getString(cursor
                        .getColumnIndex("queryResult"));
            } catch (Exception e) {
            }

            //超过48小时且已有查询结果的订单标记为"已处理"
            if (isOver48HLimit(entity.orderTime)) {
                if (!TextUtils.isEmpty(entity.queryResp)) {
                    // historyId values come from getInt, so they are joined directly. For example,
                    // ids 3 and 7 give "3,7," and then "3,7" after the trim below.
                    ids += (entity.historyId + ",");
                    continue;
                }
                orders.add(entity);
            } else {
                orders.add(entity);
            }
        }
        cursor.close();

        if (!TextUtils.isEmpty(ids)) {

            if(ids.endsWith(",")){
                ids = ids.substring(0,ids.length() - 1);
            }

            StringBuffer sqlBuilder = new StringBuffer();
            sqlBuilder.append("update t_HistoryOrder set ");
            sqlBuilder.append(" isThirtyMinsOrder = 2");
            sqlBuilder.append(" where historyOrderId in ("+ids+");");

            // Rows set to 2 leave this query for good, and the empty-id branch of
            // updateThirtyMinsOrder, which only matches 0, never resets them.
            db.execSQL(sqlBuilder.toString());
        }
        return orders;
    }

	/******************************
	 * 将订单标记为已通知cp、已查询，并记录cp返回结果
	 ******************************/
    public static void updateCPNotifyOrder(Context context, String tradeId, String httpResp) {
        try {
            StringBuffer sqlBuilder = new StringBuffer();
            sqlBuilder.append("update t_HistoryOrder set ");
            sqlBuilder.append(" isCPNotify = 1");
            sqlBuilder.append(", isQuery = 1 ");
            // CPResp is bound through String.valueOf, so a null response is stored as "null".
            sqlBuilder.append(",CPResp = ?");

            // With an empty tradeId no statement runs at all, so no blanket update happens.
            if (!TextUtils.isEmpty(tradeId)) {
                sqlBuilder.append(" where tradeId = ");
                sqlBuilder.append("?");

                SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
                db.execSQL(sqlBuilder.toString(), new Object[]{String.valueOf(httpResp), tradeId});
            }
        } catch (Exception e) {
            Logs.e(Tag, "Order:" + tradeId + " Update CPResp To DB Fail Msg:" + e.getMessage() + "", 6044);
        }
    }


	/******************************
	 * 同步服务器成功标志
	 ******************************/
    public static void updateServerSyncFlag(Context context, String tradeId) {
        try {
            StringBuffer sqlBuilder = new StringBuffer();
            sqlBuilder.append("update t_HistoryOrder set ");
            sqlBuilder.append(" isServerSync = 1 ");

            sqlBuilder.append(" where tradeId = ");
            // The where clause is already appended, but the statement only runs when a tradeId is
            // given.
            if (!TextUtils.isEmpty(tradeId)) {
                sqlBuilder.append("?");

                SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
                db.execSQL(sqlBuilder.toString(), new Object[]{tradeId});
            }
        } catch (Exception e) {
            Logs.e(Tag, "Order:" + tradeId + " Update CPResp To DB Fail Msg:" + e.getMessage() + "", 6043);
        }
    }


    /******************************
     * 查询已查询但尚未通知cp的订单，tradeId不为空时只查该订单
     ******************************/
    public static ArrayList<HistoryOrderEntity> queryCPNotifyOrder(Context context, String tradeId) {
        SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);

        // Selects rows that have been queried but not yet notified, optionally narrowed to one
        // tradeId through a bound argument.
        String sql = "select historyOrderId,tradeId,queryResult from t_HistoryOrder where isCPNotify = 0" +
                " and " + "isQuery = 1";

        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(tradeId)) {
            sql = sql + " and tradeId = ?";
            selectionArgs = new String[]{tradeId};
        }
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        ArrayList<HistoryOrderEntity> orders = new ArrayList<HistoryOrderEntity>();
        while (cursor.moveToNext()) {
            HistoryOrderEntity entity = new HistoryOrderEntity();
            entity.historyId = cursor.getInt(cursor
                    .getColumnIndex("historyOrderId"));
            entity.tradeId = cursor.getString(cursor
                    .getColumnIndex("tradeId"));

            entity.queryResp = cursor.getString(cursor
                    .getColumnIndex("queryResult"));

            orders.add(entity);
        }
        cursor.close();

        return orders;
    }

    /******************************
     * 查询已通知cp但尚未同步服务器的订单
     ******************************/
   public static ArrayList<HistoryOrderEntity> queryServerSyncOrder(Context context){
       SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
       // Selects rows ready for server sync and carries each row's stored CPResp.
       Cursor cursor = db.rawQuery("select historyOrderId,tradeId,CPResp " +
               " from t_HistoryOrder where isCPNotify = 1 and isQuery = 1 and isServerSync = 0", null);
       ArrayList<HistoryOrderEntity> orders = new ArrayList<HistoryOrderEntity>();
       while (cursor.moveToNext()) {
           HistoryOrderEntity entity = new HistoryOrderEntity();
           entity.historyId = cursor.getInt(cursor
                   .getColumnIndex("historyOrderId"));
           entity.tradeId = cursor.getString(cursor
                   .getColumnIndex("tradeId"));
           entity.CPResp = cursor.getString(cursor
                   .getColumnIndex("CPResp"));

           orders.add(entity);
       }
       cursor.close();
       return orders;
   }


	/******************************
	 * 删除t_HistoryOrder数据表中已同步服务器的记录
	 ******************************/
   public static void deleteSyncedOrder() {
		// Removes every synced row in one statement. There is no try block, so errors reach the
		// caller.
		SQLiteDatabase db = DaoFactory.getOrderDB().getSqliteDB(0);
		db.execSQL("delete from t_HistoryOrder where isServerSync = 1;");
	}
	
}
