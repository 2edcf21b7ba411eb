package com.torbenix.fenvevio.cutout;

import static org.junit.Assert.assertEquals;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** GET_CUTOUT_INFO: no cutout on a plain window; a manual entry for this model (UPATE_CUTOUT_INFO) wins. */
@RunWith(RobolectricTestRunner.class)
public class CutoutTest {

    private static JSONObject safeInset() throws Exception {
        JSONObject res = new JSONObject(LuaCall.sync_call("GET_CUTOUT_INFO", "{}", null));
        JSONObject info = res.has("value") ? res.getJSONObject("value") : res;
        return info.getJSONObject("safe_inset");
    }

    @Test
    public void manualInfoForThisModelWins() throws Exception {
        TestSdk.start();
        assertEquals(0, safeInset().getInt("top"));
        ShadowBuild.setModel("M1");
        LuaCall.sync_call("UPATE_CUTOUT_INFO", "{\"cutout_info\":{\"m1\":{\"type\":1,\"regions\":[{\"x\":0,\"y\":0,\"width\":100,\"height\":80}],\"safe_inset\":[0,80,0,0]}}}", null);
        assertEquals(80, safeInset().getInt("top"));
    }
}
