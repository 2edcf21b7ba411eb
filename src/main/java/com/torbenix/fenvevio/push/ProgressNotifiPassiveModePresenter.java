/*
 * Turns download state events into a progress-bar notification for passive mode. A caller passes
 * an event JSON to the singleton's setup method. That method parses it into a ProgressPresentInfo
 * holding sizes, text templates and display options. When the event lists task ids, it also
 * registers an EjoyHttp listener that forwards every state change to that object.
 * onDownloadStateChange filters and throttles events and updates byte and count totals under the
 * object's monitor. updateNotification then works out progress and an averaged speed under a
 * static lock, fills placeholder values and gives a getProgressInfo JSON to
 * LocalNotificationManager, stopping foreground mode once every listed task has finished.
 */
package com.torbenix.fenvevio.push;

import com.torbenix.fenvevio.EjoyConst;
import android.content.Context;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyHttp;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.EjoyUtils;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 包含进度信息，动态数据的通知栏展示对象
 */
public class ProgressNotifiPassiveModePresenter {

    private final static String TAG = "ProgressNotifiPresenter";

    /**
     * Created eagerly when the class loads; with the constructor private, getInstance always
     * returns this one object.
     */
    private static ProgressNotifiPassiveModePresenter mInstance = new ProgressNotifiPassiveModePresenter();

    /**
     * Replaced on each setup call that has task ids; a listener from an earlier call keeps the
     * info object it was built with.
     */
    private PresenterDownloadStateChangeListener mDownloadStateChangeListener;

    private ProgressPresentInfo mProgressPresentInfo;

    /**
     * Minimum gap in milliseconds between "downloading" events that get through
     * onDownloadStateChange; complete and failed events are not held back by it.
     */
    private static final long PROCESS_DOWNLOADING_INTERVAL = 1000;

    private ProgressNotifiPassiveModePresenter() {
    }

    public static ProgressNotifiPassiveModePresenter getInstance() {
        return mInstance;
    }

    /**
     * 注册进度回调并返回进度动态数字替换对象
     */
    public ProgressPresentInfo setupPassiveModeNotificationPresenterInfo(Context ctx, JSONObject eventParams) {
        ProgressPresentInfo progressPresentInfo = ProgressPresentInfo.parseInfo(eventParams);
        // Stored before the null check, so a parse that returns null also clears any info kept
        // from an earlier call.
        mProgressPresentInfo = progressPresentInfo;
        if (progressPresentInfo == null) return null;
        // The listener is registered only when the event had a "task_ids" object; otherwise the
        // returned info gets no live progress events from this method.
        if (progressPresentInfo.initProgressPresenterDownloadingList != null) {
            mDownloadStateChangeListener = new PresenterDownloadStateChangeListener(mProgressPresentInfo);
            EjoyHttp.registerDownloadStateChangeListener(mDownloadStateChangeListener);
        }
        return mProgressPresentInfo;
    }

    public void setProgressInfo(ProgressPresentInfo progressInfo) {

    }

    private static class PresenterDownloadStateChangeListener implements EjoyHttp.DownloadStateChangeListener {

        protected ProgressPresentInfo mProgressPresentInfo;

        public PresenterDownloadStateChangeListener(ProgressPresentInfo mProgressPresentInfo) {
            this.mProgressPresentInfo = mProgressPresentInfo;
        }

        @Override
        public void onDownloadStateChanged(String taskId, EjoyHttp.DownloadStateInfo downloadState) {
            // Forwards on the EjoyHttp callback's thread; the info object guards its own shared
            // state.
            if (mProgressPresentInfo == null) return;
            mProgressPresentInfo.onDownloadStateChange(taskId, downloadState);
        }
    }

    /**
     * 展示数据的信息对象
     */
    public static class ProgressPresentInfo {

        /**
         * Minimum gap in milliseconds between posted notification updates, unless every task has
         * finished.
         */
        private static final int NOTIFICATION_UPDATE_INTERVAL = 500;
        /**
         * 初始状态的进度信息
         */
        public JSONObject initProgressInfo;
        public JSONObject initDownloadingListInfo;
        /**
         * Map from task id to a flag; only ids whose value reads as true are counted by
         * onDownloadStateChange, and its key count sets totalDownloadingCount.
         */
        public JSONObject initProgressPresenterDownloadingList;
        public int initProgress;
        private NotificationPresentInfo mNotificationPresentInfo;
        /**
         * 任务整个下载过程的总大小
         */
        public long initTotalSize;
        /**
         * 任务的初始已下载的大小
         */
        public long initDownloadingSize;

