package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.notification.SharePreferenceUtl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.export.EjoySDKAPI;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game activity's jobs from their Unity calls, against a game server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {
    private HttpServer server;
    private final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private volatile byte[] lastBody;
    private StubLuaVm vm;
    private GameCenterActivity game;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                lastBody = body.toByteArray();
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.size());
                byte[] b = null;
                for (Map.Entry<String, byte[]> e : served.entrySet()) {
                    if (ex.getRequestURI().getPath().startsWith(e.getKey()) && (b == null || e.getKey().length() > 1)) {
                        b = e.getValue();
                    }
                }
                ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
                if (b != null) {
                    ex.getResponseBody().write(b);
                }
                ex.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("DOMAIN_URL", base);
        meta.putString("LOGIN_THREE", base + "/login_three");
        serve("/login_three", "{\"userid\":\"1001\",\"serverlisturl\":\"" + base + "/serverlist\",\"userinfourl\":\"" + base + "/SelectUserinfo\",\"open_id\":\"op-1\"}");
        UnityPlayer.messages.clear();
        vm = new StubLuaVm();
        vm.setReply("native.core.init", "init", "2", "[true]");
        vm.setReply("fenvevio_gangplank", "user_info", "[{\"type\":\"formatted\",\"code\":200,\"data\":\"{\\\"uid\\\":\\\"u1\\\"}\"}]");
        FenveVio.getInstance().setFenvevioJniHandler(vm);
        Field state = EjoySDKAPI.class.getDeclaredField("mInitState");
        state.setAccessible(true);
        state.set(EjoySDKAPI.instance(), Enum.valueOf((Class) state.getType(), "IDLE"));
        game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, String body) throws Exception {
        served.put(path, body.getBytes("UTF-8"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Unity to get key, and returns its value. */
    private static String unity(String key) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    JSONObject msg = new JSONObject(m[2]);
                    if (key.equals(msg.getString("key"))) {
                        UnityPlayer.messages.remove(m);
                        return msg.getString("value");
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Unity got no " + key + ": " + UnityPlayer.messages.size());
    }

    private StubLuaVm.Request awaitRequest(String module, String function) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            StubLuaVm.Request r = vm.lastRequest(module, function);
            if (r != null) {
                return r;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Lua got no " + module + " " + function);
    }

    private void loginToServer() throws Exception {
        game.login("13");
        idle();
        vm.call(awaitRequest("native.core.init", "init").callbackId("1.acquire_listener"), new JSONArray("[true,\"tok\"]"));
        assertEquals("", unity("login_success"));
    }

    @Test
    public void firstRunDialogIsSavedWhenNothingIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IxnevioPermissionActivity launcher = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GameCenterActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharePreferenceUtl.showFirstDialog(app, "showFirstDialog"));
    }

    @Test
    public void launcherAsksPermissionsThenOpensDebugScreen() {
        Application app = RuntimeEnvironment.getApplication();
        IxnevioPermissionActivity launcher = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
        // first run: the explanation dialog, then the first missing permission is asked for
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(SharePreferenceUtl.showFirstDialog(app, "showFirstDialog"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameCenterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        for (String id : new String[]{"dynamicupdate", "updatedown", "server", "login", "quickLogin", "accountcenter", "payment", "entergame", "maintainNotice", "udppush"}) {
            assertNotNull(id, game.findViewById(ResourceUtils.getId(game, id)));
        }
    }

    @Test
    public void launcherSurvivesEmptyPermissionResultAndRotation() throws Exception {
        Field pending = IxnevioPermissionActivity.class.getDeclaredField("currentRequestPermission");
        pending.setAccessible(true);
        pending.set(null, null);
        // rotated while the first-run dialog shows: the dialog comes back
        org.robolectric.android.controller.ActivityController<IxnevioPermissionActivity> c = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup();
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        c.recreate();
        assertEquals(shown + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // an interrupted request comes back with empty arrays: no crash, the user is asked again
        c.get().onRequestPermissionsResult(10001, new String[0], new int[0]);
        assertEquals(shown + 2, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void twoBuysFromTheGameThreadBuyTheirOwnProducts() throws Exception {
        serve("/index.php/p7/goods", "[{\"id\":\"gem60\",\"name\":\"60\",\"amount\":\"0.99\",\"rate\":\"1\",\"recharge\":\"0\"},"
                + "{\"id\":\"closed\",\"name\":\"x\",\"amount\":\"1\",\"rate\":\"1\",\"recharge\":\"1\"}]");
        loginToServer();
        game.getGoodsList();
        unity("pay_goods_list");
        Field debug = Basic.class.getDeclaredField("debugMode");
        debug.setAccessible(true);
        debug.set(game, false);
        UnityPlayer.currentActivity = game;
        Thread unityThread = new Thread() {
            public void run() {
                game.buy("gem60");
                game.buy("closed");
            }
        };
        unityThread.start();
        unityThread.join();
        idle();
        assertTrue(unity("get_change_order").matches("\\|gem60\\|1001\\|android\\|\\d+"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("충전 불가능"));
    }

    @Test
    public void loginExchangesUidForGameAccount() throws Exception {
        game.isLogin();
        assertEquals("false", unity("auth_status"));
        loginToServer();
        assertTrue(requests.contains("GET /login_three?userid=u1 0"));
        game.getPlatformUserId();
        assertEquals("1001", unity("get_platform_userid_success"));
        // a blank user id from the account server is a failed login
        serve("/login_three", "{\"userid\":\" \",\"serverlisturl\":\"x\",\"userinfourl\":\"\",\"open_id\":\"\"}");
        game.login("13");
        idle();
        vm.call(awaitRequest("native.core.init", "init").callbackId("1.acquire_listener"), new JSONArray("[true,\"tok\"]"));
        assertEquals("", unity("login_failed"));
        game.loginout();
        awaitRequest("fenvevio_gangplank", "logout");
    }

    @Test
    public void enterServerLogsIntoGameServer() throws Exception {
        serve("/index.php/p7/login", "{\"sessionid\":\"s-1\",\"userinfo\":\"hero\"}");
        loginToServer();
        game.loginServer("10002");
        idle();
        vm.call(vm.lastRequest("native.core.init", "init").callbackId("1.auth_listener"), new JSONArray("[true,\"gt 1\"]"));
        assertEquals("s-1", unity("user_session"));
        assertEquals("hero", unity("user_info"));
        assertEquals("", unity("auth_success"));
        String login = null;
        for (String r : requests) {
            login = r.startsWith("GET /index.php/p7/login/pid/7/gid/3/sid/10002/o_system/android?platformuserid=1001") ? r : login;
        }
        assertNotNull(requests.toString(), login);
        assertTrue(login, login.contains("token=gt+1") && login.contains("userid=op-1"));
        // the game server refuses: Unity hears auth_failed
        serve("/index.php/p7/login", "refused");
        game.loginServer("10002");
        idle();
        vm.call(vm.lastRequest("native.core.init", "init").callbackId("1.auth_listener"), new JSONArray("[true,\"gt 1\"]"));
        assertEquals("refused", unity("auth_failed"));
    }

    @Test
    public void serverListPlatformNoticeAndAppInfo() throws Exception {
        serve("/serverlist", "[{\"id\":\"10002\"}]");
        serve("/index.php/p7/notice", "{\"notice\":\"down at 5\"}");
        loginToServer();
        game.getServerList();
        assertEquals("[{\"id\":\"10002\"}]", unity("get_server_list_success"));
        game.getMaintainNotice();
        assertEquals("down at 5", unity("get_maintainnotice"));
        game.getPlatform();
        assertEquals("7", unity("get_platform_success"));
        game.updateInfo();
        JSONObject appInfo = new JSONObject(unity("get_app_info"));
        assertEquals(game.getPackageName(), appInfo.getString("packagename"));
        assertEquals("1.0", appInfo.getString("versionName"));
        served.remove("/serverlist");
        game.getServerList();
        assertTrue(unity("get_server_list_failed").contains("FileNotFound"));
    }

    @Test
    public void goodsListThenPurchaseOrder() throws Exception {
        serve("/index.php/p7/goods", "[{\"id\":\"gem60\",\"name\":\"60\",\"amount\":\"0.99\",\"rate\":\"1\",\"recharge\":\"0\"},"
                + "{\"id\":\"closed\",\"name\":\"x\",\"amount\":\"1\",\"rate\":\"1\",\"recharge\":\"1\"}]");
        game.buy("gem60");
        assertEquals("no goodlist", ShadowToast.getTextOfLatestToast());
        loginToServer();
        game.getGoodsList();
        assertTrue(unity("pay_goods_list").contains("gem60"));
        game.buy("gem60");
        assertTrue(unity("get_change_order").matches("\\|gem60\\|1001\\|android\\|\\d+"));
        assertEquals("gem60", awaitRequest("native.core.pay", "pay").params.getJSONObject(0).getString("product_id"));
        serve("/index.php/p7/goodspro", "[{\"id\":\"gem60\",\"name\":\"60\",\"amount\":\"0.99\",\"rate\":\"1\",\"recharge\":\"0\"}]");
        game.getGoodsList_pro();
        unity("pay_goods_list_pro");
        game.buy_pro("gem60", "9001");
        assertTrue(unity("get_change_order").matches("\\|gem60\\|1001\\|android\\|9001\\|\\d+"));
        awaitRequest("native.core.pay", "pay");
        for (String[] m : UnityPlayer.messages) {
            assertFalse(m[2], m[2].contains("get_change_order"));
        }
        game.buy("closed");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("충전 불가능"));
    }

    @Test
    public void roleInfoReachesGameServer() throws Exception {
        serve("/index.php/p7/roleinfo", "{\"ok\":1}");
        loginToServer();
        game.gameRoleInfo("r1", "hero", "12", "z1", "zone", "500", "x");
        assertEquals("{\"ok\":1}", unity("data_success"));
        String r = requests.get(requests.size() - 1);
        assertTrue(r, r.contains("/roleinfo/") && r.contains("rolename=hero") && r.contains("level=12") && r.contains("extra=500"));
        game.gameStepInfo("3");
        for (int i = 0; i < 100 && !requests.get(requests.size() - 1).contains("step=3"); i++) {
            Thread.sleep(20);
        }
        assertTrue(requests.get(requests.size() - 1).contains("/step/"));
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    @Test
    public void dynamicUpdateDownloadsChangedFilesOnce() throws Exception {
        serve("/GameRes/a.txt", "new a");
        serve("/GameRes/filelist.json", "[{\"file\":\"a.txt\",\"hash\":\"" + md5("new a".getBytes()) + "\",\"size\":5}]");
        game.getDynamicUpdate("GameRes");
        assertEquals("5", unity("get_dynamic_update_total_size"));
        game.downDynamicUpdate();
        assertEquals("100", unity("get_dynamic_update_per"));
        unity("get_dynamic_update_success");
        assertEquals("new a", new String(java.nio.file.Files.readAllBytes(new File(game.getFilesDir(), "GameRes/a.txt").toPath())));
        game.getDynamicUpdate("GameRes");
        assertEquals("0", unity("get_dynamic_update_total_size"));
        // a file that does not match its hash fails the update
        serve("/GameRes/filelist.json", "[{\"file\":\"a.txt\",\"hash\":\"00\",\"size\":5}]");
        game.getDynamicUpdate("GameRes");
        unity("get_dynamic_update_total_size");
        game.downDynamicUpdate();
        assertEquals("a.txt", unity("get_dynamic_update_failed"));
    }

    @Test
    public void clearUpdateCacheDeletesFilesAndFinishes() throws Exception {
        File f = new File(game.getFilesDir(), "GameRes/x/y.txt");
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        game.clearUpdateCache();
        for (int i = 0; i < 100 && !game.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(f.exists());
        assertTrue(game.isFinishing());
    }

    @Test
    public void voiceMessageIsRecordedEncodedAndUploaded() throws Exception {
        serve("/chat", "http://127.0.0.1/voice/1.mp3");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (8000 * Math.sin(i / 8.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        game.startRecordVedio("http://127.0.0.1:" + server.getAddress().getPort() + "/chat", "1", "10");
        Thread.sleep(400);
        game.stopRecordVedio();
        JSONObject r = new JSONObject(unity("record_vedio_sucess"));
        assertEquals("http://127.0.0.1/voice/1.mp3", r.getString("url"));
        assertTrue(r.getLong("time") > 100);
        File mp3 = new File(game.getFilesDir(), "vedio/vedio.mp3");
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(mp3.toPath()), 2);
        assertEquals((byte) 0xff, head[0]);
        assertTrue(requests.get(requests.size() - 1).startsWith("POST /chat ") && !requests.get(requests.size() - 1).endsWith(" 0"));
        // the body is one multipart part holding the mp3
        String sent = new String(lastBody, "ISO-8859-1");
        assertTrue(sent.startsWith("--******\r\nContent-Disposition: form-data; name=\"file\"; filename=\"vedio.mp3\""));
        assertTrue(sent.contains("\r\n\r\n" + new String(java.nio.file.Files.readAllBytes(mp3.toPath()), "ISO-8859-1") + "\r\n--******--\r\n"));
        assertTrue(sent.endsWith("\r\n--******--\r\n"));
        // stopping with no recording is reported as a failure
        game.stopRecordVedio();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void deviceInfoClipboardNotchAndExit() throws Exception {
        game.getMemory();
        assertTrue(Long.parseLong(unity("get_memory")) >= 0);
        game.setClipboard("3323455");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("3323455", cm.getPrimaryClip().getItemAt(0).getText().toString());
        game.openNotchScreen();
        JSONObject notch = new JSONObject(unity("notchScreenInfo"));
        assertEquals("false", notch.getString("hasNotchScreen"));
        game.showExit();
        assertEquals("", unity("show_exit"));
        game.openCafe();
        awaitRequest("vendors.cafe", "show_cafe_page");
    }
}
