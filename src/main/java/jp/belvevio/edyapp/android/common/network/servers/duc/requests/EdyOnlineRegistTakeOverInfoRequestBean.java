/*
 * Carries the values for a registration of take-over information. The base holds the transaction
 * id and certificate, the URL comes from a string resource, and five final fields are written to
 * JSON through hinted getters. Two of the keys differ from their getter names, so the hints alone
 * decide the wire names.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class EdyOnlineRegistTakeOverInfoRequestBean extends ApiRequest {
    private final String idToken;
    private final boolean isNeededAcSettingTakeover;
    private final String pushMsgSetting;
    private final boolean chargeNotifySetting;
    /**
     * Boxed Integer, so it can be null, unlike the primitive fields, which always carry a value.
     */
    private final Integer chargeNotifyAmount;

    public EdyOnlineRegistTakeOverInfoRequestBean(Context context,
                                                  String transactionId,
                                                  String certificate,
                                                  String idToken,
                                                  boolean isNeededAcSettingTakeover,
                                                  String pushMsgSetting,
                                                  boolean chargeNotifySetting,
                                                  Integer chargeNotifyAmount) {
        super(context, transactionId, certificate);
        this.setUrl(context.getString(2131756383));
        this.idToken = idToken;
        this.isNeededAcSettingTakeover = isNeededAcSettingTakeover;
        this.pushMsgSetting = pushMsgSetting;
        this.chargeNotifySetting = chargeNotifySetting;
        this.chargeNotifyAmount = chargeNotifyAmount;
    }

    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    /**
     * The key needs_ac_setting_takeover differs from both the field and the getter name; only the
     * hint produces it.
     */
    @JSONHint(name = "needs_ac_setting_takeover")
    public boolean isNeededAcSettingTakeover() {
        return isNeededAcSettingTakeover;
    }

    @JSONHint(name = "push_msg_setting")
    public String getPushMsgSetting() {
        return pushMsgSetting;
    }

    /**
     * A boolean read through a get-prefixed method; the hint makes the key charge_notify_setting
     * explicit whatever the prefix.
     */
    @JSONHint(name = "charge_notify_setting")
    public boolean getChargeNotifySetting() {
        return chargeNotifySetting;
    }

    @JSONHint(name = "charge_notify_amount")
    public Integer getChargeNotifyAmount() { return chargeNotifyAmount; }
}
