package indicator;

import android.view.View;

/**
 * Marks an input view (text field, spinner, alert icon) as being in error or not. The error state is
 * the view's "activated" state, which the input backgrounds draw as a red frame; the state is kept
 * on the view, so a later valid result clears it.
 */
public final class ErrorIndicator {

    private ErrorIndicator() {
    }

    /** Shows (valid == false) or clears the error state of the view. A null view is ignored. */
    public static void updateErrorState(View view, boolean valid) {
        if (view != null) {
            view.setActivated(!valid);
        }
    }

    /** Same as updateErrorState, arguments in the order the spinner callers use. */
    public static void setErrorBackground(boolean valid, View view) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, arguments in the order the amount spinner uses. */
    public static void apply(boolean valid, View view) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, for the security-code field. */
    public static void setErrorVisible(View view, boolean valid) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, for the point programme input fields. */
    public static void setErrorState(View view, boolean valid) {
        updateErrorState(view, valid);
    }

    /** Whether the view is shown in error. */
    public static boolean isError(View view) {
        return view != null && view.isActivated();
    }
}
