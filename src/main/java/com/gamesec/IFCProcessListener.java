package com.gamesec;

import java.util.HashMap;

public interface IFCProcessListener {
    void onFCProcessOrNotPreAction(long sessionId, boolean hasUI);

    void onFCProcessOrNotOnAction(long sessionId, DataCollector.WUA_RESPONSE_FCMainAction mainAction, long subAction, HashMap actionInfo);
}
