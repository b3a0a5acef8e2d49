/*
 * Handles one queued push notification. startWork passes a NotifyWorkTask to
 * CallbackToFutureAdapter, and NotifyCallback then receives the card transaction events and reads
 * the card data in execute. In apply it decides, from the card's issue state, the stored
 * notification permission and the message purpose, whether to show the notification or to
 * re-register push settings. Every event path ends by setting a result on the completer, which is
 * held weakly alongside the context.
 */
package jp.belvevio.edyapp.android.component.service.push;

import app.charge.AppPrefs;
import app.charge.FelicaHelper;
import app.charge.ResultState;

import app.felica2.FelicaSession;

import app.push.PushNotificationRegistrar;

import app.util.ListenerCallback;
import app.util.TransactionState;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import push.notify.NotifyPermission;
import push.notify.PushNotifyBean;
import push.notify.PushNotifyPurpose;

import push.worker.NotifyWorkTask;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import app.crash.ErrorReporter;

/**
 * FCMから受け取ったPush通知を処理するエントリ
 */
public class FcmNotifyWorker extends ListenableWorker {

    public FcmNotifyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * 通知処理を非同期で開始する
     */
    @Override
    public final ListenableFuture<ListenableWorker.Result> startWork() {
        return CallbackToFutureAdapter.getFuture(new NotifyWorkTask(this));
    }


    /**
     * カードの読み取り結果に応じて通知を行うコールバック
     */
    public static final class NotifyCallback implements ListenerCallback<String> {

        /**
         * Weak references let the context and completer be collected; each use checks for null and
         * skips the work when either is gone.
         */
        public final WeakReference<Context> contextRef;

        public final WeakReference<CallbackToFutureAdapter.Completer<ListenableWorker.Result>> completerRef;

        /**
         * The decoded message; its purpose and notify type drive both apply and completeFailure.
         */
        public final PushNotifyBean pushMessage;

        public NotifyCallback(final Context context, final PushNotifyBean pushMessage, final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
            this.contextRef = new WeakReference<>(context);
            this.pushMessage = pushMessage;
            this.completerRef = new WeakReference<>(completer);
        }


        @Override
        public final void onInit() {
            completeFailure();
            completeSuccess();
        }

        @Override
        public final void onBegin(TransactionState state) {
            completeFailure();
            completeSuccess();
        }


        @Override
        public final void onProgress(TransactionState state) {

            // ERR_NOT_ISSUED is the only progress state that leads into apply; every other
            // progress state takes the failure path.
            if (state.state == ResultState.ERR_NOT_ISSUED) {
                // 未発行として通知の判定を行う
                apply(contextRef.get(), "0000000000000000");
            } else {
                completeFailure();
            }
            completeSuccess();
        }

        @Override
        public final Object execute(FelicaSession session) throws Exception {
            // Returns the session's string unchanged as the transaction's result.
            String data = session.readString();
            return data;
        }

        @Override
        public final void onSuccessState(TransactionState state) {
            // Reaching this success state is reported as an unexpected case and then handled like
            // a failure.
            ErrorReporter.getInstance().report(new UnexpectedCaseException("Fcm message canceled"));
            completeFailure();
            completeSuccess();
        }

        @Override
        public final void onFailed(TransactionState state) {
            completeFailure();
            completeSuccess();
        }

        @Override
        public final void onFinished(TransactionState state) {
            completeFailure();
            completeSuccess();
        }

        @Override
        public final void apply(final Context context, final String cardNumber) {

            // A collected context skips both notifying and re-registration, but the completer is
            // still set to success below.
            if (context != null) {

                final AppPrefs appPrefs = AppPrefs.getInstance(context);
                final NotifyPermission notifyPermission = (NotifyPermission) AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().read(appPrefs);

                final boolean isIssued = FelicaHelper.isValidEdyNo(cardNumber);

                final boolean ok;
                final PushNotifyPurpose pushNotifyPurpose = pushMessage.getPurpose();
                // For an unissued card only LEAD_ISSUE is shown. For an issued card && binds
                // tighter than ||, so the message is suppressed if it is LEAD_ISSUE, or if it is
                // PROMOTION while permission is ASSUMED_PERMIT or DENY. Example: issued card,
                // PROMOTION, PERMIT gives ok = true; issued card, PROMOTION, DENY gives ok =
                // false.
                if (!isIssued) {
                    ok = pushNotifyPurpose == PushNotifyPurpose.LEAD_ISSUE;
                } else {
                    // 発行済みのユーザには発行誘導と、通知が許可されていない場合のプロモーションを表示しない
                    ok = !(pushNotifyPurpose == PushNotifyPurpose.LEAD_ISSUE ||
                            (notifyPermission == NotifyPermission.ASSUMED_PERMIT || notifyPermission == NotifyPermission.DENY) &&
                                    pushNotifyPurpose == PushNotifyPurpose.PROMOTION);
                }

                if (ok) {

                    // メッセージのタイプに応じて通知
                    pushMessage.getNotifyType().doUserNotify(context, pushMessage);
                } else {

                    // When the message is not shown, push registration is sent again with all-null
                    // arguments instead.
                    PushNotificationRegistrar.registerPushNotification(context, null, null, null);
                }
            }

            completeSuccess();
        }

        /**
         * Sets failure on the completer if it still exists, then re-registers push notification
         * for some permission and purpose pairs: DENY always, ASSUMED_PERMIT only for PROMOTION,
         * and PERMIT only for LEAD_ISSUE and LEAD_PUSH_NOTIFY_SETTING. Other combinations, or a
         * collected context, do nothing further.
         */
        public final void completeFailure() {

            final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer = completerRef.get();
            if (completer != null) {
                completer.set(ListenableWorker.Result.failure());
            }

            final Context context = contextRef.get();
            if (context == null) {
                return;
            }

            final AppPrefs appPrefs = AppPrefs.getInstance(context);
            final NotifyPermission notifyPermission = (NotifyPermission) AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().read(appPrefs);
            final PushNotifyPurpose purpose = pushMessage.getPurpose();

            switch (notifyPermission) {
                case ASSUMED_PERMIT:
                    switch (purpose) {
                        case PROMOTION:
                            PushNotificationRegistrar.registerPushNotification(context, null, null, null);
                            break;

                        default:
                            break;
                    }
                    break;

                case PERMIT:
                    switch (purpose) {
                        case LEAD_ISSUE:
                        case LEAD_PUSH_NOTIFY_SETTING:
                            PushNotificationRegistrar.registerPushNotification(context, null, null, null);
                            break;

                        default:
                            break;
                    }
                    break;

                case DENY:
                    PushNotificationRegistrar.registerPushNotification(context, null, null, null);
                    break;

                default:
                    break;
            }
        }


        /**
         * A completer keeps only the first value set on it, so where completeFailure ran first,
         * the worker's result stays failure.
         */
        public final void completeSuccess() {
            final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer = completerRef.get();
            if (completer == null) {
                return;
            }
            completer.set(ListenableWorker.Result.success());
        }

    }
}
