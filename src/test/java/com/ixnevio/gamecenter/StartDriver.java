package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.StubLuaVm;
import com.torbenix.fenvevio.UiTestViews;
import com.unity3d.player.UnityPlayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the host's part. Starts the launcher with the permissions granted and the Lua
 * VM stand-in installed, runs the script named by -Dscript (one command a line), and prints what
 * comes back. Run: mvn -q test -Dtest=StartDriver -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private StubLuaVm vm;
    private Activity current;
    private ActivityController<? extends Activity> controller;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Deque<Object[]> backStack = new ArrayDeque<>();
    private ShadowActivity.PermissionsRequest permissionSeen;
    private HttpServer server;
    private int unitySeen, luaSeen, requestSeen, toastSeen, dialogSeen, notificationSeen, startId, cbid = 9000;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            return;
        }
        // As a device: the manifest's normal permissions at install, and the five the user allows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(normalPermissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // The device holds the Play Store, which the Google Play build's payment needs.
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // It has no Play services: binding their advertising-id service fails, as on such a device.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Its battery (the sticky broadcast the SDK reads at launch, and the charge) and its memory.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf((BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        vm = new StubLuaVm();
        vm.setReply("native.core.init", "init", "2", "[true]");
        FenveVio.getInstance().setFenvevioJniHandler(vm);
        current = (controller = Robolectric.buildActivity(IxnevioPermissionActivity.class).setup()).get();
        pump(0);
        BufferedReader in = new BufferedReader(new FileReader(script));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 4);
            try {
                run(w, line);
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            pump(0);
        }
        in.close();
        if (server != null) {
            server.stop(0);
        }
    }

    private void run(String[] w, String line) throws Exception {
        if (w[0].equals("unity")) {
            String[] args = line.split("\\s+");
            args = Arrays.copyOfRange(args, 2, args.length);
            for (Method m : UnityPlayer.currentActivity.getClass().getMethods()) {
                if (m.getName().equals(w[1]) && m.getParameterTypes().length == args.length) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(args[i]) : args[i];
                    }
                    m.invoke(UnityPlayer.currentActivity, values);
                    return;
                }
            }
            System.out.println("no method " + w[1] + "/" + args.length);
        } else if (w[0].equals("lua")) {
            String json = w.length > 3 ? w[3] : "{}";
            if (w[1].equals("sync")) {
                System.out.println("lua sync -> " + LuaCall.sync_call(w[2], json, null));
            } else if (w[1].equals("async")) {
                LuaCall.async_call(w[2], ++cbid, json, null);
            } else {
                LuaCall.invoke(w[2], json, null);
            }
        } else if (w[0].equals("reply")) {
            String[] r = line.split("\\s+", 5);
            if (r[3].startsWith("[") || r[3].startsWith("{")) {
                vm.setReply(r[1], r[2], line.substring(line.indexOf(r[3], line.indexOf(r[2]) + r[2].length())));
            } else {
                vm.setReply(r[1], r[2], r[3], r[4]);
                // A request already made gets the answer now, as the Lua side answers later.
                StubLuaVm.Request req = vm.lastRequest(r[1], r[2]);
                if (req != null) {
                    vm.call(req.callbackId(r[3]), new JSONArray(r[4]));
                }
            }
        } else if (w[0].equals("serve")) {
            final String body = line.split("\\s+", 3)[2];
            if (server == null) {
                Uri base = Uri.parse(current.getPackageManager().getApplicationInfo(current.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("DOMAIN_URL"));
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
                server.start();
            }
            server.createContext(w[1], new HttpHandler() {
                public void handle(HttpExchange ex) throws java.io.IOException {
                    System.out.println("served: " + ex.getRequestMethod() + " " + ex.getRequestURI());
                    byte[] b = body.getBytes("UTF-8");
                    ex.sendResponseHeaders(200, b.length);
                    ex.getResponseBody().write(b);
                    ex.close();
                }
            });
        } else if (w[0].equals("click")) {
            Dialog d = topDialog();
            if (d instanceof AlertDialog && (w[1].equals("positive") || w[1].equals("negative"))) {
                ((AlertDialog) d).getButton(w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                // The view with that id name, else the one showing that text (and the clickable view
                // around it, which a tap reaches): in the showing dialog's window, else the activity's.
                String name = line.split("\\s+", 2)[1];
                View root = (d != null ? d.getWindow() : current.getWindow()).getDecorView();
                View v = root.findViewById(current.getResources().getIdentifier(name, "id", current.getPackageName()));
                v = v != null ? v : UiTestViews.findByText(root, name);
                while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
            }
        } else if (w[0].equals("back")) {
            Dialog d = topDialog();
            if (d != null) {
                d.onBackPressed();
            } else {
                current.onBackPressed();
            }
        } else if (w[0].equals("home")) {
            // The home key: the activity stops and the app's process goes to the background.
            controller.pause().stop();
            ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(current.getPackageName(), Process.myPid(), null);
            proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) current.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        } else if (w[0].equals("allow") || w[0].equals("deny")) {
            // The user's answer in the system's dialog to the last permission request.
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            if (w[0].equals("allow")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            Arrays.fill(results, w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (w[0].equals("idle")) {
            pump(Long.parseLong(w[1]));
        } else if (w[0].equals("shot")) {
            Dialog d = topDialog();
            View root = (d != null ? d.getWindow() : current.getWindow()).getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            FileOutputStream out = new FileOutputStream(w[1]);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("shot " + w[1] + " " + root.getWidth() + "x" + root.getHeight());
        } else {
            System.out.println("unknown command");
        }
    }

    /** The showing dialog shown last, or null. */
    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The manifest's permissions that the framework's manifest declares with protection level normal. */
    private static String[] normalPermissions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> requested = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        List<String> normal = new ArrayList<>();
        XmlResourceParser x = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int e = x.next(); e != XmlPullParser.END_DOCUMENT; e = x.next()) {
            String name = e == XmlPullParser.START_TAG && x.getName().equals("permission") ? x.getAttributeValue(ANDROID, "name") : null;
            if (requested.contains(name) && (x.getAttributeIntValue(ANDROID, "protectionLevel", 0)
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                normal.add(name);
            }
        }
        System.out.println("granted at install: " + normal);
        return normal.toArray(new String[0]);
    }

    /** Lets worker threads and the main looper run for ms, then prints what came back. */
    private void pump(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(current).getNextStartedActivityForResult()) != null) {
            System.out.println("started: " + next.intent);
            if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(current.getPackageName())) {
                // As a device: the new screen covers the current one, which waits under it.
                ActivityController<? extends Activity> under = current.isFinishing() ? null : controller;
                controller = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent);
                if (next.requestCode >= 0) {
                    // Started for a result: the new screen knows its caller.
                    shadowOf(controller.get()).setCallingActivity(current.getComponentName());
                }
                current = controller.setup().get();
                if (under != null) {
                    under.pause().stop();
                    backStack.push(new Object[] {under, next});
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // A finished screen gives way to the one under it, which gets its result as on a device.
        while (current.isFinishing() && !backStack.isEmpty()) {
            int resultCode = shadowOf(current).getResultCode();
            Intent data = shadowOf(current).getResultIntent();
            controller.pause().stop().destroy();
            Object[] entry = backStack.pop();
            controller = (ActivityController<? extends Activity>) entry[0];
            current = controller.get();
            ShadowActivity.IntentForResult request = (ShadowActivity.IntentForResult) entry[1];
            if (request.requestCode >= 0) {
                shadowOf(current).receiveResult(request.intent, resultCode, data);
            }
            controller.restart().resume();
            System.out.println("back to: " + current.getClass().getName());
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request != null && request != permissionSeen) {
            permissionSeen = request;
            System.out.println("permission request: " + Arrays.toString(request.requestedPermissions));
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("service: " + started);
            String cls = started.getComponent() != null ? started.getComponent().getClassName() : null;
            if (cls != null && started.getComponent().getPackageName().equals(current.getPackageName())) {
                // As a device: created once, then each start brings its intent to onStartCommand.
                if (!services.containsKey(cls)) {
                    services.put(cls, Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), started).create());
                }
                services.get(cls).withIntent(started).startCommand(0, ++startId);
            }
        }
        List<String[]> unity = UnityPlayer.messages;
        synchronized (unity) {
            for (; unitySeen < unity.size(); unitySeen++) {
                System.out.println("unity: " + unity.get(unitySeen)[2]);
            }
        }
        List<StubLuaVm.Callback> cbs = vm.callbacks();
        for (; luaSeen < cbs.size(); luaSeen++) {
            StubLuaVm.Callback c = cbs.get(luaSeen);
            if (!"LUA_CALL_EVENT".equals(c.type) || c.cbid != 2) {
                System.out.println("lua callback: " + c.type + " " + c.cbid + " " + c.msg);
            }
        }
        List<StubLuaVm.Request> reqs = vm.requests();
        for (; requestSeen < reqs.size(); requestSeen++) {
            System.out.println("lua request: " + reqs.get(requestSeen));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toastSeen < toasts.size()) {
            toastSeen = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogSeen < dialogs.size(); dialogSeen++) {
            View msg = dialogs.get(dialogSeen).findViewById(android.R.id.message);
            System.out.println("dialog: " + dialogs.get(dialogSeen).getClass().getSimpleName() + " " + (msg instanceof TextView ? ((TextView) msg).getText() : ""));
        }
        List<Notification> notes = shadowOf((NotificationManager) current.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notificationSeen < notes.size(); notificationSeen++) {
            Bundle n = notes.get(notificationSeen).extras;
            System.out.println("notification: " + n.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
