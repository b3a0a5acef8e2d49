/*
 * Static forwarders to DialogHelper: the four params-taking show names all call DialogHelper.show,
 * the three hide names all call DialogHelper.dismiss, and showError passes through unchanged, so
 * callers may mix these names freely.
 */
package dialog;

import androidx.fragment.app.FragmentActivity;

import params.DialogParams;

/**
 * Progress dialog calls under the names some screens use; the work is done by DialogHelper
 * (ProgressDialogFragment / StandardAlertDialogFragment).
 */
public final class ProgressHelper {

    /**
     * Private so that no instance is made; every member is static.
     */
    private ProgressHelper() {
    }

    /** The blocking "connecting" progress. */
    public static void show(FragmentActivity activity) {
        // Unlike the params overloads, this calls showDialog with no params, so its text and
        // buttons come from DialogHelper.
        DialogHelper.showDialog(activity);
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void showDialog(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void showProgress(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void hide(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void hideProgress(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void dismiss(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void showError(boolean finishOnClose, FragmentActivity activity, int messageId) {
        DialogHelper.showError(finishOnClose, activity, messageId);
    }
}
