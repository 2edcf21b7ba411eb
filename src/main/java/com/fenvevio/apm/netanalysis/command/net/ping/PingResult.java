package com.fenvevio.apm.netanalysis.command.net.ping;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Echo round trips to one host; a lost echo has no time. toString() is the JSON sent to Lua.
 */
public class PingResult {
    private final String host;
    private final String ip;
    private final List<Long> rtts = new ArrayList<>();
    private int sent;

    public PingResult(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    public void addEcho(long rttMs) {
        sent++;
        if (rttMs >= 0) {
            rtts.add(rttMs);
        }
    }

    public int getReceived() {
        return rtts.size();
    }

    // percent of echoes lost
    public int getLoss() {
        return sent == 0 ? 100 : (sent - rtts.size()) * 100 / sent;
    }

    public long getAvgRtt() {
        if (rtts.isEmpty()) {
            return -1;
        }
        long sum = 0;
        for (long rtt : rtts) {
            sum += rtt;
        }
        return sum / rtts.size();
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("host", host);
            json.put("ip", ip);
            json.put("sent", sent);
            json.put("received", getReceived());
            json.put("loss", getLoss());
            json.put("avg_rtt", getAvgRtt());
            json.put("rtts", new JSONArray(rtts));
        } catch (Exception e) {
            // ignore
        }
        return json.toString();
    }
}
