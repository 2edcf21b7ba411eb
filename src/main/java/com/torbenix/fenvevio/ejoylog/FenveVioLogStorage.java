package com.torbenix.fenvevio.ejoylog;

import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Queues log records to one writer thread, which hands them to the log writer. Files are named
 * by the epoch milliseconds at which they were opened, in a directory under the configured path.
 */
class FenveVioLogStorage {
    private static final String TAG = "FenveVioLogStorage";
    private static final String LOG_DIR_NAME = "fenvevio_log";

    private static FenveVioLogStorage sInstance;

    private final EjoyLogConfig mConfig;
    private final LinkedBlockingQueue<EjoyLogModel> mQueue = new LinkedBlockingQueue<>();
    private volatile String mCurrentFileName;
    private Thread mWriteThread;

    private FenveVioLogStorage(EjoyLogConfig config) {
        mConfig = config;
        mCurrentFileName = String.valueOf(System.currentTimeMillis());
    }

    // one storage for the configured path; a config with another path gets a new one
    static synchronized FenveVioLogStorage instance(EjoyLogConfig config) {
        if (sInstance == null || !String.valueOf(config.mPath).equals(String.valueOf(sInstance.mConfig.mPath))) {
            sInstance = new FenveVioLogStorage(config);
        }
        return sInstance;
    }

    void write(String tag, String content, int logic_time) {
        EjoyLogWriteAction writeAction = new EjoyLogWriteAction();
        writeAction.tag = tag;
        writeAction.content = content;
        writeAction.logicTime = logic_time;
        EjoyLogModel model = new EjoyLogModel();
        model.action = EjoyLogModel.LogAction.WRITE;
        model.writeAction = writeAction;
        post(model);
    }

    void writeStruct(JSONObject jsonObject, String tag, int logic_time) {
        if (jsonObject != null) {
            write(tag, jsonObject.toString(), logic_time);
        }
    }

    void flush() {
        EjoyLogModel model = new EjoyLogModel();
        model.action = EjoyLogModel.LogAction.FLUSH;
        post(model);
    }

    // later records go to a new file named by the current time
    void scrollFileName() {
        mCurrentFileName = String.valueOf(System.currentTimeMillis());
        EjoyLogModel model = new EjoyLogModel();
        model.action = EjoyLogModel.LogAction.SCROLL;
        post(model);
    }

    File getDir() {
        File dir = new File(mConfig.mPath, LOG_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.w(TAG, "mkdirs failed: " + dir);
        }
        return dir;
    }

    File getCurrentLogFile() {
        return new File(getDir(), mCurrentFileName);
    }

    private synchronized void post(EjoyLogModel model) {
        if (!model.isValid()) {
            return;
        }
        mQueue.offer(model);
        if (mWriteThread == null) {
            mWriteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeLoop();
                }
            }, "fenvevio-log");
            mWriteThread.setDaemon(true);
            mWriteThread.start();
        }
    }

    private void writeLoop() {
        EjoyLogStorageProtocol protocol = EjoyLogStorageProtocol.newInstance();
        protocol.ejoysdklog_init(getDir().getAbsolutePath(), mConfig.mMaxSize);
        protocol.ejoysdklog_debug(EjoyLog.sDebug);
        String openedFileName = mCurrentFileName;
        protocol.ejoysdklog_open(openedFileName);
        while (true) {
            EjoyLogModel model;
            try {
                model = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (model.action == EjoyLogModel.LogAction.WRITE) {
                    EjoyLogWriteAction w = model.writeAction;
                    protocol.ejoysdklog_write(w.level, w.tag, w.logicTime, w.content, w.iuin, w.wait);
                } else if (model.action == EjoyLogModel.LogAction.FLUSH) {
                    protocol.ejoysdklog_flush();
                } else if (model.action == EjoyLogModel.LogAction.SCROLL && !mCurrentFileName.equals(openedFileName)) {
                    protocol.ejoysdklog_flush();
                    openedFileName = mCurrentFileName;
                    protocol.ejoysdklog_open(openedFileName);
                }
            } catch (Throwable t) {
                LogUtil.e(TAG, "log action failed: " + t.getMessage());
            }
        }
    }
}
