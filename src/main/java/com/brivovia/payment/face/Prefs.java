/*
 * Holds shared-preference key names and the log upload address; LOG_SERVER is not final, so it can
 * be changed at runtime.
 */
package com.brivovia.payment.face;

/**
 * Description:通用配置中心
 * 存放通用变量
 */
public class Prefs {
    public static final String SHARE_PREF_FILE_NAME_INIT = "Init";
    public static final String SHARE_PREF_USERID = "userid";
    public static String LOG_SERVER = "https://log.payment.example/sdk/logv3.htm";// 流水日志上报地址 (默认为接口正式地址)
}
