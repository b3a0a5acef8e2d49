package support;

import androidx.fragment.app.FragmentActivity;

import app.charge.UrlLauncher;
import app.dialog.ProgressDialogFragment;
import app.dialog2.SerializableDialogDismissListener;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyNumberPointCreateTargetUrlResultBean;

/**
 * Opens the place the service named for the public point programme (its application or status page, outside
 * the app).
 */
public final class TargetNavigator {

    private TargetNavigator() {
    }

    /**
     * Closes the progress and opens the target URL of the answer (fallbackUrl when it names none); a dialog
     * tells the user when nothing can open it.
     */
    public static void navigate(FragmentActivity activity, MyNumberPointCreateTargetUrlResultBean result,
                                String fallbackUrl, SerializableDialogDismissListener dismissListener) {
        ProgressDialogFragment.dismissIfShowing(activity);
        String url = result != null && result.getTargetUrl() != null ? result.getTargetUrl() : fallbackUrl;
        if (url != null) {
            UrlLauncher.openUrlWithDialog(activity, url, dismissListener);
        }
    }
}
