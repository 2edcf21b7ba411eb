package com.brivovia.payment.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;
import com.brivovia.payment.ui.fragment.base.BaseFragmentWrapper;

/**
 * First page of the fragment UI; its exit button closes the host activity.
 */
public class MainFragment extends BaseFragmentWrapper {

    @Override
    protected void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.main_fragment);
        $(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
