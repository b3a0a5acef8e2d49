package jp.belvevio.edyapp.android.common.dialog;

import app.popup.DialogOptions;

/**
 * The options of a popup under the name some screens use: the same fields as
 * app.popup.DialogOptions, shown by app.dialog.PopupDialogFragment.
 */
public class PopupDialogParams extends DialogOptions {

    private static final long serialVersionUID = 1L;

    public PopupDialogParams() {
    }
}
