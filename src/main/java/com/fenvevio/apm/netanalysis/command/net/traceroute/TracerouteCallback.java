package com.fenvevio.apm.netanalysis.command.net.traceroute;

import com.fenvevio.apm.netanalysis.command.bean.UCommandStatus;

public interface TracerouteCallback {
    void onTracerouteFinish(TracerouteResult result, UCommandStatus status);
}
