package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import net.arnx.jsonic.JSONHint;

/**
 * メールアドレスチェック: asks the service whether the mail address the member typed can be
 * registered for the card (MailAddressCheckResultBean carries only the outcome).
 */
public class MailAddressCheckRequestBean extends ApiRequest {
    private final String mailAddress;

    public MailAddressCheckRequestBean(Context context, String idm, String edyNo, String mailAddress) {
        super(context, idm, edyNo);
        setUrl(context.getString(R.string.server_mail_address_check));
        this.mailAddress = mailAddress;
    }

    @JSONHint(name = "mail_address")
    public String getMailAddress() {
        return mailAddress;
    }
}
