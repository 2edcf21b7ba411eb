package com.fenvevio.apm.netanalysis.command.net.traceroute;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hops to one host, by TTL: each the time of the probe, and whether it reached the host.
 * toString() is the JSON sent to Lua.
 */
public class TracerouteResult {
    private final String host;
    private final String ip;
    private final JSONArray hops = new JSONArray();
    private boolean reached;

    public TracerouteResult(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    public void addHop(int ttl, boolean reachedHost, long rttMs) {
        JSONObject hop = new JSONObject();
        try {
            hop.put("ttl", ttl);
            hop.put("ip", reachedHost ? ip : "*");
            hop.put("rtt", reachedHost ? rttMs : -1);
        } catch (Exception e) {
            // ignore
        }
        hops.put(hop);
        reached = reached || reachedHost;
    }

    public boolean isReached() {
        return reached;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("host", host);
            json.put("ip", ip);
            json.put("reached", reached);
            json.put("hops", hops);
        } catch (Exception e) {
            // ignore
        }
        return json.toString();
    }
}
