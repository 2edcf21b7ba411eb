/*
 * Resolves host names for an OkHttp-style Dns interface. Per-host overrides are returned first.
 * Otherwise the system lookup result is returned as is, filtered, or reordered according to the
 * instance's Mode. byName maps a mode string to one shared instance per string.
 */
package com.torbenix.fenvevio.http;

import com.fenvevio.okhttp3.Dns;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsSelector implements Dns {
    private static final String TAG = "DnsSelector";

    public enum Mode {
        SYSTEM, IPV6_FIRST, IPV4_FIRST, IPV6_ONLY, IPV4_ONLY,
    }

    private Mode mode;
    /**
     * Keys are lower-cased hosts, and each value is a one-address list returned as is, ignoring
     * mode.
     */
    private Map<String, List<InetAddress>> overrides = new ConcurrentHashMap<>();
    /**
     * Keyed by the raw mode string, not by Mode, so two unknown strings both mean SYSTEM but get
     * separate instances with separate overrides.
     */
    private static Map<String, Dns> sSelectorCache = new ConcurrentHashMap<>(5);

    public DnsSelector(Mode mod) {
        mode = mod;
    }

    /**
     * Unknown names fall back to SYSTEM. A null name throws NullPointerException from the string
     * switch.
     */
    public static Dns byName(String modeName) {
        Mode mode = Mode.SYSTEM;
        switch (modeName) {
            case "ipv6only":
                mode = Mode.IPV6_ONLY;
                break;
            case "ipv6":
                mode = Mode.IPV6_FIRST;
                break;
            case "ipv4only":
                mode = Mode.IPV4_ONLY;
                break;
            case "ipv4":
                mode = Mode.IPV4_FIRST;
                break;
        }
        // Locking makes the check and the put one step, so concurrent callers with the same name
        // get the same instance.
        synchronized (sSelectorCache) {
            Dns selector = sSelectorCache.get(modeName);
            if (selector == null) {
                selector = new DnsSelector(mode);
                sSelectorCache.put(modeName, selector);
            }
            return selector;
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> override = overrides.get(host.toLowerCase());
        if (override != null) {
            return override;
        }

        // SYSTEM.lookup throws UnknownHostException when the host cannot be resolved. In the
        // only-modes, the filtered list can be empty without any exception.
        List<InetAddress> list = SYSTEM.lookup(host);
        switch (mode) {
            case SYSTEM:
                return list;
            case IPV6_FIRST:
                return update_for_ipv6_first(list);
            case IPV6_ONLY:
                List<InetAddress> ret = new ArrayList<>();
                for (InetAddress addr: list) {
                    if (addr instanceof Inet6Address) {
                        ret.add(addr);
                    }
                }
                return ret;
            case IPV4_ONLY:
                ret = new ArrayList<>();
                for (InetAddress addr: list) {
                    if (addr instanceof Inet4Address) {
                        ret.add(addr);
                    }
                }
                return ret;
            case IPV4_FIRST:
                // Sorts the system list in place. Collections.sort is stable, so order within each
                // family is kept. Example: [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a, v6b].
                Collections.sort(list, new IpPriorityComparator(mode));
                return list;
            default:
                return list;
        }
    }

    public void addOverride(String host, InetAddress ip) {
        List<InetAddress> l = new ArrayList<>();
        l.add(ip);
        overrides.put(host.toLowerCase(), l);
    }

    /**
     * Only pairs of mixed families compare unequal, and only in IPV4_FIRST or IPV6_FIRST mode.
     * Everything else returns 0.
     */
    private class IpPriorityComparator implements Comparator<InetAddress> {
        private Mode mProtocalMode = Mode.SYSTEM;

        public IpPriorityComparator(Mode mode) {
            mProtocalMode = mode;
        }

        public int compare(InetAddress o1, InetAddress o2) {
            if (o1 instanceof Inet6Address && o2 instanceof Inet4Address) {
                switch (mProtocalMode) {
                    case IPV6_FIRST:
                        return -1;
                    case IPV4_FIRST:
                        return 1;
                }
            } else if (o1 instanceof Inet4Address && o2 instanceof Inet6Address) {
                switch (mProtocalMode) {
                    case IPV6_FIRST:
                        return 1;
                    case IPV4_FIRST:
                        return -1;
                }
            }
            return 0;
        }

    }

    /**
     * Moves only the first IPv6 address to the front; everything else keeps its order. Example:
     * [v4a, v6a, v4b, v6b] becomes [v6a, v4a, v4b, v6b].
     */
    private List<InetAddress> update_for_ipv6_first(List<InetAddress> source) {
        List<InetAddress> results = new LinkedList<>();
        InetAddress cache = null;
        for (InetAddress addr : source) {
            if (cache == null && addr instanceof Inet6Address) {
                cache = addr;
            } else {
                results.add(addr);
            }
        }
        if (cache != null) {
            results.add(0, cache);
        }
        return results;
    }
}
