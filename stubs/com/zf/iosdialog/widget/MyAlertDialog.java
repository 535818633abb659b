/*
 * Stand-in for the iosdialog library's com.zf.iosdialog.widget.MyAlertDialog: an alert with a
 * title, a custom view and two buttons, on a plain android.app.AlertDialog. A button click runs its
 * listener (given the button) and dismisses the dialog.
 */
package com.zf.iosdialog.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class MyAlertDialog {

    private final Context context;
    private AlertDialog.Builder alertBuilder;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        alertBuilder = new AlertDialog.Builder(context);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        alertBuilder.setTitle(title);
        return this;
    }

    public MyAlertDialog setView(View view) {
        alertBuilder.setView(view);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        alertBuilder.setNegativeButton(text, toDialogListener(listener));
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        alertBuilder.setPositiveButton(text, toDialogListener(listener));
        return this;
    }

    public void show() {
        alertBuilder.show();
    }

    private static DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
