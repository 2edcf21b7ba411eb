/*
 * Routes SDK commands to handler classes and, for the activity-callback command, builds the
 * payment UI in the host activity. invoke looks up each command in a static map, creates a fresh
 * ICall of the mapped class by reflection and returns its Bundle. Commands with no mapping get a
 * status 0 Bundle with a message. register hands off to the base Dispatcher and then stores the
 * application context in GlobalVars for the rest of the SDK. A single shared instance is kept in a
 * static field.
 */
package com.brivovia.payment.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.commands.CommonCommander;
import com.brivovia.payment.commands.InitCommander;
import com.brivovia.payment.commands.PayCommander;
import com.brivovia.payment.commands.SetInfoCommander;
import com.brivovia.payment.core.controls.SdkViewCtrl;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.face.Dispatcher;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.ICall;
import com.brivovia.payment.face.IDispatcher;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.ui.fragment.MainFragment;
import com.brivovia.payment.ui.fragment.base.FragmentHelper;
import com.brivovia.payment.ui.page.PayTypeFilter;
import com.brivovia.upgrade.commands.CheckAndDownloadCommander;

import java.util.HashMap;
import java.util.List;

/**
 * SDK入口，实现分发
 *
 */
public class CoreDispatcher extends Dispatcher{

    public static final String CLASS_NAME = "Core::Dispatcher";
    
    public static final String DISPATCHER_NAME = "core";

    private static CoreDispatcher _coreDispatcher;
    
    /**
     * Several commands share CommonCommander, and each call passes the Commands value through to
     * call. ActivityCallback has no entry because invoke handles it directly.
     */
    private static HashMap<Commands, Class> apiClassMap = new HashMap<Commands, Class>();

    static {
        apiClassMap.put(Commands.InitSdk, InitCommander.class);
        apiClassMap.put(Commands.Pay, PayCommander.class);
        apiClassMap.put(Commands.ExitSdk, CommonCommander.class);
        apiClassMap.put(Commands.GetProductList, CommonCommander.class);
        apiClassMap.put(Commands.StartService, CommonCommander.class);
        apiClassMap.put(Commands.StopService, CommonCommander.class);
        apiClassMap.put(Commands.GetBillingCountryCode, CommonCommander.class);
        apiClassMap.put(Commands.CheckAndDownload, CheckAndDownloadCommander.class);
        apiClassMap.put(Commands.SetInfo, SetInfoCommander.class);
    }

    public static synchronized CoreDispatcher getInstance() {
        if (_coreDispatcher == null) {
            _coreDispatcher = new CoreDispatcher();
        }
        return _coreDispatcher;
    }

    /**
     * Each construction overwrites the shared instance, so creating an object directly replaces
     * the one getInstance returns.
     */
    public CoreDispatcher() {
        _coreDispatcher = this;
    }

    @Override
    public Bundle invoke(Commands action, Bundle params, Activity activity, SDKCallbackListener callbackListener) {
        switch (action) {
            case ActivityCallback:
                Logs.d(CLASS_NAME, "== activity callback ==");
                // fragment_ui selects the UI path. True starts MainFragment and needs a
                // FragmentActivity host. False shows the view-based pages through SdkViewCtrl and
                // needs an IActivityControl host. A host of the wrong type is skipped without any
                // error.
                boolean fragmentUI = params.getBoolean("fragment_ui");
                if (fragmentUI) {
                    if (activity instanceof FragmentActivity) {
                        FragmentHelper.getInstance().setHostActivity((FragmentActivity) activity);
                        FragmentHelper.getInstance().startFragment(MainFragment.class, null);
                    }
                } else {
                    if (activity != null && activity instanceof IActivityControl) {
                        SdkViewCtrl.getInstance().init(activity).show(params);
                    }
                }
                break;

            default:
                Class clazz = apiClassMap.get(action);
                if (clazz != null) {
                    try {
                        // A new handler object is created on every call, so no instance state
                        // carries over between commands. The mapped class needs an accessible
                        // no-argument constructor.
                        ICall mCall = (ICall) clazz.newInstance();
                        return mCall.call(action, params, activity, callbackListener);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        // A reflection failure breaks out of the switch and ends at the plain
                        // status 0 result below, without the undefined-command message.
                        break;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                Logs.e("invoke",String.format("%s not define %s function/interface.", DISPATCHER_NAME, action.toString()), 0);
                Bundle undefinedResult = new Bundle();
                undefinedResult.putInt("status", 0);
                undefinedResult.putString("msg", String.format("%s not define %s function/interface.", DISPATCHER_NAME, action.toString()));
                return undefinedResult;
        }
        // Reached after ActivityCallback or a failed instantiation; this result carries only
        // status 0.
        Bundle result = new Bundle();
        result.putInt("status", 0);
        return result;
    }

    @Override
    public void register(Context ctx, String packageName, CallbackListener<Bundle, Bundle> listener, HashMap<Commands, IDispatcher> apiMap) {
        Logs.d(CLASS_NAME, "==Core Dispatcher register==");
        super.register(ctx, packageName, listener, apiMap);
        // Stored after super.register so that GlobalVars.context holds the application context
        // rather than an activity.
        GlobalVars.context = ctx.getApplicationContext();
    }
    
    /**
     * Returns the name of the first entry from PayTypeFilter.newFilterPayType, or null when that
     * list is empty.
     */
    public String getPackagePayType() {
    	List<PaymentType> paymentType = PayTypeFilter.newFilterPayType();
    	if (paymentType.size() > 0) {
    		String packagePayType = paymentType.get(0).getName();
    		 Logs.d(CLASS_NAME, "getPackagePayType, payTypeName=" + packagePayType);
    		 return packagePayType;
    	} else {
    		return null;
    	}
    }
}
