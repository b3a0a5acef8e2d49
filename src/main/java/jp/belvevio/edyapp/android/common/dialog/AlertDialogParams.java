package jp.belvevio.edyapp.android.common.dialog;

import params.DialogParams;

/**
 * The params of an alert dialog under the name some screens use: the same fields as DialogParams
 * (title, message, buttons and their listeners), shown by app.dialog.StandardAlertDialogFragment.
 */
public class AlertDialogParams extends DialogParams {

    private static final long serialVersionUID = 1L;

    public AlertDialogParams() {
    }
}
