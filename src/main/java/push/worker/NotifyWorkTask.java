/*
 * Turns an FCM message handed to FcmNotifyWorker into a user notification and resolves the
 * worker's future. attachCompleter decodes the PushNotifyBean JSON from the input data and rejects
 * missing or inconsistent messages with a reported UnexpectedCaseException. NEGA messages are
 * shown at once and NegaService is started. Promotion messages are shown directly when the stored
 * permission is PERMIT. Any other message is handed, with the completer, to a storage client whose
 * NotifyCallback finishes the work.
 */
package push.worker;

import app.charge.AppPrefs;
import app.charge.AppUtils;

import app.util.ClientFactory;

import android.content.Context;
import android.content.Intent;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import push.notify.NotifyPermission;
import push.notify.NotifyType;
import push.notify.PushNotifyBean;
import push.notify.PushNotifyPurpose;
import push.notify.TransitionType;

import jp.belvevio.edyapp.android.component.service.push.FcmNotifyWorker;
import jp.belvevio.edyapp.android.component.service.push.NegaService;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;

import app.crash.ErrorReporter;

public final class NotifyWorkTask implements CallbackToFutureAdapter.Resolver {
    public final FcmNotifyWorker worker;

    public NotifyWorkTask(FcmNotifyWorker worker) {
        this.worker = worker;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        ListenableWorker worker = this.worker;
        Data inputData = worker.getInputData();
        // Missing input data fails the future with an exception, after reporting it, instead of
        // setting a Result.
        if (inputData == null) {
            UnexpectedCaseException exception = new UnexpectedCaseException("FCM param is null");
            ErrorReporter.getInstance().report(exception);
            completer.setException(exception);
        } else {
            PushNotifyBean bean = JSON.decode(inputData.getString(PushNotifyBean.KEY), PushNotifyBean.class);
            // A message is valid only if purpose, notify type and transition type are not NONE and
            // title and message are not AppUtils.isEmpty. In addition, a POPUP needs button text
            // and a STANDARD_BROWSER transition needs a URL, so a POPUP without button text fails
            // here.
            if (bean.getPurpose() != PushNotifyPurpose.NONE && bean.getNotifyType() != NotifyType.NONE
                    && !AppUtils.isEmpty(bean.getTitle()) && !AppUtils.isEmpty(bean.getMessage())
                    && bean.getTransitionType() != TransitionType.NONE
                    && (bean.getNotifyType() != NotifyType.POPUP || !AppUtils.isEmpty(bean.getButtonText()))
                    && (bean.getTransitionType() != TransitionType.STANDARD_BROWSER || !AppUtils.isEmpty(bean.getUrl()))) {
                PushNotifyPurpose purpose = bean.getPurpose();
                Context context = worker.getApplicationContext();
                // NEGA messages skip the permission check.
                if (purpose == PushNotifyPurpose.NEGA) {
                    bean.getNotifyType().doUserNotify(context, bean);
                    context.startService(new Intent(context, NegaService.class));
                    completer.set(new ListenableWorker.Result.Success());
                } else {
                    AppPrefs prefs = AppPrefs.getInstance(context);
                    // Both conditions are needed. A promotion whose permission is anything other
                    // than PERMIT, or a message with any other purpose, goes to the storage path.
                    if ((NotifyPermission) AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().get(prefs) == NotifyPermission.PERMIT
                            && bean.getPurpose() == PushNotifyPurpose.PROMOTION) {
                        bean.getNotifyType().doUserNotify(context, bean);
                        completer.set(new ListenableWorker.Result.Success());
                    } else if (!ClientFactory.createStorage(context, ClientFactory.StorageMode.INTERNAL,
                            new FcmNotifyWorker.NotifyCallback(context, bean, completer)).start()) {
                        // When start returns true, the completer is left to NotifyCallback; only a
                        // refused start resolves it here, as Failure.
                        completer.set(new ListenableWorker.Result.Failure());
                    }
                }
            } else {
                UnexpectedCaseException exception = new UnexpectedCaseException("FCM param is invalid");
                ErrorReporter.getInstance().report(exception);
                completer.setException(exception);
            }
        }
        return null;
    }
}
