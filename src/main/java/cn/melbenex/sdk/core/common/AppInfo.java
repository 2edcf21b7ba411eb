package cn.melbenex.sdk.core.common;

import cn.melbenex.sdk.core.InfoManager;

public class AppInfo {
    public static String getAppId() {
        return InfoManager.getInstance().get("appId");
    }

    public static String getSource() {
        return InfoManager.getInstance().get("bizSrc");
    }
}
