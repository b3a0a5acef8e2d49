package cb;

import android.content.Context;

import app.edy.errors.ApplicationShareInfo;
import entry.AppEntry;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * パスワードレス解除: asks the server to confirm the card's charges with the password again. The
 * card (its number and the IDm the phone last read) goes in the header.
 */
public class PasswordLessCancelRequest extends ApiRequest {

    public PasswordLessCancelRequest(Context context, String cardId) {
        super(context, idmOf(cardId), cardId);
        setUrl(context.getString(R.string.server_url_passless_cancel));
    }

    /** The card's IDm as the phone last read it; null when the card is not known here. */
    private static String idmOf(String edyNo) {
        AppEntry entry = edyNo == null ? null : ApplicationShareInfo.getInstance().getEntry(edyNo);
        return entry == null || entry.details == null ? null : entry.details.getCardIdm();
    }
}
