/*
 * Holds one dialog's title, content, message and button views, so they can be filled in one call
 * and the dialog shown.
 */
package com.mellelix.dev3;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Holds the views of an update dialog.
 */

public class UpdateDialogHolder {
    Dialog dialog;
    TextView titleView;
    TextView messageView;
    TextView contentView;
    Button actionButton;

    /**
     * The third argument becomes contentView and the fourth becomes messageView.
     */
    public UpdateDialogHolder(Dialog updateDialog, TextView updateTitle, TextView updateText, TextView updateMessage, Button statusBtn) {
        dialog = updateDialog;
        titleView = updateTitle;
        contentView = updateText;
        messageView = updateMessage;
        actionButton = statusBtn;
    }

    /**
     * The message view is hidden when the message is null or empty; btnStatus goes straight to
     * setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
     */
    public void bindContent(String dialogTitle, String dialogContent, String dialogMessage, String btnText, int btnStatus) {
        titleView.setText(dialogTitle);
        contentView.setText(dialogContent);
        if (dialogMessage != null && dialogMessage.length() > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(dialogMessage);
        } else {
            messageView.setVisibility(View.GONE);
        }
        actionButton.setText(btnText);
        actionButton.setVisibility(btnStatus);
    }

    public void show() {
        dialog.show();
    }
}
