package com.torbenix.fenvevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.torbenix.fenvevio.EjoyHttp;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.TestSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** ADD_LOCAL_PROGRESS_NOTIFICATION: the progress notification runs in the foreground service. */
@RunWith(RobolectricTestRunner.class)
public class ProgressNotificationTest {

    @Test
    public void progressNotificationGoesForeground() throws Exception {
        TestSdk.start();
        JSONObject res = new JSONObject(LuaCall.sync_call("ADD_LOCAL_PROGRESS_NOTIFICATION",
                "{\"task_id\":5,\"title\":\"Downloading\",\"left_text\":\"40%\",\"progress\":40,\"progress_visibility\":true}", null));
        assertEquals(5, res.getInt("notify_id"));
        assertEquals(0, res.getInt("code"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_CREATE_NOTI", start.getAction());
        ServiceController<LocalNotificationProgressService> service = Robolectric.buildService(LocalNotificationProgressService.class, start).create().startCommand(0, 1);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(foreground);
        assertEquals(foreground, LocalNotificationManager.progressNotificationMaps.get(5));
    }

    @Test
    public void taskDownloadingAgainIsNoLongerCountedFinished() throws Exception {
        TestSdk.start();
        ProgressNotifiPassiveModePresenter.ProgressPresentInfo info = ProgressNotifiPassiveModePresenter.ProgressPresentInfo.parseInfo(new JSONObject(
                "{\"present_info\":{},\"downloading_list_info\":{\"task_ids\":{\"a\":true,\"b\":true}}}"));
        EjoyHttp.DownloadStateInfo done = new EjoyHttp.DownloadStateInfo();
        done.state = "complete";
        done.totalSize = 100;
        info.onDownloadStateChange("a", done);
        EjoyHttp.DownloadStateInfo again = new EjoyHttp.DownloadStateInfo();
        again.state = "downloading";
        again.totalSize = 100;
        again.downloadingSize = 10;
        info.lastUpdateDownloadingProgressTime = 0; // past the one-second throttle
        info.onDownloadStateChange("a", again);
        assertEquals(0, info.finishCount.get());
    }
}
