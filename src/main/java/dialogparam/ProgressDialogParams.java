package dialogparam;

import params.ConfirmDialogParams;

/**
 * The params of a progress dialog under the name some screens use: the same fields as
 * ConfirmDialogParams, shown by app.dialog.ProgressDialogFragment.
 */
public class ProgressDialogParams extends ConfirmDialogParams {

    private static final long serialVersionUID = 1L;

    public ProgressDialogParams() {
    }
}
