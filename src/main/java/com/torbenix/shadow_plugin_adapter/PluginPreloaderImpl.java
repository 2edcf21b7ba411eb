/*
 * Drives a one-shot asynchronous pipeline that copies a plugin zip and a manager APK out of the
 * app's assets, initializes the plugin manager if needed, and then asks it to install and load
 * every plugin in the zip. Progress lives in one atomic phase counter (IDLE, RUNNING, SUCCESS,
 * FAILED) shared by all callers. preload or ensureRunning moves the phase to RUNNING by
 * compare-and-set and hands each step to the host scheduler, so setHostScheduler must be called
 * before starting or the run fails at once. Every failing step goes through failPipeline, which
 * marks FAILED, informs the host listener and the pending-call queue, and leaves the pipeline
 * restartable. A successful install call only notifies the listener; SUCCESS is set later by
 * onZipPreloadFinishedFromHost, or directly when the manager class is absent.
 */
package com.torbenix.shadow_plugin_adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbenix.shadow.lib.ReflectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** releaseAssets →（init 若必要）→ preloadInstallLoadAllPluginsInZip，经宿主 {@link #sScheduler} 调度。 */
final class PluginPreloaderImpl {
    /**
     * Values stored in sZipPreloadPhase; ShadowAdapterLog.phaseLabel has one case per value, so a
     * new phase needs a case there as well.
     */
    static final int PHASE_IDLE = 0;
    static final int PHASE_RUNNING = 1;
    static final int PHASE_SUCCESS = 2;
    static final int PHASE_FAILED = 3;

    /**
     * Guards sAssetDir and sAppContext, which are plain statics written by callers and read later
     * from scheduled steps; the phase counter is atomic and does not use this lock.
     */
    private static final Object LOCK = new Object();
    /**
     * Entry into RUNNING happens only through compare-and-set in ensureRunning, so two concurrent
     * callers cannot both start the pipeline; other transitions are plain sets.
     */
    private static final AtomicInteger sZipPreloadPhase = new AtomicInteger(PHASE_IDLE);

    private static String sAssetDir = "";
    /**
     * Volatile because it is read without LOCK from scheduled steps and callbacks.
     */
    private static volatile PluginAdapter.HostScheduler sScheduler;
    private static volatile PluginAdapter.HostListener sListener;
    private static Context sAppContext;
    /**
     * Created lazily by ensureMainHandler and not volatile, so every method that uses it calls
     * ensureMainHandler first.
     */
    private static Handler sMainHandler;

    // === releaseAssets 配置 ===
    private static final String OUT_DIR_NAME = "plugin";
    /**
     * Both files are read from the asset directory under these names and written under these names
     * into filesDir/plugin.
     */
    private static final String FILE_PLUGIN_ZIP = "shadow_plugin.zip";
    private static final String FILE_MANAGER_APK = "shadow_plugin_manager.apk";
    private static final String SP_NAME = "shadow_plugin_host";
    /**
     * Holds the version tag of the last complete copy, so the assets are copied again once after
     * each app version change.
     */
    private static final String SP_KEY_VERSION = "asset_released_versionCode";

    private PluginPreloaderImpl() {}

    // === Scheduler 桥接 ===

    static void setHostScheduler(PluginAdapter.HostScheduler scheduler) {
        sScheduler = scheduler;
    }

    static void setHostListener(PluginAdapter.HostListener listener) {
        sListener = listener;
    }

    /** @return 若因无 HostScheduler 无法入调度队列则 false。 */
    static boolean scheduleWithHostScheduler(Runnable action) {
        PluginAdapter.HostScheduler sch = sScheduler;
        if (sch != null && action != null) {
            sch.schedule(action);
            return true;
        }
        return false;
    }

    // === 预加载 / zip 状态 ===

    static int currentPhase() {
        return sZipPreloadPhase.get();
    }

    static boolean isIdle() {
        return sZipPreloadPhase.get() == PHASE_IDLE;
    }

    static boolean isRunning() {
        return sZipPreloadPhase.get() == PHASE_RUNNING;
    }

    static boolean isSuccess() {
        return sZipPreloadPhase.get() == PHASE_SUCCESS;
    }

    static boolean isFailed() {
        return sZipPreloadPhase.get() == PHASE_FAILED;
    }

    /**
     * Stores the asset directory under LOCK before starting, so the releaseAssets step reads this
     * value; null becomes empty, meaning the asset root. While RUNNING or SUCCESS a call only
     * updates the directory and context.
     */
    static void preload(Context ctx, String assetDir) {
        synchronized (LOCK) {
            if (assetDir == null) {
                assetDir = "";
            }
            sAssetDir = assetDir;
        }
        ShadowAdapterLog.i("preload", "preload() assetDir=\"" + assetDir + "\" context=" + (ctx != null));
        bindAppContext(ctx);
        Context app = ctx != null
                ? (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx)
                : null;
        ensureRunning(app);
    }

    /**
     * Starts the pipeline only from IDLE or FAILED; ctx may be null when an application context
     * was bound earlier.
     */
    static void ensureRunning(Context ctx) {
        bindAppContext(ctx);
        Context app;
        synchronized (LOCK) {
            app = sAppContext;
        }
        // With no context ever bound, the result is reported as code 305, and dispatchCallResult
        // sets the phase to FAILED, so a later call with a context can restart.
        if (app == null) {
            ShadowAdapterLog.w("preload", "ensureRunning app=null → fail");
            notifyPreloadResult(false, 305, "context == null");
            dispatchCallResult(false, 305, "context == null");
            return;
        }
        int cur = sZipPreloadPhase.get();
        // Cheap pre-check for the common cases; the compare-and-set below is what actually decides
        // who starts.
        if (cur == PHASE_SUCCESS || cur == PHASE_RUNNING) {
            ShadowAdapterLog.i("preload", "ensureRunning skip phase=" + ShadowAdapterLog.phaseLabel(cur)
                    + " pendingCalls=" + PluginCallImpl.pendingZipCallQueueSize());
            return;
        }
        // Two compare-and-sets cover both restartable states; if another thread changes the phase
        // in between, both miss and this call backs out.
        boolean go = sZipPreloadPhase.compareAndSet(PHASE_IDLE, PHASE_RUNNING)
                || sZipPreloadPhase.compareAndSet(PHASE_FAILED, PHASE_RUNNING);
        if (!go) {
            ShadowAdapterLog.i("preload", "ensureRunning CAS miss phase=" + ShadowAdapterLog.phaseLabel(sZipPreloadPhase.get()));
            return;
        }
        ShadowAdapterLog.i("preload", "ensureRunning start → RUNNING"
                + " pendingCalls=" + PluginCallImpl.pendingZipCallQueueSize());
        // The phase is already RUNNING here, so failPipeline must move it to FAILED or later calls
        // would treat the pipeline as still in progress.
        if (sScheduler == null) {
            ShadowAdapterLog.w("preload", "ensureRunning HostScheduler not set → pipeline FAIL");
            failPipeline(305, "HostScheduler not set");
            return;
        }
        // Without the manager class nothing can be installed, so the run is reported as a
        // successful no-op to both the listener and the queued calls.
        if (ReflectUtil.loadClassOrNull("com.torbenix.shadow.host.EjoyPluginManager") == null) {
            ShadowAdapterLog.i("preload", "EjoyPluginManager absent → phase=SUCCESS no-op");
            sZipPreloadPhase.set(PHASE_SUCCESS);
            notifyPreloadResult(true, 0, "");
            dispatchCallResult(true, 0, "");
            return;
        }
        // 由 HostScheduler 投递各步骤，由 releaseAssets 开始。
        sScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                ShadowAdapterLog.i("preload", "scheduler: step begin releaseAssets");
                pipelineStepReleaseAssets();
            }
        });
    }

    /**
     * Sets SUCCESS or FAILED and hands the result to the pending calls on the main thread, running
     * inline when already there so the phase change and dispatch keep their order. failPipeline
     * also ends here.
     */
    static void onZipPreloadFinishedFromHost(final boolean succ, final int code, final String msg) {
        ensureMainHandler();
        final String safeMsg = msg == null ? "" : msg;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // The phase is set before dispatch so pending calls that query isSuccess or
                // isFailed see the final outcome.
                if (succ) {
                    sZipPreloadPhase.set(PHASE_SUCCESS);
                } else {
                    sZipPreloadPhase.set(PHASE_FAILED);
                }
                ShadowAdapterLog.i("preload", "zipPreloadFinishedFromHost mainThread"
                        + " succ=" + succ + " code=" + code + " msg=" + safeMsg
                        + " phase=" + ShadowAdapterLog.phaseLabel(sZipPreloadPhase.get())
                        + " pendingCalls(before dispatch)=" + PluginCallImpl.pendingZipCallQueueSize());
                PluginCallImpl.onDispatchPendingCall(succ, code, safeMsg);
            }
        };
        if (Looper.myLooper() == sMainHandler.getLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    /**
     * Keeps the application context instead of the given one so the static field does not hold a
     * short-lived context; null leaves the earlier binding unchanged.
     */
    private static void bindAppContext(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        synchronized (LOCK) {
            sAppContext = app;
        }
    }

    /**
     * Double-checked lazy creation; the handler always targets the main looper whatever thread
     * calls first.
     */
    private static void ensureMainHandler() {
        if (sMainHandler == null) {
            synchronized (PluginPreloaderImpl.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    // === 管线步骤：releaseAssets →（init 若必要）→ preloadInstallLoadAllPluginsInZip ===

    private static void pipelineStepReleaseAssets() {
        ShadowAdapterLog.i("preload", "step releaseAssets begin");
        // Read under LOCK because this step runs later from the scheduler, after ensureRunning
        // bound the context.
        Context app;
        synchronized (LOCK) {
            app = sAppContext;
        }
        if (app == null) {
            failPipeline(305, "context == null");
            return;
        }
        try {
            releaseAssetsIfNeeded(app);
            ShadowAdapterLog.i("preload", "step releaseAssets done → waitInitThenInstallAll");
        } catch (Throwable t) {
            ShadowAdapterLog.e("preload", "step releaseAssets failed", t);
            failPipeline(310, ReflectUtil.throwableSummary(t));
            return;
        }
        waitInitThenInstallAllPlugins(app);
    }

    /** 若尚未初始化则 init，再安装 **zip 内全部** 插件（单次 {@code preloadInstallLoadAllPluginsInZip}）。 */
    private static void waitInitThenInstallAllPlugins(final Context app) {
        // When init already succeeded the install step runs directly in this step; otherwise it is
        // scheduled again from the init success callback.
        if (PluginHostImpl.isInitSucceeded()) {
            ShadowAdapterLog.i("preload", "step init skip (already succeeded) → preloadInstallLoadAllPluginsInZip");
            pipelineStepPreloadInstallAll(app);
            return;
        }
        ShadowAdapterLog.i("preload", "step init begin (EjoyPluginManager.init via HostScheduler)");
        PluginHostImpl.init(app, new PluginAdapter.HostInitCallback() {
            @Override
            public void onSuccess() {
                ShadowAdapterLog.i("preload", "step init success → schedule preloadInstallLoadAllPluginsInZip");
                sScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        pipelineStepPreloadInstallAll(app);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                ShadowAdapterLog.w("preload", "step init fail code=" + code + " msg=" + msg);
                // Init failure ends the run with the manager's own code; an empty message is
                // replaced by a fixed text.
                failPipeline(code, TextUtils.isEmpty(msg) ? "EjoyPluginManager.init failed" : msg);
            }
        });
    }

    private static void pipelineStepPreloadInstallAll(Context app) {
        ShadowAdapterLog.i("preload", "step preloadInstallLoadAllPluginsInZip begin (enter Manager zip batch)");
        try {
            // Classes are looked up by name at runtime; ensureRunning only checked the manager
            // class, so a missing callback class is caught here and reported as code 310.
            Class<?> cls = ReflectUtil.loadClassOrNull("com.torbenix.shadow.host.EjoyPluginManager");
            Class<?> cb = ReflectUtil.loadClassOrNull("com.torbenix.shadow.host.utils.AsyncCallback");
            if (cls == null || cb == null) {
                throw new IllegalStateException("manager or async callback class missing");
            }
            final Object mgr = ReflectUtil.invokeStatic(cls, "getInstance", new Class<?>[0]);
            // Success only notifies the listener and leaves the phase RUNNING until
            // onZipPreloadFinishedFromHost; failure ends the run through failPipeline.
            Object proxy = ReflectUtil.newAsyncCallbackProxy(cb, new Runnable() {
                @Override
                public void run() {
                    ShadowAdapterLog.i("preload", "preloadInstallLoadAllPluginsInZip Manager callback onSuccess (await zip messenger)");
                    notifyPreloadResult(true, 0, "");
                }
            }, new ReflectUtil.AsyncFailListener() {
                @Override
                public void onFail(int code, String msg) {
                    ShadowAdapterLog.w("preload", "preloadInstallLoadAllPluginsInZip Manager callback onFail code=" + code + " msg=" + msg);
                    failPipeline(code, TextUtils.isEmpty(msg) ? "preloadInstall(all plugins) failed" : msg);
                }
            });
            // The call is asynchronous: the result arrives through the proxy, not through this
            // return.
            ReflectUtil.invokeInstance(mgr, "preloadInstallLoadAllPluginsInZip",
                    new Class<?>[]{Context.class, cb}, app, proxy);
            ShadowAdapterLog.i("preload", "preloadInstallLoadAllPluginsInZip enter() invoked (async)");
        } catch (Throwable t) {
            ShadowAdapterLog.e("preload", "preloadInstallLoadAllPluginsInZip reflect exception", t);
            failPipeline(310,
                    "preloadInstallLoadAllPluginsInZip reflect: " + ReflectUtil.throwableSummary(t));
        }
    }

    /**
     * Sets FAILED first, then informs the listener and the queued calls; a null message is passed
     * on as empty.
     */
    private static void failPipeline(int code, String msg) {
        ShadowAdapterLog.w("preload", "pipeline FAIL code=" + code + " msg=" + msg
                + " pendingCalls=" + PluginCallImpl.pendingZipCallQueueSize());
        sZipPreloadPhase.set(PHASE_FAILED);
        notifyPreloadResult(false, code, msg != null ? msg : "");
        dispatchCallResult(false, code, msg == null ? "" : msg);
    }

    private static void dispatchCallResult(boolean succ, int code, String msg) {
        onZipPreloadFinishedFromHost(succ, code, msg);
    }

    // === releaseAssets 实现 ===

    private static void releaseAssetsIfNeeded(Context app) throws IOException {
        // Creates filesDir/plugin on first use; failure to create it throws and becomes code 310
        // in the caller.
        File pluginDir = new File(app.getFilesDir(), OUT_DIR_NAME);
        if (!pluginDir.exists() && !pluginDir.mkdirs()) {
            throw new IOException("cannot mkdir " + pluginDir.getAbsolutePath());
        }
        File zipFile = new File(pluginDir, FILE_PLUGIN_ZIP);
        File apkFile = new File(pluginDir, FILE_MANAGER_APK);
        String curVer = currentVersionTag(app);

        SharedPreferences sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String savedVer = sp.getString(SP_KEY_VERSION, "");

        // Copying is skipped only when the tag is known, equals the saved one, and both files
        // exist non-empty; e.g. saved 12_1.2 with both files present skips, while after an update
        // to 13_1.3 both files are copied again. An empty tag always forces a copy.
        boolean upToDate = !TextUtils.isEmpty(curVer)
                && curVer.equals(savedVer)
                && zipFile.exists() && zipFile.length() > 0
                && apkFile.exists() && apkFile.length() > 0;
        if (upToDate) {
            ShadowAdapterLog.i("preload", "releaseAssets skip copy (upToDate version=" + curVer
                    + ") zip=" + zipFile.length() + "B apk=" + apkFile.length() + "B");
            return;
        }

        String assetDir;
        synchronized (LOCK) {
            assetDir = sAssetDir;
        }
        ShadowAdapterLog.i("preload", "releaseAssets copy from assets dir=\"" + assetDir
                + "\" → zip + " + FILE_MANAGER_APK + " curVer=" + curVer + " savedVer=" + savedVer);
        AssetManager am = app.getAssets();
        // The tag is saved only after both copies succeed; if either throws, the old tag stays and
        // the next run copies both files again, overwriting any partial file.
        copyAsset(am, assetDir, FILE_PLUGIN_ZIP, zipFile);
        copyAsset(am, assetDir, FILE_MANAGER_APK, apkFile);
        sp.edit().putString(SP_KEY_VERSION, curVer).apply();
    }

    /**
     * Builds versionCode_versionName, e.g. 12 and 1.2 give 12_1.2 and a null name gives 12_; any
     * exception returns empty, which disables the skip above.
     */
    private static String currentVersionTag(Context app) {
        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            String vn = pi.versionName != null ? pi.versionName : "";
            int vc = pi.versionCode;
            return vc + "_" + vn;
        } catch (Throwable t) {
            return "";
        }
    }

    private static void copyAsset(AssetManager am, String assetDir, String fileName, File dst)
            throws IOException {
        // An empty assetDir reads from the asset root; assetDir sub gives sub/shadow_plugin.zip.
        String assetPath = TextUtils.isEmpty(assetDir) ? fileName : assetDir + "/" + fileName;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = am.open(assetPath);
            // Opening the stream truncates an existing file, so a new copy fully replaces the old
            // one.
            fos = new FileOutputStream(dst);
            byte[] buf = new byte[16 * 1024];
            int n;
            // With a non-empty buffer read returns at least one byte or -1, so the loop ends only
            // at end of stream.
            while ((n = is.read(buf)) > 0) {
                fos.write(buf, 0, n);
            }
            fos.flush();
            ShadowAdapterLog.i("preload", "released file " + fileName + " -> " + dst.getAbsolutePath()
                    + " (" + dst.length() + "B)");
        } finally {
            ReflectUtil.closeQuietly(is);
            ReflectUtil.closeQuietly(fos);
        }
    }

    /**
     * Always posts to the main thread, even when called from it; with no listener the result is
     * only logged. Listener exceptions are caught so they do not escape the posted runnable.
     */
    private static void notifyPreloadResult(final boolean succ, final int code, final String msg) {
        ensureMainHandler();
        final PluginAdapter.HostListener l = sListener;
        if (l == null) {
            ShadowAdapterLog.i("preload", "onHostPreloadResult skip (HostListener null) succ=" + succ + " code=" + code);
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    l.onHostPreloadResult(succ, code, msg == null ? "" : msg);
                } catch (Throwable t) {
                    ShadowAdapterLog.w("preload", "HostListener.onHostPreloadResult threw", t);
                }
            }
        });
    }

    /**
     * Per-plugin counterpart of notifyPreloadResult that runs inline when already on the main
     * thread; it does not touch the phase.
     */
    static void firePluginLoadResultOnMain(final String name, final boolean succ, final int code, final String err) {
        ShadowAdapterLog.i("preload", "pluginLoadResult name=" + name + " succ=" + succ
                + " code=" + code + " msg=" + (err != null ? err : ""));
        ensureMainHandler();
        final PluginAdapter.HostListener l = sListener;
        if (l == null) {
            ShadowAdapterLog.i("preload", "onPluginLoadResult skip (HostListener null) name=" + name);
            return;
        }
        final String safeErr = err != null ? err : "";
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                try {
                    l.onPluginLoadResult(name, succ, code, safeErr);
                } catch (Throwable t) {
                    ShadowAdapterLog.w("preload", "HostListener.onPluginLoadResult threw", t);
                }
            }
        };
        if (Looper.myLooper() == sMainHandler.getLooper()) {
            dispatch.run();
        } else {
            sMainHandler.post(dispatch);
        }
    }

}
