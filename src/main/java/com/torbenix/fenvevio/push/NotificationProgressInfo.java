package com.torbenix.fenvevio.push;

import org.json.JSONObject;

/**
 * Content of one progress notification, from ADD/UPDATE_LOCAL_PROGRESS_NOTIFICATION or the passive
 * presenter: task_id, task_status, ext, short_title, title, left_text, right_text,
 * progress_visibility, progress, task_status_icon (drawable name) and task_action (an action of
 * LocalNotificationProgressService sent by the right icon).
 */
class NotificationProgressInfo {
    int taskId;
    int taskStatus;
    String ext;
    String shortTitle;
    String title;
    String leftText;
    String rightText;
    boolean isProgressVisible;
    int progress;
    String taskIconStr;
    String taskAction;

    static NotificationProgressInfo parse(JSONObject json) {
        NotificationProgressInfo info = new NotificationProgressInfo();
        info.taskId = json.optInt("task_id");
        info.taskStatus = json.optInt("task_status");
        info.ext = json.optString("ext", null);
        info.title = json.optString("title", "");
        info.shortTitle = json.optString("short_title", info.title);
        info.leftText = json.optString("left_text", null);
        info.rightText = json.optString("right_text", null);
        info.isProgressVisible = json.optBoolean("progress_visibility", true);
        info.progress = json.optInt("progress");
        info.taskIconStr = json.optString("task_status_icon", null);
        info.taskAction = json.optString("task_action", null);
        return info;
    }
}
