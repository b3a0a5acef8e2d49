/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The check's error dialog.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.belvevio.edyapp.R;

/** Title (may be none), message and the button's word from its arguments. */
public final class SmsAuthErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext(), R.style.SMSAuthTheme_Dialog_Alert)
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("action"), null)
                .create();
    }
}
