package rakuten;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;

/** What a move onto the chip after the member's password check tells the password screen. */
public final class RakutenAuthService {

    private RakutenAuthService() {
    }

    public interface Listener {
        /** The check or the move did not go through: the typed password is dropped. */
        void clearPasswordField();

        /** Shows the error text of this string resource. */
        void showError(int resId);

        /** The value is on the chip; the online account as it is now. */
        void navigateToReceipt(EdyOnlineShowResultBean showResultBean);
    }
}
