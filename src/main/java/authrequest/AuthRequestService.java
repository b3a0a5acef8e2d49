package authrequest;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.edy.request.MemberServiceRequests;
import charge.ChargeLimits;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.felica.EdyCardInformationBean;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;
import jp.belvevio.edyapp.android.logic.clear.EdyClearProcess;
import jp.belvevio.edyapp.android.logic.online.EdyOnlineShowProcess;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import params.ConfirmDialogParams;

/**
 * The deposit of a device change after the member's password (the old phone's side): the password
 * is checked at the server (会員認証), the amount goes from the chip into the online account under
 * the token the check gave, then the e-money is removed from the chip. The screen is told through
 * its {@link Callback}; a removal that fails after the move leads to the removal's retry screen.
 */
public final class AuthRequestService {

    /** The password screen. */
    public interface Callback {
        /** Sets the progress text shown while the deposit runs. */
        void configureProgressDialog(ConfirmDialogParams params);

        /** The value is held by the server and the e-money is gone from the chip. */
        void onSuccess();

        /** Nothing was moved: the member may try again. */
        void enableNextButton();
    }

    private AuthRequestService() {
    }

    /**
     * @param amount     the amount deposited
     * @param timeout    not used by the deposit (the move has no time limit of its own)
     * @param sessionKey the member's sign-in cookie, sent with the move
     * @param balance    the chip's balance before the move
     * @param pointCode  not used by the deposit (no point programme takes part)
     */
    public static void send(FragmentActivity activity, Callback callback, String edyNo, String idm, long amount,
            int timeout, String sessionKey, String password, long balance, String pointCode, ChargeLimits limits) {
        ConfirmDialogParams progress = new ConfirmDialogParams();
        callback.configureProgressDialog(progress);
        progress.cancelable = false;
        ProgressDialogFragment.show(activity, progress);
        Steps steps = new Steps(activity, callback, edyNo, idm, amount, sessionKey, balance, limits);
        MemberServiceRequests.authenticateMemberService(activity, steps, edyNo, idm, password);
    }

    /** The password check, the move and the removal, in turn. */
    static final class Steps implements ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceAuthRequestBean, MemberServiceAuthResultBean>,
            EdyOnlineShowProcess.Listener, EdyClearProcess.ProcessListener {
        private final WeakReference<FragmentActivity> activityRef;
        private final WeakReference<Callback> callbackRef;
        private final String edyNo;
        private final String idm;
        private final long amount;
        private final String raCookie;
        private final long balance;
        private final ChargeLimits limits;

        Steps(FragmentActivity activity, Callback callback, String edyNo, String idm, long amount, String raCookie,
                long balance, ChargeLimits limits) {
            this.activityRef = new WeakReference<>(activity);
            this.callbackRef = new WeakReference<>(callback);
            this.edyNo = edyNo;
            this.idm = idm;
            this.amount = amount;
            this.raCookie = raCookie;
            this.balance = balance;
            this.limits = limits;
        }

        private FragmentActivity live() {
            FragmentActivity activity = activityRef.get();
            return NfcUtils.isActivityGone(activity) ? null : activity;
        }

        /** Closes the progress and lets the member try again. */
        private FragmentActivity stopped() {
            FragmentActivity activity = live();
            Callback callback = callbackRef.get();
            if (activity != null) {
                ProgressDialogFragment.dismissIfShowing(activity);
                if (callback != null) {
                    callback.enableNextButton();
                }
            }
            return activity;
        }

        @Override
        public void onStart(Context context, MemberServiceAuthRequestBean request,
                ApiAsyncTask<MemberServiceAuthRequestBean, MemberServiceAuthResultBean> task) {
        }

        @Override
        public void onSuccess(MemberServiceAuthResultBean result, Context context, MemberServiceAuthRequestBean request) {
            FragmentActivity activity = live();
            if (activity == null) {
                return;
            }
            EdyOnlineShowProcess.request(activity, this, edyNo, idm, RppUpDownInput.Direction.UP, amount, null,
                    result.getAuthToken(), raCookie, amount, balance, limits);
        }

        @Override
        public void onFailure(MemberServiceAuthResultBean result, Context context, MemberServiceAuthRequestBean request) {
            FragmentActivity activity = stopped();
            if (activity != null) {
                ErrorHandler.showErrorWithDialog(activity, result, null, null);
            }
        }

        @Override
        public void onRequestCanceled() {
            stopped();
        }

        @Override
        public void onRequestError(int systemStatus) {
            FragmentActivity activity = stopped();
            if (activity != null) {
                FragmentDialogLauncher.showErrorDialog(activity, systemStatus, new Object[0]);
            }
        }

        @Override
        public void onShowSucceeded(EdyOnlineShowResultBean edyOnlineShowResultBean) {
            FragmentActivity activity = live();
            if (activity != null) {
                new EdyClearProcess(this, activity, false).start();
            }
        }

        @Override
        public void onProcessCompleted() {
            FragmentActivity activity = live();
            Callback callback = callbackRef.get();
            if (activity != null && callback != null) {
                ProgressDialogFragment.dismissIfShowing(activity);
                callback.onSuccess();
            }
        }

        @Override
        public void onProcessError(int systemStatus) {
            FragmentActivity activity = live();
            if (activity != null) {
                removalFailed();
                FragmentDialogLauncher.showErrorDialog(activity, systemStatus, new Object[0]);
            }
        }

        @Override
        public void onProcessCanceled() {
            removalFailed();
        }

        @Override
        public void onCardInformationFailed(EdyCardInformationBean edyCardInformationBean) {
            removalFailed();
        }

        @Override
        public void onClearStartFailed(EdyClearStartResultBean edyClearStartResultBean) {
            removalFailed();
        }

        @Override
        public void onStatusCodeFailed(int resultCode) {
            removalFailed();
        }

        @Override
        public void onFssResultFailed(EdyCardInformationBean edyCardInformationBean, FssGetFssResultResultBean result) {
            removalFailed();
        }

        /** The value has left the chip; its removal is retried on the removal error screen. */
        private void removalFailed() {
            FragmentActivity activity = live();
            if (activity != null) {
                ProgressDialogFragment.dismissIfShowing(activity);
                activity.startActivity(new Intent(activity, MobileMigrationEdyDeleteError.class));
            }
        }
    }
}
