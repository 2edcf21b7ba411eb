package com.torbenix.fenvevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network type, system properties and emulator detection, as Lua reads them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
    }

    private static void activeNetwork(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) TestSdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkTypeAndName() throws Exception {
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(1, new JSONObject(LuaCall.sync_call("SYSINFO_NETWORK_TYPE", "{}", null)).getInt("type"));
        assertEquals("wifi", new JSONObject(LuaCall.sync_call("SYSINFO_NETWORK_TYPE_NAME", "{}", null)).getString("name"));
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(2, new JSONObject(LuaCall.sync_call("SYSINFO_NETWORK_TYPE", "{}", null)).getInt("type"));
        assertEquals("4g", new JSONObject(LuaCall.sync_call("SYSINFO_NETWORK_TYPE_NAME", "{}", null)).getString("name"));
    }

    @Test
    public void systemPropertiesWithDefault() throws Exception {
        String sdk = new JSONObject(LuaCall.sync_call("GET_SYSTEM_PROPERTIES", "{\"key\":\"ro.build.version.sdk\"}", null)).getString("value");
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), sdk);
        assertEquals("none", new JSONObject(LuaCall.sync_call("GET_SYSTEM_PROPERTIES",
                "{\"key\":\"ro.no.such.key\",\"default_value\":\"none\"}", null)).getString("value"));
    }

    @Test
    public void emulatorByInstalledLauncherUnlessLuaSetsTheFlag() throws Exception {
        assertFalse(new JSONObject(LuaCall.sync_call("SYSINFO_STATIC_LIST", "{}", null)).getBoolean("simulatorjaq"));
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.bluestacks.home";
        shadowOf(TestSdk.activity.getPackageManager()).installPackage(launcher);
        assertTrue(new JSONObject(LuaCall.sync_call("SYSINFO_STATIC_LIST", "{}", null)).getBoolean("simulatorjaq"));
        LuaCall.sync_call("SET_SIMULATOR_FLAG", "{\"is_simulator\":false}", null);
        assertFalse(new JSONObject(LuaCall.sync_call("SYSINFO_STATIC_LIST", "{}", null)).getBoolean("simulatorjaq"));
    }
}
