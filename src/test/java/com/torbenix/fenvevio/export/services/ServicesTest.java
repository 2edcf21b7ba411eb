package com.torbenix.fenvevio.export.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.TestSdk;
import com.torbenix.fenvevio.channel.callback.SdkCallback;
import com.torbenix.fenvevio.export.EjoySDKAPI;
import com.torbenix.fenvevio.export.SDKParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game-facing API: each call reaches Lua with its module, function and params, and answers come back. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private StubLuaVm vm;
    private EjoySDKAPI api;
    private final List<String> got = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        vm = TestSdk.start();
        api = EjoySDKAPI.instance();
    }

    @Test
    public void loginEnterLogoutReachLua() throws Exception {
        api.sdkLogin(new SDKParams("login_vendor", "google"));
        assertEquals("{\"login_vendor\":\"google\"}", TestSdk.awaitRequest("native.core.login", "login").params.get(0).toString());
        api.sdkEnterGame(new SDKParams("server_id", "7"));
        TestSdk.awaitRequest("native.core.login", "enter_game");
        api.sdkLogout();
        assertEquals("[false]", TestSdk.awaitRequest("fenvevio_gangplank", "logout").params.toString());
        // a failed role login from Lua reaches the game handler
        StubLuaVm.Request init = vm.lastRequest("native.core.init", "init");
        vm.call(init.callbackId("1.auth_listener"), new JSONArray("[false, 401, \"expired\"]"));
        TestSdk.awaitEvent("enterGameFail 401 expired");
    }

    @Test
    public void payProductListAnswersItsCallback() throws Exception {
        vm.setReply("fenvevio_gangplank", "get_product_list", "[true, {\"p1\": 100}]");
        api.getService(Pay.class).getProductInfos("p1", new Pay.GetProductInfosCallback() {
            @Override
            public void onResult(boolean ok, JSONObject result) {
                got.add(ok + " " + result);
            }
        });
        awaitGot("true {\"p1\":100}");
        api.sdkPay(new SDKParams("product_id", "p1"));
        TestSdk.awaitRequest("native.core.pay", "pay");
    }

    @Test
    public void exitAndEventsReachLua() throws Exception {
        api.sdkExit();
        TestSdk.awaitRequest("native.core.init", "exit");
        api.sdkCommitEvent("", new SDKParams());
        api.sdkCommitEvent("level_up", new SDKParams("level", 3));
        assertEquals("[\"level_up\",{\"level\":3}]", TestSdk.awaitRequest("native.modules.logbus", "commit_event").params.toString());
        assertEquals(1, count("native.modules.logbus"));
    }

    @Test
    public void shareWithoutPlatformFailsWithoutLua() throws Exception {
        api.sdkShare("", new SDKParams(), new SdkCallback() {
            @Override
            public void onFail(int code, String msg) {
                got.add("fail " + code);
            }

            @Override
            public void onSuccess(Object value) {
                got.add("ok");
            }
        });
        assertEquals("[fail -99]", got.toString());
        assertEquals(0, count("native.modules.share"));
    }

    @Test
    public void commonSyncCallsReturnLuaValues() throws Exception {
        vm.setReply("fenvevio", "time", "[1700000000]");
        vm.setReply("fenvevio", "Sysinfo.can_open_url", "[true]");
        assertEquals(1700000000L, api.getService(Common.class).getTime());
        assertTrue(api.getService(Common.class).canOpenUrl("https://example.org"));
        assertEquals("https://example.org", vm.lastRequest("fenvevio", "Sysinfo.can_open_url").params.getString(0));
        // a failed Lua answer gives null to a syncInvoke caller
        vm.setReply("fenvevio", "get_pkg_info", "[{\"type\":\"formatted\",\"code\":500,\"data\":\"{}\"}]");
        assertNull(api.getService(Common.class).getPkgInfo());
    }

    @Test
    public void friendsListAnswersItsCallback() throws Exception {
        vm.setReply("friend.fenvevio_friend", "get_channel_friends", "[true, [\"u1\", \"u2\"]]");
        api.getService(Friend.class).getChannelFriends("line", new Friend.GetChannelFriendsCallback() {
            @Override
            public void onResult(boolean success, JSONArray ids) {
                got.add("ids " + ids);
            }
        });
        awaitGot("ids [\"u1\",\"u2\"]");
    }

    @Test
    public void campaignCenterListAnswersItsCallback() throws Exception {
        vm.setReply("activity.campaign_center", "get_center_list", "[true, [{\"id\": 1}]]");
        api.getService(CampaignCenter.class).getCenterList(new String[]{"c1"}, new CampaignCenter.GetCenterListCallback() {
            @Override
            public void onResult(boolean succ, JSONObject[] list) {
                got.add("list " + list.length + " " + list[0]);
            }
        });
        awaitGot("list 1 {\"id\":1}");
    }

    @Test
    public void cloudGameGoesThroughTheChannel() throws Exception {
        api.getService(CloudGame.class).notifyDownloadFinish();
        TestSdk.awaitRequest("native.modules.cloud_game", "notify_download_finish");
        assertSame(api.getService(CloudGame.class), api.getService(CloudGame.class));
    }

    private int count(String module) {
        int n = 0;
        for (StubLuaVm.Request req : vm.requests()) {
            if (req.module.equals(module)) {
                n++;
            }
        }
        return n;
    }

    private void awaitGot(final String value) {
        TestSdk.await(value, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return got.contains(value);
            }
        });
    }
}
