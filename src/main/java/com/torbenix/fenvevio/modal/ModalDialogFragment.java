/*
 * Shows a dialog described by fragment arguments and keeps at most one showing instance in a
 * static field. It reports which button closed the dialog back to Lua. show records the instance,
 * reads the arguments into title, option and callback id, and adds the fragment; onCreateDialog
 * then builds an AlertDialog from the option. Button clicks only record an index. onDismiss clears
 * the static instance and sends that index through LuaCall with the stored callback id.
 */
package com.torbenix.fenvevio.modal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = "ModalDialogFragment";

    /**
     * Shared by all subclasses; ModalOpener checks it to refuse a second dialog. It is set in show
     * and cleared in close and onDismiss.
     */
    private static ModalDialogFragment showingInstance = null;

    private int cbid = 0;
    protected String title = "";

    protected ModalOption option = null;
    /**
     * Stays -1 when the dialog closes without a button press, such as by the back key on a
     * non-modal dialog.
     */
    protected int clickedButtonIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        float maxWidth = getResources().getDimensionPixelSize(R.dimen.lingxi_modal_dialog_max_width);
        // Width is pinned to the dimension and height wraps content; this needs the dialog window,
        // which is absent when the fragment was re-created without option.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout((int)maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        hideNavKey();
    }

    public void hideNavKey() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // Immersive flags on the dialog's own decor view hide the navigation and status bars while
        // the dialog is in front.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Must run before any use of option; a missing or unparseable option string yields a
     * ModalOption holding its defaults.
     */
    protected void initArguments() {
        Bundle args = getArguments();
        this.cbid = args.getInt("cbid");
        this.title = args.getString("title");
        this.option = new ModalOption(args.getString("option"));
    }

    protected Context getLightThemeContext(Activity activity) {
        return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    protected AlertDialog.Builder getDialogBuilder() {
        Context context = getLightThemeContext(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(this.title);

        if (!TextUtils.isEmpty(this.option.message)) {
            builder.setMessage(this.option.message);
        }
        // The first label goes on the negative button and the second on the positive one. With no
        // buttons, a single negative "OK" is shown, and labels past the second are ignored.
        String negtiveButtonText = this.option.buttons.length > 0 ? this.option.buttons[0] : "OK";
        String positiveButtonText = this.option.buttons.length > 1 ? this.option.buttons[1] : null;
        builder.setNegativeButton(negtiveButtonText, this);

        if (this.option.buttons.length > 1) {
            builder.setPositiveButton(positiveButtonText, this);
        }

        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // option is null when the framework re-creates the fragment without show having run, so no
        // dialog is built and the fragment removes itself.
        if (this.option == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }

        AlertDialog.Builder builder = getDialogBuilder();
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // A modal option blocks back-key cancellation; touching outside never cancels.
        dialog.setCancelable(!this.option.modal);

        return dialog;
    }

    public static ModalDialogFragment getShowingInstance() {
        return ModalDialogFragment.showingInstance;
    }

    /**
     * The static field is cleared first, so a new dialog can still open if dismiss throws, since
     * that error is only logged.
     */
    public void close() {
        ModalDialogFragment.showingInstance = null;
        try {
            this.dismiss();
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "close dismiss failed:" + e.getMessage());
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        ModalDialogFragment.showingInstance = this;
        initArguments();
        setCancelable(!this.option.modal);
        LogUtil.d(TAG, "show modal dialog begin, tag:" + tag);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Allowing state loss lets the fragment be added even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared only while it still points here, so dismissing a stale instance never drops a
        // newer one.
        if (ModalDialogFragment.showingInstance == this) {
            ModalDialogFragment.showingInstance = null;
        }

        // call asyncCallLua to return data to lua
        JSONObject obj = new JSONObject();
        try {
            obj.put("index", this.clickedButtonIndex);
            // Sends {"index": n} under the callback id: 0 is the negative button, 1 the positive
            // one, and -1 means no button.
            LuaCall.onAsyncCallResponse(this.cbid, obj, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code leaves the recorded index unchanged.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.clickedButtonIndex = 0;
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            this.clickedButtonIndex = 1;
        }
    }
}
