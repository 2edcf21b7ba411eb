package com.ixnevio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Collections;

import com.ixnevio.pushNotice.PushNoticeClient;

/** UDP push: login, a pushed message acknowledged and shown, a repeated one only acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {
    private DatagramSocket server;

    @After
    public void tearDown() {
        if (PushNoticeClient.getIntence() != null) {
            PushNoticeClient.getIntence().setRun(false);
        }
        server.close();
    }

    private JSONObject receive(DatagramPacket[] from) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
        server.receive(p);
        from[0] = p;
        return new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
    }

    private void send(SocketAddress to, String json) throws Exception {
        byte[] b = json.getBytes("UTF-8");
        server.send(new DatagramPacket(b, b.length, to));
    }

    private JSONObject awaitAck(DatagramPacket[] from) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                server.setSoTimeout(100);
                return receive(from);
            } catch (java.net.SocketTimeoutException e) {
            }
        }
        throw new AssertionError("no ack");
    }

    @Test
    public void logsInAndShowsPushedMessageOnce() throws Exception {
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        Context app = RuntimeEnvironment.getApplication();
        // The game is in the background, so a pushed message becomes a notification.
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        Intent intent = new Intent(app, OnlineService.class);
        intent.putExtra("CMD", "START");
        intent.putExtra("serverIp", "127.0.0.1");
        intent.putExtra("serverPort", String.valueOf(server.getLocalPort()));
        intent.putExtra("userName", "42");
        intent.putExtra("path_activity", "com.ixnevio.gamecenter.GameCenterActivity");
        Robolectric.buildService(OnlineService.class, intent).create().startCommand(0, 1);

        DatagramPacket[] from = new DatagramPacket[1];
        JSONObject login = receive(from);
        assertEquals(1, login.getInt("type"));
        assertEquals("42", login.getString("user"));
        SocketAddress client = from[0].getSocketAddress();
        send(client, "{\"type\":1,\"result\":0}");
        send(client, "{\"type\":4,\"id\":\"m1\",\"userid\":5,\"message\":\"hello\"}");
        JSONObject ack = awaitAck(from);
        assertEquals("m1", ack.getString("id"));
        assertEquals(5, ack.getLong("userid"));
        assertTrue(OnlineService.islogin);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));

        send(client, "{\"type\":4,\"id\":\"m1\",\"userid\":5,\"message\":\"hello\"}");
        assertEquals("m1", awaitAck(from).getString("id"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    private static Intent start(Context app, String port) {
        Intent intent = new Intent(app, OnlineService.class);
        intent.putExtra("CMD", "START");
        intent.putExtra("serverIp", "127.0.0.1");
        intent.putExtra("serverPort", port);
        intent.putExtra("userName", "42");
        intent.putExtra("path_activity", "com.ixnevio.gamecenter.GameCenterActivity");
        return intent;
    }

    @Test
    public void nonNumericPortDoesNotCrashTheService() throws Exception {
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(OnlineService.class, start(app, "udp")).create().startCommand(0, 1).destroy();
    }

    @Test
    public void serviceStartedAgainAfterTwentyStartsLogsIn() throws Exception {
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        Context app = RuntimeEnvironment.getApplication();
        DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            org.robolectric.android.controller.ServiceController<OnlineService> first =
                    Robolectric.buildService(OnlineService.class, start(app, String.valueOf(other.getLocalPort()))).create();
            for (int i = 1; i <= 21; i++) {
                first.startCommand(0, i);
            }
            first.destroy();
        } finally {
            other.close();
        }

        Robolectric.buildService(OnlineService.class, start(app, String.valueOf(server.getLocalPort()))).create().startCommand(0, 1);
        JSONObject login = receive(new DatagramPacket[1]);
        assertEquals(1, login.getInt("type"));
    }
}
