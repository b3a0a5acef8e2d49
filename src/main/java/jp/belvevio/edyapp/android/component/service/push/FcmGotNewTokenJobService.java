/*
 * Starts push registration from b by calling PushNotificationRegistrar.registerPushNotification
 * with this service and a JobCompletionCallback, then returns true without waiting. When the
 * registrar calls onResult, the callback calls a(params, false) on the service whatever
 * isRestarted says. c instead calls a(params, true) and returns true.
 */
package jp.belvevio.edyapp.android.component.service.push;

import f.c.a.p;
import f.c.a.q;

import app.push.PushNotificationRegistrar;

import java.lang.ref.WeakReference;

/**
 * FCMからdevice tokenが更新されたことを通知するJobService
 */
public class FcmGotNewTokenJobService extends q {

    @Override
    public boolean b(final p params) {
        PushNotificationRegistrar.registerPushNotification(
                this,
                null,
                new JobCompletionCallback(FcmGotNewTokenJobService.this, params),
                null);
        return true; // 非同期処理まだ継続している
    }

    @Override
    public boolean c(final p params) {
        this.a(params, true);
        return true;
    }

    /**
     * PushNotificationRegistrar.registerPushNotification処理の結果を受け取り、JobServiceを終了する実装
     */
    public static class JobCompletionCallback implements PushNotificationRegistrar.RegistrationCallback {
        /**
         * 対象Service
         */
        public final WeakReference<q> jobRef;

        /**
         * 継続制御
         */
        public final p params;

        /**
         * コンストラクタ
         * @param jobService 対象Service
         * @param params 継続制御
         */
        public JobCompletionCallback(final q jobService, final p params) {
            super();
            // Only a weak reference is held, so if the service is collected before onResult, the
            // result is dropped and a is never called for these params.
            this.jobRef = new WeakReference<q>(jobService);
            this.params = params;
        }

        @Override
        public void onResult(final boolean isRestarted) {
            final q jobService = this.jobRef.get();
            if (jobService == null) {
                return;
            }

            // 処理終了
            jobService.a(this.params, false);
        }

    }
}
