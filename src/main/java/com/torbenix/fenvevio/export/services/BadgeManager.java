/*
 * Exposes badge and notice operations as Java methods that pass their arguments, with a Lua module
 * name and a function name, to the inherited handler, which runs the call and answers through one
 * of the nested callbacks. Each callback receives the reply as a JSONArray and turns its elements,
 * by position, into typed onResult arguments, or into onFailure when the reply or the transport
 * reports failure. Calls are split between two module names, and consume exists both as an
 * asynchronous call on one module and as a blocking call on the other.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeManager extends Service {
  private static final String LUA_MODULE = "badge.fenvevio_badge_anns";
  private static final String CTOR_MODULE = "badge.fenvevio_badge_manager";
  public BadgeManager(ISDK sdk) {
    super(sdk);
  }
  public void batchGetTree(JSONObject[] value0, BadgeManager.BatchGetTreeCallback callback) {
    this.handler.invoke(CTOR_MODULE, "batch_get_tree", value0, callback);
  }
  public void consume(String value0, String value1, String value2, BadgeManager.BadgeManagerConsumeCallback callback) {
    this.handler.invoke(CTOR_MODULE, "consume", value0, value1, value2, callback);
  }
  /**
   * Blocking variant: syncInvoke is asked for a Boolean, which is unboxed here, while the
   * three-argument consume goes to CTOR_MODULE and reports through BadgeManagerConsumeCallback.
   */
  public boolean consume(String value0, String value1) {
    return this.handler.syncInvoke(LUA_MODULE, "consume", Boolean.class, value0, value1).booleanValue();
  }
  public void getBadgeTree(String value0, String value1, BadgeManager.GetBadgeTreeCallback callback) {
    this.handler.invoke(CTOR_MODULE, "get_badge_tree", value0, value1, callback);
  }
  /**
   * This call and hasUnreadNotice go to LUA_MODULE, and their callbacks read no success flag.
   */
  public void getNoticeBadgeTreeImm(String value0, String[] value1, String value2, BadgeManager.GetNoticeBadgeTreeImmCallback callback) {
    this.handler.invoke(LUA_MODULE, "get_notice_badge_tree_imm", value0, value1, value2, callback);
  }
  public void hasUnreadNotice(String value0, String[] value1, String value2, BadgeManager.HasUnreadNoticeCallback callback) {
    this.handler.invoke(LUA_MODULE, "has_unread_notice", value0, value1, value2, callback);
  }
  /** 
   * BadgeManager的consume通知回调
   */

  public static abstract class BadgeManagerConsumeCallback extends SdkCallback<JSONArray> {
    @Override
    public final void onSuccess(JSONArray res) {
      // Only element 0 is read before the branch; when it is false or missing, elements 1 and 2
      // become the failure's code and message.
      try {
        boolean succ = res.optBoolean(0);
        if (succ) {
          // An exception thrown by onResult is caught below and only logged.
          onResult(succ);
          return;
        }
      } catch(Exception e) {
        Log.w("BadgeManager", "BadgeManagerConsumeCallback#onSuccess exception found, msg: " + e.getMessage());
        return;
      }
      // optInt and optString yield 0 and an empty string for missing elements, while onFail passes
      // the transport's errMsg, which may be null. Overrides must handle both forms of errMsg.
      onFailure(res.optBoolean(0), res.optInt(1), res.optString(2));
    }

    @Override
    public final void onFail(int errCode, String errMsg) {
      // The transport's errCode and errMsg are passed on, with succ always false on this path.
      onFailure(false, errCode, errMsg);
    }

    @Override
    public final boolean isRetained() {
      return false;
    }

    public abstract void onResult(boolean succ);
    public void onFailure(boolean succ, int errCode, String errMsg) {}
  }

  /** 
   * BadgeManager的batch_get_tree通知回调
   */

  public static abstract class BatchGetTreeCallback extends SdkCallback<JSONArray> {
    @Override
    public final void onSuccess(JSONArray res) {
      // Elements 1 and 2 are read as a tree array and an update object before the flag is checked;
      // on failure the same positions are read again as errCode and errMsg, so [false, 3, "busy"]
      // gives onFailure(false, 3, "busy") and [true] gives onResult(true, null, null).
      try {
        boolean succ = res.optBoolean(0);
        JSONArray badgeTree = res.optJSONArray(1);
        JSONObject update = res.optJSONObject(2);
        if (succ) {
          onResult(succ, badgeTree, update);
          return;
        }
      } catch(Exception e) {
        Log.w("BadgeManager", "BatchGetTreeCallback#onSuccess exception found, msg: " + e.getMessage());
        return;
      }
      onFailure(res.optBoolean(0), res.optInt(1), res.optString(2));
    }

    @Override
    public final void onFail(int errCode, String errMsg) {
      onFailure(false, errCode, errMsg);
    }

    @Override
    public final boolean isRetained() {
      return false;
    }

    public abstract void onResult(boolean succ, JSONArray badgeTree, JSONObject update);
    public void onFailure(boolean succ, int errCode, String errMsg) {}
  }

  /** 
   * BadgeManager的get_badge_tree通知回调
   */

  public static abstract class GetBadgeTreeCallback extends SdkCallback<JSONArray> {
    @Override
    public final void onSuccess(JSONArray res) {
      try {
        boolean succ = res.optBoolean(0);
        // optString yields an empty string when element 1 is absent, so a successful reply without
        // an update still calls onResult with "" rather than null.
        String update = res.optString(1);
        if (succ) {
          onResult(succ, update);
          return;
        }
      } catch(Exception e) {
        Log.w("BadgeManager", "GetBadgeTreeCallback#onSuccess exception found, msg: " + e.getMessage());
        return;
      }
      onFailure(res.optBoolean(0), res.optInt(1), res.optString(2));
    }

    @Override
    public final void onFail(int errCode, String errMsg) {
      onFailure(false, errCode, errMsg);
    }

    @Override
    public final boolean isRetained() {
      return false;
    }

    public abstract void onResult(boolean succ, String update);
    public void onFailure(boolean succ, int errCode, String errMsg) {}
  }

  /** 
   * BadgeManager的get_notice_badge_tree_imm通知回调
   */

  public static abstract class GetNoticeBadgeTreeImmCallback extends SdkCallback<JSONArray> {
    @Override
    public final void onSuccess(JSONArray res) {
      try {
        // No success flag is read: every reply that reaches this method goes to onResult, with
        // null when element 0 is missing or is not a JSON object.
        JSONObject update = res.optJSONObject(0);
        onResult(update);
      } catch(Exception e) {
        Log.w("BadgeManager", "GetNoticeBadgeTreeImmCallback#onSuccess exception found, msg: " + e.getMessage());
      }
    }

    /**
     * The transport's errCode and errMsg are dropped, so onFailure takes no arguments here and in
     * HasUnreadNoticeCallback.
     */
    @Override
    public final void onFail(int errCode, String errMsg) {
      onFailure();
    }

    @Override
    public final boolean isRetained() {
      return false;
    }

    public abstract void onResult(JSONObject update);
    public void onFailure() {}
  }

  /** 
   * BadgeManager的has_unread_notice通知回调
   */

  public static abstract class HasUnreadNoticeCallback extends SdkCallback<JSONArray> {
    @Override
    public final void onSuccess(JSONArray res) {
      try {
        // optBoolean turns a missing element 0 into false, so such a reply reads the same as a
        // real false result.
        boolean update = res.optBoolean(0);
        onResult(update);
      } catch(Exception e) {
        Log.w("BadgeManager", "HasUnreadNoticeCallback#onSuccess exception found, msg: " + e.getMessage());
      }
    }

    @Override
    public final void onFail(int errCode, String errMsg) {
      onFailure();
    }

    @Override
    public final boolean isRetained() {
      return false;
    }

    public abstract void onResult(boolean update);
    public void onFailure() {}
  }
}
