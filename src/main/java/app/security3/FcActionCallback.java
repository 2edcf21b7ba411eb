/*
 * Relays flow-control callbacks from the security SDK's FC component to the listener held in
 * FcManager.listener. onPreAction forwards the process-or-not decision unchanged. onAction maps
 * the SDK's main action onto DataCollector's constant of the same name and passes the request id,
 * sub action and extras through.
 */
package app.security3;

import com.alibaba.wireless.security.open.middletier.fc.FCAction;
import com.alibaba.wireless.security.open.middletier.fc.IFCActionCallback;
import com.gamesec.DataCollector;

import java.util.HashMap;

public final class FcActionCallback implements IFCActionCallback {
    @Override
    public final void onAction(long requestId, FCAction.FCMainAction mainAction, long subAction, HashMap extras) {
        // Each known action maps one-to-one by name; any other value falls to default and is
        // dropped, so it reaches no listener.
        switch (mainAction) {
            case SUCCESS:
                FcManager.listener.onFCProcessOrNotOnAction(requestId, DataCollector.WUA_RESPONSE_FCMainAction.SUCCESS, subAction, extras);
                return;
            case FAIL:
                FcManager.listener.onFCProcessOrNotOnAction(requestId, DataCollector.WUA_RESPONSE_FCMainAction.FAIL, subAction, extras);
                return;
            case CANCEL:
                FcManager.listener.onFCProcessOrNotOnAction(requestId, DataCollector.WUA_RESPONSE_FCMainAction.CANCEL, subAction, extras);
                return;
            case RETRY:
                FcManager.listener.onFCProcessOrNotOnAction(requestId, DataCollector.WUA_RESPONSE_FCMainAction.RETRY, subAction, extras);
                return;
            case TIMEOUT:
                FcManager.listener.onFCProcessOrNotOnAction(requestId, DataCollector.WUA_RESPONSE_FCMainAction.TIMEOUT, subAction, extras);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPreAction(long requestId, boolean shouldProcess) {
        // The static listener is read when the callback fires, so a later setListener or
        // processContent call redirects pending callbacks.
        FcManager.listener.onFCProcessOrNotPreAction(requestId, shouldProcess);
    }
}
