/*
 * A toolbar base that turns clicks on its ItemView children into action events and passes any
 * event it does not handle up a chain of parent toolbars. addSubView links nested toolbars to
 * their parent, and onClick hands the clicked item's action type to onEvent, which picks an act
 * method whose result decides whether the event bubbles. Stat events are reported only by the
 * toolbar that first receives an event, tracked through the mBubbled flag set on the parent during
 * the upward call.
 */
package com.torbenix.fenvevio.browser.toolbar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbenix.fenvevio.browser.BrowserOpener;
import com.torbenix.fenvevio.browser.toolbar.ConfigUpdatable;
import com.torbenix.fenvevio.browser.toolbar.config.ActionType;
import com.torbenix.fenvevio.browser.toolbar.config.ToolbarConfig;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.parser.JsonUtil;

import java.util.HashMap;
import java.util.List;

public abstract class BaseToolbar extends FrameLayout implements ConfigUpdatable, View.OnClickListener {

    private static final String TAG = "BaseToolbar";

    /**
     * Set by addSubView when this toolbar is nested in another; null for the top toolbar, where
     * bubbling ends.
     */
    protected BaseToolbar mParent;
    protected List<ItemView> itemViewList;

    protected ToolbarConfig mConfig;

    // true while this toolbar handles an event passed up from a nested toolbar
    private boolean mBubbled;

    public BaseToolbar(Context context) {
        super(context);
    }

    public void setParent(BaseToolbar parent) {
        mParent = parent;
    }

    private BaseToolbar getRoot(){
        BaseToolbar toolbar = this;
        while (toolbar.mParent != null) {
            toolbar = toolbar.mParent;
        }
        return toolbar;
    }

    @Override
    public void updateConfig(String configString) {
        // A null or empty string leaves the current config unchanged; otherwise the JSON is parsed
        // into a ToolbarConfig and stored.
        if (!TextUtils.isEmpty(configString)) {
            updateConfig(JsonUtil.jsonToBean(configString, ToolbarConfig.class));
        }
    }

    @Override
    public void updateConfig(ToolbarConfig config) {
        mConfig = config;
    }

    public void addSubView(View view) {
        addSubView(view, null);
    }

    /**
     * Any exception from adding the view is printed and swallowed, and a failed add also skips the
     * parent link.
     */
    public void addSubView(View view, ViewGroup.LayoutParams params) {

        try {
            if (view != null) {
                if (params == null) {
                    addView(view);
                } else {
                    addView(view, params);
                }
                if (view instanceof BaseToolbar) {
                    ((BaseToolbar) view).setParent(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ItemView) {
            ItemView itemView = (ItemView) v;
            onEvent(itemView.getActionType(), itemView);
        }
    }

    /**
     * Returns whether some toolbar in the chain handled the event; types without a case, such as
     * SPACE, stay unhandled and go straight to the parent.
     */
    protected boolean onEvent(ActionType type, ItemView clickItem) {
        boolean handled = false;
        switch (type) {
            case SHARE:
                handled = actShare(clickItem);
                break;
            case TOOLBOX:
                handled = actToolbox(clickItem);
                break;
            case FORWARD:
                handled = actForward(clickItem);
                if (!mBubbled) stat("webview.toolbar.forward",null);
                break;
            case BACKWARD:
                if (!mBubbled) stat("webview.toolbar.backward",null);
                handled = actBackward(clickItem);
                break;
            case FLOAT_WINDOW:
                handled = actFloatWindow(clickItem);
                break;
            case CLOSE:
                // Close is reported even when bubbled, unlike forward, backward and reload.
                stat("webview.toolbar.close",null);
                handled = actClose(clickItem);
                break;
            case RELOAD:
                if (!mBubbled) stat("webview.toolbar.reload",null);
                handled = actRefresh(clickItem);
                break;
        }

        // unhandled events bubble up to the parent toolbar
        if (!handled && mParent != null) {
            mParent.mBubbled = true;
            try {
                handled = mParent.onEvent(type, clickItem);
            } finally {
                mParent.mBubbled = false;
            }
        }

        return handled;
    }

    /**
     * Share and toolbox count as handled by default, so they never bubble unless a subclass
     * returns false.
     */
    protected boolean actShare(ItemView clickItem) {
        return true;
    }

    protected boolean actToolbox(ItemView clickItem) {
        return true;
    }

    /**
     * Forward, backward, float window and reload return false by default, so the event reaches a
     * parent that overrides them.
     */
    protected boolean actForward(ItemView clickItem) {
        return false;
    }

    protected boolean actBackward(ItemView clickItem) {
        return false;
    }

    protected boolean actFloatWindow(ItemView clickItem) {
        return false;
    }

    protected boolean actClose(ItemView clickItem) {
        BrowserOpener.close();
        return true;
    }

    /**
     * Any Throwable from the upload is only logged, so a failed report never breaks click
     * handling.
     */
    protected void stat(String action,
                        HashMap<String, String> map) {
        try {
            Log.i(TAG, "上报经分事件 action =" + action);
            JFUtil.uploadEvent(action, map);

        } catch (Throwable e) {
            Log.e(TAG, "jfUploadEvent e=" + e.getMessage());
        }
    }

    protected boolean actRefresh(ItemView clickItem) {
        return false;
    }
}
