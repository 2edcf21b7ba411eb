/*
 * Reports network state to the Lua bridge and to native callers. getPhoneSignal classifies the
 * active connection, then answers with a signal level from one long-lived PhoneStateListener. That
 * listener's first update answers the requests queued while waiting, and its later updates keep a
 * cached level current. The listener, its ready flag, the queue and the cached level are static
 * state shared by these paths, and the queue's lock guards them. The other methods answer at once:
 * connectivity, the first non-loopback IP address, and a named network type built from a lazily
 * filled table of telephony subtype codes.
 */
package com.torbenix.fenvevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil{
	/**
	 * Top of the 0 to 4 range that SignalStrength.getLevel returns. It is the starting cached
	 * level, and the reply when there is no TelephonyManager.
	 */
	static final int SIGNAL_LEVEL_MAX = 4;
	/**
	 * Codes sent to Lua in the "type" field.
	 */
	public static final int TYPE_NOT_AVAILABLE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_MOBILE = 3;
    public static final int TYPE_UNKNOWN = 4;

	private static final String tag = "SMinsss NetworkUtil";
	private static boolean isSignalListening = false;
	private static PhoneStateListener signalListener = null;
	/**
	 * Each entry holds a callback id and then a network type code, and waits for the first signal
	 * update.
	 */
	private static final List<int[]> pendingSignalRequests = new ArrayList<int[]>();
	private static int signalLevel = SIGNAL_LEVEL_MAX;
	private static final SparseArray<String> mNetTypeMap = new SparseArray<String>();
	
	/**
	 * With no usable active network, the reply carries only type 1 and no level. Otherwise the
	 * platform type is mapped to 3 for mobile, 2 for wifi and 4 for anything else, such as
	 * ethernet, and getSignal adds the level.
	 */
	public static void getPhoneSignal(int cbid){
		Context ctx = FenveVio.getInstance().getCtx();
		JSONObject resp = new JSONObject();

		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()){
			try {
				resp.put("type", TYPE_NOT_AVAILABLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LuaCall.onAsyncCallResponse(cbid, resp, null);
			return;
		}
		
    	// This uses android.util.Log directly, so it prints even while LogUtil is switched off.
    	Log.i(tag, "type is: " + info.getType());
    	int type = TYPE_UNKNOWN;
    	switch(info.getType()){
    		case ConnectivityManager.TYPE_MOBILE:
    			type = TYPE_MOBILE;
    			break;
				
			case ConnectivityManager.TYPE_WIFI:
				type = TYPE_WIFI;
    			break;
    	}

		getSignal(ctx, cbid, type);
	}

	/**
	 * get signal level
	 */
	private static void getSignal(Context context, final int cbid, final int networkType) {
		// After the first signal update, the cached level answers at once.
		if (isSignalListening) {
			try {
				JSONObject resp = new JSONObject();
				resp.put("type", networkType);
				resp.put("level", signalLevel);
				LuaCall.onAsyncCallResponse(cbid, resp, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service, the reply assumes the top level, 4.
		if (null == telephonyManager) {
			try {
				JSONObject resp = new JSONObject();
				resp.put("type", networkType);
				resp.put("level", SIGNAL_LEVEL_MAX);
				LuaCall.onAsyncCallResponse(cbid, resp, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		// A single listener stays registered and keeps signalLevel current. Its first update
		// answers every request queued until then and sets isSignalListening. Later updates
		// only refresh signalLevel.
		boolean queued = false;
		synchronized (pendingSignalRequests) {
			if (!isSignalListening) {
				pendingSignalRequests.add(new int[]{cbid, networkType});
				queued = true;
				// A listener already exists, so an earlier request has registered it; this request
				// just waits in the queue for the first update.
				if (signalListener != null) {
					return;
				}
				signalListener = new PhoneStateListener(){
					@Override
					public void onSignalStrengthsChanged(SignalStrength signalStrength) {
						super.onSignalStrengthsChanged(signalStrength);
						setSignalLevel(signalStrength);
						// The level is read once so that every request in this batch gets the same
						// value. The queue is emptied under the lock and answered outside it.
						int level = signalLevel;
						List<int[]> requests;
						synchronized (pendingSignalRequests) {
							isSignalListening = true;
							requests = new ArrayList<int[]>(pendingSignalRequests);
							pendingSignalRequests.clear();
						}
						for (int[] request : requests) {
							try {
								JSONObject resp = new JSONObject();
								resp.put("type", request[1]);
								resp.put("level", level);
								LuaCall.onAsyncCallResponse(request[0], resp, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				};
			}
		}
		// If nothing was queued, isSignalListening turned true between the unlocked check and the
		// lock, so calling again takes the cached-level path.
		if (!queued) {
			getSignal(context, cbid, networkType);
			return;
		}
		// Only the request that created the listener reaches this line, so the listener is
		// registered once.
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	private static void setSignalLevel(final SignalStrength signalStrength) {
		signalLevel = signalStrength.getLevel();
	}
	


    
    /**
     * Only the CONNECTED state counts; a connecting or suspended network gives false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }
    
    /**
     * get ip address
     */
    public static String getIP(){
    	// Returns the first non-loopback address in interface order, which may be IPv6 or IPv4.
    	// Returns an empty string when there is none or enumeration throws.
    	try {
			Enumeration<NetworkInterface> enumerationNi = NetworkInterface
			        .getNetworkInterfaces();
			while (enumerationNi.hasMoreElements()) {
			    NetworkInterface networkInterface = enumerationNi.nextElement();
			    Enumeration<InetAddress> enumIpAddr = networkInterface
			            .getInetAddresses();
			    while (enumIpAddr.hasMoreElements()) {
			        InetAddress inetAddress = enumIpAddr.nextElement();
			        if (!inetAddress.isLoopbackAddress()) {
			            return inetAddress.getHostAddress().toString();
			        }
			    }
			}
		} catch (Throwable e) {
		}
		return "";
    }

    /**
     * With no active network, an available wifi network is tried before mobile. A connected,
     * connecting or roaming network gives the wifi entry or its mobile subtype; for example,
     * NETWORK_TYPE_LTE gives 4g. Anything else, including a thrown exception, gives the unknown
     * entry. A subtype missing from the table gives a null name.
     */
    public static NetworkType getNetworkType(final Context context) {
        NetworkType networkType = null;
        try {
            final ConnectivityManager conn = getConnectivityManager(context);
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info == null) {
                NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo nobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifi != null && wifi.isAvailable()) {
                    info = wifi;
                } else if (nobile != null && nobile.isAvailable()) {
                    info = nobile;
                }
            }
            if (info != null && (info.isConnectedOrConnecting() || info.isRoaming())) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // -2 is the mapping key for wifi
                    networkType = getNetWorkTypeByCode(-2);
                } else {
                    final int networkTypeId = info.getSubtype();
                    networkType = getNetWorkTypeByCode(networkTypeId);
                }
            }
        } catch (Exception e) {

        }
        return networkType == null ? getNetWorkTypeByCode(TelephonyManager.NETWORK_TYPE_UNKNOWN)
                : networkType;
    }

    private static ConnectivityManager getConnectivityManager(final Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * judge is from wifi network;
     */
    public static boolean isWifiNetwork(final Context context) {
        // Calling equals on the literal copes with a null name from an unmapped subtype.
        return "wifi".equals(getNetworkType(context).getName());
    }


    /**
     * judge is from mobilenetwork;
     */
    public static boolean isMobileNetwork(final Context context) {
        // Only the names 2g, 3g and 4g count, so unknown or unmapped subtypes give false.
        final NetworkType networkType = getNetworkType(context);
        return "2g".equals(networkType.getName()) || //
                "3g".equals(networkType.getName()) || //
                "4g".equals(networkType.getName());

    }

    /**
     * The table is filled on first use. Each call returns a new NetworkType with the requested
     * code and its mapped name, or null when the code is not mapped.
     */
    private static NetworkType getNetWorkTypeByCode(final int type) {
        final SparseArray<String> typeMap = mNetTypeMap;
        if (typeMap.size() == 0) {
            setDefaultNetMapping();
        }
        final NetworkType tempType = new NetworkType();
        tempType.setCode(type);
        tempType.setName(typeMap.get(type));

        return tempType;
    }


    /**
     * Puts each listed telephony subtype into 2g, 3g or 4g, plus an unknown entry; IWLAN counts as
     * 4g.
     */
    private static void setDefaultNetMapping() {
        final SparseArray<String> map = mNetTypeMap;
        // -2 is the mapping key for wifi
        map.put(-2, "wifi");
        map.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "unknown");
        map.put(TelephonyManager.NETWORK_TYPE_GPRS, "2g");
        map.put(TelephonyManager.NETWORK_TYPE_EDGE, "2g");
        map.put(TelephonyManager.NETWORK_TYPE_UMTS, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_CDMA, "2g");
        map.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_1xRTT, "2g");
        map.put(TelephonyManager.NETWORK_TYPE_HSDPA, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_HSUPA, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_HSPA, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_IDEN, "2g");
        map.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_LTE, "4g");
        map.put(TelephonyManager.NETWORK_TYPE_EHRPD, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_HSPAP, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_GSM, "2g");
        map.put(TelephonyManager.NETWORK_TYPE_TD_SCDMA, "3g");
        map.put(TelephonyManager.NETWORK_TYPE_IWLAN, "4g");
    }
	
}
