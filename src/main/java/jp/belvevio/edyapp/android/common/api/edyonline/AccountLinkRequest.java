package jp.belvevio.edyapp.android.common.api.edyonline;

import android.content.Context;

import app.edy.request.EdyOnlineRequests;
import jp.belvevio.edyapp.android.common.network.core.NetworkRequest;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;

/** Asks the server whether the card is linked to an online account (its online balance and limits when it is). */
public final class AccountLinkRequest {

    private AccountLinkRequest() {
    }

    public static void execute(Context context, NetworkRequest.NetworkRequestCallback callback,
                               String cardNumber, String cardKey) {
        EdyOnlineRequests.show(context,
                new NetworkRequest<EdyOnlineShowRequestBean, EdyOnlineShowResultBean>(callback),
                cardNumber, cardKey, null);
    }
}
