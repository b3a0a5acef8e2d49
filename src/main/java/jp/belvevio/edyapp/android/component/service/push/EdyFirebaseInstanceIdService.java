/*
 * Reacts to a token refresh: reads a result from the FirebaseInstanceId instance, may call b() on
 * that instance, stores the token string and a refreshed flag in PreferenceStore, and then
 * schedules FcmGotNewTokenJobService through a FirebaseJobDispatcher backed by Google Play.
 */
package jp.belvevio.edyapp.android.component.service.push;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.aa;

import app.charge.PreferenceStore;

/**
 * FCMトークン更新イベントを受け取るサービス。<br>
 */
public class EdyFirebaseInstanceIdService extends FirebaseInstanceIdService {


    /**
     * FCMトークンの更新イベント。
     *
     * <p>FCMトークンが更新された時に呼ばれる。<br>
     * 詳細：トークンをPreferenceStoreに保持し、<br>
     * ジョブスケジューラーからトークン更新用のサービスを起動する。</p>
     */
    @Override
    public final void onTokenRefresh() {
        // トークン取得開始
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        aa instanceIdResult = instanceId.d();

        //トークンが失効するかどうかを検修
        if (instanceIdResult == null || instanceIdResult.b(instanceId.c.b())) {
            instanceId.b();
        }

        // The token is read from the result fetched before any b() call; when that result is null,
        // null is what gets stored.
        String token = (instanceIdResult != null ? instanceIdResult.a : null);

        // PreferenceStoreにFCMトークン更新通知用情報を保存
        PreferenceStore store = PreferenceStore.getInstance(getApplicationContext());
        PreferenceStore.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().set(token, store);
        // Both preferences are written before the job is built, so they are already set when it is
        // handed to the dispatcher.
        PreferenceStore.PrefKey.IS_REFRESHED_FCM_TOKEN.getManipulator().set(true, store);

        // FCMトークン更新用サービスを起動
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        Job.Builder builder = dispatcher.newJobBuilder()
                .setService(FcmGotNewTokenJobService.class);
        builder.c = "EDY_FCM_NEW_TOKEN_SERVICE"; /* タグを設定 */
        // ジョブの実行条件
        int[] constraints = new int[]{2};
        builder.f = constraints;
        dispatcher.a(builder.build());
    }
}
