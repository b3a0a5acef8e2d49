/*
 * Builds an alert dialog for an integer result code and shows it on the given activity. The code
 * picks a detail string, and the code number itself is formatted into the final message. Only code
 * 4001 gets a positive button that opens the IssueFeliCaError screen. The caller's dismiss
 * listener, if given, is attached before StandardAlertDialogFragment shows the dialog.
 */
package app.felica;

import params.DialogParams;

import app.charge.ErrorHandler;

import app.dialog.StandardAlertDialogFragment;

import app.dialog2.SerializableDialogButtonClickListener;

import app.dialog2.SerializableDialogDismissListener;

import reflect.signature.Invocation;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError;

/**
 * FeliCa エラーダイアログ display helper.
 */
public final class ErrorDialogHelper {

    /**
     * エラーダイアログを作成して表示する。
     * @param resultCode エラーコード
     * @param targetFragment 呼び出し元
     * @param listener ダイアログを閉じた時のリスナ（null 可）
     */
    public static void showErrorDialog(final int resultCode, final FragmentActivity targetFragment, final SerializableDialogDismissListener listener) {

        DialogParams params = new DialogParams();
        String errorMessage = "";

        // Codes 4001, 9201 and 9301 each pick their own detail string, and any other code falls to
        // a shared one. All of these are formatted with the code into one template. Code 1 instead
        // uses a different template built around the default error message.
        switch (resultCode) {
            case 1:
                // 既定のエラーメッセージにコードを付ける
                ErrorHandler.setDefaultErrorDialog(params, targetFragment);
                // Only this branch calls setDefaultErrorDialog, so any other params fields it
                // fills stay in the dialog. The message is read back from params here, and both
                // message and positiveLabel are overwritten below.
                errorMessage = targetFragment.getString(2131755734, params.message, resultCode);
                break;
            case 4001:
                errorMessage = targetFragment.getString(2131755735,
                        targetFragment.getString(2131755733), resultCode);
                break;
            case 9201:
                errorMessage = targetFragment.getString(2131755735,
                        targetFragment.getString(2131755738), resultCode);
                break;
            case 9301:
                errorMessage = targetFragment.getString(2131755735,
                        targetFragment.getString(2131755737), resultCode);
                break;
            default:
                errorMessage = targetFragment.getString(2131755735,
                        targetFragment.getString(2131755736), resultCode);
                break;
        }
        params.message = errorMessage;

        SerializableDialogButtonClickListener positiveButtonHandler = new OpenErrorScreenListener();

        // This method assigns positiveListener only for 4001. For every other code the button gets
        // a label but keeps whatever listener params already held.
        if (resultCode != 4001) {
            // 4001 以外
            params.positiveLabel = targetFragment.getString(2131756174);
        } else {
            // 4001
            params.positiveLabel = targetFragment.getString(2131755544);
            params.positiveListener = positiveButtonHandler;
        }

        // A null listener leaves dismissListener untouched, so any value set earlier in params
        // stays.
        if (listener != null) {
            params.dismissListener = listener;
        }

        StandardAlertDialogFragment.showDialog(targetFragment, params);

    }

    /**
     * A static nested class holding no activity reference; the activity arrives as an argument at
     * click time and starts IssueFeliCaError with an explicit intent.
     */
    public static final class OpenErrorScreenListener implements SerializableDialogButtonClickListener {
        @Override
        public final void onButtonClick(final FragmentActivity fragment, final DialogInterface dialog, final int which) {
            Invocation.InvocationTarget tracePoint = IssueFeliCaError.onCreateJoinPoint;
            fragment.startActivity(new Intent(fragment, IssueFeliCaError.class));
        }
    }
}
