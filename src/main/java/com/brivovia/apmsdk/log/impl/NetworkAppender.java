/*
 * Sends formatted log events to the log server. append hands each event to sNetworkExecutor, which
 * runs appendSync off the caller's thread. appendSync formats the event and stops on an empty
 * result, then asks UCDNSHelper for an IP-based URL. Without one it posts to Prefs.LOG_SERVER and,
 * on a protocol or IO failure, asks for a fresh IP for that host. With one it posts to the IP URL
 * and, on such a failure, marks that IP unused for the host. Exceptions are printed, never
 * rethrown.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.payment.face.Prefs;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.http.client.ClientProtocolException;

/**
 * 将日志发送到网络的Appender
 *
 */
public class NetworkAppender extends FormatterAppender {

    /**
     * Static, so setExecutor changes the executor for every instance, not just one.
     */
    static Executor sNetworkExecutor = LogContext.NETWORK_EXECUTOR;

    static void setExecutor(Executor executor) {
        sNetworkExecutor = executor;
    }

    @Override
    protected String formatLog(LogContext mContext, LogEvent logEvent) {
        // With no formatter the empty string makes appendSync return before any network work.
        if (mFormatter == null) {
            return "";
        }
        final String result = mFormatter.format(mContext, logEvent);

        return result;
    }

    @Override
    public void append(final LogContext mContext, final LogEvent logEvent) {
        sNetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                appendSync(mContext, logEvent);
            }
        });
    }

    /**
     * 追加至网络
     *
     * @param mContext
     * @param logEvent
     */
    @Override
    public void appendSync(LogContext mContext, LogEvent logEvent) {
        String logContent = formatLog(mContext, logEvent);
        // The host name is read up front because it keys the IP cache when an IP upload fails.
        String logHostName = UCDNSHelper.getHostName(Prefs.LOG_SERVER);

        if (TextUtils.isEmpty(logContent)) {
            return;
        }
        String ipUrl = UCDNSHelper.replaceHostURLToIpURL(Prefs.LOG_SERVER);

        if (TextUtils.isEmpty(ipUrl)) {
            try {

                LogUploadUtil.postLogToRemoteServerByBatch(Prefs.LOG_SERVER, logContent);

            } catch (ClientProtocolException e) {

                e.printStackTrace();

                UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(Prefs.LOG_SERVER));

            } catch (IOException e) {
                e.printStackTrace();

                UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(Prefs.LOG_SERVER));
            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A bare IP is passed back together with the server URL to build the full URL to post
            // to.
            if (UCDNSHelper.isIP(ipUrl)) {
                ipUrl = UCDNSHelper.replaceHostURLToIpURL(Prefs.LOG_SERVER, ipUrl);
            }
            // Building the IP URL can yield an empty string, in which case the event is dropped
            // without an upload.
            if (!TextUtils.isEmpty(ipUrl)) {
                try {

                    LogUploadUtil.postLogToRemoteServerByBatch(ipUrl, logContent);

                } catch (ClientProtocolException e) {
                    // The failing IP is marked unused under the server's host name, so later
                    // lookups can skip it.
                    UCDNSHelper.setUnusedIPFromCacheByHostName(logHostName, UCDNSHelper.getHostName(ipUrl));
                    e.printStackTrace();
                } catch (IOException e) {
                    UCDNSHelper.setUnusedIPFromCacheByHostName(logHostName, UCDNSHelper.getHostName(ipUrl));
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
