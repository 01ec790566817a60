/*
 * Shows one two-button message dialog at a time for the given context; each call builds a fresh
 * Dialog from layout dialog_two_btn after closing any earlier one.
 */
package com.yy.ppmh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yy.ppmh.R;

/**
 * A centred dialog with a message and two buttons (确定 / 取消).
 */
public class MyDialog {
    private final Context context;
    private Dialog dialog;

    public MyDialog(Context context) {
        this.context = context;
    }

    public void showMidDialogTwoBtn(String message, View.OnClickListener ok, View.OnClickListener cancel) {
        dismiss();
        dialog = new Dialog(context);
        // Must come before setContentView, which is when Android fixes the window's features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_two_btn);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(message);
        // The listeners are attached as given, with no dismiss added, so closing the dialog on a
        // click is up to them or to dismiss().
        dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(ok);
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(cancel);
        dialog.show();
    }

    public void dismiss() {
        // The reference is kept after dismissing; a second call does nothing because isShowing is
        // then false.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
