package com.fenvevio.apm.netanalysis.command.net.ping;

import com.fenvevio.apm.netanalysis.command.bean.UCommandStatus;

public interface PingCallback {
    void onPingFinish(PingResult result, UCommandStatus status);
}
