package auth;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;

/** The member's password check before a move between the chip and the online account. */
public final class PasswordVerifier {
    private PasswordVerifier() {
    }

    /** What the check (and the move it guards) reports to its screen. */
    public interface Listener {
        /** The move ran; the online account as it stands afterwards. */
        void onSuccess(EdyOnlineShowResultBean result);

        /** The check or the move failed; the message's string id. */
        void onError(int errorCodeId);

        /** The sign-in service refused the password. */
        void onAuthenticationFailed();
    }
}
