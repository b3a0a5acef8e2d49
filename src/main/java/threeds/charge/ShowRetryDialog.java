/*
 * Stateless, Serializable dialog button handler: on click, it passes a third fixed string resource
 * of the activity to UrlLauncher.openUrlWithDialog, with null as the last argument.
 */
package threeds.charge;

import app.charge.UrlLauncher;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonListener;

import java.io.Serializable;

public final class ShowRetryDialog implements Serializable, SerializableDialogButtonListener {

    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog) {
        UrlLauncher.openUrlWithDialog(activity, activity.getString(2131755973), null);
    }
}
