package app.charge2;

import androidx.fragment.app.FragmentActivity;

/**
 * One callback per dialog button. Implementers receive the hosting activity, not the dialog.
 */
public interface ChargeDialogListener {
    void onPositive(FragmentActivity activity);
    void onNegative(FragmentActivity activity);
    void onNeutral(FragmentActivity activity);
}
