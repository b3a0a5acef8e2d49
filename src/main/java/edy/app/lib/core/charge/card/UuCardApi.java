package edy.app.lib.core.charge.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.auth2.ClientIdProviderKt;
import app.charge.ErrorHandler;
import app.edy.request.BankChargeRequester;
import dialog.DialogHelper;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetUuCardInfoResultBean;

/**
 * The member's cards for the older card charge-setting screens (ChargeConfigRakutenIdSelect,
 * ChargeConfigRakutenIdInput, ChargeConfigRakutenIdRegisteredInput): the member signs in with member ID
 * and password at the sign-in service (its password grant, off the main thread), or comes signed in, and
 * the cards that may charge the card (edyNo, idm) are asked for with the member's ID token. The screen
 * hears of the list with that token ({@link Callback#onCardTokenListReceived}); a refused password or a
 * refused request is shown in a dialog and ends in {@link Callback#onFailure}.
 */
public final class UuCardApi {

    private UuCardApi() {
    }

    /** What a screen does with the member's cards. */
    public interface Callback {
        /** The list of the member's cards, with the member's token and name (userName). */
        void onCardTokenListReceived(FragmentActivity activity, ChargeGetCardTokenListResultBean result, String token,
                String secondaryToken, long issuedAt, String statusCode, String statusMessage, boolean cached,
                String userName);

        /** The member's registered card (the card-information answer). */
        void onCardInfoReceived(FragmentActivity activity, ChargeGetUuCardInfoResultBean cardInfo, String uuCardKey,
                String uuCardToken, int uuCardType, String statusCode, String statusMessage, boolean cached);

        void onRequestStarted(FragmentActivity activity, ApiAsyncTask<?, ?> task);

        void onCancelled(FragmentActivity activity);

        void onFailure(FragmentActivity activity);
    }

    /** Signs the member in with memberId and password, then asks for the member's cards. */
    public static void login(FragmentActivity activity, Callback callback, String edyNo, String idm, String memberId,
            String password) {
        Context app = activity.getApplicationContext();
        String tokenUrl = app.getString(R.string.service_name) + "/token";
        String clientId = ClientIdProviderKt.ClientIdProvider();
        WeakReference<FragmentActivity> ref = new WeakReference<>(activity);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String idToken = PasswordChargeApi.signIn(tokenUrl, clientId, memberId, password);
            main.post(() -> {
                FragmentActivity screen = ref.get();
                if (screen == null || screen.isFinishing()) {
                    return;
                }
                if (idToken == null) {
                    callback.onFailure(screen);
                    DialogHelper.showDialog(screen, screen.getString(R.string.blDialogIdPwErrorMessage));
                    return;
                }
                requestCards(screen, callback, edyNo, idm, idToken, memberId);
            });
        }, "member-card-login").start();
    }

    /** Asks for the cards of the member the ID token signs in (userName: the member's name shown). */
    public static void requestCards(FragmentActivity activity, Callback callback, String edyNo, String idm,
            String idToken, String userName) {
        // "0": every card of the member
        BankChargeRequester.requestCardTokenList(activity.getApplicationContext(),
                new CardListCallback(activity, callback, idToken, userName), edyNo, idm, idToken, null, "0");
    }

    /**
     * The member's registered card of a card-information answer, as the one card of a card list (named by its
     * card token), for the security-code check and the set-up.
     */
    public static ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> registeredCard(String uuCardToken) {
        ChargeGetCardTokenListResultBean.UucCardInfo card = new ChargeGetCardTokenListResultBean.UucCardInfo();
        card.setCardToken(uuCardToken);
        card.setUsable(true);
        ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cards = new ArrayList<>();
        cards.add(card);
        return cards;
    }

    /** The card token list's answer, handed to the screen's callback. */
    static final class CardListCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        private final WeakReference<FragmentActivity> activityRef;
        private final Callback callback;
        private final String idToken;
        private final String userName;

        CardListCallback(FragmentActivity activity, Callback callback, String idToken, String userName) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
            this.idToken = idToken;
            this.userName = userName;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                callback.onRequestStarted(activity, task);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                callback.onCardTokenListReceived(activity, (ChargeGetCardTokenListResultBean) response, idToken, null,
                        System.currentTimeMillis(), null, null, false, userName);
            }
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                callback.onFailure(activity);
                ErrorHandler.showErrorWithDialog(activity, (ChargeGetCardTokenListResultBean) response, null, null);
            }
        }
    }
}
