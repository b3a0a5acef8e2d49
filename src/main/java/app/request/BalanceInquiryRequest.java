/*
 * API request for the balance-inquiry endpoint: the URL is set from a string resource, and a
 * caller-supplied tag is kept in a public field.
 */
package app.request;

import android.content.Context;

import jp.belvevio.edyapp.R;

public final class BalanceInquiryRequest extends edy.net.request.ApiRequest {
    public final String tag;

    public BalanceInquiryRequest(Context context, String tag) {
        this.tag = tag;
        this.setUrl(context.getString(R.string.api_edylook_balance_inquiry));
    }
}
