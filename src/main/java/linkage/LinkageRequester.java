/*
 * Links a card to the signed-in member's points and then fetches that member's point figures, as
 * two chained API requests. request() builds a LinkageResult from the stored card and the ID
 * token, shows progress and sends the link request with a Step in link mode. That Step's success
 * sends the device card info request with a second Step, which fills in the points and hands the
 * result to the Callback. Both Steps share one LinkageResult and Callback, and a failure at either
 * request goes through Callback.fail.
 */
package linkage;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.auth2.IdTokenAccessorsKt;
import app.charge.ErrorHandler;
import app.database.AppDatabaseHelper;
import app.edy.account.CardIdentity;
import app.edy.request.DeviceCardInfoRequester;
import app.edy.request.PointLinkRakutenRequests;
import dialog.ProgressHelper;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.transaction.store.EdyInfoDao;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import r10.one.auth.idtoken.IDToken;
import result.LinkageResult;

/**
 * The point charge's link of the card to the signed-in member's points (会員IDのポイント連携), then the member's
 * points (the device's card list asked with the member's ID token): the {@link Callback} gets both.
 */
public final class LinkageRequester {

    /**
     * Only static use: request() is the entry point.
     */
    private LinkageRequester() {
    }

    /** The link's outcome; a refusal is shown on the screen (with onError, else as the service asks). */
    public abstract static class Callback {
        /**
         * Held weakly so a pending request does not keep a closed screen alive; every reply first
         * checks that the activity is still there and not finishing.
         */
        public final WeakReference<FragmentActivity> activityRef;
        public final ErrorHandler.ErrorAction onError;

        public Callback(FragmentActivity activity, ErrorHandler.ErrorAction onError) {
            this.activityRef = new WeakReference<>(activity);
            this.onError = onError;
        }

        /** The link was not made (its refusal is shown). */
        public abstract void onCancel(FragmentActivity activity);

        public abstract void onSuccess(FragmentActivity activity, LinkageResult result);

        /**
         * Hides the progress request() showed, shows the error, then calls onCancel; nothing
         * happens once the activity is gone.
         */
        void fail(ApiResponse response) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ProgressHelper.hide(activity);
            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse reply =
                    (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response;
            // A caller-given onError takes precedence over the action resolved from the reply.
            ErrorHandler.showError(activity, reply, onError != null ? onError : ErrorHandler.resolveErrorAction(reply));
            onCancel(activity);
        }
    }

    /**
     * Links the card cardNumber for the member: code is the member's ID token, accessToken and refreshToken
     * the member's tokens as the login holds them (the session token goes as the exchange token).
     */
    public static void request(FragmentActivity activity, String cardNumber, String cardType, String accessToken,
            String refreshToken, String code, ErrorHandler.ErrorAction errorAction, Callback callback) {
        // With no stored card the idm is null and is sent as null in both requests.
        CardIdentity card = EdyInfoDao.findOne(AppDatabaseHelper.getInstance(activity), cardNumber, null);
        String idm = card == null ? null : card.idm;
        LinkageResult result = new LinkageResult();
        result.accessToken = accessToken;
        result.refreshToken = refreshToken;
        result.cardNumber = cardNumber;
        IDToken idToken = new IDToken(code);
        String name = IdTokenAccessorsKt.getPreferredUsername(idToken);
        // The preferred username is used as the member ID when the token has one, otherwise
        // idToken.c().
        result.memberId = name != null ? name : idToken.c();
        Long expiry = idToken.expiresAtSeconds();
        // A token without an expiry is recorded as 0.
        result.expiresAt = expiry == null ? 0L : expiry;
        ProgressHelper.show(activity);
        // The requests get the application context, so only the Callback's weak reference ties
        // them to the screen.
        Context context = activity.getApplicationContext();
        PointLinkRakutenRequests.linkRakutenSp(context, new Step(callback, result, idm, code, true),
                cardNumber, idm, code, refreshToken);
    }

    /** One step's answer: the link, then the member's points. */
    static final class Step implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        private final Callback callback;
        private final LinkageResult result;
        private final String idm;
        private final String idToken;
        /**
         * True for the link request, false for the chained card info request; it selects the
         * branch in onSuccess.
         */
        private final boolean link;

        Step(Callback callback, LinkageResult result, String idm, String idToken, boolean link) {
            this.callback = callback;
            this.result = result;
            this.idm = idm;
            this.idToken = idToken;
            this.link = link;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = callback.activityRef.get();
            // A closed screen ends the chain here: no second request, no progress hiding, no
            // callback.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (link) {
                // The link time is stamped when the link succeeds, before the points are asked.
                result.linkedAt = System.currentTimeMillis();
                DeviceCardInfoRequester.execute(context, new Step(callback, result, idm, idToken, false),
                        result.cardNumber, idm, idToken);
                return;
            }
            CardGetDeviceCardInfoResultBean.RakutenPointInfo points =
                    ((CardGetDeviceCardInfoResultBean) response).getRakutenPointInfo();
            // Without point info the balance and limit keep their defaults.
            if (points != null) {
                // The balance counts both kinds: 100 normal and 30 limited points give a balance
                // of 130 and a limit of 30.
                result.pointBalance = points.getNormalPoint() + points.getLimitedPoint();
                result.pointLimit = points.getLimitedPoint();
            }
            ProgressHelper.hide(activity);
            callback.onSuccess(activity, result);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            callback.fail(response);
        }
    }
}
