/*
 * Decides whether to show the my-page explanation popup once, and supplies the button handlers
 * that open a web page from it. showMyPageExplainIfNeeded shows the dialog only when a version
 * check passes and a stored preference flag is still true, and it clears the flag before showing
 * so the dialog is not shown again. Both listeners first finish the activity when it is an
 * RppTransparentActivity, then open a URL read from string resources through UrlLauncher.
 */
package app.migration;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.NfcUtils;
import app.charge.UrlLauncher;
import app.dialog.PopupDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.popup.DialogOptions;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import jp.belvevio.edyapp.android.view.tutorial.Tutorial;

public final class MyPageExplainHelper {

    /**
     * Picks between two string-resource URLs depending on whether NfcUtils.isCardRegistered
     * accepts the key given at construction.
     */
    public static final class MessageDialogListener implements SerializableDialogButtonClickListener {
        public final String key;

        public MessageDialogListener(String key) {
            this.key = key;
        }

        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            if (activity instanceof RppTransparentActivity) {
                activity.finish();
            }
            String url;
            if (NfcUtils.isCardRegistered(this.key)) {
                url = activity.getString(2131756141);
            } else {
                url = activity.getString(2131756140);
            }
            UrlLauncher.openUrlWithDialog(activity, url, null);
        }
    }

    /**
     * Always opens the same URL resource that MessageDialogListener chooses when the card is
     * registered.
     */
    public static final class FinishDialogListener implements SerializableDialogButtonClickListener {
        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            if (activity instanceof RppTransparentActivity) {
                activity.finish();
            }
            String url = activity.getString(2131756141);
            UrlLauncher.openUrlWithDialog(activity, url, null);
        }
    }

    public static boolean showMyPageExplainIfNeeded(FragmentActivity activity, Tutorial.DismissListener listener) {
        Context context = activity.getApplicationContext();
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.Manipulator manipulator = AppPrefs.PrefKey.IS_NEED_SHOW_MY_PAGE_EXPLAIN.getManipulator();
        String cur_ver = "6.0.1";
        String start_ver = "8.1.0";
        // Both version strings are fixed here, so can_show depends only on
        // AppUtils.matchesVersion.
        boolean can_show = AppUtils.matchesVersion(cur_ver, start_ver);
        boolean need_show = (boolean) manipulator.get(prefs);
        if (can_show && need_show) {
            // The flag is cleared before the dialog is built, so an error while showing it still
            // leaves the explanation marked as shown.
            manipulator.set(false, prefs);
            DialogOptions options = new DialogOptions();
            options.layoutId = 2131493115;
            options.viewId = 2131297015;
            // The dialog cannot be cancelled, and a dismiss listener is attached only when the
            // caller provides one.
            options.cancelable = false;
            if (listener != null) {
                options.onDismissListener = listener;
            }
            PopupDialogFragment.show(activity, options);
            // true tells the caller the popup was displayed; false means nothing was shown.
            return true;
        }
        return false;
    }
}