        /**
         * Seeded in parseInfo with the initial downloaded size, so bytes fetched before setup
         * still count toward progress; each completed task then adds its full total size.
         */
        public long finishDownloadingSize;

        /**
         * Ids currently counted as finished, so a later "downloading" event for the same id can
         * undo its finished bytes and count.
         */
        public ConcurrentHashMap<String, Boolean> finishDownloadingMap = new ConcurrentHashMap<>();

        public double lastUpdateDownloadSpeedKps;
        public long avgSpeedCalcurateTimes = 0;
        public JSONObject initPresentInfoData;
        public JSONObject initPresentInfoConvert;
        private int notifyTaskId;

        /**
         * When finishCount equals totalDownloadingCount, updateNotification treats the whole job
         * as done.
         */
        public AtomicInteger finishCount = new AtomicInteger(0);
        public AtomicInteger totalDownloadingCount = new AtomicInteger(0);

        /**
         * Latest downloaded byte count of each task still in progress; summed with
         * finishDownloadingSize to get the current total.
         */
        public ConcurrentHashMap<String, Long> unfinishedDownloadingSize = new ConcurrentHashMap<>();

        /**
         * Byte total at the last speed sample; the growth since then, divided by elapsed time,
         * gives the next speed reading.
         */
        public long lastUpdateDownloadingSize;
        /**
         * Zero until the first post, which is how updateNotification detects the first post after
         * setup.
         */
        public AtomicLong lastUpdateNotificationTime = new AtomicLong(0);
        /**
         * Static, so updateNotification calls on every ProgressPresentInfo instance share one lock
         * and never post at the same time.
         */
        private final static Object mNofiyLock = new Object();

        //被动的更新，只更新本地通知栏
        public boolean nativeUpdateOnly = false;
        public boolean isProgressVisible = true;
        public boolean isStatusIconVisible = true;

        /**
         * Time of the last event let through by onDownloadStateChange's throttle, of any state.
         */
        public long lastUpdateDownloadingProgressTime = 0;

        /**
         * Returns null when "present_info" is missing; every other section is optional, and
         * missing sizes, counts and options keep their defaults.
         */
        public static ProgressPresentInfo parseInfo(JSONObject eventInfo) {
            JSONObject presentInfoJsonObj = eventInfo.optJSONObject("present_info");
            JSONObject progressInfo = eventInfo.optJSONObject("progress_info");
            JSONObject presentInfoData = eventInfo.optJSONObject("present_info_data");

            if (presentInfoJsonObj == null) {
                return null;
            }

            ProgressPresentInfo progressPresentInfo = new ProgressPresentInfo();
            progressPresentInfo.initProgressInfo = progressInfo;
            if (progressInfo != null) {
                progressPresentInfo.initTotalSize = progressInfo.optLong("total_size", 0);
                progressPresentInfo.initDownloadingSize = progressInfo.optLong("downloading_size", 0);
                // Starts the finished total at the bytes already downloaded; for example
                // downloading_size 50 MiB of total_size 200 MiB gives progress 25 once the first
                // update runs.
                progressPresentInfo.finishDownloadingSize = progressPresentInfo.initDownloadingSize;
                progressPresentInfo.initProgress = progressInfo.optInt("progress", 0);
            }

            progressPresentInfo.initPresentInfoData = presentInfoData;
            progressPresentInfo.initPresentInfoConvert = eventInfo.optJSONObject("present_info_convert");
            // Notification id used in the payload; 1000 when "present_info" has no "task_id".
            progressPresentInfo.notifyTaskId = presentInfoJsonObj.optInt("task_id", 1000);

            JSONObject downloadingList = eventInfo.optJSONObject("downloading_list_info");
            progressPresentInfo.initDownloadingListInfo = downloadingList;
            JSONObject opts = eventInfo.optJSONObject("opts");
            if (opts != null) {
                progressPresentInfo.nativeUpdateOnly = opts.optBoolean("native_update_only", false);
                progressPresentInfo.isProgressVisible = opts.optBoolean("is_progress_visible", true);
                progressPresentInfo.isStatusIconVisible = opts.optBoolean("is_status_icon_visible", true);
            }
            if (downloadingList != null) {
                JSONObject taskIds = downloadingList.optJSONObject("task_ids");
                progressPresentInfo.initProgressPresenterDownloadingList = taskIds;
                // With an empty "task_ids" object the count is 0, which matches finishCount's
                // start value, so the first update that gets through reports the job as complete.
                progressPresentInfo.totalDownloadingCount.set(taskIds == null ? 0 : taskIds.length());
            }
            progressPresentInfo.mNotificationPresentInfo = NotificationPresentInfo.parseInfo(presentInfoJsonObj);
            return progressPresentInfo;
        }

