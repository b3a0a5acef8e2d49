/*
 * Declares four progress-dialog hooks, each given the FragmentActivity that hosts the dialog.
 */
package app.dialog3;

import androidx.fragment.app.FragmentActivity;

public interface DialogStep {

    public abstract void showNotice(final FragmentActivity activity);

    public abstract void showCaution(final FragmentActivity activity);

    public abstract void showError(final FragmentActivity activity);

    public abstract void showInfo(final FragmentActivity activity);
}
