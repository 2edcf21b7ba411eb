package com.brivovia.payment.ui.fragment.base;

import android.os.Bundle;

/**
 * A fragment that hands a result to whoever started it.
 */
public interface IResultListener {
    void setResult(Bundle result);

    interface ICallback {
        void performOnResult();

        void setResultBundle(Bundle result);
    }
}
