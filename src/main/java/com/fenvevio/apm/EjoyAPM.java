package com.fenvevio.apm;

import android.content.Context;

import com.fenvevio.apm.netanalysis.command.bean.UCommandStatus;
import com.fenvevio.apm.netanalysis.command.net.ping.PingCallback;
import com.fenvevio.apm.netanalysis.command.net.ping.PingResult;
import com.fenvevio.apm.netanalysis.command.net.traceroute.TracerouteCallback;
import com.fenvevio.apm.netanalysis.command.net.traceroute.TracerouteResult;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Network diagnostics: ping (echo probes) and traceroute (probes with a growing TTL until the
 * host answers), run on background threads, each answered once through its callback.
 */
public class EjoyAPM {
    static final int PING_COUNT = 4;
    static final int TIMEOUT_MS = 1000;
    static final int MAX_HOPS = 30;

    private static final EjoyAPM sInstance = new EjoyAPM();

    private ExecutorService mExecutor;

    public static EjoyAPM getInstance() {
        return sInstance;
    }

    public void init(Context context) {
    }

    public synchronized void register() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
    }

    public void ping(final String host, final PingCallback callback) {
        if (!post(new Runnable() {
            @Override
            public void run() {
                InetAddress address;
                try {
                    address = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    callback.onPingFinish(null, UCommandStatus.CMD_STATUS_UNKNOWN_HOST);
                    return;
                }
                PingResult result = new PingResult(host, address.getHostAddress());
                for (int i = 0; i < PING_COUNT; i++) {
                    long start = System.currentTimeMillis();
                    result.addEcho(probe(address, 0) ? System.currentTimeMillis() - start : -1);
                }
                callback.onPingFinish(result, result.getReceived() > 0
                        ? UCommandStatus.CMD_STATUS_SUCCESSFUL : UCommandStatus.CMD_STATUS_FAILED);
            }
        })) {
            callback.onPingFinish(null, UCommandStatus.CMD_STATUS_NOT_REGISTERED);
        }
    }

    public void traceroute(final String host, final TracerouteCallback callback) {
        if (!post(new Runnable() {
            @Override
            public void run() {
                InetAddress address;
                try {
                    address = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    callback.onTracerouteFinish(null, UCommandStatus.CMD_STATUS_UNKNOWN_HOST);
                    return;
                }
                TracerouteResult result = new TracerouteResult(host, address.getHostAddress());
                for (int ttl = 1; ttl <= MAX_HOPS && !result.isReached(); ttl++) {
                    long start = System.currentTimeMillis();
                    boolean reached = probe(address, ttl);
                    result.addHop(ttl, reached, System.currentTimeMillis() - start);
                }
                callback.onTracerouteFinish(result, result.isReached()
                        ? UCommandStatus.CMD_STATUS_SUCCESSFUL : UCommandStatus.CMD_STATUS_FAILED);
            }
        })) {
            callback.onTracerouteFinish(null, UCommandStatus.CMD_STATUS_NOT_REGISTERED);
        }
    }

    // one echo probe (ICMP where allowed, else a TCP echo connection); ttl 0 means no limit
    private static boolean probe(InetAddress address, int ttl) {
        try {
            return address.isReachable(null, ttl, TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized boolean post(Runnable task) {
        if (mExecutor == null) {
            return false;
        }
        mExecutor.execute(task);
        return true;
    }
}
