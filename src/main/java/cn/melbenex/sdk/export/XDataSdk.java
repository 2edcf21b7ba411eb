/*
 * Exposes SDK version strings and returns the SdkConfig singleton as the public IXDataSdk entry.
 */
package cn.melbenex.sdk.export;

import cn.melbenex.sdk.core.SdkConfig;

public class XDataSdk {

    public static final String VERSION = "2.0.42";
    /**
     * Underscores are only digit separators, so BUILD is "260513120233".
     */
    public static final String BUILD = String.valueOf(260_5131_2023_3L);

    public static IXDataSdk getInstance() {
        return SdkConfig.getInstance();
    }

}
