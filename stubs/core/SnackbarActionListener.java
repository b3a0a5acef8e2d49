/*
 * Stand-in for part of the point-card SDK (not served by any registry): the cash notice's action.
 */
package core;

import android.view.View;

/** Hands the tap on the snackbar's action to the screen's listener. */
public final class SnackbarActionListener implements View.OnClickListener {
    private final View.OnClickListener listener;

    public SnackbarActionListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
    }
}
