package app.ekyc;

import android.content.Context;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * Contents of the identity-check (eKYC) alerts: each method fills the params for one eKYC auth
 * status (RcashEkycGetEkycAuthResultBean.EkycAuthStatus) or one refusal of the eKYC service; the
 * caller shows them. The fillStatusN spellings name the status by its position in EkycAuthStatus
 * (1 DEVICE_UNCONFIRMED, 2 RECONFIRMATION_REQUIRED, 3 APPLYING, 5 REJECTED, 6 BLOCKED, 7 UNKNOWN).
 */
public final class EkycDialogs {

    private EkycDialogs() {
    }

    private static void fill(DialogParams params, Context context, int title, String message) {
        params.title = context.getString(title);
        params.message = message;
        params.cancelable = true;
        params.positiveLabel = context.getString(R.string.ok);
    }

    /** The identity check was done on another phone: it has to be confirmed on this one. */
    public static void showUnconfirmed(DialogParams params, Context context) {
        fill(params, context, R.string.ekyc_dialog_title, context.getString(R.string.ekyc_dialog_unconfirmed));
    }

    /** The identity check has to be done again on this phone. */
    public static void showReconfirmation(DialogParams params, Context context) {
        fill(params, context, R.string.ekyc_dialog_title, context.getString(R.string.ekyc_dialog_reconfirmation));
    }

    /** The identity check is under review. */
    public static void showApplying(DialogParams params, Context context) {
        fill(params, context, R.string.ekyc_dialog_title, context.getString(R.string.ekyc_dialog_applying));
    }

    /** The identity check was refused. */
    public static void showRejected(DialogParams params, Context context) {
        fill(params, context, R.string.ekyc_dialog_title, context.getString(R.string.ekyc_dialog_rejected));
    }

    /** Too many attempts: the identity check is blocked for now. */
    public static void showBlocked(DialogParams params, Context context) {
        fill(params, context, R.string.ekyc_dialog_title, context.getString(R.string.ekyc_dialog_blocked));
    }

    public static void fillStatusOne(DialogParams params, Context context) {
        showUnconfirmed(params, context);
    }

    public static void fillStatusTwo(DialogParams params, Context context) {
        showReconfirmation(params, context);
    }

    public static void fillStatusThree(DialogParams params, Context context) {
        showApplying(params, context);
    }

    public static void fillStatusFive(DialogParams params, Context context) {
        showRejected(params, context);
    }

    public static void fillStatusSix(DialogParams params, Context context) {
        showBlocked(params, context);
    }

    /** The status could not be read: an error whose button runs the given action (a retry). */
    public static void fillStatusSeven(DialogParams params, Context context,
                                       SerializableDialogButtonClickListener listener) {
        fill(params, context, R.string.error, context.getString(R.string.ekyc_dialog_unknown));
        params.positiveListener = listener;
    }

    /** The eKYC service refused the request for this member (code 13900012001). */
    public static void fillCode13900012001(DialogParams params, Context context) {
        fill(params, context, R.string.error, context.getString(R.string.ekyc_dialog_not_available));
    }

    /** The eKYC service refused the request with its own explanation (code 15101012001). */
    public static void fillCode15101012001(Context context, String detail, DialogParams params) {
        String message = detail == null || detail.isEmpty()
                ? context.getString(R.string.ekyc_dialog_not_available) : detail;
        fill(params, context, R.string.error, message);
    }
}
