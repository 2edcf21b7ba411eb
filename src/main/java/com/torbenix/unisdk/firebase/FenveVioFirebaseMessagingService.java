/*
 * Receives Firebase Cloud Messaging callbacks and forwards incoming messages to VendorSDK.onEvent
 * as JSON, while the deletion, send, error and token callbacks only log. A message carrying a
 * notification payload becomes EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP with title, content and
 * ext; a data-only message becomes EVT_ON_SERVER_MESSAGE with ext alone. In both cases ext comes
 * from parseExtra, which keeps only the prefixed data keys.
 */
package com.torbenix.unisdk.firebase;

import android.text.TextUtils;

import com.torbenix.fenvevio.utils.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenveVioFirebaseMessagingService extends FirebaseMessagingService {
    private static final String tag = "EjoyFirebaseMsgService";
    private static final String EJOY_PREFIX = "ejoy:";

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        LogUtil.i(tag, "onDeletedMessages");
    }

    // Collects the data entries whose keys start with the ejoy prefix, with the prefix removed.
    private JSONObject parseExtra(RemoteMessage remoteMessage) {
        // Example: data {"ejoy:level":"5","other":"x","ejoy:":"y"} yields {"level":"5"}, because
        // unprefixed keys are skipped and a bare prefix leaves an empty key.
        JSONObject jsonExt = new JSONObject();
        Map<String, String> dicExt = remoteMessage.getData();
        if (dicExt.size() > 0) {
            // An exception stops the loop, and the entries collected so far are still returned.
            try {
                Iterator<Map.Entry<String, String>> it = dicExt.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    if (!key.startsWith(EJOY_PREFIX)) {
                        continue;
                    }
                    key = key.substring(EJOY_PREFIX.length());
                    if (!TextUtils.isEmpty(key)) {
                        jsonExt.put(key, entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonExt;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        LogUtil.i(tag, "onMessageReceived, message from: " + remoteMessage.getFrom());
        // The presence of a notification payload selects which event is sent.
        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        if (remoteNotification != null) {
            LogUtil.i(tag, "remoteNotification is not null");
            LogUtil.i(tag, "title: " + remoteNotification.getTitle());
            LogUtil.i(tag, "body: " + remoteNotification.getBody());

            try {

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("title", remoteNotification.getTitle());
                jsonParam.put("content", remoteNotification.getBody());
                // ext is an empty object when no data key carries the prefix.
                jsonParam.put("ext", parseExtra(remoteMessage));

                VendorSDK.onEvent("EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP", jsonParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.i(tag, "remoteNotification is null");
            Map<String, String> dataMap = remoteMessage.getData();
            // A data-only message with no data entries sends no event at all.
            if (dataMap.size() > 0) {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("ext", parseExtra(remoteMessage));

                    VendorSDK.onEvent("EVT_ON_SERVER_MESSAGE", jsonParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);

        LogUtil.i(tag, "onMessageSent: " + s);

    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);

        LogUtil.i(tag, "onSendError, msg: " + s);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The new token is only logged and is not passed to VendorSDK.
        LogUtil.i(tag, "onTokenRefresh:" + s);
    }
}
