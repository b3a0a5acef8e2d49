package data;

import params.DialogParams;

/**
 * The params of an alert dialog under the name some screens use: the same fields as
 * DialogParams, shown by app.dialog.StandardAlertDialogFragment.
 */
public class AlertDialogModel extends DialogParams {

    private static final long serialVersionUID = 1L;

    public AlertDialogModel() {
    }
}
