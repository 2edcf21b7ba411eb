package cn.melbenex.sdk.export;

import java.util.Map;

/** The XData SDK as the JF vendor's state machine drives it. */
public interface IXDataSdk {
    void init(InitParam initParam, AgaConfig config);

    void onResume();

    void onPause();

    void onDestroy();

    void update(InitParam updateParam);

    /** priority 3 uploads at once. */
    void commitEvent(String event, Map<String, Object> params, int priority);

    void startService(AgaConfig config);

    void updateConfig(AgaConfig config);

    void onForegroundStateChanged(boolean isForeground);
}
