package com.brivovia.payment.ui.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Base for dialog fragments started by FragmentHelper; the start bundle comes in through
 * setBundleArguments.
 */
public class BaseDialogFragment extends DialogFragment {

    private Bundle mBundle = new Bundle();

    public void setBundleArguments(Bundle bundle) {
        this.mBundle = bundle;
    }

    public Bundle getBundleArguments() {
        return mBundle;
    }
}
