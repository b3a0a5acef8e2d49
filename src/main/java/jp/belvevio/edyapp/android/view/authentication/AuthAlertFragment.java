package jp.belvevio.edyapp.android.view.authentication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.belvevio.edyapp.R;

/**
 * The alert shown before device authentication is turned on for charging: it explains what the
 * setting does and lets the user go on to the sign-in (forward) or step back. The hosting activity
 * implements {@link Callback} and hears which way the alert was left; a fragment that is not hosted
 * by a Callback only closes.
 */
public class AuthAlertFragment extends DialogFragment {

    /** What the host hears when the alert closes. */
    public interface Callback {

        /** The back button: the setting stays off. */
        void onAlertBack();

        /** Cancelled (back key or outside touch): the setting stays off. */
        void onAlertDismiss();

        /** The forward button: the host goes on to the sign-in. */
        void onAlertForward();
    }

    public AuthAlertFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.auth_alert_title)
                .setMessage(R.string.auth_alert_message)
                .setPositiveButton(R.string.auth_alert_forward, new ButtonListener(this, true))
                .setNegativeButton(R.string.auth_alert_back, new ButtonListener(this, false))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Callback callback = callback();
        if (callback != null) {
            callback.onAlertDismiss();
        }
    }

    /** The host as a Callback, or null when the fragment is detached or the host is no Callback. */
    Callback callback() {
        return getActivity() instanceof Callback ? (Callback) getActivity() : null;
    }

    /** A button of the alert: forward or back, told to the host once the alert is closed. */
    static final class ButtonListener implements DialogInterface.OnClickListener {

        private final AuthAlertFragment fragment;
        private final boolean forward;

        ButtonListener(AuthAlertFragment fragment, boolean forward) {
            this.fragment = fragment;
            this.forward = forward;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Callback callback = fragment.callback();
            if (callback == null) {
                return;
            }
            if (forward) {
                callback.onAlertForward();
            } else {
                callback.onAlertBack();
            }
        }
    }
}
