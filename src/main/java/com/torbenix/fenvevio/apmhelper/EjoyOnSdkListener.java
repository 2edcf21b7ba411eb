package com.torbenix.fenvevio.apmhelper;

/**
 * Told of every connectivity change seen by EjoyNetAnalysisManager.
 */
public interface EjoyOnSdkListener {
    void onNetworkStatusChanged(EjoyNetworkInfo networkInfo);
}
