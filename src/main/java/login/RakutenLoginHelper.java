package login;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.auth3.UserAuthorizationViewModel;
import r10.one.auth.idtoken.IDToken;

/**
 * The member account a point link is made for: the member signed in on the app (its session), whom
 * the screen asks to confirm; no session, and the login counts as cancelled.
 */
public final class RakutenLoginHelper {
    private RakutenLoginHelper() {
    }

    /** Told which account to confirm, or that there is none. */
    public interface Callback {
        void onConfirmRequired(String accountId);

        void onCancelled();
    }

    /**
     * Looks the signed-in member up for the card (memberId, rakutenId) and hands the member's account
     * to the callback; the session and transaction ids and the two flags belong to the link attempt.
     */
    public static void login(FragmentActivity activity, String memberId, String rakutenId, String sessionId,
            String transactionId, boolean silent, boolean confirm, final Callback callback) {
        final UserAuthorizationViewModel viewModel = new ViewModelProvider(activity).get(UserAuthorizationViewModel.class);
        viewModel.fetchToken(tokenWithError -> {
            IDToken idToken = viewModel.currentIdToken();
            String member = idToken != null ? idToken.c() : null;
            if (tokenWithError.data != null && member != null) {
                callback.onConfirmRequired(member);
            } else {
                callback.onCancelled();
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
