/*
 * Receives FCM messages and token updates. onMessageReceived turns the data payload into a
 * PushNotifyBean, encodes it as JSON and queues FcmNotifyWorker with it as input. onNewToken saves
 * the token, sets the refresh flag and queues FcmGotNewTokenWorker to run once a network is
 * available. Each kind of work is queued under its own unique name, so new requests of that kind
 * are chained to or replace the pending ones rather than running alongside them.
 */
package jp.belvevio.edyapp.android.component.service.push;

import app.charge.AppPrefs;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.notify.NotifyType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;

import push.notify.PushNotifyBean;
import push.notify.PushNotifyPurpose;
import push.notify.TransitionType;

import app.crash.ErrorReporter;

/**
 * FCM受信サービス Firebase Messaging Service
 */
public class EdyFirebaseMessagingService extends FirebaseMessagingService {
    
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();

        Map<String, String> data = remoteMessage.getData();

        // A null payload is reported as an unexpected case, and nothing is queued.
        if (data == null) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException("data == null"));
            return;
        }

        data.toString();

        PushNotifyBean msg = new PushNotifyBean();

        // 数値として読めない値は各種別のNONEとして扱う
        String purpose = data.getOrDefault("purpose", null);
        // Integer.parseInt throws on a missing key as well as on non-numeric text, so both fall
        // back to the NONE code; for example, a purpose of "abc" or no purpose at all yields
        // PushNotifyPurpose NONE.
        int purposeValue = PushNotifyPurpose.NONE.getOuterIf();
        try {
            purposeValue = Integer.parseInt(purpose);
        } catch (Exception ignored) {
        }
        msg.setPurpose(PushNotifyPurpose.getPushNotifyPurpose(purposeValue));

        String notifyType = data.getOrDefault("notiType", null);
        int notifyTypeValue = NotifyType.NONE.getOuterIf();
        try {
            notifyTypeValue = Integer.parseInt(notifyType);
        } catch (Exception ignored) {
        }
        msg.setNotifyType(NotifyType.getUserNotifyType(notifyTypeValue));

        // Title, message, button text and URL are copied as they are and stay null when their keys
        // are absent.
        msg.setTitle(data.getOrDefault("title", null));
        msg.setMessage(data.getOrDefault("msg", null));

        String transitionType = data.getOrDefault("transType", null);
        int transitionTypeValue = TransitionType.NONE.getOuterIf();
        try {
            transitionTypeValue = Integer.parseInt(transitionType);
        } catch (Exception ignored) {
        }
        msg.setTransitionType(TransitionType.getTransitionType(transitionTypeValue));

        msg.setButtonText(data.getOrDefault("btnTxt", null));
        msg.setUrl(data.getOrDefault("url", null));

        // The whole bean travels as one JSON string under PushNotifyBean.KEY in the work input.
        String pushNotifyMessage = JSON.encode(msg);

        // Workerに渡す入力データ
        Map<String, Object> map = new HashMap<>();
        map.put(PushNotifyBean.KEY, pushNotifyMessage);
        Data workData = new Data.Builder().putAll(map).build();

        OneTimeWorkRequest notifyWorkRequest = new OneTimeWorkRequest.Builder(FcmNotifyWorker.class)
                .setInputData(workData)
                .build();

        // APPEND_OR_REPLACE queues this request after any pending work with the same name, or
        // starts a new chain if that work failed or was cancelled, so notifications are handled
        // one at a time in arrival order.
        WorkManager
                .getInstance(getApplicationContext())
                .enqueueUniqueWork("EDY_NOTIFY_WORKER", ExistingWorkPolicy.APPEND_OR_REPLACE, Collections.singletonList(notifyWorkRequest));
    }
    
    @Override
    public final void onNewToken(String token) {
        AppPrefs pref = AppPrefs.getInstance(getApplicationContext());
        // Both preferences are written synchronously here; the queued work runs later, and only
        // while a network is connected.
        AppPrefs.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().write(token, pref);

        // 再取得フラグもここでon
        AppPrefs.PrefKey.IS_REFRESHED_FCM_TOKEN.getManipulator().write(Boolean.TRUE, pref);

        // ネットワークに接続されているときだけ実行する
        Constraints workConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();


        // REPLACE below cancels a registration that is still pending, so a burst of token changes
        // leaves only the latest request queued.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FcmGotNewTokenWorker.class)
                .setConstraints(workConstraints)
                .build();

        // ワークの登録更新
        WorkManager
                .getInstance(getApplicationContext())
                .enqueueUniqueWork("EDY_FCM_NEW_TOKEN_WORKER", ExistingWorkPolicy.REPLACE, Collections.singletonList(workRequest));
    }
}
