package login;

import android.content.Context;
import android.content.Intent;

import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;

/** The member sign-in of the point charge's login. */
public final class LoginManager {

    private LoginManager() {
    }

    /** What the sign-in tells the login screen. */
    public interface Callback {
        /** The member is to sign in (the app's sign-in screen opens). */
        void onLoginRequired();

        /** The member signed in; code is the member's ID token. */
        void onLoggedIn(String code);
    }

    /** The app's sign-in screen (with its terms) for the card (cardType, cardNumber) the points are linked for. */
    public static Intent createIntent(Context context, String cardType, String cardNumber) {
        Intent intent = new Intent(context, PreLoginScreen.class);
        intent.putExtra("NEED_TO_CHECK_TERMS_AND_CONDITIONS", true);
        return intent;
    }
}