        public JSONObject getInitNotifyProgressInfo() {

            // Uses the raw present_info_data and the initial progress, with no size or speed
            // substitution, for the notification shown before any event arrives.
            JSONObject progressInfo = getProgressInfo(initPresentInfoData, initProgressInfo != null ? initProgressInfo.optInt("progress", 0) : 0);
            return progressInfo;
        }

        public JSONObject getProgressInfo(JSONObject progressData, int progress) {
            JSONObject notifyProgressInfo = new JSONObject();
            String taskTitle, leftText, rightText;
            boolean progressVisibility = this.isProgressVisible;
            boolean statusIconVisibility = this.isStatusIconVisible;
            // At exactly 100 the completion templates are used and both the progress bar and the
            // status icon are hidden, whatever the opts flags say.
            if (progress == 100) {
                taskTitle = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.completeTitleTxtPlaceHolder, progressData);
                leftText = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.completeLeftTxtPlaceHolder, progressData);
                rightText = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.completeRightTxtPlaceHolder, progressData);
                progressVisibility = false;
                statusIconVisibility = false;
            } else {
                taskTitle = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.titleTxtPlaceHolder, progressData);
                leftText = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.leftTxtPlaceHolder, progressData);
                rightText = EjoyUtils.replaceContentPlaceHolders(mNotificationPresentInfo.rightTxtPlaceHolder, progressData);
            }
            // A null icon name is stored when the icon is hidden, either by opts or by completion.
            String taskStateIconResName = statusIconVisibility ? "epn_stop_service" : null;
            JsonUtil.pubObject(notifyProgressInfo, "title", taskTitle);
            JsonUtil.pubObject(notifyProgressInfo, "left_text", leftText);
            JsonUtil.pubObject(notifyProgressInfo, "right_text", rightText);
            // Status and action are fixed here, so every update carries the stop-service action
            // whatever the download state is.
            JsonUtil.pubObject(notifyProgressInfo, "task_status", 1);
            JsonUtil.pubObject(notifyProgressInfo, "task_action", LocalNotificationProgressService.ACTION_STOP_SERVICE);
            JsonUtil.pubObject(notifyProgressInfo, "task_id", notifyTaskId);
            JsonUtil.pubObject(notifyProgressInfo, "task_status_icon", taskStateIconResName);
            JsonUtil.pubObject(notifyProgressInfo, "progress", progress);
            JsonUtil.pubObject(notifyProgressInfo, "progress_visibility", progressVisibility);

            return notifyProgressInfo;
        }

        public void onDownloadStateChange(String taskId, EjoyHttp.DownloadStateInfo downloadState) {
            // With a task list, only ids mapped to a true value pass; without one, any non-empty
            // id passes. Events in states other than complete, downloading and failed are dropped
            // below.
            if (!TextUtils.isEmpty(taskId) && (initProgressPresenterDownloadingList == null || initProgressPresenterDownloadingList.optBoolean(taskId))) {
                long thisTime = System.currentTimeMillis();
                // Downloading events are throttled against the last event let through in any
                // state; for example events at 0, 600 and 1200 ms let through only the first and
                // third.
                boolean timeTrigger = "downloading".equals(downloadState.state) && (thisTime - lastUpdateDownloadingProgressTime > PROCESS_DOWNLOADING_INTERVAL);
                if ("complete".equals(downloadState.state) || timeTrigger || "failed".equals(downloadState.state)) {
                    // Stamped before the lock, so a complete or failed event also resets the
                    // downloading throttle window.
                    lastUpdateDownloadingProgressTime = thisTime;
                    // Keeps the size totals, the finished map and finishCount consistent with each
                    // other when events arrive from several threads.
                    synchronized (this) {
                        long totalSize = downloadState.totalSize;
                        long downloadingSize = downloadState.downloadingSize;
                        // A completed task moves its bytes from the partial map into
                        // finishDownloadingSize as its full totalSize. finishCount counts complete
                        // events, less those taken back when the id reports downloading again.
                        if ("complete".equals(downloadState.state)) {
                            finishCount.addAndGet(1);
                            finishDownloadingSize += totalSize;
                            unfinishedDownloadingSize.remove(taskId);
                            finishDownloadingMap.put(taskId, true);
                        } else if ("downloading".equals(downloadState.state)) {
                            unfinishedDownloadingSize.size();
                            unfinishedDownloadingSize.put(taskId, downloadingSize);
                            unfinishedDownloadingSize.size();
                            // A task already counted as finished that reports downloading again
                            // has its total size taken back out of finishDownloadingSize and its
                            // completion taken back out of finishCount. From
                            // then on its bytes are counted only through
                            // unfinishedDownloadingSize, so they are never counted twice.
                            if (finishDownloadingMap.containsKey(taskId) && downloadState.totalSize > 0) {
                                finishDownloadingSize -= downloadState.totalSize;
                                finishDownloadingMap.remove(taskId);
                                finishCount.decrementAndGet();
                            }
                        } else if ("failed".equals(downloadState.state) && downloadState.errCode == EjoyConst.FenvevioErrorCodes.ERROR_FILE_MD5_MISMATCH) {
                            // Only an MD5 mismatch drops the task's partial bytes; other failures
                            // leave its last reported size in the total and just trigger an
                            // update.
                            int beforeSize = unfinishedDownloadingSize.size();
                            unfinishedDownloadingSize.remove(taskId);
                            LogUtil.d(TAG, "onDownloadStateChange failed, unfinish size:" + unfinishedDownloadingSize.size());
                            LogUtil.d(TAG, "onDownloadStateChange taskId failed, remove it:" + taskId + ", beforeSize:" + beforeSize + ", afterSize:" + unfinishedDownloadingSize.size());
                        }
                    }
                    updateNotification(taskId, downloadState.state);
                }
            }
        }

        private void updateNotification(String taskId, String downloadState) {
            // Proceeds only when nativeUpdateOnly is set, or when the SDK is both in passive mode
            // and stopped.
            if (!nativeUpdateOnly && (!FenveVio.getInstance().isPassiveMode() || !FenveVio.getInstance().isStopped())) {
                return;
            }
            //Updating interval more than NOTIFICATION_UPDATE_INTERVAL mills
            long thisTime = System.currentTimeMillis();
            long timeout = thisTime - lastUpdateNotificationTime.get();
            boolean isTotalComplete = false;
            // Compares counts only, so it is true as soon as as many complete events have arrived
            // as there are listed ids.
            if (finishCount.get() == totalDownloadingCount.get()) {
                isTotalComplete = true;
            }

            // Cheap check without the lock; any one of the four conditions lets the event into the
            // locked section, where the timing is checked again.
            if ("failed".equals(downloadState) || "complete".equals(downloadState) || timeout > NOTIFICATION_UPDATE_INTERVAL || isTotalComplete) {
                synchronized (mNofiyLock) {
                    // Time is read again under the lock so that two threads arriving together
                    // cannot both see the interval as elapsed and both post.
                    thisTime = System.currentTimeMillis();
                    timeout = thisTime - lastUpdateNotificationTime.get();
                    boolean needUpdateAvgSpeed = false;
                    if (timeout > NOTIFICATION_UPDATE_INTERVAL) {
                        needUpdateAvgSpeed = true;
                    }
                    if (needUpdateAvgSpeed) {
                        // The post time is moved forward only when a new post is due, so calls
                        // inside the window leave the next due time unchanged.
                        lastUpdateNotificationTime.set(thisTime);
                    }
                    int progress;
                    double speedKbps = 0;
                    double avgSpeedKbps = 0;
                    long downloadingSize;
                    String downloadKbpsFormatted;
                    if (isTotalComplete) {
                        // Completion shows the full total and resets the speed average, so a later
                        // job on this object starts a fresh average.
                        downloadingSize = initTotalSize;
                        progress = 100;
                        lastUpdateDownloadingSize = initTotalSize;
                        lastUpdateDownloadSpeedKps = 0d;
                        avgSpeedCalcurateTimes = 0;
                        downloadKbpsFormatted = "0";
                    } else {
                        long finishSize = finishDownloadingSize;
                        long unfinishedSize = 0;
                        for (long currentUnfinishedSize : unfinishedDownloadingSize.values()) {
                            unfinishedSize += currentUnfinishedSize;
                        }
                        downloadingSize = finishSize + unfinishedSize;
                        // Integer truncation of the percentage; for example 99 MiB of 200 MiB
                        // gives 49.5, shown as 49. A zero initTotalSize gives NaN or Infinity,
                        // which the int cast turns into 0 or Integer.MAX_VALUE.
                        progress = (int) ((double) downloadingSize / initTotalSize * 100);
                        long sizeDiff = downloadingSize - lastUpdateDownloadingSize;
                        if (needUpdateAvgSpeed && timeout == thisTime) {
                            // First post after setup: there is no earlier post time, so only the
                            // baseline size is recorded.
                            lastUpdateDownloadingSize = downloadingSize;
                            avgSpeedKbps = lastUpdateDownloadSpeedKps;
                        } else if (needUpdateAvgSpeed && sizeDiff > 0) {
                            // Bytes over elapsed milliseconds with both divided by 1024; for
                            // example 1,048,576 bytes in 1024 ms gives 1024.0.
                            speedKbps = (double) sizeDiff / 1024 / ((double) timeout / 1024);
                            lastUpdateDownloadingSize = downloadingSize;
                            // A zero average means no sample yet, so the first reading becomes the
                            // starting average.
                            if (lastUpdateDownloadSpeedKps == 0) {
                                lastUpdateDownloadSpeedKps = speedKbps;
                            }
                            avgSpeedCalcurateTimes++;
                            // Running mean: the new average is the old one moved by the sample's
                            // difference over the sample count; for example samples 100 then 200
                            // give 100 + (200 − 100) / 2 = 150.
                            avgSpeedKbps = lastUpdateDownloadSpeedKps + (speedKbps - lastUpdateDownloadSpeedKps) / avgSpeedCalcurateTimes;
                            lastUpdateDownloadSpeedKps = avgSpeedKbps;
                        } else {
                            // No time window passed or no new bytes, so the previous average is
                            // shown again instead of a zero reading.
                            avgSpeedKbps = lastUpdateDownloadSpeedKps;
                        }
                        // One decimal place in the default locale, so the decimal separator
                        // follows the device locale.
                        downloadKbpsFormatted = String.format("%.1f", avgSpeedKbps);
                    }

                    LogUtil.d(TAG, "onDownloadStateChange taskId before present:" + taskId + ", state:" + downloadState + ", downloading_size:" + downloadingSize + ", total_size:" + initTotalSize + ", finishDownloadingSize:" + finishDownloadingSize + ", avgspeed:" + downloadKbpsFormatted + ", realspeed:" + speedKbps + ", progress:" + progress + ", finishCount:" + finishCount + ", totalCount:" + totalDownloadingCount + "\uff0c isTotalComplete\uff1a" + isTotalComplete);
                    JSONObject progressData = initPresentInfoData;
                    JSONObject presentConvertInfos = initPresentInfoConvert;
                    JSONObject normalizeProgressData = new JSONObject();
                    // Without both the data template and the convert map the placeholder object
                    // stays empty, so the templates get no values from here.
                    if (progressData != null && presentConvertInfos != null) {
                        Iterator<String> iterator = progressData.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object placeHolderValue = null;
                            // A key in the convert map takes its value from a live size named by
                            // "origin_key"; any other origin key leaves the value null.
                            if (presentConvertInfos.has(key)) {
                                JSONObject convertInfo = presentConvertInfos.optJSONObject(key);
                                String originKey = convertInfo.optString("origin_key");
                                String targetUnit = convertInfo.optString("target_unit");
                                if ("downloading_size".equals(originKey)) {
                                    if (PresentConvertInfo.UNIT_MEGA.equals(targetUnit)) {
                                        // Bytes to MiB with one decimal; for example 52,428,800
                                        // bytes becomes "50.0".
                                        placeHolderValue = String.format("%.1f", (double) downloadingSize / 1024 / 1024);
                                    } else {
                                        placeHolderValue = downloadingSize;
                                    }
                                } else if ("total_size".equals(originKey)) {
                                    long tmpSize = initTotalSize;
                                    if (PresentConvertInfo.UNIT_MEGA.equals(targetUnit)) {
                                        placeHolderValue = String.format("%.1f", (double) tmpSize / 1024 / 1024);
                                    } else {
                                        placeHolderValue = tmpSize;
                                    }
                                }
                            } else {
                                // Keys not in the convert map: "speed" and "progress" take the
                                // live values and all other keys copy their template values
                                // unchanged.
                                if ("speed".equals(key)) {
                                    placeHolderValue = downloadKbpsFormatted;
                                } else if ("progress".equals(key)) {
                                    placeHolderValue = progress;
                                } else {
                                    placeHolderValue = progressData.opt(key);
                                }
                            }
                            JsonUtil.pubObject(normalizeProgressData, key, placeHolderValue);
                        }
                    }
                    // The payload is built even when no post happens below.
                    JSONObject notifyProgressInfo = getProgressInfo(normalizeProgressData, progress);
                    // Posts only when the interval has elapsed or every task has finished, so
                    // complete and failed events inside the 500 ms window update totals without
                    // posting.
                    if (needUpdateAvgSpeed || isTotalComplete) {
                        LocalNotificationManager.updateProgressBarNotification(FenveVio.getInstance().getCtx(), notifyProgressInfo);
                    }
                    // Ends foreground mode after the 100% notification has been posted.
                    if (isTotalComplete) {
                        LocalNotificationManager.stopForeground(FenveVio.getInstance().getCtx(), null);
                    }
                }
            }
        }
    }

    /**
     * 展示在通知栏上的文本信息对象
     */
    public static class NotificationPresentInfo {
        public String titleTxtPlaceHolder;
        public String titleTxt;
        public String leftTxtPlaceHolder;
        public String rightTxtPlaceHolder;
        public String completeTitleTxtPlaceHolder;
        public String completeLeftTxtPlaceHolder;
        public String completeRightTxtPlaceHolder;


        public static NotificationPresentInfo parseInfo(JSONObject presentInfoObj) {
            NotificationPresentInfo notificationPresentInfo = new NotificationPresentInfo();
            // Every key missing from present_info defaults to an empty template string.
            notificationPresentInfo.titleTxtPlaceHolder = presentInfoObj.optString("title_txt_placeholder", "");
            notificationPresentInfo.leftTxtPlaceHolder = presentInfoObj.optString("left_txt_placeholder", "");
            notificationPresentInfo.rightTxtPlaceHolder = presentInfoObj.optString("right_txt_placeholder", "");
            notificationPresentInfo.completeTitleTxtPlaceHolder = presentInfoObj.optString("complete_title_txt_placeholder", "");
            notificationPresentInfo.completeLeftTxtPlaceHolder = presentInfoObj.optString("complete_left_txt_placeholder", "");
            notificationPresentInfo.completeRightTxtPlaceHolder = presentInfoObj.optString("complete_right_txt_placeholder", "");
            notificationPresentInfo.titleTxt = presentInfoObj.optString("title_txt_static", "");
            return notificationPresentInfo;
        }
    }

    /**
     * 动态可替换的数字类型的信息转换对象
     */
    public static class PresentConvertInfo {

        /**
         * "target_unit" value that makes updateNotification show a size as MiB with one decimal
         * instead of raw bytes.
         */
        public static final String UNIT_MEGA = "mega";

        public String originKey;
        public String targetUnit;

        public PresentConvertInfo(String originKey, String targetUnit) {
            this.originKey = originKey;
            this.targetUnit = targetUnit;
        }
    }
}
