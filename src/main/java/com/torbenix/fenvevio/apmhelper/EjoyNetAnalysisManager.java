/*
 * Watches connectivity and mobile signal strength and reports each connectivity change to a
 * registered EjoyOnSdkListener. register stores the listener, then either adopts the caller's
 * executor or replaces the EjoyCommandRunner. It also starts a connectivity broadcast receiver and
 * a PhoneStateListener, and unregister stops both. checkNetworkStatus picks a connected network
 * and attaches a signal strength, taking the mobile value cached by the PhoneStateListener, so
 * mobile strength exists only after register. postNetTask runs work on the adopted executor,
 * wrapped in priority tasks that are named from the call stack in debug mode.
 */
package com.torbenix.fenvevio.apmhelper;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.tasks.Priority;
import com.torbenix.fenvevio.utils.tasks.RuntimeState;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public class EjoyNetAnalysisManager{
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private EjoyCommandRunner mCommandRunner;
    private UNetStatusReceiver mNetStatusReceiver;
    private EjoyOnSdkListener mSdkListener;

    private TelephonyManager mTelephonyManager;
    private SignalStrength mMobileSignalStrength;

    private ThreadPoolExecutor sExecutor;
    /**
     * Static, so debug mode applies to every instance and decides whether task names are built
     * from the stack.
     */
    private static boolean sDebugMode = false;
    public static void setDebugMode(boolean debugMode){
        sDebugMode = debugMode;
    }
    /**
     * If getting the TelephonyManager fails, the error is printed and the field stays null.
     */
    public EjoyNetAnalysisManager(Context  context){
        try {
            this.mContext = context;
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike unregister, this also drops the runner reference, but it leaves the receiver and the
     * phone listener registered.
     */
    synchronized void destroy() {
        destroyObj();
        mCommandRunner = null;
    }

    private synchronized void destroyObj() {
        if (mCommandRunner != null) {
            mCommandRunner.shutdownNow();
        }
    }

    synchronized void setSdkListener(EjoyOnSdkListener listener) {
        mSdkListener = listener;
    }

    public synchronized EjoyOnSdkListener getRegisterListener() {
        return mSdkListener;
    }

    public synchronized void register(EjoyOnSdkListener objListener) {
        register(objListener, null);
    }

    /**
     * With an executor, the current runner is left as it is. Without one, any previous runner is
     * shut down first, so only one runs at a time.
     */
    synchronized void register(EjoyOnSdkListener objListener, ThreadPoolExecutor executor) {
        setSdkListener(objListener);
        if (null != executor) {
            sExecutor = executor;
        } else {
            if (mCommandRunner != null) {
                mCommandRunner.shutdownNow();
            }
            mCommandRunner = new EjoyCommandRunner();
            mCommandRunner.start();
        }
        // Repeated register calls keep the existing receiver, because startMonitorNetStatus
        // returns early once one is set.
        startMonitorNetStatus();
    }



    /**
     * The runner is shut down here, but its reference is kept until destroy.
     */
    public synchronized void unregister() {
        stopMonitorNetStatus();
        destroyObj();
        mSdkListener = null;
    }

    public EjoyNetworkInfo checkNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = checkNetworkStatus_api23_up(connectivityManager);
        }

        EjoyNetworkInfo sdkNetworkInfo = new EjoyNetworkInfo(networkInfo);


        // Signal strength is filled in only when the manifest declares ACCESS_WIFI_STATE;
        // otherwise the result holds only what EjoyNetworkInfo takes from the NetworkInfo.
        if(GrantManager.hasDeclarePermission(mContext,Manifest.permission.ACCESS_WIFI_STATE)) {
            //网络信号值
            if (networkInfo != null) {
                try {
                    if(networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            WifiManager wifiManager = (WifiManager) this.mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                WifiInfo info = wifiManager.getConnectionInfo();
                                if (info != null) {
                                    sdkNetworkInfo.setSignalStrength(info.getRssi());
                                }
                                // Wi-Fi returns here with its RSSI. If WifiManager is null, the
                                // mobile type check below fails and the info is returned without a
                                // strength.
                                return sdkNetworkInfo;
                            }
                        }
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            int mobileStrength = 0;
                            if (this.mMobileSignalStrength != null) {
                                if (this.mMobileSignalStrength.isGsm()) {
                                    // Converts the GSM ASU value to dBm, so 20 gives 20 * 2 - 113
                                    // = -73, while 99 is passed through unchanged. Non-GSM signals
                                    // use the CDMA dBm directly, and 0 is set when no strength has
                                    // been cached.
                                    if (this.mMobileSignalStrength.getGsmSignalStrength() != 99)
                                        mobileStrength = this.mMobileSignalStrength.getGsmSignalStrength() * 2 - 113;
                                    else
                                        mobileStrength = this.mMobileSignalStrength.getGsmSignalStrength();
                                } else {
                                    mobileStrength = this.mMobileSignalStrength.getCdmaDbm();
                                }

                            }
                            sdkNetworkInfo.setSignalStrength(mobileStrength);
                        }
                    }
                }catch(Exception e){
                }
            }
        }

        return sdkNetworkInfo;
    }

    /**
     * Returns the active network if it is connected, otherwise the first connected entry from
     * getAllNetworks. If none is connected, it returns the info of the last network checked, which
     * may be null.
     */
    private NetworkInfo checkNetworkStatus_api23_up(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        Network[] networks = connectivityManager.getAllNetworks();
        if (networkInfo != null && networkInfo.isConnected())  return networkInfo;
        else {
            for (Network network : networks) {
                networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) return networkInfo;
            }
        }
        return networkInfo;
    }

    /**
     * The receiver field also serves as the "monitoring on" flag, so a second call does nothing.
     */
    private void startMonitorNetStatus() {
        if (this.mNetStatusReceiver != null) {
            return ;
        }
        this.mNetStatusReceiver = new UNetStatusReceiver();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        this.mContext.registerReceiver(this.mNetStatusReceiver, filter);

        //信号强度
        this.mTelephonyManager.listen(this.mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Returns early if monitoring was never started, so calling unregister twice does not
     * unregister the receiver twice.
     */
    private void stopMonitorNetStatus() {
        if (this.mNetStatusReceiver  == null ) {
            return;
        }
        this.mContext.unregisterReceiver(this.mNetStatusReceiver);
        this.mNetStatusReceiver = null;
        if (this.mTelephonyManager != null) {
            this.mTelephonyManager.listen(this.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Runs on each connectivity broadcast and ignores other actions. It always notifies the
     * listener with fresh info, and it calls cancel on the command runner only when the network is
     * reachable.
     */
    private class UNetStatusReceiver extends BroadcastReceiver {
        private final String TAG = getClass().getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent == null) {
                return;
            }
            String strAction = intent.getAction();
            if ( TextUtils.isEmpty(strAction) || !TextUtils.equals(strAction, ConnectivityManager.CONNECTIVITY_ACTION) ) {
                return;
            }
            EjoyNetworkInfo sdkNetworkInfo = checkNetworkStatus();
            if (mSdkListener != null) {
                mSdkListener.onNetworkStatusChanged(sdkNetworkInfo);
            }

            if (sdkNetworkInfo == null || sdkNetworkInfo.getNetStatus() == EjoyNetStatus.NET_STATUS_NOT_REACHABLE) {
                return;
            }
            if (mCommandRunner != null) {
                mCommandRunner.cancel();
            }
        }
    }


    //服务于网络活动的网络级别信息的侦听器。
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override//发射信号强度时回调
        public void onSignalStrengthsChanged (SignalStrength signalStrength) {
            // Cached for checkNetworkStatus; it stays null until the first callback after
            // register.
            mMobileSignalStrength = signalStrength;
        }
    };

    /**
     * A FutureTask with a priority so that a priority-ordered queue can sort it; the wrapped
     * runnable's result is always null.
     */
    static class PriorityTask extends FutureTask<Void> implements Comparable<PriorityTask> {
        protected Priority priority;
        protected String name;
        protected long postTime = 0;

        public PriorityTask(String name,Runnable command, Priority priority){
            super(command,null);
            this.priority = priority;
            this.name = name;
            this.postTime = System.currentTimeMillis();
        }
        @Override
        public int compareTo(PriorityTask other) {
            if(this==other) {
                return 0;
            }
            if(other == null) {
                return -1;
            }
            if(this.priority.mValue < other.priority.mValue) {
                return -1;
            }
            return this.priority.mValue == other.priority.mValue ? 0 : 1;
        }
    }

    static class NetPriorityTask extends PriorityTask{
        public NetPriorityTask(String name,Runnable command, Priority priority){
            super(name,command,priority);
        }
    }

    /**
     * Uses the simple class name of the frame at idx. For classes starting with
     * RemotePropertySource or SdkRequest, it tries the fixed deeper frame 9 or 11 and uses that
     * name if it is not empty. A name looks like "Foo.bar[ln:42]", and an idx past the end gives
     * "".
     */
    private static String guessTaskName(StackTraceElement[] stackTrace,int idx) {
        if(stackTrace.length > idx) {
            StackTraceElement stackTraceElement = stackTrace[idx];
            String clsName = stackTraceElement.getClassName();
            clsName = clsName.substring(clsName.lastIndexOf(".")+1,clsName.length());
            String task_name = null;
            if(clsName.startsWith("RemotePropertySource")) {
                task_name = guessTaskName(stackTrace,9);
            }
            else if(clsName.startsWith("SdkRequest")) {
                task_name = guessTaskName(stackTrace,11);
            }
            if(!TextUtils.isEmpty(task_name)) {
                return task_name;
            }
            String repName = String.format("%s.%s[ln:%d]",clsName,stackTraceElement.getMethodName(),stackTraceElement.getLineNumber());
            return repName;
        }
        return "";
    }

    /**
     * Outside debug mode no stack is captured and every name is empty.
     */
    private static String guessTaskName() {
        if(sDebugMode) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            return guessTaskName(stackTrace,5);
        }
        return "";
    }

    /**
     * Tasks are dropped without notice when the runtime reports shutdown or when register was
     * given no executor.
     */
    private void postNetTask(Runnable task,Priority priority) {
        if(RuntimeState.instance().isShutdown()) {
            return;
        }
        if(sExecutor != null) {
            String name = guessTaskName();
            sExecutor.execute(new NetPriorityTask(name,task,priority));
        }
    }
}
