package jp.belvevio.edyapp.android.common.network.task;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;

/**
 * Set as a progress dialog's cancel action: when the member cancels the progress, the request the
 * screen (a NetworkRequestOwner) is waiting for is stopped, so its result is not delivered.
 */
public class NetworkProgressListener implements SerializableDialogAction {
    private static final long serialVersionUID = 1L;

    @Override
    public void onAction(FragmentActivity activity, DialogInterface dialog) {
        if (activity instanceof NetworkRequestOwner) {
            NetworkRequest<?, ?> request = ((NetworkRequestOwner) activity).getNetworkRequest();
            if (request != null) {
                request.cancel();
            }
        }
    }
}
