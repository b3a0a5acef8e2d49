/*
 * Turns failures from the card balance transfer flow into screens or dialogs: communication errors
 * arrive as an ApiResponse, NFC read errors as a TransactionState. Network errors show a dialog,
 * maintenance actions go to the maintenance screen, and other API errors open CbtError. NFC errors
 * show either a retry dialog or the same CbtError screen. Each route that leaves the current
 * screen finishes the calling activity.
 */
package cbt.network;

import toppage.TopPageParams;

import app.charge.ErrorHandler;
import app.charge.ErrorInfoHandler;
import app.charge.FelicaError;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import app.edy.dialogdata.SerializableRequest;
import app.util.ClientFactory;
import app.util.TransactionState;

import base.BaseActivity;

import edy.net.request.ApiRequestExecutor;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError;
import jp.belvevio.edyapp.android.view.top.TopPage;

import params.DialogParams;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public final class CbtErrorHandler {

    /**
     * idm and secureId are forwarded only for the one API error code checked below; every other
     * path ignores them.
     */
    public static void handleCommunicateError(
            BaseActivity activity, ApiResponse apiResponse, int idm, int secureId
    ) {
        ApiRequestExecutor.ErrorKind communicateErrorKind = apiResponse.getCommunicateErrorKind();

        // Network failures are handled before resolveErrorAction, so they never reach the
        // maintenance or error-screen branches.
        if (communicateErrorKind.equals(ApiRequestExecutor.ErrorKind.NETWORK_ERROR)) {
            DialogParams dialogParams = new DialogParams();
            ErrorHandler.setDefaultErrorDialog(dialogParams, activity);
            // Dismissing the default dialog sends the user to the top page and finishes this
            // activity.
            SerializableDialogDismissListener listener = new ToTopOnDismiss();
            dialogParams.dismissListener = listener;
            StandardAlertDialogFragment.showDialog(activity, dialogParams);
            return;
        }

        ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(apiResponse);

        switch (errorAction) {
            case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
            case MOVE_TO_MAINTENANCE_SCREEN: {
                ErrorHandler.moveToMaintenanceScreen(activity, errorAction);
                activity.finish();
                break;
            }

            default:
                ApiResponse.ErrorInfo errorInfo = apiResponse.getErrorInfo();
                String errorCode;
                // For FSS result beans the code comes from ErrorInfoHandler rather than errorInfo,
                // but the message shown below still comes from getErrorInfo.
                if (apiResponse instanceof FssGetFssResultResultBean) {
                    // Fssのエラーコードを取得する
                    errorCode = ErrorInfoHandler.resolveErrorCode((FssGetFssResultResultBean) apiResponse);
                } else {
                    // APIのエラーコードを取得する
                    errorCode = errorInfo.getErrorCode();
                    // This one code opens CbtError with a request that also carries idm and
                    // secureId, and returns early so showErrorScreen is skipped.
                    if (errorCode.equals("13501022007")) {

                        SerializableRequest request = new SerializableRequest(
                                apiResponse.getErrorInfo().getErrorMessage(),
                                apiResponse.getErrorInfo().getErrorCode(),
                                idm, secureId);

                        Intent intent = new Intent(activity, CbtError.class);
                        intent.putExtra("TRANSITION_PARAMETER", request);
                        activity.startActivity(intent);
                        activity.finish();
                        return;
                    }
                }

                // Every remaining case, FSS included, shows the error screen without the type-12
                // button.
                showErrorScreen(activity, errorInfo.getErrorMessage(), errorCode, false);
        }

    }

    /**
     * Packs message, code and button flag under the TRANSITION_PARAMETER extra, starts CbtError
     * and finishes the caller.
     */
    public static void showErrorScreen(BaseActivity activity, String message, String errorCode, boolean showTypeError12Button) {
        SerializableRequest request = new SerializableRequest(message, errorCode, showTypeError12Button);
        Intent intent = new Intent(activity, CbtError.class);
        intent.putExtra("TRANSITION_PARAMETER", request);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void handleNfcError(BaseActivity activity, TransactionState transState) {
        // buildErrorMessage in external storage mode is used when the FeliCa app is installed, and
        // getErrorText otherwise.
        final String errorText = NfcUtils.isFelicaAppInstalled(activity) ?
                FelicaHelper.buildErrorMessage(transState, activity, ClientFactory.StorageMode.EXTERNAL)
                : FelicaHelper.getErrorText(activity, transState);
        // Retryable cases are a timeout, an unsupported operation, or a message equal to one
        // string resource; a null state or additionalInfo makes this false before errorText is
        // compared.
        boolean showTypeError11Button = transState != null &&
                transState.additionalInfo != null &&
                (
                        transState.additionalInfo.equals(FelicaError.ERR_TIMEOUT) ||
                                transState.additionalInfo.equals(FelicaError.ERR_UNSUPPORTED_OPERATION) ||
                                errorText.equals(activity.getString(2131755751))
                );

        // Only a device without NFC gets the type-12 button, and the flag is ignored when the
        // retry dialog is shown.
        boolean showTypeError12Button = transState != null &&
                transState.additionalInfo != null &&
                transState.additionalInfo.equals(FelicaError.NO_NFC_EXIST);
        // The retry dialog is not cancelable, so it closes only through its buttons: restart this
        // screen or go to the top page.
        if (showTypeError11Button) {
            DialogParams dialogParams = new DialogParams();
            dialogParams.title = activity.getString(2131755761);
            dialogParams.message = errorText;
            dialogParams.positiveLabel = activity.getString(2131755640);
            dialogParams.positiveListener = new RestartOnClick();
            dialogParams.negativeLabel = activity.getString(2131755309);
            dialogParams.negativeListener = new ToTopOnClick();
            dialogParams.cancelable = false;
            StandardAlertDialogFragment.showDialog(activity, dialogParams);
        } else {
            showErrorScreen(activity, errorText, null, showTypeError12Button);
        }
    }

    /**
     * Finishes the activity and relaunches it with its own Intent, so the new instance receives
     * the same extras.
     */
    public static final class RestartOnClick implements SerializableDialogButtonClickListener {
        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            activity.finish();
            activity.startActivity(activity.getIntent());
        }
    }

    public static final class ToTopOnClick implements SerializableDialogButtonClickListener {
        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
            activity.finish();
        }
    }

    /**
     * Same navigation as ToTopOnClick, but it runs when the network-error dialog is dismissed.
     */
    public static final class ToTopOnDismiss implements SerializableDialogDismissListener {
        @Override
        public void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
            activity.finish();
        }
    }
}
