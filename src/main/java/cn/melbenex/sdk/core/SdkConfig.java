package cn.melbenex.sdk.core;

import cn.melbenex.sdk.d.device.GpsLocator;
import cn.melbenex.sdk.event.EventData;
import cn.melbenex.sdk.event.RemoteObjName;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.IXDataSdk;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.export.XDataSdk;
import cn.melbenex.sdk.remote.LogCollectProvider;
import cn.melbenex.sdk.request.RemoteObject;
import cn.melbenex.sdk.request.RemoteObjectFactory;
import cn.melbenex.sdk.utils.ContextHolder;

import com.fenvevio.aclog.log.NGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Core of the XData SDK: its settings, and the event store that is uploaded to the apiServer as
 * "log.collect.agasdklog" batches, every uploadTime ms, when a batch is full, for priority 3
 * events and when the app pauses. A failed batch goes back to the store.
 */
public class SdkConfig implements IXDataSdk {
    private static final NGLog LOG = NGLog.createNGLog(SdkConfig.class.getName());
    private static final SdkConfig INSTANCE = new SdkConfig();

    private final AgaConfig config = new AgaConfig.Builder()
            .setUploadTime(5000).setMaxStoreSize(10000).setMaxUpload(50).setRetryCount(1)
            .setHeartTime(120000).setExpire(7).debuggable(false).build();
    private final LinkedList<EventData> store = new LinkedList<>();
    private final List<EventData> inFlight = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> uploadTask;
    private boolean inited;
    /** An upload was asked for while a batch was on its way. */
    private boolean uploadAgain;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public static String getClientVersion() {
        return XDataSdk.VERSION;
    }

    public AgaConfig getConfig() {
        return config;
    }

    @Override
    public synchronized void init(InitParam initParam, AgaConfig agaConfig) {
        if (initParam != null) {
            ContextHolder.setContext(initParam.context);
            InfoManager.getInstance().update(initParam);
        }
        config.merge(agaConfig);
        if (!inited) {
            RemoteObjectFactory.getInstance().registerAnnotatedClass(RemoteObjName.class);
            inited = true;
        }
        scheduleUpload();
        GpsLocator.startGps();
    }

    @Override
    public void onResume() {
        GpsLocator.resumeGps();
    }

    @Override
    public void onPause() {
        GpsLocator.pauseGps();
        upload();
    }

    @Override
    public void onDestroy() {
        upload();
    }

    @Override
    public void update(InitParam updateParam) {
        InfoManager.getInstance().update(updateParam);
    }

    @Override
    public void commitEvent(String event, Map<String, Object> params, int priority) {
        if (config.blackEventObj != null && config.blackEventObj.has(event)) {
            LOG.d("drop black-listed event " + event);
            return;
        }
        Map<String, String> values = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        EventData data = EventData.create(event, values);
        boolean full;
        synchronized (this) {
            store.addLast(data);
            while (store.size() > config.maxStoreSize) {
                store.removeFirst();
            }
            full = store.size() >= config.maxUpload;
        }
        if (priority == 3 || full) {
            upload();
        }
    }

    @Override
    public synchronized void startService(AgaConfig agaConfig) {
        config.merge(agaConfig);
        scheduleUpload();
    }

    @Override
    public synchronized void updateConfig(AgaConfig agaConfig) {
        Integer uploadTime = config.uploadTime;
        config.merge(agaConfig);
        if (!uploadTime.equals(config.uploadTime)) {
            scheduleUpload();
        }
    }

    @Override
    public void onForegroundStateChanged(boolean isForeground) {
        if (!isForeground) {
            upload();
        }
    }

    private synchronized void scheduleUpload() {
        if (!inited) {
            return;
        }
        if (uploadTask != null) {
            uploadTask.cancel(false);
        }
        long period = Math.max(1000, config.uploadTime);
        uploadTask = timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, period, period, TimeUnit.MILLISECONDS);
    }

    /** Sends the next batch; asked while one is on its way, it follows that one if it succeeds. */
    public void upload() {
        synchronized (this) {
            if (!inFlight.isEmpty()) {
                uploadAgain = true;
                return;
            }
            if (!inited || store.isEmpty()) {
                return;
            }
            while (!store.isEmpty() && inFlight.size() < Math.max(1, config.maxUpload)) {
                inFlight.add(store.removeFirst());
            }
        }
        RemoteObject.<LogCollectProvider.Result>create(RemoteObjName.LOG_COLLECT, LogCollectProvider.Result.class)
                .fetchAsync(new RemoteObject.ResultCallback2<LogCollectProvider.Result>() {
                    @Override
                    public void onResult(LogCollectProvider.Result result) {
                        boolean ok = result != null && result.isSuccess();
                        LOG.d("upload " + (ok ? "done" : "failed " + (result == null ? "" : result.getDescription())));
                        boolean again;
                        synchronized (SdkConfig.this) {
                            if (!ok) {
                                store.addAll(0, inFlight);
                            }
                            inFlight.clear();
                            again = ok && uploadAgain;
                            uploadAgain = false;
                        }
                        if (again) {
                            upload();
                        }
                    }
                });
    }

    /** The batch being uploaded. */
    public synchronized List<EventData> getUploadBatch() {
        return new ArrayList<>(inFlight);
    }
}
