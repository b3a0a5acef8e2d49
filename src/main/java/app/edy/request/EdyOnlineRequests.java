/*
 * Starts the asynchronous server calls for the online account features: authenticate, link, move,
 * saving take-over info, show and unlink. Every method follows one pattern. It builds a request
 * bean from the caller's arguments and pairs it with an ApiTransformer and an empty result bean of
 * the matching type. It wraps them in an ApiAsyncTask together with the caller's callbacks and
 * starts the task on AsyncTask.THREAD_POOL_EXECUTOR. The methods share no state and return before
 * the call completes, so results and errors reach the caller only through the callbacks.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineMoveRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineSettingTakeOverInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineMoveResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import payment.model.ChargeLimit;

/**
 * Holds only static entry points and caches nothing between calls, so every call builds a fresh
 * task and fresh beans.
 */
public final class EdyOnlineRequests {

    /**
     * Starts the authentication call for one card; the outcome goes to callbacks, which are typed
     * to the auth request and result beans.
     */
    public static void authenticate(Context context,
                                    ApiAsyncTaskCallbacks<EdyOnlineAuthRequestBean, EdyOnlineAuthResultBean> callbacks,
                                    String idm,
                                    String cardType,
                                    String userId) {

        // The bean constructor takes cardType before idm, the reverse of this method's parameter
        // order; both are String, so swapping them would still compile and would send each value
        // in the other's field.
        ApiAsyncTask<EdyOnlineAuthRequestBean, EdyOnlineAuthResultBean> task = new ApiAsyncTask<>(context,
                new EdyOnlineAuthRequestBean(
                        context,
                        cardType,
                        idm,
                        userId),
                new ApiTransformer<EdyOnlineAuthRequestBean, EdyOnlineAuthResultBean>(),
                new EdyOnlineAuthResultBean(),
                callbacks);
        // THREAD_POOL_EXECUTOR lets this task run alongside other requests instead of queuing
        // behind them on AsyncTask's default serial executor; an AsyncTask instance can be
        // executed only once, which is why each call builds its own.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as authenticate but with the link beans; the request bean receives the same four
     * values in the same order.
     */
    public static void link(Context context,
                            ApiAsyncTaskCallbacks<EdyOnlineLinkRequestBean, EdyOnlineLinkResultBean> callbacks,
                            String idm,
                            String cardType,
                            String userId) {

        ApiAsyncTask<EdyOnlineLinkRequestBean, EdyOnlineLinkResultBean> task = new ApiAsyncTask<>(context,
                new EdyOnlineLinkRequestBean(
                        context,
                        cardType,
                        idm,
                        userId),
                new ApiTransformer<EdyOnlineLinkRequestBean, EdyOnlineLinkResultBean>(),
                new EdyOnlineLinkResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes a FragmentActivity as the context and a raw ApiAsyncTaskCallbacks, so the callbacks
     * are not checked against the move bean types at compile time.
     */
    public static void move(FragmentActivity activity,
                            ApiAsyncTask.ApiAsyncTaskCallbacks callbacks,
                            String idm,
                            String cardType,
                            RppUpDownInput.Direction upOrDownValue,
                            long moveAmount,
                            String ecPurchaseId,
                            String pin,
                            long balanceBeforeMove,
                            int rate,
                            ChargeLimit chargeLimit) {

        // Two values are converted before they reach the bean. The direction enum becomes its
        // getValue() result, so a null direction throws NullPointerException here, before any task
        // starts. The rate becomes a decimal string, so 5 is sent as "5". The amounts, ids, pin
        // and chargeLimit are passed unchanged.
        ApiAsyncTask<EdyOnlineMoveRequestBean, EdyOnlineMoveResultBean> task = new ApiAsyncTask<>(activity,
                new EdyOnlineMoveRequestBean(
                        activity,
                        cardType,
                        idm,
                        upOrDownValue.getValue(),
                        moveAmount,
                        ecPurchaseId,
                        pin,
                        balanceBeforeMove,
                        String.valueOf(rate),
                        chargeLimit),
                new ApiTransformer<EdyOnlineMoveRequestBean, EdyOnlineMoveResultBean>(),
                new EdyOnlineMoveResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 引き継ぎ情報を保存リクエスト
     */
    public static void settingTakeOverInfo(Context context,
                                           ApiAsyncTaskCallbacks<EdyOnlineSettingTakeOverInfoRequestBean, EdyOnlineSettingTakeOverInfoResultBean> callbacks,
                                           String idm,
                                           String cardType,
                                           String userId,
                                           String takeOverKey,
                                           String pin,
                                           boolean overwriteFlag,
                                           String overwriteIdm) {
        // In this bean's constructor, pin sits between idm and userId, unlike its place in the
        // parameter list; overwriteFlag and overwriteIdm go last and are passed as received,
        // whatever the flag's value.
        ApiAsyncTask<EdyOnlineSettingTakeOverInfoRequestBean, EdyOnlineSettingTakeOverInfoResultBean> task = new ApiAsyncTask<>(context,
                new EdyOnlineSettingTakeOverInfoRequestBean(
                        context,
                        cardType,
                        idm,
                        pin,
                        userId,
                        takeOverKey,
                        overwriteFlag,
                        overwriteIdm),
                new ApiTransformer<EdyOnlineSettingTakeOverInfoRequestBean, EdyOnlineSettingTakeOverInfoResultBean>(),
                new EdyOnlineSettingTakeOverInfoResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes the same cardType, idm and userId arguments as authenticate and link, and passes them
     * in the same bean order.
     */
    public static void show(Context context,
                            ApiAsyncTaskCallbacks<EdyOnlineShowRequestBean, EdyOnlineShowResultBean> callbacks,
                            String idm,
                            String cardType,
                            String userId) {
        ApiAsyncTask<EdyOnlineShowRequestBean, EdyOnlineShowResultBean> task = new ApiAsyncTask<>(context,
                new EdyOnlineShowRequestBean(
                        context,
                        cardType,
                        idm,
                        userId),
                new ApiTransformer<EdyOnlineShowRequestBean, EdyOnlineShowResultBean>(),
                new EdyOnlineShowResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Edyウェブ連携解除
     */
    public static void unlink(Context context,
                              ApiAsyncTaskCallbacks<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean> callbacks,
                              String idm,
                              String edyUserId) {

        // Unlike the other calls here, unlink sends no card type; the bean takes edyUserId first
        // and idm second, the reverse of the parameter list.
        ApiAsyncTask<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean> task = new ApiAsyncTask<>(context,
                new EdyOnlineUnlinkRequestBean(
                        context,
                        edyUserId,
                        idm),
                new ApiTransformer<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean>(),
                new EdyOnlineUnlinkResultBean(),
                callbacks);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
