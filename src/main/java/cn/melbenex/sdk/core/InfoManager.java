package cn.melbenex.sdk.core;

import android.content.Context;
import android.os.Build;

import cn.melbenex.sdk.d.device.OaidHelper;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.utils.ContextHolder;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game, channel, account and device values of the events, kept from the InitParams the SDK is
 * given. An update changes only the values it carries.
 */
public class InfoManager {
    private static final InfoManager INSTANCE = new InfoManager();

    private final InitParam param = new InitParam();

    public static InfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void update(InitParam update) {
        if (update == null) {
            return;
        }
        for (Field field : InitParam.class.getFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(update);
                if (value != null && !(value instanceof Integer && (Integer) value == -1)) {
                    field.set(param, value);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    public synchronized String get(String name) {
        try {
            Object value = InitParam.class.getField(name).get(param);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    public Info gameInfo() {
        return new Info("appId", "gameId", "sdkVer", "apkBuildSeq", "serverId", "serverName",
                "instantMode", "cloudRunMode", "cloudGameMode");
    }

    public Info channelInfo() {
        return new Info("channelId", "subChannelId", "channelBrand", "bizSrc", "ptid",
                "channelPkgType", "installReferrer");
    }

    public Info accountInfo() {
        return new Info("accountId", "personId", "roleId", "roleName", "roleLevel", "openId",
                "chUserType", "chuid", "ucId");
    }

    public Info cddpInfo() {
        return new Info("si", "wxScene", "dyScene", "apiToken");
    }

    public DeviceInfo deviceInfo() {
        return new DeviceInfo();
    }

    /** The named InitParam values that are set. */
    public class Info {
        private final String[] names;

        Info(String... names) {
            this.names = names;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            for (String name : names) {
                String value = get(name);
                if (value != null) {
                    try {
                        json.put(name, value);
                    } catch (JSONException ignored) {
                    }
                }
            }
            return json;
        }
    }

    public class DeviceInfo extends Info {
        DeviceInfo() {
            super("system");
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put("os", "android");
                json.put("osVer", Build.VERSION.RELEASE);
                json.put("model", Build.MODEL);
                json.put("brand", Build.BRAND);
                JSONObject target;
                synchronized (InfoManager.this) {
                    target = param.targetDeviceInfo;
                }
                if (target != null) {
                    Iterator<String> keys = target.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        json.put(key, target.opt(key));
                    }
                }
            } catch (JSONException ignored) {
            }
            return json;
        }

        /** Device values plus the OAID, for startup and install events. */
        public JSONObject toStartupJson() {
            JSONObject json = toJson();
            Context context = ContextHolder.getContext();
            if (context != null) {
                try {
                    json.put("oaid", OaidHelper.getOaid(context));
                } catch (JSONException ignored) {
                }
            }
            return json;
        }
    }
}
