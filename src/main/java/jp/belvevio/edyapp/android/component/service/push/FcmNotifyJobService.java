/*
 * Handles one incoming push payload. b decodes a PushNotifyBean from the JSON text in the extras,
 * rejects incomplete payloads, and either shows the notification at once (NEGA purpose, or
 * PROMOTION under PERMIT status) or starts an internal storage task whose NotifyTaskListener
 * decides later. The listener shows the notification when the read string and the purpose fit the
 * card state and receive permission, and otherwise calls the registrar again. Its other callbacks
 * only run showRequiredDialog. The listener ends the job through finishJob, which calls a(params,
 * false) only while the service is still reachable.
 */
package jp.belvevio.edyapp.android.component.service.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import f.c.a.p;
import f.c.a.q;
import app.crash.ErrorReporter;

import app.charge.AppPrefs;
import app.charge.FelicaHelper;
import app.charge.ResultState;
import app.felica2.FelicaSession;
import app.push.PushNotificationRegistrar;
import app.util.ClientFactory;
import app.util.ListenerCallback;
import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import push.notify.PushNotifyBean;
import push.notify.NotifyType;
import push.notify.PushNotifyPurpose;
import push.notify.NotifyPermission;
import push.notify.TransitionType;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;

/**
 * プッシュ通知を処理するJobService
 */
public class FcmNotifyJobService extends q {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public boolean b(final p params) {
        // Every early exit below returns false; only the last path returns the value of start().
        final Bundle extras = params.getExtras();
        final Context context = this.getApplicationContext();

