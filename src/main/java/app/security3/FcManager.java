/*
 * Holds the security SDK components in static fields and routes response headers through the
 * flow-control component. initSecurity must run first: it initializes the SDK, then fetches and
 * configures the unified and FC components. Until it succeeds, fcComponent stays null and
 * processContent does nothing. processContent stores the caller's listener for FcActionCallback to
 * use, then asks the FC component whether the response needs handling. The three static methods
 * lock the class, so setup, listener changes and processing don't overlap.
 */
package app.security3;

import app.device3.DeviceId;

import app.util.Logger2;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.middletier.IUnifiedSecurityComponent;
import com.alibaba.wireless.security.open.middletier.fc.IFCComponent;
import com.alibaba.wireless.security.open.securitybody.ISecurityBodyComponent;
import com.gamesec.DataCollector;
import com.gamesec.IFCProcessListener;
import com.gamesec.StringDecoder;

import java.util.HashMap;

public abstract class FcManager {
    public static final String configKey = StringDecoder.decode("");
    /**
     * Null until initSecurity reaches its FC setup step; processContent checks it before use.
     */
    public static IFCComponent fcComponent = null;
    public static IFCProcessListener listener = null;
    /**
     * Also serves as initSecurity's done flag: once set, later calls return early.
     */
    public static IUnifiedSecurityComponent unifiedComponent = null;

    // Hands the content to the FC component when it asks for it; the result is always false.
    public static synchronized boolean processContent(int responseCode, HashMap headers, IFCComponent.ResponseHeaderType headerType, IFCProcessListener processListener) {
        // Stored before the check so this request's callbacks find the caller's listener; it
        // replaces the previous listener even when no FC processing follows.
        listener = processListener;
        try {
            if (fcComponent != null && fcComponent.needFCProcessOrNot(responseCode, headers, headerType)) {
                FcActionCallback fcActionCallback = new FcActionCallback();
                fcComponent.processFCContent(responseCode, headers, fcActionCallback, headerType);
            }
        } catch (SecException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    public static synchronized void setListener(IFCProcessListener processListener) {
        listener = processListener;
    }

    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
    }

    public static synchronized void initSecurity(Context context) {
        StringDecoder.decode("");
        StringDecoder.decode("");
        // Device id setup runs on every call, before the early return below.
        DeviceId.init(context);
        try {
            if (FcManager.unifiedComponent != null) {
                return;
            }
            // A non-zero result counts as failure: it is logged and the components stay null.
            int ret = SecurityGuardManager.getInitializer().initialize(context);
            if ( ret != 0) {
                Logger2.logInfo(StringDecoder.decode(""), StringDecoder.decode("") + DataCollector.RUN_STATUS.FAIL);
                return;
            }
            else {
                Logger2.logInfo(StringDecoder.decode(""), StringDecoder.decode("") + DataCollector.RUN_STATUS.SUCCESS);
            }
            System.currentTimeMillis();
            SecurityGuardManager instance = SecurityGuardManager.getInstance(context);
            instance.getInterface(ISecurityBodyComponent.class);
            FcManager.unifiedComponent = instance.getInterface(IUnifiedSecurityComponent.class);
            HashMap<String, Object> configMap = new HashMap<String, Object>();
            configMap.put(FcManager.configKey,  "");
            FcManager.unifiedComponent.init(configMap);

            // The FC component is fetched only after the unified component is initialized; setUp
            // gets a single flag set to true.
            FcManager.fcComponent = instance.getInterface(IFCComponent.class);
            HashMap<String, Object> hm2 = new HashMap<String, Object>();
            hm2.put(StringDecoder.decode(""),true );
            FcManager.fcComponent.setUp(context, hm2);
            System.currentTimeMillis();
            StringDecoder.decode("");
            StringDecoder.decode("");

        } catch (Throwable th) {
            Logger2.logError(StringDecoder.decode(""), StringDecoder.decode(""));
            th.printStackTrace();
        }
    }
}
