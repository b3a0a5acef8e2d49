package jp.belvevio.edyapp.android.logic.initsetting;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.edy.request.EdyOnlineRequests;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.network.servers.duc.DucErrorInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;

/**
 * When the member account's link did not come through on the device: asks the server again for the
 * card's online account and tells the screen what came of it.
 */
public final class PaymentErrorDialogs {

    private PaymentErrorDialogs() {
    }

    public interface PaymentErrorListener {
        /** The card's online account as the server holds it, for the account named. */
        void onPaymentSucceeded(FragmentActivity activity, EdyOnlineShowResultBean result, String accountName);

        void onPaymentFailed(FragmentActivity activity, DucErrorInfo error);
    }

    /** Closes the dialog a former attempt left, before a new one starts. */
    public static void reset(FragmentActivity activity) {
        FragmentDialogLauncher.dismiss(activity);
    }

    /** Asks the server for the card's online account (card number and IDm) on behalf of accountName. */
    public static void requestLink(FragmentActivity activity, String cardNumber, String cardKey,
                                   final String accountName, String accountType,
                                   final PaymentErrorListener listener) {
        EdyOnlineRequests.show(activity,
                new ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineShowRequestBean, EdyOnlineShowResultBean>() {
                    @Override
                    public void onStart(Context context, EdyOnlineShowRequestBean request,
                                        ApiAsyncTask<EdyOnlineShowRequestBean, EdyOnlineShowResultBean> task) {
                    }

                    @Override
                    public void onSuccess(EdyOnlineShowResultBean result, Context context, EdyOnlineShowRequestBean request) {
                        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
                            listener.onPaymentSucceeded((FragmentActivity) context, result, accountName);
                        }
                    }

                    @Override
                    public void onFailure(EdyOnlineShowResultBean result, Context context, EdyOnlineShowRequestBean request) {
                        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
                            listener.onPaymentFailed((FragmentActivity) context, DucErrorInfo.of(result));
                        }
                    }
                },
                cardNumber, cardKey, null);
    }
}