        // パラメータ不正チェック 存在しない場合エラーを記録
        if (extras == null) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException("FCM param is null"));
            return false;
        }

        // The payload is JSON text stored under PushNotifyBean.KEY.
        final String jsonValue = extras.getString(PushNotifyBean.KEY);
        final PushNotifyBean notifyData = JSON.decode(jsonValue, PushNotifyBean.class);

        // A payload passes only when purpose, notify type and transition type are not NONE and
        // title and message are non-empty. A POPUP also needs button text, and a STANDARD_BROWSER
        // transition also needs a URL. For example, a POPUP with title and message but empty
        // button text fails and is reported.
        final boolean isValid = (notifyData.getPurpose() != PushNotifyPurpose.NONE)
                && (notifyData.getNotifyType() != NotifyType.NONE)
                && !StringUtil.isEmpty(notifyData.getTitle())
                && !StringUtil.isEmpty(notifyData.getMessage())
                && (notifyData.getTransitionType() != TransitionType.NONE)
                && ((notifyData.getNotifyType() != NotifyType.POPUP) || !StringUtil.isEmpty(notifyData.getButtonText()))
                && ((notifyData.getTransitionType() != TransitionType.STANDARD_BROWSER) || !StringUtil.isEmpty(notifyData.getUrl()));
        if (!isValid) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException("FCM param is invalid"));
            return false;
        }

        // NEGA目的の通知は表示した上でNegaServiceを起動して終了
        if (notifyData.getPurpose() == PushNotifyPurpose.NEGA) {
            notifyData.getNotifyType().show(
                    context,
                    notifyData);
            context.startService(
                    new Intent(
                            context,
                            NegaService.class));
            return false;
        }

        // 受信許可済みのプロモーション通知はそのまま表示する
        final AppPrefs settings = AppPrefs.getInstance(this);
        // Only PERMIT status combined with PROMOTION purpose avoids the storage read. A PROMOTION
        // under DENY or ASSUMED_PERMIT, or a LEAD_ISSUE payload, goes on to the task so
        // showNotification can judge it against the read string.
        final boolean isStartNotRequired =
                ((NotifyPermission) AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().get(settings)
                        == NotifyPermission.PERMIT)
                        && (notifyData.getPurpose() == PushNotifyPurpose.PROMOTION);
        if (isStartNotRequired) {
            notifyData.getNotifyType().show(
                    context,
                    notifyData);
            return false;
        }

        // タスクの結果を受けて通知を処理する
        return ClientFactory.createStorage(
                        context,
                        ClientFactory.StorageMode.INTERNAL,
                        new NotifyTaskListener(
                                this,
                                params,
                                context,
                                notifyData)).start();
    }

    @Override
    public boolean c(final p params) {
        this.a(params, true);
        return true;
    }

    /**
     * タスクの結果を受け取り、notify処理と共にJobService継続制御をする実装
     */
    public static class NotifyTaskListener implements ListenerCallback<String> {
        /**
         * 対象JobService
         */
        public final WeakReference<FcmNotifyJobService> serviceRef;

        /**
         * Service継続制御
         */
        public final p params;

        /**
         * コンテキスト
         */
        public final WeakReference<Context> contextRef;

        /**
         * 渡された通知データ
         */
        public final PushNotifyBean notifyData;

        /**
         * コンストラクタ
         * @param jobService 対象Service
         * @param params Service継続制御
         * @param context コンテキスト
         * @param notifyData 渡されたデータ
         */
        public NotifyTaskListener(final FcmNotifyJobService jobService,
                                  final p params,
                                  final Context context,
                                  final PushNotifyBean notifyData) {
            super();
            // Service and context are held weakly, so callbacks that arrive after either is
            // collected skip their work; params and notifyData are held strongly.
            this.serviceRef = new WeakReference<FcmNotifyJobService>(jobService);
            this.params = params;
            this.contextRef = new WeakReference<Context>(context);
            this.notifyData = notifyData;
        }

        @Override
        public Object execute(final FelicaSession request) throws Exception {
            // Reads the Edy number with no extra commands. apply receives it as a String.
            return request.readString();
        }

        /**
         * Forwards the read value unchanged; showNotification both decides what to show and ends
         * the job.
         */
        @Override
        public void apply(final Context context,
                              final String params) {
            this.showNotification(context, params);
        }

        /**
         * onInit, onBegin, onFailed and onFinished all run this same pair: a possible registration
         * by showRequiredDialog, then finishJob.
         */
        @Override
        public void onInit() {
            this.showRequiredDialog();
            this.finishJob();
        }

        @Override
        public void onProgress(final TransactionState result) {
            // Only ERR_NOT_ISSUED goes to showNotification, with the fixed sixteen-character
            // string below as the response; every other progress state goes to showRequiredDialog.
            final boolean isNotIssued = (result.state == ResultState.ERR_NOT_ISSUED);
            if (isNotIssued) {
                // 未発行の場合は未発行の番号として通知処理を行う
                this.showNotification(
                        this.contextRef.get(),
                        "0000000000000000");
            } else {
                this.showRequiredDialog();
            }
            this.finishJob();
        }

        @Override
        public void onBegin(final TransactionState result) {
            this.showRequiredDialog();
            this.finishJob();
        }

        @Override
        public void onFailed(final TransactionState result) {
            this.showRequiredDialog();
            this.finishJob();
        }

        @Override
        public void onFinished(final TransactionState result) {
            this.showRequiredDialog();
            this.finishJob();
        }

        @Override
        public void onSuccessState(final TransactionState result) {
            // Reaching this state is reported as an unexpected case, then handled like the other
            // non-result callbacks.
            ErrorReporter.getInstance().report(new UnexpectedCaseException("Fcm message canceled"));

            this.showRequiredDialog();
            this.finishJob();
        }

        public boolean isCallbackEnabled() {
            return true;
        }

        /**
         * ノーティフィケーションを出す
         * @param context コンテキスト
         * @param response 読み取ったEdy番号
         */
        public void showNotification(
                final Context context,
                final String response
        ) {
            // A collected context ends this method at once: nothing is shown, no registration is
            // made and finishJob is not called here.
            if (context == null) {
                return;
            }

            final PushNotifyBean data = this.notifyData;
            final int flag = FcmNotifyJobService.DEFAULT_FLAG;
            final PushNotifyPurpose purpose = data.getPurpose();

            final AppPrefs settings = AppPrefs.getInstance(context);
            final NotifyPermission receiveStatus =
                    (NotifyPermission) AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().get(settings);
            final boolean hasIssued = FelicaHelper.isValidEdyNo(response);
            // Without a valid number, only LEAD_ISSUE is shown. With one, LEAD_ISSUE is never
            // shown and PROMOTION is hidden while the status is ASSUMED_PERMIT or DENY; every
            // other combination is shown. For example, a valid number with PROMOTION and DENY
            // gives isValid false, so the registrar is called instead.
            boolean isValid = true;
            if (!hasIssued) {
                // 未発行の場合はリード発行目的の通知のみ表示する
                isValid = (purpose == PushNotifyPurpose.LEAD_ISSUE);
            } else {
                if (purpose == PushNotifyPurpose.LEAD_ISSUE) {
                    // 発行済みの場合リード発行目的の通知は表示しない
                    isValid = false;
                } else if ((receiveStatus == NotifyPermission.ASSUMED_PERMIT)
                        || (receiveStatus == NotifyPermission.DENY)) {
                    // 受信許可が確定していない場合プロモーション通知は表示しない
                    if (purpose == PushNotifyPurpose.PROMOTION) {
                        isValid = false;
                    }
                }
            }

            if (isValid) {
                data.getNotifyType().show(context, data);
            } else {
                // A payload that is not shown leads to a registration call with every other
                // argument null instead of a display.
                PushNotificationRegistrar.registerPushNotification(
                        context,
                        null,
                        null,
                        null);
            }
            this.finishJob();
        }

        /**
         * 受信設定と通知目的に応じた処理を行う
         */
        public final void showRequiredDialog() {
            // Displays nothing itself; its only possible effect is the registration call at the
            // end, and a collected context skips even that.
            final Context context = this.contextRef.get();
            if (context == null) {
                return;
            }

            final PushNotifyBean data = this.notifyData;
            final int flag = FcmNotifyJobService.DEFAULT_FLAG;

            final AppPrefs settings = AppPrefs.getInstance(context);
            final NotifyPermission receiveStatus =
                    (NotifyPermission) AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().get(settings);
            final PushNotifyPurpose purpose = data.getPurpose();

            // 受信設定と通知目的の定義順の組み合わせで判定する
            boolean isRequired = false;
            // This compares declaration positions, so reordering NotifyPermission or PushNotifyPurpose
            // changes the result. Status 1 registers for purposes 1 and 2, status 2 only for
            // purpose 3, status 3 always, and any other status never.
            final int statusOrdinal = receiveStatus.ordinal();
            if (statusOrdinal == 1) {
                final int purposeOrdinal = purpose.ordinal();
                if (purposeOrdinal == 1 || purposeOrdinal == 2) {
                    isRequired = true;
                }
            } else if (statusOrdinal == 2) {
                isRequired = (purpose.ordinal() == 3);
            } else if (statusOrdinal == 3) {
                isRequired = true;
            }

            if (isRequired) {
                PushNotificationRegistrar.registerPushNotification(
                        context,
                        null,
                        null,
                        null);
            }
        }

        /**
         * JobService処理を終了する
         */
        public final void finishJob() {
            // Ends the job with a(params, false) only while the weak reference still yields the
            // service; a collected service makes this a no-op.
            final FcmNotifyJobService service = this.serviceRef.get();
            if (service == null) {
                return;
            }

            // 処理終了
            service.a(this.params, false);
        }

    }
}
