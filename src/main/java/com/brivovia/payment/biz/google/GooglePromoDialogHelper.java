/*
 * Shows at most one promo dialog of each kind (expired, over-time, redeem) for a Google promo
 * purchase and sends button clicks to logging and to the channel. Each show method builds its own
 * click callbacks and hands them to obtainDialog. obtainDialog builds a DesignDialog on
 * GlobalVars.context and stores it in the dialogs slot for its kind, or returns null when that
 * slot is already taken. A dismiss listener empties the slot again, so another dialog of the same
 * kind can appear only after the earlier one is gone. Every button click dismisses first and then
 * runs the caller's callback.
 */
package com.brivovia.payment.biz.google;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.brivovia.payment.biz.google.entity.GooglePromo;
import com.brivovia.payment.biz.google.util.PurchaseHelper;
import com.brivovia.payment.channel.impl.GoogleChannel;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.callback.ICallBack;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.widget.DesignDialog;

public class GooglePromoDialogHelper {

    private enum DialogType {
        EXPIRED,
        OVERTIME,
        REDEEM
    }

    /**
     * One slot per DialogType, indexed by ordinal. A non-null slot means a dialog of that kind is
     * still open and blocks another of the same kind.
     */
    private Dialog[] dialogs = new Dialog[3];

    public static final String TAG = "GooglePromoDialogHelper";
    private GoogleChannel mChannel;

    public GooglePromoDialogHelper(GoogleChannel channel) {
        mChannel = channel;
    }

    /**
     * No callbacks are given, so both buttons only dismiss. The cancel button gets empty text
     * because its label is null.
     */
    public void showExpiredDialog(final GooglePromo promo) {
        DesignDialog dialog = obtainDialog(DialogType.EXPIRED, promo.actTitle, promo.actMsg, promo.btnOk,
                null, null, null);

        // A null result means a dialog of this kind is already open, so this request is dropped
        // rather than stacked.
        if (dialog != null)
            dialog.show();
    }

    /**
     * Confirm only logs the click. Give-up logs and then consumes the purchase through the
     * channel.
     */
    public void showOverTimesDialog(final GooglePromo promo) {
        DesignDialog dialog = obtainDialog(DialogType.OVERTIME, promo.actTitle, promo.actMsg, promo.btnOk,
                promo.btnGiveUp, new ABSCallBack() {
                    @Override
                    public void call(Object... param) {
                        Logs.a(TAG, "gw_promo_over_time", "rs=clickConfirm" + "&pid=" + PurchaseHelper.getSku(promo.purchase));
                    }
                }, new ABSCallBack() {
                    @Override
                    public void call(Object... param) {
                        Logs.a(TAG, "gw_promo_over_time", "rs=clickCancel" + "&pid=" + PurchaseHelper.getSku(promo.purchase));
                        // Consume errors are printed and swallowed. By this point the dialog has
                        // already been dismissed by the wrapper in obtainDialog.
                        try {
                            mChannel.consume(promo.purchase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        if (dialog != null)
            dialog.show();
    }

    /**
     * Confirm syncs the purchase to the server with the value 1. Cancel only logs, and the
     * purchase is neither consumed nor synced.
     */
    public void showRedeemDialog(final GooglePromo promo) {
        DesignDialog dialog = obtainDialog(DialogType.REDEEM, promo.actTitle, promo.actMsg,
                promo.btnConfirm, promo.btnCancel, new ABSCallBack() {
                    @Override
                    public void call(Object... param) {
                        Logs.a(TAG, "gw_promo_redeem", "rs=clickConfirm" + "&pid=" + PurchaseHelper.getSku(promo.purchase));
                        mChannel.syncOrder2Server(promo.purchase, 1);
                    }
                }, new ABSCallBack() {
                    @Override
                    public void call(Object... param) {
                        Logs.a(TAG, "gw_promo_redeem", "rs=clickCancel" + "&pid=" + PurchaseHelper.getSku(promo.purchase));
                    }
                });

        if (dialog != null)
            dialog.show();
    }

    private DesignDialog obtainDialog(final DialogType type, String title, String message, String okLabel
            , String cancelLabel, final ICallBack okListener, final ICallBack cancleListener) {

        if (type.ordinal() > dialogs.length || dialogs[type.ordinal()] != null)
            return null;

        // Null or empty texts become "", so the builder always gets a non-null string for every
        // label.
        DesignDialog dialog = new DesignDialog.Builder(GlobalVars.context).setTitle(TextUtils.isEmpty(title) ? "" : title)
                .setMessage(TextUtils.isEmpty(message) ? "" : message)
                .setOkBtnText(TextUtils.isEmpty(okLabel) ? "" : okLabel)
                .setOkBtnClickListener(new ABSCallBack() {

                    @Override
                    public void call(Object... param) {
                        // Dismissing here also empties the slot through the dismiss listener. The
                        // caller's callback then receives the same click arguments.
                        dialogs[type.ordinal()].dismiss();
                        if (null != okListener)
                            okListener.call(param);
                    }
                })
                .setCancelBtnText(TextUtils.isEmpty(cancelLabel) ? "" : cancelLabel)
                .setCancelBtnClickListener(new ABSCallBack() {

                    @Override
                    public void call(Object... param) {
                        dialogs[type.ordinal()].dismiss();
                        if (null != cancleListener)
                            cancleListener.call(param);
                    }
                }).create();

        // The slot is cleared on every dismissal, including button clicks and any other way the
        // dialog closes, so the kind is not blocked forever.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogs[type.ordinal()] = null;
            }
        });

        // The dialog is stored before it is returned because the click handlers above read it back
        // from this slot to dismiss it.
        dialogs[type.ordinal()] = dialog;

        return dialog;
    }
}
