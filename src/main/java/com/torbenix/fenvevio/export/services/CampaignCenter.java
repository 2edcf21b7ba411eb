/*
 * Forwards campaign list requests to one Lua module through the inherited handler and turns each
 * reply, a JSONArray laid out as [succ, list] or [succ, errCode, errMsg], into onResult or
 * onFailure on the supplied callback. Both callbacks share toObjectArray to turn element 1 into a
 * JSONObject array.
 */
package com.torbenix.fenvevio.export.services;

import android.util.Log;

import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.lua.export.ISDK;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignCenter extends Service {
  private static final String LUA_MODULE = "activity.campaign_center";
  public CampaignCenter(ISDK sdk) {
    super(sdk);
  }
  public void getCenterList(String[] value0, CampaignCenter.GetCenterListCallback callback) {
    this.handler.invoke(LUA_MODULE, "get_center_list", value0, callback);
  }
  public void getPageList(String value0, String value1, CampaignCenter.GetPageListCallback callback) {
    this.handler.invoke(LUA_MODULE, "get_page_list", value0, value1, callback);
  }
  /**
   * Returns null for a null value and otherwise expects a JSONArray; elements that are not JSON
   * objects become null, so [{"id":1}, 5] yields that object followed by null. A value of any
   * other type throws ClassCastException into the calling callback.
   */
  private static JSONObject[] toObjectArray(Object value) {
    if (value == null) {
      return null;
    }
    JSONArray arr = (JSONArray) value;
    JSONObject[] out = new JSONObject[arr.length()];
    for (int i = 0; i < arr.length(); i++) {
      out[i] = arr.optJSONObject(i);
    }
    return out;
  }
  /** 
   * CampaignCenter的get_center_list通知回调
   */

  public static abstract class GetCenterListCallback extends SdkCallback<JSONArray> {
    @Override
    public final void onSuccess(JSONArray res) {
      try {
        boolean succ = res.optBoolean(0);
        // The list is converted before the flag is checked, so a reply like [true, 5] throws
        // during the cast; because the catch below does not return, control then reaches
        // onFailure(true, 5, "").
        JSONObject[] list = toObjectArray(res.opt(1));
        if (succ) {
          onResult(succ, list);
          return;
        }
      } catch(Exception e) {
        // Unlike BadgeManager's callbacks, a caught exception, including one thrown by onResult,
        // is logged and then also reported through onFailure using the reply's elements.
        Log.w("CampaignCenter", "GetCenterListCallback#onSuccess exception found, msg: " + e.getMessage());
      }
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

    public abstract void onResult(boolean succ, JSONObject[] list);
    public void onFailure(boolean succ, int errCode, String errMsg) {}
  }

  /** 
   * CampaignCenter的get_page_list通知回调
   */

  public static abstract class GetPageListCallback extends SdkCallback<JSONArray> {
    @Override
    public final void onSuccess(JSONArray res) {
      try {
        boolean succ = res.optBoolean(0);
        JSONObject[] list = toObjectArray(res.opt(1));
        if (succ) {
          onResult(succ, list);
          return;
        }
      } catch(Exception e) {
        Log.w("CampaignCenter", "GetPageListCallback#onSuccess exception found, msg: " + e.getMessage());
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

    public abstract void onResult(boolean succ, JSONObject[] list);
    public void onFailure(boolean succ, int errCode, String errMsg) {}
  }
}
