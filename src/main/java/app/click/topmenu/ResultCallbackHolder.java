/*
 * Pairs a TopPageViewModel.ChargeFlowCallback with a boolean flag as an
 * EkycNoCmpDialogFragment.DialogCallback; both are fixed at construction.
 */
package app.click.topmenu;

import app.charge.dialog.EkycNoCmpDialogFragment;

public final class ResultCallbackHolder implements EkycNoCmpDialogFragment.DialogCallback {
    public final boolean enabled;
    public final TopPageViewModel.ChargeFlowCallback callback;

    public ResultCallbackHolder(TopPageViewModel.ChargeFlowCallback callback, boolean enabled) {
        this.callback = callback;
        this.enabled = enabled;
    }
}
