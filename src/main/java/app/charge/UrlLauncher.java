package app.charge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogDismissListener;
import params.DialogParams;
import jp.belvevio.edyapp.R;

public final class UrlLauncher
{
    /**
     * Looks up "<package>.WebPluginActivity"; any exception, including a component that is not
     * found, yields false.
     */
    public static boolean hasWebPluginActivity(Context aContext, String packageName)
    {
        try {
            final PackageManager pm = aContext.getPackageManager();
            final Locale locale = Locale.getDefault();
            final String activityName = packageName.concat(".WebPluginActivity");
            final ComponentName componentName = new ComponentName(packageName, activityName);

            pm.getActivityInfo(componentName, 0);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Catches only RuntimeException, which covers startActivity finding no handler; the error
     * dialog replaces any one already shown, and the method returns false.
     */
    public static boolean openUrlWithDialog(
        final FragmentActivity aFragmentActivity, String aUrl, final SerializableDialogDismissListener aDismissListener)
    {
        try {
            openUrl(aFragmentActivity, aUrl);
            return true;

        } catch (RuntimeException e) {
            DialogParams params = new DialogParams();
            params.title = aFragmentActivity.getString(R.string.title_error);
            params.message = aFragmentActivity.getString(R.string.msg_error_cannot_open_browser);
            params.positiveLabel = aFragmentActivity.getString(R.string.button_ok);
            params.dismissListener = aDismissListener;
            StandardAlertDialogFragment.showReplacing(aFragmentActivity, params);

            return false;
        }
    }

    public static void openUrl(final Context aContext, String aUrl)
    {
        if (aUrl != null && aUrl.startsWith("edy://")) {
            aUrl = UrlUtils.buildEdyUrl(aContext, aUrl);
        }

        final Uri uri = Uri.parse(aUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        aContext.startActivity(intent);
    }
}
