/*
 * Variant of the modal dialog that uses an inflated custom layout instead of an AlertDialog. It
 * fills the title and message from the parsed option, wires a close button and up to two action
 * buttons, and shows the view in a plain Dialog. Action buttons record their index through the
 * parent's onClick before dismissing, so the parent's onDismiss reports the result to Lua as for
 * the system dialog.
 */
package com.torbenix.fenvevio.modal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.utils.LogUtil;

public class ModalUIDialogFragment extends ModalDialogFragment {
    private static final String TAG = "ModalUIDialogFragment";

    /**
     * Built in onCreateDialog before the dialog exists, then set as its content.
     */
    private View modalDialogView;

    @Override
    protected Context getLightThemeContext(Activity activity) {
        return new ContextThemeWrapper(activity, R.style.EjoyLingxiDialog);
    }

    private void createModalDialogView() {

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent, because setContentView makes the Dialog its container.
        modalDialogView = inflater.inflate(R.layout.fenvevio_modal_dialog, null);

        ((TextView) modalDialogView.findViewById(R.id.dialog_title)).setText(this.title);

        // Keeps the scrollbar shown instead of letting it fade out.
        if (option.permanentScroller) {
            ScrollView mContentScrollView= (ScrollView) modalDialogView.findViewById(R.id.content_scrollview);
            mContentScrollView.setScrollbarFadingEnabled(false);
            mContentScrollView.setVerticalScrollBarEnabled(true);
        }

        ((TextView) modalDialogView.findViewById(R.id.dialog_message)).setText(this.option.message);

        final View closeBtn = modalDialogView.findViewById(R.id.dialog_close_btn);

        if (!this.option.closeable) {
            LogUtil.d(TAG, "option set not closeable" );
            // INVISIBLE hides the button but keeps its space, and the listener below is still
            // attached.
            closeBtn.setVisibility(View.INVISIBLE);
        }

        closeBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing without an action button leaves the clicked index at -1.
                        ModalUIDialogFragment.this.getDialog().dismiss();
                    }
                }
        );

        // With zero or one label only the positive view is used, so a single label appears on it
        // yet reports index 0. With two or more labels, they go to the negative view and then the
        // positive view.
        final Button  [] buttons = option.buttons.length <= 1 ? new Button[] {
                (Button) modalDialogView.findViewById(R.id.btn_positive),
        } : new Button[] {
                (Button) modalDialogView.findViewById(R.id.btn_negative),
                (Button) modalDialogView.findViewById(R.id.btn_positive),
        };

        // Labels past the second have no view and are skipped; views without a label are left
        // untouched.
        for (int i = 0; i < option.buttons.length && i < buttons.length; i++) {
            final int index = i;
            buttons[index].setText(option.buttons[index]);
            buttons[index].setVisibility(View.VISIBLE);
            buttons[index].setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // index 0 maps to BUTTON_NEGATIVE (-2), index 1 to BUTTON_POSITIVE (-1)
                            ModalUIDialogFragment.super.onClick(null, index - 2);
                            ModalUIDialogFragment.this.getDialog().dismiss();
                        }
                    }
            );
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.option == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        createModalDialogView();
        Dialog dialog = new Dialog(getActivity(), R.style.EjoyLingxiDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(!this.option.modal);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(modalDialogView);
        return dialog;
    }
}
